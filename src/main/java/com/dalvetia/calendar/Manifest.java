/*
 * Holds the permission name string the push SDK uses for this package, reachable as
 * Manifest.permission.calendar.
 */
package com.dalvetia.calendar;

public final class Manifest {
    public static final class permission {
        /**
         * 使用个推所需的申明权限
         */
        public static final java.lang.String calendar = "getui.permission.GetuiService.com.dalvetia.calendar";
    }
}
