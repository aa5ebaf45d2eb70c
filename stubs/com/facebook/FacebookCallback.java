// Stand-in for the Facebook SDK (com.facebook): outcome callback of a sign-in.
// It is NOT the real Facebook SDK.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
