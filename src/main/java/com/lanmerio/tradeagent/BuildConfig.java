package com.lanmerio.tradeagent;

/**
 * Automatically generated file. DO NOT MODIFY
 *
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.tradeagent";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4";
  public static final int VERSION_CODE = 4;
}
