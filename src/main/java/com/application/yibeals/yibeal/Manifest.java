/*
 * Holds a single permission name string constant for use elsewhere.
 */
package com.application.yibeals.yibeal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.appolysus.yibeals.permission.C2D_MESSAGE";
    }
}
