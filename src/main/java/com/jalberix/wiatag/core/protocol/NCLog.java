package com.jalberix.wiatag.core.protocol;

import i.a.c_2;
import i.a.d_2;

public final class NCLog {
    /**
     * A public static switch that mutes all protocol logging across the process.
     */
    public static boolean enabled = true;
    private static c_2 logger = d_2.f(NCLog.class.getSimpleName());

    public static void log(String s) {
        if (enabled) {
            logger.j(s);
        }
    }
}
