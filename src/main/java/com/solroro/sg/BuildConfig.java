package com.solroro.sg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solroro.sg";
  public static final String BUILD_TYPE = "release";
  public static final Boolean IS_DEBUG_MODE = false;

  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.0.15";
}
