/*
 * Runs one sync pass as a foreground service: it asks the session manager for a session id, saves
 * the session and loads local routes into emptyRouteOrders, then requests the server order list.
 * With that list it drops stored order updates the server no longer accepts, then sends the order
 * batch and the message batch. After the order batch succeeds, stored file requests are loaded off
 * the main thread and each is sent as its own batch, with its id kept in pendingTaskIds. All
 * results come back through one TaskCallback, which sets tasksFinished and messagesDone. The
 * service stops once both are set, after asking a bound UpdateService to refresh orders.
 */
package com.jalberix.ordermanagement

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalberix.local_logistics.R
import com.jalberix.ordermanagement.api.OrderApi
import com.jalberix.ordermanagement.db.OrderStorage
import com.jalberix.ordermanagement.display.OrderStyles
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.transport.request.SidRequest
import com.jalberix.ordermanagement.transport.request.SyncOrderListRequest
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest
import com.jalberix.ordermanagement.transport.request.batch.SendMessageBatchRequest
import com.jalberix.ordermanagement.transport.request.batch.UpdateOrderBatchRequest
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.OrderListResponse
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi
import com.jalberix.ordermanagement.transport.response.SidResponse
import com.jalberix.ordermanagement.transport.task.BatchRequest
import com.jalberix.ordermanagement.transport.task.RequestCallback
import com.jalberix.ordermanagement.transport.task.RequestTask
import com.jalberix.ordermanagement.util.AppCompatibilityChecker
import com.jalberix.ordermanagement.util.CommonUtils
import com.jalberix.ordermanagement.util.ToastUtils
import com.jalberix.ordermanagement.util.ViewUtils

class SyncService : Service() {

    /**
     * Set from the binder once the bind in onStartCommand connects. The bind uses flags 0, so it
     * connects only if UpdateService is already running.
     */
    private var updateService: UpdateService? = null
    private var bound: Boolean = false

    private var syncManager: OrderApi? = null

    /**
     * Set when the order and file batches are over, by success, by error or by there being no file
     * requests. Together with messagesDone it decides whether stopIfFinished stops the service.
     */
    private var tasksFinished: Boolean = false
    private var messagesDone: Boolean = false

    /**
     * Order-list results are handled only while this is true, which runs from each start until the
     * first list result or list error.
     */
    private var syncInProgress: Boolean = false
    /**
     * Maps a route id to its local orders. It is filled in saveSession and read in
     * reconcilePendingRequests to find the local copy of an updated order, and stays empty until a
     * session is saved.
     */
    private var emptyRouteOrders: Map<Long, List<Order>> = mutableMapOf()

    /**
     * Counts failed session requests over this instance's life. It is never reset, so only one
     * retry is made in total.
     */
    private var sidRetryCount = 0;

    /**
     * Ids that executeBatch returned for this run's file batches. onTaskFinished ignores results
     * for any other id.
     */
    private val pendingTaskIds = hashSetOf<Int>()

