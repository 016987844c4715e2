// Start command, not a test (its name is outside surefire's test patterns, so it only runs when
// asked for): mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// It starts the app under Robolectric as Android does (the manifest's Application class, then its
// launcher activity), with the logistics and tracking server stand-ins from stubs/ on loopback and
// the settings pointed at them, prints the texts the screen shows and saves a PNG of it under the
// build directory (target/ by default).
package com.jalberix.ordermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalberix.stubs.LogisticsServer;
import com.jalberix.stubs.TrackingServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw views into real pixels, so the bitmap saved below
 * shows the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The unit list is read from stubs/server-data.json relative to the working directory.
        // Each uid maps to its unitPassword, and a duplicate uid keeps the last password read.
        LogisticsServer server = LogisticsServer.start();
        Map<String, String> trackerUnits = new HashMap<>();
        JsonObject data = JsonParser.parseString(new String(
                Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement unit : data.getAsJsonArray("units")) {
            trackerUnits.put(unit.getAsJsonObject().get("uid").getAsString(),
                    unit.getAsJsonObject().get("unitPassword").getAsString());
        }
        // The port written to the app's settings is read back from the server with getPort, not
        // taken from this argument.
        TrackingServer tracker = new TrackingServer(0, trackerUnits);
        try {
            Application app = RuntimeEnvironment.getApplication();
            SettingsStore settings = OrderApp.getSettingsStore(app);
            settings.setHost(server.getBaseUrl());
            settings.setWiatagPort(tracker.getPort());
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Server stand-in: " + server.getBaseUrl()
                    + ", tracking stand-in: " + settings.getWiatagHost() + ":" + tracker.getPort());

            // Resolves the launcher activity from the manifest as the system does, then loads its
            // class by name, so the manifest must declare a launcher activity.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and becoming visible.
            // Idling afterwards runs the work it posted to the main thread before the screen is
            // read.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Activity: " + activity.getClass().getName());

            // The decor view covers the whole window, not just the activity's content view.
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The image goes to the directory in the build.dir system property when it is set, and
            // otherwise to target under the working directory.
            File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath());
        } finally {
            tracker.close();
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is hidden, or has a hidden parent, is skipped together with all its
        // children.
        if (!view.isShown()) {
            return;
        }
        // A TextView counts only if part of it is on screen. An empty one prints its hint in
        // brackets, which is how empty input fields appear, and a TextView is never descended
        // into.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            // Children are visited depth-first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
