/*
 * Turns each order, message, unit, logout and push call into a request task and hands it to one
 * AsyncRequestExecutor together with a RequestPolicy, returning the int id that the executor gives
 * back. Thirteen single-request methods go through execute, which uses SKIP_IF_RUNNING.
 * requestOrderAttachments and requestSid pass CANCEL_PREVIOUS, while sendMessageBatch,
 * updateOrderBatch, sendMessage and executeBatch pass ALWAYS_NEW. Callers pass the returned id
 * back to cancelRequest, attachCallback, isRequestActive and removeRequest, and addCallback and
 * removeCallback manage callbacks on that same executor.
 */
package com.jalberix.ordermanagement.api;

import android.content.Context;

import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.request.DriverPushesRequest;
import com.jalberix.ordermanagement.transport.request.HistoryMessagesRequest;
import com.jalberix.ordermanagement.transport.request.LogoutRequest;
import com.jalberix.ordermanagement.transport.request.OrderAttachmentsRequest;
import com.jalberix.ordermanagement.transport.request.OrderListRequest;
import com.jalberix.ordermanagement.transport.request.ReadMessagesRequest;
import com.jalberix.ordermanagement.transport.request.SendMessageRequest;
import com.jalberix.ordermanagement.transport.request.SidRequest;
import com.jalberix.ordermanagement.transport.request.StoredOrdersRequest;
import com.jalberix.ordermanagement.transport.request.StrategyOrdersRequest;
import com.jalberix.ordermanagement.transport.request.SyncOrderListRequest;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest;
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest;
import com.jalberix.ordermanagement.transport.request.batch.SendMessageBatchRequest;
import com.jalberix.ordermanagement.transport.request.batch.UpdateOrderBatchRequest;
import com.jalberix.ordermanagement.transport.task.AsyncRequestExecutor;
import com.jalberix.ordermanagement.transport.task.BatchRequest;
import com.jalberix.ordermanagement.transport.task.RequestCallback;
import com.jalberix.ordermanagement.transport.task.RequestPolicy;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.ui.main.HomeEvent;

import java.io.File;

public class OrderApi {

    /**
     * Every submit, cancel, query and callback method delegates to this one executor, so a request
     * id returned here only has meaning for this OrderApi instance.
     */
    private AsyncRequestExecutor executor;
    
    public OrderApi(Context context) {
        // Each OrderApi builds its own executor in the constructor, so two instances share neither
        // requests nor registered callbacks.
        executor = new AsyncRequestExecutor(context, false);
    }

    /**
     * Builds the request from the settings store alone; removeDriverPushes uses the same request
     * class with true as an extra first argument, and both run under the default policy of
     * execute.
     */
    public int sendDriverPushes(SettingsStore settingsStore) {
        DriverPushesRequest request = new DriverPushesRequest(settingsStore);
        return execute(request);
    }

    public int removeDriverPushes(SettingsStore settingsStore) {
        DriverPushesRequest request = new DriverPushesRequest(true, settingsStore);
        return execute(request);
    }

    /**
     * The callback is registered on the executor itself rather than on one request id;
     * attachCallback is the per-id variant.
     */
    public void addCallback(RequestCallback callback) {
        executor.addCallback(callback);
    }

    public void cancelRequest(int requestId) {
        executor.cancelRequest(requestId);
    }

    /**
     * Runs under the default SKIP_IF_RUNNING policy through execute.
     */
    public int updateOrderFile(long orderId, File newFile) {
        UpdateOrderFileRequest request = new UpdateOrderFileRequest(orderId, newFile);
        return execute(request);
    }

    /**
     * Returns whatever the executor reports for binding this callback to the request with the
     * given id.
     */
    public boolean attachCallback(int requestId, RequestCallback callback) {
        return executor.attachCallback(requestId, callback);
    }

    public int confirmOrder(Order order, String orderStatusComment, UnitEntity.Position position) {
        // Builds the request with confirm; rejectOrder differs only in using reject.
        UpdateOrderRequest request = UpdateOrderRequest.confirm(order, orderStatusComment, position);
        return execute(request);
    }

    /**
     * Unlike most single requests, this one is submitted with CANCEL_PREVIOUS instead of the
     * default policy.
     */
    public int requestOrderAttachments(long orderId) {
        OrderAttachmentsRequest request = new OrderAttachmentsRequest(orderId);
        return executeWithPolicy(request, RequestPolicy.CANCEL_PREVIOUS);
    }

