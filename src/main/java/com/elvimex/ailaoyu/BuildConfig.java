package com.elvimex.ailaoyu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
