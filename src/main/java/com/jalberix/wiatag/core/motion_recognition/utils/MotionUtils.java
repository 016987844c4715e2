/*
 * Holds no members; the private constructor prevents instances.
 */
package com.jalberix.wiatag.core.motion_recognition.utils;

public class MotionUtils {
    private MotionUtils() {
    }
}
