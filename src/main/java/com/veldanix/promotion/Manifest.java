/*
 * Exposes one messaging permission name as a compile-time string constant.
 */
package com.veldanix.promotion;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.veldanix.rush.permission.C2D_MESSAGE";
    }
}
