package org.fenvezo.talribex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
