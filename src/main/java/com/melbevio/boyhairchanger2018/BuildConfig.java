package com.melbevio.boyhairchanger2018;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
