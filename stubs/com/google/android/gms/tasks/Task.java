// Stand-in for Google Play services tasks (com.google.android.gms.tasks): the result of an
// asynchronous call. In this stand-in tasks are complete when handed out, so listeners run at
// once, on the calling thread. It is NOT the real library.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
