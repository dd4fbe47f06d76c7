/*
 * Holds the application context in one static field; UpdateCheckResult.start sets it and
 * getMacAddress reads it.
 */
package com.selvatix.gamepad.sdk.shell;

import android.content.Context;

public class ShellGlobal {
    /** The application's context, set when the shell starts. */
    public static Context mContext;
}
