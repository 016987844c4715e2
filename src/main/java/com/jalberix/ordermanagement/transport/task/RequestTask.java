package com.jalberix.ordermanagement.transport.task;

import android.content.Context;

import com.jalberix.ordermanagement.api.ApiClient;

import java.io.Serializable;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * One request, run off the main thread by AsyncRequestExecutor. Serializable, because requests
 * made offline are queued in the database as blobs.
 */
public abstract class RequestTask implements Serializable {

    /**
     * Runs on a worker thread while online; any exception thrown here becomes error -2.
     */
    protected abstract TaskResult execute(Context context, ApiClient api)
            throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;

    /**
     * True when this request is an instance of any of the given classes.
     */
    public boolean isRequest(Class<?>... types) {
        // Matches subclasses too, unlike the exact class match the RequestPolicy checks in execute
        // use.
        for (Class<?> type : types) {
            if (type.isInstance(this)) {
                return true;
            }
        }
        return false;
    }
}
