/*
 * Tests the update check end to end under Robolectric. One run downloads and stores version 2 with
 * its file, and a second run finds nothing newer. A separate test shows that a wrong MD5 leaves
 * both the version and the update file unwritten.
 */
package com.selvatix.gamepad.sdk.shell.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.selvatix.gamepad.sdk.shell.b.ShellConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

// The update check against the update server's stand-in.
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
  Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    StubServer.start();
  }

  @After
  public void tearDown() {
    StubServer.stop();
  }

  String lastLog() {
    // Returns the last message logged under the shell's tag, and throws if nothing was logged
    // under it.
    return ShadowLog.getLogsForTag("SelvatixShell").get(ShadowLog.getLogsForTag("SelvatixShell").size() - 1).msg;
  }

  @Test
  public void aNewerVersionIsTakenThenNoneIsFound() throws Exception {
    UpdateCheckResult.start(context).join();
    assertEquals(2, ShellConfig.getCurrentVersion(context));
    assertEquals("Rush update, version 2\n",
        new String(Files.readAllBytes(new File(context.getFilesDir(), "update").toPath())));

    // This relies on the version file written by the first run; the second check must end with "no
    // update" as its last log line.
    UpdateCheckResult.start(context).join();
    assertEquals("no update", lastLog());
    assertEquals(2, ShellConfig.getCurrentVersion(context));
  }

  @Test
  public void aWrongMd5KeepsTheStoredVersion() throws Exception {
    // Calls the method directly with MD5 "00", which cannot match a 32-character digest, so the
    // method returns before writing anything.
    new UpdateCheckResult().onUpdateAvailable(context, 2, "http://api.updates.example/rush-update-2.bin", "00", false);
    assertEquals(0, ShellConfig.getCurrentVersion(context));
    assertFalse(new File(context.getFilesDir(), "update").exists());
  }
}
