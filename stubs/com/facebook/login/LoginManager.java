// Stand-in for the Facebook SDK (com.facebook.login): starts a sign-in screen for a result (an
// implicit Intent, ACTION_LOGIN) and turns the result that comes back through
// CallbackManager.onActivityResult into onSuccess / onCancel / onError. It makes up no token.
// It is NOT the real Facebook SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Action of the sign-in screen's Intent. */
    public static final String ACTION_LOGIN = "com.facebook.login.action.LOGIN";
    /** ArrayList<String> extra of the request: the read permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.extra.PERMISSIONS";
    /** String extra of the result: the access token (required with RESULT_OK). */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.extra.ACCESS_TOKEN";
    /** Request code of startActivityForResult. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> lastCallback;

    private LoginManager() { }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager");
        }
        lastCallback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(
                LOGIN_REQUEST_CODE, (resultCode, data) -> deliver(callback, resultCode, data));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                new ArrayList<>(permissions == null ? new ArrayList<>() : permissions));
        try {
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (lastCallback != null) {
                lastCallback.onError(new FacebookException("No sign-in screen available", e));
            }
        }
    }

    private static void deliver(FacebookCallback<LoginResult> callback, int resultCode, Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException(resultCode == Activity.RESULT_OK
                    ? "Sign-in returned no access token"
                    : "Sign-in failed (result code " + resultCode + ")"));
        }
    }
}
