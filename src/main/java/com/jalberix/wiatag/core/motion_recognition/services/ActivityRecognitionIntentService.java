/*
 * Receives activity-recognition results delivered through ActivityRecognitionService's pending
 * intent and broadcasts action_activity_recognition when the most probable activity counts as
 * movement. Outside data collection it stops the recognition service after the first result, which
 * removes the updates.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.jalberix.wiatag.core.WiaTagService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionIntentService extends IntentService {

    private Logger log = LoggerFactory.getLogger(ActivityRecognitionIntentService.class.getSimpleName());

    public ActivityRecognitionIntentService() {
        super("Activity Recognition Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        log.debug("onHandleIntent");
        // Intents without a result are ignored and do not stop the recognition service.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            int detectedActivityType = result.getMostProbableActivity().getType();
            if (isMovingActivity(detectedActivityType)) {
                Intent broadcastIntent = new Intent("action_activity_recognition");
                sendBroadcast(broadcastIntent);
            }
            if (!WiaTagService.isDataCollecting) {
                stopService(new Intent(this, ActivityRecognitionService.class));
            }
        }
    }

    /**
     * Every type except STILL, UNKNOWN and TILTING counts as moving, so walking, running, cycling
     * and vehicle activities all trigger the broadcast.
     */
    private boolean isMovingActivity(int detectedActivityType) {
        return !((detectedActivityType == DetectedActivity.STILL)
                || (detectedActivityType == DetectedActivity.UNKNOWN)
                || (detectedActivityType == DetectedActivity.TILTING));
    }
}
