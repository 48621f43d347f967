package com.belvarel.xnote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
