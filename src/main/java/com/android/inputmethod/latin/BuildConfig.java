package com.android.inputmethod.latin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvatix.sellinam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sellinam";
  public static final int VERSION_CODE = 700;
  public static final String VERSION_NAME = "5.1.2";
}
