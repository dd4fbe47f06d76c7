/*
 * Logs the update check's outcome through one shared instance; both callbacks only write a line to
 * the shell's log and change no state.
 */
package com.selvatix.gamepad.sdk.shell.a;

import com.selvatix.gamepad.sdk.shell.b.ShellLog;

/** Takes the outcome of the update check. */
public class UpdateOutcome {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final UpdateOutcome instance = new UpdateOutcome();

    public static UpdateOutcome getInstance() {
        return instance;
    }

    /** The check found an update; force: it must be installed before the game goes on. */
    public void onUpdateFound(boolean force) {
        ShellLog.log("update found, force: " + force);
    }

    /** The check ended with no update, or failed. */
    public void onNoUpdate() {
        ShellLog.log("no update");
    }
}
