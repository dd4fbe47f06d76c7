/*
 * Sends every shell message to Android's debug log under one fixed tag, which the tests read back.
 */
package com.selvatix.gamepad.sdk.shell.b;

import android.util.Log;

/** The shell's log. */
public class ShellLog {
    public static void log(String msg) {
        Log.d("SelvatixShell", msg);
    }
}
