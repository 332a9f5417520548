package org.talribex.ui.settings;

/**
 * One donor of the donation list: a name and an amount.
 */
public class DonateEntity {
	public String name;
	public int money;
}
