package ru.talsalor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final TalsalorBuildType TALSALOR_BUILD_TYPE = TalsalorBuildType.SINGLE_CORPORATE;
  public static final String APPLICATION_ID = "ru.talsalor.sberbankvip";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "singleCorporate";
  public static final String TEAMCITY_BUILD_TYPE = "deploy_to_store";
  public static final String DEV_RICK_URL = "https://m-api.rick.books-app.example/api/";
  public static final String DEV_MORTY_URL = "https://m-api.morty.books-app.example/api/";
  public static final String DEV_URL = "https://m-api.addev.books-app.example/api/";
  public static final String DEV1_URL = "https://m-api.dev1.k8s.books-app.example/api/";
  public static final String DEV2_URL = "https://m-api.dev2.k8s.books-app.example/api/";
  public static final String DEV3_URL = "https://m-api.dev3.k8s.books-app.example/api/";
  public static final String DEV4_URL = "https://m-api.dev4.k8s.books-app.example/api/";
  public static final String DEV5_URL = "https://m-api.dev5.k8s.books-app.example/api/";
  public static final String PROD_URL = "https://api5.books-app.example/api/";
  public static final int VERSION_CODE = 479;
  public static final String VERSION_NAME = "8.1.6";
}
