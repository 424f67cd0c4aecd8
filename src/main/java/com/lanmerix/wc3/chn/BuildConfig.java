package com.lanmerix.wc3.chn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmerix.wc3.chn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.10.4";
  public static final int VERSION_CODE = 28;
}
