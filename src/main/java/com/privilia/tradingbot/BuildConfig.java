package com.privilia.tradingbot;

public final class BuildConfig {
  public static final String BASE_URL = "https://app-backend.example/";
  public static final String APPLICATION_ID = "com.dbtrading.bot";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.6";
}
