package com.oracle.webcenter.content.android;

public final class BuildConfig {
    public static final String VERSION_NAME = "12.2.1.4.1";
    public static final int VERSION_CODE = 122140010;
    public static final String GIT_URL = "git@git.vendor.example:wcc/android.git";
    public static final String GIT_BRANCH = "origin/dev_wcc_onprem_api33";
    public static final String GIT_COMMIT = "3f363d79a1e5f29ca91fad8d291d6ca8fc35397d";
    public static final String JOB_NAME = "mobile.android.wcc";
    public static final String BUILD_ID = "17", BUILD_NUMBER = BUILD_ID, BUILD_ITERATION = "null", BUILD_NAME = "20240108.17.3f363d7";
    public static final String SCM_REVISION = "3f363d7";
    public static final String SVN_URL = "null", SVN_REVISION = "null";
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.oracle.webcenter.content.android";
    public static final boolean DEBUG = false;
}
