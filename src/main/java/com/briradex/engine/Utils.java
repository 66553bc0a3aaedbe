/*
 * Provides a static helper that trims a string to a length, marking a cut with a hyphen.
 */
package com.briradex.engine;

public class Utils {

    public static String shortenStringSafely(String in, int newSize, boolean addHyphen) {
        if (in == null) {
            in = "";
        } else if (in.length() > newSize) {
            in = in.substring(0, newSize - 1) + "-";
        }

        return in;
    }

}
