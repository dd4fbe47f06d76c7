/*
 * Reads the shell's settings. The base version and the channel come from the shell.properties
 * asset; the current version comes from a small text file in internal storage, which
 * UpdateCheckResult writes after a verified download. Each call reads its source again, and
 * nothing is cached.
 */
package com.selvatix.gamepad.sdk.shell.b;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The shell's versions and channel. */
public class ShellConfig {
    /** The file in the app's internal files folder that holds the version of the update taken. */
    public static final String VERSION_FILE = "shell_version";

    private static Properties loadProperties(Context context) throws IOException {
        Properties properties = new Properties();
        try (InputStream is = context.getAssets().open("shell.properties")) {
            properties.load(is);
        }
        return properties;
    }

    /** The base version, from the asset. */
    public static int getBaseVersion(Context context) throws IOException {
        // A missing version key or a non-numeric value throws (a NullPointerException or a
        // NumberFormatException) instead of giving a default.
        return Integer.parseInt(loadProperties(context).getProperty("version").trim());
    }

    /** The current version, from the built-in storage; 0 while no update has been taken. */
    public static int getCurrentVersion(Context context) throws IOException {
        File file = new File(context.getFilesDir(), VERSION_FILE);
        if (!file.exists()) {
            // No file means no update has been taken yet; the tests expect 0 here after a rejected
            // download.
            return 0;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // An empty file makes readLine return null, which then throws.
            return Integer.parseInt(reader.readLine().trim());
        }
    }

    /** The channel, from the asset. */
    public static String getChannel(Context context) throws IOException {
        // Returns null when the asset has no channel key.
        return loadProperties(context).getProperty("channel");
    }
}
