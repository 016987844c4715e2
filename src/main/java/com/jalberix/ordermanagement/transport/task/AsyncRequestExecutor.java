package com.jalberix.ordermanagement.transport.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.db.OrderStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs request tasks off the main thread and hands their results to the callbacks on the main
 * thread. Each execute returns an id. A cancelled request still runs to its end, but its result
 * is kept for attachCallback instead of being delivered. Offline, a DualSourceRequest is answered
 * from fetchCached, a LocalTask is applied locally and queued in the database for sync, and any
 * other request fails with -1.
 */
public class AsyncRequestExecutor {

    private static final String TAG = "AsyncRequestExecutor";

    private final Context context;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<RequestCallback> callbacks = new ArrayList<>();
    private final Map<Integer, Request> requests = new HashMap<>();
    private int nextId = 1;

    /**
     * @param parallel false runs the requests one at a time in order, true runs them side by side
     */
    public AsyncRequestExecutor(Context context, boolean parallel) {
        this.context = context.getApplicationContext();
        executor = parallel ? Executors.newCachedThreadPool() : Executors.newSingleThreadExecutor();
    }

    /**
     * Returns the id that will deliver. That is the new request, or under SKIP_IF_RUNNING the
     * running one of exactly the same class; subclasses don't match.
     */
    public synchronized int execute(RequestTask task, RequestPolicy policy) {
        if (policy != RequestPolicy.ALWAYS_NEW) {
            // Iterates a copy because matching requests are removed from the map inside the loop.
            for (Request running : new ArrayList<>(requests.values())) {
                if (running.finished || running.cancelled || running.task.getClass() != task.getClass()) {
                    continue;
                }
                if (policy == RequestPolicy.SKIP_IF_RUNNING) {
                    return running.id;
                }
                // Removed before cancel, so its late result is dropped instead of being kept for
                // attachCallback.
                requests.remove(running.id);
                cancel(running);
            }
        }
        // Ids start at 1 and only grow, so callers can use -1 for no request.
        final Request request = new Request(nextId++, task);
        requests.put(request.id, request);
        executor.execute(() -> {
            TaskResult result = run(request.task);
            // Posted so callbacks run on the main thread; deliver takes the lock again there.
            mainHandler.post(() -> deliver(request, result));
        });
        return request.id;
    }

    private TaskResult run(RequestTask task) {
        try {
            // Offline mode is read when the task starts running, not when it was queued.
            if (OrderApp.getSettingsStore(context).isOfflineMode()) {
                if (task instanceof DualSourceRequest) {
                    return ((DualSourceRequest) task).fetchCached(context);
                }
                if (task instanceof LocalTask) {
                    TaskResult result = ((LocalTask) task).executeLocally(context);
                    // Queued only after the local apply returns; if executeLocally throws, nothing
                    // is queued and the result is -2.
                    OrderStorage.getInstance(context).insertRequest(task);
                    return result;
                }
                return new TaskResult(-1);
            }
            return task.execute(context, OrderApp.getWebClient(context));
        } catch (Exception e) {
            Log.e(TAG, task.getClass().getSimpleName() + " failed", e);
            return new TaskResult(-2);
        }
    }

    private void deliver(Request request, TaskResult result) {
        List<RequestCallback> targets;
        synchronized (this) {
            request.finished = true;
            request.result = result;
            if (request.cancelled) {
                // Kept until attachCallback or removeRequest takes it.
                return;
            }
            requests.remove(request.id);
            // Copied under the lock so the callbacks run without holding it, and changes to the
            // list during notify don't disturb the loop.
            targets = new ArrayList<>(callbacks);
            // The attached callback gets the result even when it isn't registered, and only once
            // when it is.
            if (request.attached != null && !targets.contains(request.attached)) {
                targets.add(request.attached);
            }
        }
        for (RequestCallback callback : targets) {
            notify(callback, request, result);
        }
    }

    private void notify(RequestCallback callback, Request request, TaskResult result) {
        if (result.isSuccess()) {
            callback.onSuccess(request.task, request.id, result);
        } else {
            callback.onError(request.task, request.id, result.getError());
        }
    }

    private void cancel(Request request) {
        request.cancelled = true;
        // Only callbacks registered at this moment hear onCancelled; the attached one is not told.
        final List<RequestCallback> targets = new ArrayList<>(callbacks);
        mainHandler.post(() -> {
            for (RequestCallback callback : targets) {
                callback.onCancelled(request.task, request.id);
            }
        });
    }

    public synchronized void cancelRequest(int id) {
        Request request = requests.get(id);
        // Unlike CANCEL_PREVIOUS, the request stays in the map, so attachCallback can take it back
        // later.
        if (request != null && !request.cancelled && !request.finished) {
            cancel(request);
        }
    }

    public synchronized void addCallback(RequestCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(RequestCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Hands a cancelled request back to callback: a finished result is delivered at once, a running
     * one when it ends. False when the id is unknown.
     */
    public synchronized boolean attachCallback(int id, RequestCallback callback) {
        final Request request = requests.get(id);
        if (request == null) {
            return false;
        }
        request.attached = callback;
        // Un-cancelling lets a still-running request deliver through deliver as usual.
        request.cancelled = false;
        if (request.finished) {
            requests.remove(id);
            // Posted, so the callback runs on the main thread after this method returns.
            mainHandler.post(() -> notify(callback, request, request.result));
        }
        return true;
    }

    public synchronized boolean isRequestActive(int id) {
        Request request = requests.get(id);
        return request != null && !request.finished && !request.cancelled;
    }

    /**
     * Removing a cancelled request discards its kept result; no callback is told.
     */
    public synchronized void removeRequest(int id) {
        requests.remove(id);
    }

    /**
     * The two flags are volatile; result and attached are read and written under the executor's
     * lock.
     */
    private static class Request {
        final int id;
        final RequestTask task;
        volatile boolean cancelled;
        volatile boolean finished;
        TaskResult result;
        RequestCallback attached;

        Request(int id, RequestTask task) {
            this.id = id;
            this.task = task;
        }
    }
}
