package com.parse;

/** Lets each Robolectric test start Parse anew, as each test has a new application. */
public final class ParseTestReset {
    public static void reset() {
        synchronized (Parse.class) {
            Parse.eventuallyQueue = null;
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
