/*
 * Builds the store page address from the app's build id. getStoreLink adds an empty referrer
 * parameter, which callers complete by appending a source.
 */
package com.briradex.engine.constants;

import com.briradex.drarora.android.BuildConfig;

/**
 * Links that point at this app's page in the Play store. The store link ends in a referrer
 * parameter, so what ActionResolverAndroid.goToDownloadLink appends names where the user came from.
 */
public class Constants {

    public static String getStoreLink() {
        return getSharingLink() + "&referrer=";
    }

    public static String getSharingLink() {
        return "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
    }
}
