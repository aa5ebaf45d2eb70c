// Stand-in for Google Play services (com.google.android.gms.location): a Task that is already
// finished, successfully or with an exception. Package-private. It is NOT the real library.
package com.google.android.gms.location;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

final class CompletedTask<T> extends Task<T> {
    private final T result;
    private final Exception exception;

    private CompletedTask(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    static <T> CompletedTask<T> success(T result) {
        return new CompletedTask<>(result, null);
    }

    static <T> CompletedTask<T> failure(Exception exception) {
        return new CompletedTask<>(null, exception);
    }

    @Override
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }
}
