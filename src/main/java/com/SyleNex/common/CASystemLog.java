package com.SyleNex.common;

/**
 * Prints a line to the standard output while debug mode is on.
 */
public class CASystemLog {

    public static void logPrintln(String message) {
        if (CAUtility.isDebugModeOn) {
            System.out.println(message);
        }
    }
}
