/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.calnetec.sayhienglish_google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calnetec.sayhienglish_google.permission.C2D_MESSAGE";
    }
}
