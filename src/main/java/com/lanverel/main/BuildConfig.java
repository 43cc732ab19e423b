package com.lanverel.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanverel.main";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "";
  public static final boolean LOG_DEBUG = false;
}