    public int requestOrderList() {
        // The no-argument overload builds the same OrderListRequest with a null HomeEvent.
        return requestOrderList(null);
    }

    public int requestOrderList(HomeEvent event) {
        OrderListRequest request = new OrderListRequest(event);
        return execute(request);
    }

    public int requestSid() {
        SidRequest request = new SidRequest();
        // Like requestOrderAttachments, this passes CANCEL_PREVIOUS rather than going through
        // execute.
        return executeWithPolicy(request, RequestPolicy.CANCEL_PREVIOUS);
    }

    public int requestStoredOrders(HomeEvent event) {
        StoredOrdersRequest request = new StoredOrdersRequest(event);
        return execute(request);
    }

    public int requestStrategyOrders() {
        StrategyOrdersRequest request = new StrategyOrdersRequest();
        return execute(request);
    }

    public int requestSyncOrderList(HomeEvent syncEvent) {
        SyncOrderListRequest request = new SyncOrderListRequest(syncEvent);
        return execute(request);
    }

    public int requestUnit(String login, String password) {
        // requestUnitNotifying differs only in passing true instead of false as the third
        // constructor argument.
        UnitRequest request = new UnitRequest(login, password, false);
        return execute(request);
    }

    public int requestUnitNotifying(String login, String password) {
        UnitRequest request = new UnitRequest(login, password, true);
        return execute(request);
    }

    public boolean isRequestActive(int requestId) {
        return executor.isRequestActive(requestId);
    }

    public int sendMessageBatch() {
        SendMessageBatchRequest request = new SendMessageBatchRequest();
        // The batch request takes no arguments and is submitted with ALWAYS_NEW, as are
        // updateOrderBatch, sendMessage and executeBatch.
        return executeWithPolicy(request, RequestPolicy.ALWAYS_NEW);
    }

    public int requestLogout(String token, String sid) {
        LogoutRequest request = new LogoutRequest(token, sid);
        return execute(request);
    }

    /**
     * All three arguments go unchanged into HistoryMessagesRequest, and the request runs under the
     * default policy.
     */
    public int requestHistoryMessages(long timeTo, int count, boolean fromStart) {
        HistoryMessagesRequest request = new HistoryMessagesRequest(timeTo, count, fromStart);
        return execute(request);
    }

    public int updateOrderBatch() {
        UpdateOrderBatchRequest request = new UpdateOrderBatchRequest();
        return executeWithPolicy(request, RequestPolicy.ALWAYS_NEW);
    }

    public int readMessages(long timeFrom, long timeTo) {
        ReadMessagesRequest request = new ReadMessagesRequest(timeFrom, timeTo);
        // Passes SKIP_IF_RUNNING explicitly, which is the same policy that execute would supply.
        return executeWithPolicy(request, RequestPolicy.SKIP_IF_RUNNING);
    }

    public int rejectOrder(Order order, String orderStatusComment, UnitEntity.Position position) {
        // Uses reject where confirmOrder uses confirm, with the same arguments.
        UpdateOrderRequest request = UpdateOrderRequest.reject(order, orderStatusComment, position);
        return execute(request);
    }

    public void removeCallback(RequestCallback callback) {
        executor.removeCallback(callback);
    }

    public void removeRequest(int requestId) {
        // Takes the same id that a submit method returned.
        executor.removeRequest(requestId);
    }

    public int sendMessage(Message message) {
        SendMessageRequest request = new SendMessageRequest(message);
        return executeWithPolicy(request, RequestPolicy.ALWAYS_NEW);
    }

    /**
     * Default entry point for submitting a task; it fixes the policy to SKIP_IF_RUNNING.
     */
    public int execute(RequestTask task) {
        return executeWithPolicy(task, RequestPolicy.SKIP_IF_RUNNING);
    }

    /**
     * Every submit path in the class ends here, so the id returned is always the one produced by
     * executor.execute.
     */
    public int executeWithPolicy(RequestTask task, RequestPolicy policy) {
        return executor.execute(task, policy);
    }

    public int executeBatch(BatchRequest batchTask) {
        // BatchRequest is accepted where a RequestTask is expected, and every batch is submitted
        // with ALWAYS_NEW.
        return executeWithPolicy(batchTask, RequestPolicy.ALWAYS_NEW);
    }
}
