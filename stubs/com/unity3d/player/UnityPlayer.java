package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's engine, which is not rebuilt here: only what Unity3dHelper calls. A message
 * to a Unity object is printed as one line on standard output.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Prints the message, whereas Unity invokes that object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
