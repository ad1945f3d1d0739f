/*
 * Declares the app's custom permission names as string constants for code that checks or requests
 * them.
 */
package org.drarevio.application;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "org.drarevio.application.permission.C2D_MESSAGE";
        public static final String MAP_RECIEVE = "org.drarevio.application.permission.MAP_RECIEVE";
    }
}
