package com.google.firebase.p;

public final class f_2 {
    // Returns null when the class is not available at runtime.
    public static String a() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            // Only a missing class is caught here; any other error from the lookup still
            // propagates to the caller.
            return null;
        }
    }
}
