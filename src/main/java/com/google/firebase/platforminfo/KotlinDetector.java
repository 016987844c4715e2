package com.google.firebase.platforminfo;

public final class KotlinDetector {
    // Returns null when the class is not available at runtime.
    public static String detectVersion() {
        try {
            // KotlinVersion is first touched inside the try, so a missing Kotlin runtime is caught
            // here.
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            // Only a missing class is caught here; any other error from the lookup still
            // propagates to the caller.
            return null;
        }
    }
}
