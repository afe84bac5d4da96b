package com.valrelin.moblock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
