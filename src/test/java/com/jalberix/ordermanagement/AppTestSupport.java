package com.jalberix.ordermanagement;

import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.wiatag.core.database.DatabaseManager;

import java.lang.reflect.Field;

/**
 * Test scaffolding: the app's singletons outlive a Robolectric test's application, so each test
 * starts with its own settings, request manager, server client and databases.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void resetApp() throws Exception {
        for (String name : new String[]{"settingsStore", "sessionManager", "keyStoreHelper"}) {
            forget(OrderApp.class, name);
        }
        forget(OrderStorage.class, "instance");
        forget(DatabaseManager.class, "instance");
    }

    private static void forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
