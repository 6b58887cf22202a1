package com.rennemex.hangzhou.cooperative;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rennemex.hangzhou.nh_cooperative";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nh_cooper";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.21";
  public static final String Base_Url = "https://www.service-host.example/rcms/webapp/";
  public static final String appType = "2";
}
