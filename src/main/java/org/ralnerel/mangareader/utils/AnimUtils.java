package org.ralnerel.mangareader.utils;

public class AnimUtils {

    /** The system's short animation time in ms, set when the application starts. */
    public static int DURATION_SHORT = 200;
}
