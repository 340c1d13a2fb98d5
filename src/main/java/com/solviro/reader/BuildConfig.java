package com.solviro.reader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sydevex.reader";
  public static final String BUILD_TYPE = "SydevexReader";
  public static final String FLAVOR = "sydevex_qq";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
  // Fields from build type: SydevexReader
  public static final boolean AUTO_UPDATES = true;
}
