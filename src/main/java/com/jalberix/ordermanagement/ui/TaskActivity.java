/*
 * Base activity that ties its lifetime to the shared OrderApi request manager. It registers itself
 * as a request callback while resumed, and on pause it unregisters, drops posted handler work and
 * cancels its recorded requests. Subclasses start requests through getTaskManager, record their
 * ids with addPendingTask, and override the three callbacks, which do nothing here.
 */
package com.jalberix.ordermanagement.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.api.OrderApi;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.RequestCallback;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.util.CommonUtils;

import java.util.HashSet;
import java.util.Set;

public class TaskActivity extends AppCompatActivity implements RequestCallback {

    static {
        // Runs once when the class loads, so AppCompat can load vector drawables from resources in
        // every subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set in onResume and cleared in onPause.
     */
    private boolean resumed;
    private OrderApi taskManager;
    /**
     * Ids stay in the set after they are cancelled, so each onPause cancels every id recorded so
     * far.
     */
    private Set<Integer> pendingTaskIds = new HashSet<>();

    protected Handler handler = new Handler();

    protected OrderApi getTaskManager() {
        return taskManager;
    }

    protected void addPendingTask(int taskId) {
        pendingTaskIds.add(taskId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setOrientationForDevice(this);

        Context context = getApplicationContext();
        taskManager = OrderApp.getSessionManager(context);
    }

    @Override
    protected void onPause() {
        resumed = false;
        // A null token removes every runnable and message posted through handler, so delayed work
        // does not run after pause.
        handler.removeCallbacksAndMessages(null);

        super.onPause();
        taskManager.removeCallback(this);

        for (int taskId : pendingTaskIds) {
            taskManager.cancelRequest(taskId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        taskManager.addCallback(this);

        // Clears notification 1 each time the activity comes to the front.
        CommonUtils.cancelNotification(this, 1);
    }

    @Override
    public void onSuccess(RequestTask task, int taskId, Object result) {
        // nothing by default
    }

    @Override
    public void onError(RequestTask task, int taskId, ErrorWithReason error) {
        // nothing by default
    }

    @Override
    public void onCancelled(RequestTask task, int taskId) {
        // nothing by default
    }

}