    private val taskCallback: RequestCallback = TaskCallback()
    private val updateServiceConnection: ServiceConnection = UpdateServiceConnection()
    private inner class TaskCallback : RequestCallback {
        // Each request type is checked separately, so a result that matches several types takes
        // several branches.
        override fun onSuccess(request: RequestTask, id: Int, result: Any) {
            if (request.isRequest(SidRequest::class.java)) {
                saveSession(result as SidResponse)
            }

            if (request.isRequest(BatchRequest::class.java)) {
                // A batch that succeeded is removed from storage before its id is counted off, so
                // it is not sent again on the next sync.
                OrderStorage.getInstance(this@SyncService).deleteRequest((request as BatchRequest).id)
                onTaskFinished(request, id)
            }
            if (request.isRequest(UpdateOrderBatchRequest::class.java)) {
                // The order batch went through, so the file requests queued behind it are loaded
                // and sent next.
                LoadPendingRequestsTask().execute()
            }
            if (request.isRequest(SendMessageBatchRequest::class.java)) {
                messagesDone = true
                // Cleared when the message batch ends, so isSyncCompleted is true only from
                // runSync until the messages finish.
                isSyncCompleted = false
                LocalBroadcastManager.getInstance(this@SyncService).sendBroadcast(Intent("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES").putExtra("is_push", false))
                stopIfFinished()
            }

            if (request.isRequest(SyncOrderListRequest::class.java) && syncInProgress) {
                val orders: List<Order>
                // The stored settings' compatibility check decides which response type the result
                // is cast to, and that type must match what the session manager returned.
                if (AppCompatibilityChecker.isCompatibleVersion(OrderApp.getSettingsStore(this@SyncService))) {
                    orders = (result as OrderListResponse).orders
                } else {
                    orders = (result as OrderListResponseNewApi).orders
                }

                reconcilePendingRequests(orders)
                syncInProgress = false
            }
        }

        override fun onError(request: RequestTask, id: Int, errorWithReason: ErrorWithReason) {
            // Runs first, so a failed file batch is counted off like a finished one and cannot
            // keep the service running.
            onTaskFinished(request, id)

            if (request.isRequest(SidRequest::class.java)) {
                // Example: the first failure makes the count 1, and requestSid is called again. A
                // second failure makes it 2, and stopWithoutSync runs.
                sidRetryCount++
                if (sidRetryCount > 1) {
                    // Если вторая попытка неудачная, больше не пытаемся
                    stopWithoutSync()
                } else {
                    syncManager?.requestSid()
                }
            }
            if (request.isRequest(UpdateOrderBatchRequest::class.java)) {
                // Without the order batch no file requests are loaded, so the task side counts as
                // done.
                tasksFinished = true
                stopIfFinished()
            }
            if(request.isRequest(SendMessageBatchRequest::class.java)) {
                messagesDone = true
                isSyncCompleted = false
                stopIfFinished()
            }
            // Without the order list nothing is reconciled or sent, so the service stops as after a
            // failed session request.
            if (request.isRequest(SyncOrderListRequest::class.java) && syncInProgress) {
                syncInProgress = false
                stopWithoutSync()
            }
        }

        override fun onCancelled(request: RequestTask, id: Int) = Unit
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()

        // The callback was added in onStartCommand. Removing it keeps later results from reaching
        // a destroyed service.
        syncManager!!.removeCallback(taskCallback)
        if (bound) unbindService(updateServiceConnection);
        bound = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        syncManager = OrderApp.getSessionManager(this)
        syncManager!!.addCallback(taskCallback)

        // On Android O and later, a service started with startForegroundService must call
        // startForeground soon after starting, so the notification comes before any network work.
        startForegroundNotification()
        syncManager!!.requestSid()
        syncInProgress = true

        bindService(Intent(this, UpdateService::class.java),
            updateServiceConnection, 0)

        // START_STICKY lets the system restart the service after it is killed, and the restart
        // runs the whole pass again.
        return START_STICKY
    }

    private fun onTaskFinished(requestTask: RequestTask, id: Int) {
        if (!requestTask.isRequest(BatchRequest::class.java)) {
            return
        }

        if (!pendingTaskIds.contains(id)) return  // не наша задача

        pendingTaskIds.remove(id)

        // Only the last outstanding file batch sets tasksFinished. Example: the ids are {4,7}.
        // When 4 ends the set is {7}, and when 7 ends the set is empty and the stop check runs.
        if (pendingTaskIds.isEmpty()) {
            tasksFinished = true
            stopIfFinished()
        }
    }

    /**
     * Drops stored order updates the server would reject before the batch is sent. It always ends
     * by calling runSync, even when storage could not be read.
     */
    private fun reconcilePendingRequests(
        orders: List<Order>
    ) {
        var orderDeleteFlag = false
        var wrongStatusFlag = false
        val deletedOrderIds = arrayListOf<Long>()

        // A storage failure is logged and treated as having no stored requests, so the sync still
        // runs.
        val storedRequests = try {
            OrderStorage.getInstance(this)
                .getUpdateOrderRequestTasks()
        } catch (e: Exception) {
            e.printStackTrace(); null
        }

        storedRequests?.forEach { batchRequest ->

            val requestTask = batchRequest.request

            if (requestTask is UpdateOrderRequest) {

                // Finds the server orders on the same route as the stored update. If the stored
                // order has no route id, nothing matches, so its request is deleted as if the
                // route were gone.
                val serverOrderRoute = orders.filter {
                    it.p?.r?.id != null &&
                            it.p?.r?.id == requestTask.order.p?.r?.id
                }

                // The route is gone from the server, so the update is dropped. The order id is
                // kept so the order's file requests can be dropped below.
                if (serverOrderRoute.isEmpty()) {
                    OrderStorage.getInstance(this).deleteRequest(batchRequest.id)
                    deletedOrderIds.add(requestTask.order.id)
                    orderDeleteFlag = true
                    return@forEach
                }

                val localOrder = emptyRouteOrders[requestTask.order.p?.r?.id]
                    ?.firstOrNull { it.id == requestTask.order.id }

                serverOrderRoute.firstOrNull { it.id == requestTask.order.id }.let { serverOrder ->
                    if (localOrder != null && serverOrder != null && OrderStyles.isHandled(serverOrder)) {
                        OrderStorage.getInstance(this).deleteRequest(batchRequest.id)
                        wrongStatusFlag = true
                    }
                }
            }
        }

        if (orderDeleteFlag) {
            // Only the requests read above are checked. File requests for deleted orders are
            // removed so nothing is sent for a route the server no longer has.
            storedRequests?.forEach { batchRequest ->
                val requestTask = batchRequest.request

                if (requestTask is UpdateOrderFileRequest &&
                    deletedOrderIds.contains(requestTask.orderId)) {
                    OrderStorage.getInstance(this).deleteRequest(batchRequest.id)
                }
            }
            ToastUtils.showToast(
                this,
                R.string.route_already_deleted_on_sever
            )
        }
        if (wrongStatusFlag) ToastUtils.showToast(
            this,
            R.string.route_already_changed_on_sever
        )

        runSync()
    }

