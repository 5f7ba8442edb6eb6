package com.galdavik.chainchronicle.cn;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
