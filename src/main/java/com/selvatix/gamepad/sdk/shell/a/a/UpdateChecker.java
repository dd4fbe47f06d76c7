/*
 * Runs an update check on its own thread. It sends the base and current version numbers, the
 * channel, a MAC address from the callback and the package name as a GET query. The first entry of
 * the reply's JSON "rows" array becomes an offer: UpdateOutcome is told an update was found, and
 * the callback gets the version, download URL, md5 and force flag. An empty array or any thrown
 * error ends with UpdateOutcome.onNoUpdate() instead.
 */
package com.selvatix.gamepad.sdk.shell.a.a;

import android.text.TextUtils;

import com.selvatix.gamepad.sdk.shell.ShellGlobal;
import com.selvatix.gamepad.sdk.shell.a.UpdateOutcome;
import com.selvatix.gamepad.sdk.shell.b.ShellConfig;
import com.selvatix.gamepad.sdk.shell.b.ShellLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

class UpdateChecker extends Thread {
    final UpdateCheckResult callback;

    UpdateChecker(UpdateCheckResult updateCheckResult) {
        this.callback = updateCheckResult;
    }

    public void run() {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            int baseVersion = ShellConfig.getBaseVersion(ShellGlobal.mContext);
            ShellLog.log("获取asset中的版本号信息：" + baseVersion);
            int currentVersion = ShellConfig.getCurrentVersion(ShellGlobal.mContext);
            ShellLog.log("获取内置储存卡中的版本号信息：" + currentVersion);
            String macAddress = this.callback.getMacAddress();
            String channel = ShellConfig.getChannel(ShellGlobal.mContext);
            String packageName = ShellGlobal.mContext.getPackageName();
            String baseRequestUrl = "https://api.updates.example/tvapi/checkupdates.php";
            // Null values become empty strings before URL encoding, so every key is always sent.
            // The query and the base URL go through UpdateCheckResult.signQuery, and its result
            // follows the "?".
            StringBuilder url = new StringBuilder().append(baseRequestUrl).append("?").append(UpdateCheckResult.signQuery
                    (baseRequestUrl, "mac=" + URLEncoder.encode(macAddress == null ? "" : macAddress, "UTF-8") + "&baseVersion=" + baseVersion + "&currentVersion=" + currentVersion + "&channel=" + URLEncoder.encode(channel == null ? "" : channel, "UTF-8") + "&packagename=" + URLEncoder.encode(packageName == null ? "" : packageName, "UTF-8")));
            ShellLog.log("kyx_update update url:" + url.toString());
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            // A timeout throws and lands in the catch block, which reports no update instead of
            // blocking the thread.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            inputStream = conn.getInputStream();
            byte[] buf = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the body in chunks of up to 1024 bytes until read returns -1, so a 2500 byte
            // reply takes reads of 1024, 1024 and 452.
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
            }
            byte[] data = out.toByteArray();
            String str = new String(data, "UTF-8");
            ShellLog.log("kyx_update content:" + str);
            // A reply that is not JSON or has no "rows" array throws here and counts as no update.
            JSONArray jsonArray = new JSONObject(str).getJSONArray("rows");
            if (jsonArray.length() > 0) {
                // Only the first row is used. A missing key makes getInt or getString throw, which
                // also ends as no update.
                JSONObject json = jsonArray.getJSONObject(0);
                int version = json.getInt("version");
                String downloadUrl = json.getString("url");
                String md5 = json.getString("md5");
                // Any non-empty value that parses to a non-zero int, such as "1" or "-2", sets
                // force. "0", an empty string or unparsable text such as "yes" leaves it false.
                String forceDownload = json.getString("force");
                boolean force = false;
                if (!TextUtils.isEmpty(forceDownload)) {
                    int forceValue = 0;
                    try {
                        forceValue = Integer.parseInt(forceDownload);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (forceValue != 0) {
                        force = true;
                    }
                }
                UpdateOutcome.getInstance().onUpdateFound(force);
                // The callback runs on this background thread, not the UI thread.
                this.callback.onUpdateAvailable(ShellGlobal.mContext, version, downloadUrl, md5, force);
                // This path releases its own resources and returns, so the no-update report below
                // is skipped.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UpdateOutcome.getInstance().onNoUpdate();
        } catch (Throwable error) {
            // Failures are only printed, and opened resources are released. The run still reports
            // no update, so callers never see the exception.
            error.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UpdateOutcome.getInstance().onNoUpdate();
        }
    }
}
