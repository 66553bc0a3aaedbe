package com.briradex.engine.constants;

import com.briradex.drarora.android.BuildConfig;

/**
 * Links that point at this app's page in the Play store.
 */
public class Constants {

    public static String getStoreLink() {
        return "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
    }

    public static String getSharingLink() {
        return getStoreLink();
    }
}
