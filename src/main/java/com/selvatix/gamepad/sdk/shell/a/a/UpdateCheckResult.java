/*
 * Starts the update check on a new thread and gives that thread a fresh UpdateCheckResult. start
 * stores the application context in ShellGlobal before the thread runs, because getMacAddress
 * reads the context from there. onUpdateAvailable buffers the whole download in memory and checks
 * its MD5 against the expected one. Only when they match does it write the update file and then
 * the version file, so a version is recorded only after its file was written. signQuery and md5Hex
 * both produce lowercase hex MD5 digests.
 */
package com.selvatix.gamepad.sdk.shell.a.a;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selvatix.gamepad.sdk.shell.ShellGlobal;
import com.selvatix.gamepad.sdk.shell.b.ShellConfig;
import com.selvatix.gamepad.sdk.shell.b.ShellLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The update check's result: the device's facts, the request's sign and taking an update on. */
public class UpdateCheckResult {

    /** Starts the update check on the application's context; the caller may wait for the thread. */
    public static Thread start(Context context) {
        // This is set before the thread starts because getMacAddress reads the context from this
        // field.
        ShellGlobal.mContext = context.getApplicationContext();
        UpdateChecker checker = new UpdateChecker(new UpdateCheckResult());
        checker.start();
        return checker;
    }

    /** The device's MAC address, or null. */
    public String getMacAddress() {
        WifiManager wifiManager = (WifiManager) ShellGlobal.mContext.getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi service or missing connection info yields null instead of throwing.
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * Downloads the update into the internal files folder and keeps it, with its version, only
     * when its MD5 matches; otherwise the current version and the earlier file stay.
     */
    public void onUpdateAvailable(Context context, int version, String url, String md5, boolean force) {
        try {
            // The body is held in memory so its digest can be checked before anything reaches
            // storage.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream is = new URL(url).openStream()) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            byte[] data = out.toByteArray();
            // The expected digest must be lowercase hex to match, and a null md5 also counts as a
            // mismatch. For example, "00" never matches a 32-character digest, so nothing is
            // written and the stored version stays 0.
            if (!md5Hex(data).equals(md5)) {
                ShellLog.log("update md5 mismatch: " + url);
                return;
            }
            // This file is written before the version file, so a recorded version always follows a
            // completed file write.
            try (FileOutputStream os = new FileOutputStream(new File(context.getFilesDir(), "update"))) {
                os.write(data);
            }
            try (FileOutputStream os = new FileOutputStream(new File(context.getFilesDir(), ShellConfig.VERSION_FILE))) {
                // The version is stored as decimal text, which ShellConfig.getCurrentVersion
                // parses back.
                os.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
            }
            ShellLog.log("update " + version + " taken, force: " + force);
        } catch (Exception ex) {
            ShellLog.log("update download failed: " + ex);
        }
    }

    /** The query followed by its sign: the MD5 of url + "?" + query. */
    public static String signQuery(String url, String query) {
        // For example, url "u" and query "a=1" give "a=1&sign=" followed by the MD5 of "u?a=1".
        return query + "&sign=" + md5Hex((url + "?" + query).getBytes(StandardCharsets.UTF_8));
    }

    // lowercase MD5 hex
    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                // The "%02x" format keeps leading zeros and prints negative bytes as unsigned, so
                // the 16-byte digest always becomes 32 characters.
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception ex) {
            // Every Java platform must support MD5, so this path is not expected to run.
            throw new IllegalStateException(ex);
        }
    }
}
