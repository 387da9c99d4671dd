package com.belravex.store;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvozo.business";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5012;
  public static final String VERSION_NAME = "2.0.12";
  public static final String BASE_HOST = "https://shop.example/";
  public static final String CHANNEL = "C70";
}
