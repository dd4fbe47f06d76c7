package com.selvatix.gamepad.sdk.shell.b;

import android.util.Log;

/** The shell's log. */
public class g {
    public static void a(String msg) {
        Log.d("SelvatixShell", msg);
    }
}
