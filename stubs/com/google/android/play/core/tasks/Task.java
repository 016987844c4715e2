// Stand-in for Play Core's Task: the stand-in store answers at once, so the result is already there
// and success listeners are called when added.
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        // Always succeeds in this stub, whereas a Play Core task can fail instead.
        listener.onSuccess(result);
        return this;
    }
}