    /**
     * An empty enterprise id counts as a failed session. In that case no order list is requested,
     * and the service stops as after a failed session request.
     */
    private fun saveSession(response: SidResponse) {
        val enterpriseId = response.enterpriseId
        if (!TextUtils.isEmpty(enterpriseId)) {
            OrderApp.getSettingsStore(this).setSid(enterpriseId)
            OrderApp.getSettingsStore(this).setLocalVersion(response.localVersion)
            OrderApp.getSettingsStore(this).setWsdkVersion(response.wsdkVersion)
            OrderApp.getSettingsStore(this).setMetricType(response.userMu)

            val db = OrderStorage.getInstance(this)
            // Loaded here so reconcilePendingRequests has local orders to compare against when the
            // list arrives.
            emptyRouteOrders = db.routesWithEmptyOrders
            db.fillOrders(emptyRouteOrders)

            // The list result comes back to TaskCallback, which passes it to
            // reconcilePendingRequests.
            syncManager!!.requestSyncOrderList(null)
        } else {
            ToastUtils.showToast(this, "Не удалось синхронизировать данные")
            stopWithoutSync()
        }
    }

    private fun startForegroundNotification() {
        val bitmap: Bitmap? = ViewUtils.loadBitmap(this, R.drawable.ic_order_manager)
        createNotificationChannel()
        val builder = NotificationCompat.Builder(this, "sync_service")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.notification_data_sync))
            .setProgress(0, 0, true)

        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
        }

        // Id 3 names this notification, and stopForeground(true) in stopIfFinished removes it.
        startForeground(3, builder.build())
    }

    private fun createNotificationChannel() {
        val notificationManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.upload_files)
            val importance: Int = NotificationManager.IMPORTANCE_HIGH

            val channel = NotificationChannel(
                "sync_service", name, importance
            )
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun runSync() {
        // Both batches are started together. Their results arrive separately in TaskCallback, and
        // each sets one of the two stop flags.
        syncManager!!.updateOrderBatch()
        syncCompleted = true
        syncManager!!.sendMessageBatch()
    }

    /** Ends the service without syncing: no order list, so nothing is reconciled or sent. */
    private fun stopWithoutSync() {
        messagesDone = true
        tasksFinished = true
        stopIfFinished()
    }

    /**
     * The service stops only when both the message batch and the order and file batches have
     * ended, whether they succeeded or failed. Each batch removes only the stored requests it
     * sent, so what failed stays queued for the next sync.
     */
    private fun stopIfFinished() {
        if (messagesDone && tasksFinished) {
            // The refresh is requested only if the bind connected. Otherwise the service stops
            // without it.
            if (bound && updateService != null) {
                updateService!!.requestUpdate(UpdateService.UpdateKind.ORDERS, null)
            }
            stopForeground(true)
            stopSelf()
        }
    }

    private inner class UpdateServiceConnection : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast holds only for UpdateService's in-process binder.
            val binder = iBinder as UpdateService.LocalBinder
            updateService = binder.getService()
            bound = true
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Clearing bound keeps stopIfFinished and onDestroy from using the lost connection,
            // while updateService keeps its old reference.
            bound = false
        }
    }

    private fun registerPendingTasks(pending: List<BatchRequest>) {
        pending.forEach { batchRequest ->
            val id = syncManager!!.executeBatch(batchRequest)
            pendingTaskIds.add(id)
        }
    }

    private inner class LoadPendingRequestsTask :
        AsyncTask<Void, Void, List<BatchRequest>>() {
        /**
         * Storage is read off the main thread, and onPostExecute then runs on the main thread,
         * where the flags are used.
         */
        override fun doInBackground(vararg params: Void): List<BatchRequest> {
            val orderStorage = OrderStorage.getInstance(this@SyncService)
            return orderStorage.getUpdateOrderFileRequestTasks()
        }

        override fun onPostExecute(requests: List<BatchRequest>) {
            // With no file requests there is nothing to wait for, so the task side ends here.
            if (!CommonUtils.isNullOrEmpty(requests)) {
                registerPendingTasks(requests)
            } else {
                tasksFinished = true
                stopIfFinished()
            }
        }
    }

    companion object {
        /**
         * Shared by all instances. It is true from runSync until the message batch succeeds or
         * fails.
         */
        private var syncCompleted = false

        var isSyncCompleted: Boolean
            get() {
                return syncCompleted
            }
            set(value) {
                syncCompleted = value
            }

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SyncService::class.java)
            // On Android O and later, onStartCommand meets the foreground start's requirement by
            // calling startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }
}
