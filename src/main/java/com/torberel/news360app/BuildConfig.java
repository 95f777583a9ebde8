package com.torberel.news360app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final boolean isDevVersion = false;

  public static final String APPLICATION_ID = "ng.bounce";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "bounce";

  public static final int VERSION_CODE = 10049;

  public static final String VERSION_NAME = "1.7.3";

  public static final String market = "AndroidMarket";
}
