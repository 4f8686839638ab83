package io.zaldara.cqandroid_lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.zaldara.cqandroid_lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "common";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.30";
  public static final String BASE_API_URL = "https://api.zaldara.io/v1/";
  public static final String BASE_FILES_URL = "https://files.zaldara.io";
  public static final String CARROT_URL = "https://www.zaldara.io";
  public static final String WSS_URL = "wss://realtime-services.zaldara.io/websocket/";
}
