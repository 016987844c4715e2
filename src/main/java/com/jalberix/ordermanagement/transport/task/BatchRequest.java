package com.jalberix.ordermanagement.transport.task;

import android.content.Context;

import com.jalberix.ordermanagement.api.ApiClient;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * A request read back from the database queue, with the row id it is stored under.
 */
public class BatchRequest extends RequestTask {
    /**
     * The database row this request was read from.
     */
    public final int id;
    public final RequestTask request;

    public BatchRequest(int id, RequestTask request) {
        this.id = id;
        this.request = request;
    }

    @Override
    protected TaskResult execute(Context context, ApiClient api)
            throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // Runs the wrapped request unchanged; its exceptions pass through.
        return request.execute(context, api);
    }
}
