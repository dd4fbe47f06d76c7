package com.selvatix.gamepad.sdk.shell.a;

import com.selvatix.gamepad.sdk.shell.b.g;

/** Takes the outcome of the update check. */
public class f {
    private static final f instance = new f();

    public static f a() {
        return instance;
    }

    /** The check found an update; force: it must be installed before the game goes on. */
    public void a(boolean force) {
        g.a("update found, force: " + force);
    }

    /** The check ended with no update, or failed. */
    public void b() {
        g.a("no update");
    }
}
