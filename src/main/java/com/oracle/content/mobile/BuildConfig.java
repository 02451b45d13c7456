package com.oracle.content.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.oracle.content.mobile";
    public static final boolean DEBUG = false;

    public static final String JOB_NAME = "mobile.android.wcc";
    public static final String BUILD_ID = "17";
    public static final String BUILD_TYPE = "release";
    public static final String SVN_REVISION = "null";
    public static final String BUILD_NUMBER = "17";
    public static final String GIT_COMMIT = "3f363d79a1e5f29ca91fad8d291d6ca8fc35397d";
    public static final String SVN_URL = "null";
    public static final String GIT_BRANCH = "origin/dev_wcc_onprem_api33";
    public static final String GIT_URL = "git@git.example:wcc/android.git";
    public static final String BUILD_ITERATION = "null";
    public static final String BUILD_NAME = "20240108.17.3f363d7";
    public static final String SCM_REVISION = "3f363d7";
}
