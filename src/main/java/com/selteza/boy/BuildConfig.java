package com.selteza.boy;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.selteza.boy";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2026.4.4";
    public static final int VERSION_CODE = 2087;
}
