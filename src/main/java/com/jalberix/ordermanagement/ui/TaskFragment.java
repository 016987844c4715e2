/*
 * Base fragment that tracks request ids with the shared OrderApi manager. On pause it stops
 * receiving callbacks and cancels the tracked requests; on resume it prunes requests that are gone
 * before listening again. It also tells subclasses whether onViewCreated follows a fresh onCreate
 * or a view rebuilt on an existing instance, calls onMenuShown when its menu becomes visible, and
 * answers false to Selectable.
 */
package com.jalberix.ordermanagement.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.api.OrderApi;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.RequestCallback;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.ui.common.Selectable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskFragment extends Fragment implements RequestCallback, Selectable {

    /**
     * True from onCreate until onDestroyView; onViewCreated uses it to tell a first view from a
     * rebuilt one.
     */
    private boolean created = false;
    private OrderApi taskManager;
    private Set<Integer> pendingTaskIds = new HashSet<>();

    /**
     * For each pending id, an active request is passed to removeRequest and stays in the set; an
     * inactive one stays only if attachCallback accepts this fragment. Rejected ids are gathered
     * first and removed after the loop, because removing from the HashSet while iterating it would
     * throw ConcurrentModificationException.
     */
    private void removeFinishedTasks() {
        List<Integer> finishedTaskIds = new ArrayList<>();

        for (int taskId : pendingTaskIds) {
            if (taskManager.isRequestActive(taskId)) {
                taskManager.removeRequest(taskId);
            } else if (!taskManager.attachCallback(taskId, this)) {
                finishedTaskIds.add(taskId);
            }
        }

        for (int taskId : finishedTaskIds) {
            pendingTaskIds.remove(taskId);
        }
    }

    protected OrderApi getTaskManager() {
        return taskManager;
    }

    protected void addPendingTask(int taskId) {
        pendingTaskIds.add(taskId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        // getActivity is non-null here because a fragment is attached before onCreate runs.
        Context context = activity.getApplicationContext();
        taskManager = OrderApp.getSessionManager(context);
        created = true;
    }

    protected void onCreatedView(View view) {
    }

    protected void onNotCreatedView(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        created = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        taskManager.removeCallback(this);

        for (int taskId : pendingTaskIds) {
            taskManager.cancelRequest(taskId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pruning happens before addCallback, so callbacks resume only for the ids that are still
        // kept.
        removeFinishedTasks();
        taskManager.addCallback(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A view rebuilt after onDestroyView without a new onCreate, for example when coming back
        // from the back stack, goes to onNotCreatedView.
        if (created) {
            onCreatedView(view);
        } else {
            onNotCreatedView(view);
        }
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

    protected void onMenuShown() {
        //override
    }

    /**
     * A fragment pager calls setMenuVisibility(true) on the page that becomes current, so
     * onMenuShown fires when this fragment becomes the shown page.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            onMenuShown();
        }
    }

    @Override
    public boolean isSelected() {
        // Always false, so a TaskFragment never blocks BaseFragmentActivity's back handling unless
        // a subclass overrides this.
        return false;
    }

}
