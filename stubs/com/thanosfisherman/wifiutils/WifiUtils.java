// Stand-in for the WifiUtils library (com.thanosfisherman.wifiutils).
// Scans for Wi-Fi networks and connects to one through Android's WifiManager, reporting results
// on the main thread. It is NOT the real library: only scanWifi and connectWith are provided.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class WifiUtils {

    /** Receives the scan results once (a mutable copy). */
    public interface ScanResultsListener {
        void onScanResults(List<ScanResult> scanResults);
    }

    /** Receives whether the device ended up connected to the requested network. */
    public interface ConnectionSuccessListener {
        void isSuccessful(boolean isSuccess);
    }

    private static final long SCAN_TIMEOUT_MS = 30_000;
    /**
     * Fixed at 30 seconds here. The real library's connection builder lets setTimeout change it.
     */
    private static final long CONNECT_TIMEOUT_MS = 30_000;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ScanResultsListener scanListener;
    private String ssid;
    private String bssid;
    private String password;
    private ConnectionSuccessListener connectionListener;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils scanWifi(ScanResultsListener listener) {
        scanListener = listener;
        return this;
    }

    public WifiUtils connectWith(String ssid, String bssid, String password) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        connectionListener = listener;
        return this;
    }

    /** Runs what was configured: a scan (scanWifi) or a connection attempt (connectWith). */
    public void start() {
        if (scanListener != null) startScan();
        if (ssid != null) startConnect();
    }

    // ---- scanning ----

    private void startScan() {
        ScanResultsListener listener = scanListener;
        Once once = new Once();
        BroadcastReceiver[] receiver = new BroadcastReceiver[1];
        Runnable[] deliver = new Runnable[1];
        deliver[0] = () -> {
            if (!once.first()) return;
            mainHandler.removeCallbacks(deliver[0]);
            unregister(receiver[0]);
            List<ScanResult> results = null;
            try {
                results = wifiManager.getScanResults();
            } catch (SecurityException ignored) {
            }
            listener.onScanResults(results == null ? new ArrayList<>() : new ArrayList<>(results));
        };
        receiver[0] = register(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, deliver[0]);
        boolean started;
        try {
            started = wifiManager.startScan();
        } catch (SecurityException e) {
            started = false;
        }
        // Without a running scan no broadcast will come: hand over the cached results now.
        if (started) mainHandler.postDelayed(deliver[0], SCAN_TIMEOUT_MS);
        else mainHandler.post(deliver[0]);
    }

    // ---- connecting ----

    private void startConnect() {
        String target = ssid;
        ConnectionSuccessListener listener = connectionListener;
        Once once = new Once();
        BroadcastReceiver[] receiver = new BroadcastReceiver[1];
        Runnable[] timeout = new Runnable[1];
        java.util.function.Consumer<Boolean> report = success -> {
            if (!once.first()) return;
            unregister(receiver[0]);
            if (timeout[0] != null) mainHandler.removeCallbacks(timeout[0]);
            if (listener != null) listener.isSuccessful(success);
        };

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(target);
        if (bssid != null && !bssid.isEmpty()) config.BSSID = bssid;
        if (password == null || "none".equals(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = quote(password);
        }

        boolean enabled;
        try {
            // The legacy addNetwork path is used on every API level. For apps targeting Android 10
            // or higher the platform always returns -1 here, so the result is then always false.
            int netId = wifiManager.addNetwork(config);
            enabled = netId != -1 && wifiManager.enableNetwork(netId, true);
        } catch (SecurityException e) {
            enabled = false;
        }
        if (!enabled) {
            mainHandler.post(() -> report.accept(false));
            return;
        }
        if (isConnectedTo(target)) {
            mainHandler.post(() -> report.accept(true));
            return;
        }
        receiver[0] = register(WifiManager.NETWORK_STATE_CHANGED_ACTION, () -> {
            if (isConnectedTo(target)) report.accept(true);
        });
        timeout[0] = () -> report.accept(false);
        mainHandler.postDelayed(timeout[0], CONNECT_TIMEOUT_MS);
    }

    private boolean isConnectedTo(String target) {
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            return info != null && target.equals(unquote(info.getSSID()));
        } catch (SecurityException e) {
            return false;
        }
    }

    // ---- helpers ----

    private BroadcastReceiver register(String action, Runnable onReceive) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onReceive.run();
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, null, mainHandler, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, null, mainHandler);
        }
        return receiver;
    }

    private void unregister(BroadcastReceiver receiver) {
        if (receiver == null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        }
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    private static String unquote(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** True only for the first call; makes sure each listener hears exactly once. */
    private static final class Once {
        private boolean done;

        synchronized boolean first() {
            if (done) return false;
            done = true;
            return true;
        }
    }
}
