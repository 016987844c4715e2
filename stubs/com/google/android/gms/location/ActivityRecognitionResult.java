// Stand-in for Google Play services (a program on the device, absent here): the activities
// recognised at one moment, carried as an extra of the intent sent to the requester.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityRecognitionResult implements Serializable {
    private static final String EXTRA_RESULT = "com.google.android.gms.location.ActivityRecognitionResult";

    private ArrayList<DetectedActivity> activities;

    /**
     * Only the recognition service builds one; the app reads it from the intent's extra.
     */
    private ActivityRecognitionResult() {
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    /**
     * The activity with the highest confidence.
     */
    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = new DetectedActivity(DetectedActivity.UNKNOWN, 0);
        for (DetectedActivity activity : activities) {
            if (activity.getConfidence() > best.getConfidence()) {
                best = activity;
            }
        }
        return best;
    }
}
