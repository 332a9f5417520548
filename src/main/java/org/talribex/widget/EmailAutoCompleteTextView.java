/*
 * An AutoCompleteTextView whose drop-down is rebuilt on every edit. It takes the text before the
 * first '@' and pairs it with each known domain that starts with whatever follows the '@'.
 * testValidity checks the whole text and sets or clears the field's error.
 */
package org.talribex.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import org.talribex.R;
import org.talribex.util.Patterns;

/**
 * An e-mail field that offers the common mail domains after the name typed, and checks the
 * address on testValidity().
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

	private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "gmail.com", "hotmail.com"};

	private final ArrayAdapter<String> mSuggestions;

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSuggestions = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
		setAdapter(mSuggestions);
		// A threshold of 1 opens the list after a single character.
		setThreshold(1);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				int at = text.indexOf('@');
				String name = at < 0 ? text : text.substring(0, at);
				String typedDomain = at < 0 ? "" : text.substring(at + 1);
				// Automatic change notification is switched off so clear and each add do not each
				// refresh the list; the single call at the end does.
				mSuggestions.setNotifyOnChange(false);
				mSuggestions.clear();
				// An empty name, as in "" or "@q", leaves the list empty.
				if (name.length() > 0) {
					for (String domain : DOMAINS) {
						if (domain.startsWith(typedDomain)) {
							mSuggestions.add(name + "@" + domain);
						}
					}
				}
				mSuggestions.notifyDataSetChanged();
			}
		});
	}

	/**
	 * True for an e-mail address; otherwise the field shows why.
	 */
	public boolean testValidity() {
		boolean valid = Patterns.isEmailAddress(this);
		// A null error clears any message left by an earlier failed check.
		setError(valid ? null : getContext().getString(R.string.error_email_address_not_valid));
		return valid;
	}
}
