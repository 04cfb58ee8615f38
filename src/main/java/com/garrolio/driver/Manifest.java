/*
 * Exposes an app-specific permission name as a compile-time string constant.
 */
package com.garrolio.driver;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garrolio.driver.permission.JPUSH_MESSAGE";
    }
}
