/*
 * Runs the update check twice against StubServer. It joins each check thread and then prints the
 * stored version. ShadowLog.stream copies the shell's log lines to standard output.
 */
package com.selvatix.gamepad.sdk.shell.a.a;

import com.selvatix.gamepad.sdk.shell.b.ShellConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

/**
 * Example: the update check, twice (mvn test -Dtest=UpdateCheckExample). The shell's log lines
 * are printed: the first check takes version 2 on, the second finds nothing newer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckExample {
  @Test
  public void run() throws Exception {
    StubServer.start();
    ShadowLog.stream = System.out;
    for (int i = 0; i < 2; i++) {
      // join waits for the check thread to end, so the version read next reflects that run.
      UpdateCheckResult.start(RuntimeEnvironment.getApplication()).join();
      System.out.println("stored version: " + ShellConfig.getCurrentVersion(RuntimeEnvironment.getApplication()));
    }
    StubServer.stop();
  }
}
