/*
 * Debug logging for the protocol classes, switched on or off for all callers through the public
 * static enabled flag.
 */
package com.jalberix.wiatag.core.protocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NCLog {
    public static boolean enabled = true;
    private static Logger logger = LoggerFactory.getLogger(NCLog.class.getSimpleName());

    public static void log(String s) {
        if (enabled) {
            logger.debug(s);
        }
    }
}
