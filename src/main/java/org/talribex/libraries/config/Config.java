/*
 * Holds a single compile-time boolean flag, set to true.
 */
package org.talribex.libraries.config;

public final class Config {
    public static final boolean ZHI__BEI__FW = true;
}
