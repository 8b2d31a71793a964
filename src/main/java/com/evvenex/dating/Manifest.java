/*
 * Holds the app's custom messaging permission name as a constant.
 */
package com.evvenex.dating;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evvenex.dating.permission.C2D_MESSAGE";
    }
}
