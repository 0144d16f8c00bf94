package com.selvivan;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.selvivan.geophon";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "geophon";
    public static final int VERSION_CODE = 68;
    public static final String VERSION_NAME = "6.5.0";
}
