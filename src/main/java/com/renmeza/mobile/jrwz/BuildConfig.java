package com.renmeza.mobile.jrwz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
