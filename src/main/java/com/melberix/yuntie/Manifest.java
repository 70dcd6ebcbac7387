package com.melberix.yuntie;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name made of the service prefix and this app's package name.
         */
        public static final String yuntie = "getui.permission.GetuiService.com.pain51.yuntie";
        /**
         * Signature permission that the app's own broadcast receivers ask of a sender below API 33.
         */
        public static final String BROADCAST = "com.melberix.yuntie.permission.BROADCAST";
    }
}
