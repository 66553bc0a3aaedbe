package com.briradex.drarora.android;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.ChatforDubsmash";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "flavor1";
  public static final int VERSION_CODE = 6822;
  public static final String VERSION_NAME = "";
  public static final String V_STORE = "google_play";
}
