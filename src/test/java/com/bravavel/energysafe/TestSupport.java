package com.bravavel.energysafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bravavel.energysafe.activities.ControlActivity;
import com.bravavel.energysafe.fragments.ControlFragment;
import com.bravavel.energysafe.services.GeofenceTransitionBroadcastReceiver;
import com.bravavel.energysafe.utils.StorageUtils;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * What the tests share: the server stand-in on the settings' port, waiting for answers that come
 * from other threads, and reading dialogs.
 */
public final class TestSupport {

    public static final String USER = "ana@example.com";
    public static final String PASSWORD = "secreto";
    public static final String SERVER = "http://127.0.0.1:8089";

    private TestSupport() {
    }

    public static StandInServer startServer() {
        StandInServer server = new StandInServer(8089);
        server.start();
        return server;
    }

    /**
     * Runs the main looper until the condition holds; Ion and the job queue answer from their own
     * threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks as a person would. ButterKnife's click listeners ignore further clicks until the main
     * looper has run, so it runs at once.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message of the newest platform dialog (SweetAlertDialog is one) once it shows.
     */
    public static String waitForAlertMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Logs in against the server stand-in and stores the token, as LoginActivity does.
     */
    public static void logIn() {
        String basic = "Basic " + Base64.getEncoder().encodeToString("app-client:app-secret".getBytes());
        JsonElement token = call("POST", "/oauth/token", basic,
                "grant_type=password&username=" + USER + "&password=" + PASSWORD);
        new StorageUtils().setAccessToken(token.getAsJsonObject().get("access_token").getAsString());
    }

    /**
     * A call to the server stand-in as the logged-in user, to check what the app changed there.
     */
    public static JsonElement call(String method, String path) {
        return call(method, path, "Bearer " + new StorageUtils().getAccessToken(), null);
    }

    private static JsonElement call(String method, String path, String authorization, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", authorization);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 300 ? connection.getInputStream() : connection.getErrorStream();
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The first view of the given type under root, for views that have no id.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The newest dialog of any kind, such as the support library's AlertDialog.
     */
    public static android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * ControlActivity started logged in, once its first device loads (the one from onCreate, the
     * timer's first tick and GeofencingUtils') have come in.
     */
    public static ActivityController<ControlActivity> startControl() {
        logIn();
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
        settle(controller.get());
        return controller;
    }

    /**
     * Waits until the activity's server calls have all been answered and their answers handled.
     */
    public static void settle(Activity activity) {
        waitFor(() -> Ion.getDefault(activity).getPendingRequestCount(activity) == 0
                && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pager's page for the device with this id, or null.
     */
    public static ControlFragment page(ControlActivity activity, String id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ControlFragment && ((ControlFragment) fragment).getDevice().getId().equals(id)) {
                return (ControlFragment) fragment;
            }
        }
        return null;
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A GPS fix at the given point, as the phone moves there.
     */
    public static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * How many geofence transitions have been sent to the app's receiver.
     */
    public static long transitionsFired() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName()
                        .equals(GeofenceTransitionBroadcastReceiver.class.getName()))
                .count();
    }

    /**
     * A device as the server stand-in now lists it.
     */
    public static JsonObject serverDevice(String id) {
        for (JsonElement device : call("GET", "/api/devices").getAsJsonArray()) {
            if (device.getAsJsonObject().get("id").getAsString().equals(id)) {
                return device.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + id);
    }
}
