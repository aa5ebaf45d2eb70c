/*
 * Each server URL is built by appending a fixed path to the server_url string resource.
 * Authorization values come from two sources: Basic from the client id and secret resources,
 * Bearer from the stored access token. Every value is read again on each call through
 * App.getInstance(), which App.onCreate sets, so these methods need the application to have been
 * created.
 */
package com.bravavel.energysafe.net;

import android.util.Base64;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.utils.App;
import com.bravavel.energysafe.utils.StorageUtils;

/**
 * The server's URLs and authorization headers, and the heater's setup address. The values come
 * from the settings in res/values/settings.xml.
 */
public class Connector {

    private static String setting(int id) {
        return App.getInstance().getString(id);
    }

    /**
     * No separator is added, so server_url must not end with a slash, or the paths come out with
     * two.
     */
    private static String url(String path) {
        return setting(R.string.server_url) + path;
    }

    public static String getOauthUrl() {
        return url("/oauth/token");
    }

    public static String getRegisterUrl() {
        return url("/api/users/register");
    }

    public static String getForgotPasswordUrl() {
        return url("/api/users/forgot-password");
    }

    public static String getUserMine() {
        return url("/api/users/mine");
    }

    public static String getDevices() {
        return url("/api/devices");
    }

    public static String getDeviceAction() {
        return url("/api/devices/action");
    }

    public static String getDeviceEdit() {
        return url("/api/devices/edit");
    }

    public static String getRoomsUrl() {
        return url("/api/rooms");
    }

    public static String getGeofenceUrl() {
        return url("/api/geofences");
    }

    /**
     * The client's own credentials, for the calls made before a user has a token.
     */
    public static String getBasicAuth() {
        String credentials = setting(R.string.oauth_client_id) + ":" + setting(R.string.oauth_client_secret);
        // NO_WRAP keeps line breaks out of the header value; for example client id a and secret b
        // give a:b, which encodes to Basic YTpi.
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    public static String getBearerAuth() {
        // The token is read on every call, so a token saved after login applies to the very next
        // request.
        return "Bearer " + new StorageUtils().getAccessToken();
    }

    /**
     * Where a configured heater reports to, with getServerPort.
     */
    public static String getDevicePostUrl() {
        return setting(R.string.device_post_url);
    }

    public static int getServerPort() {
        return App.getInstance().getResources().getInteger(R.integer.server_port);
    }

    public static String getLocalDeviceIP() {
        return setting(R.string.local_device_ip);
    }

    public static int getLocalDevicePort() {
        return App.getInstance().getResources().getInteger(R.integer.local_device_port);
    }
}
