/*
 * Drives the last tutorial step, which sets up a device over Wi-Fi. A scan fills a spinner with
 * 2.4 GHz networks and keeps the networks whose SSID contains "energysafe_" as candidate devices,
 * while a room spinner is filled from local storage. On the next button the inputs are checked,
 * the phone joins the chosen device network, and a background task sends the home network's SSID
 * and password plus the server details to the device over a socket. Then the phone rejoins the
 * home network and queues a POST that registers the device under its room and name, and a 40
 * second timer closes the activity with a success result. The scan results, the selected room and
 * network, and deviceId are fields shared by these callbacks, so a press before any scan has
 * finished shows the no-device alert and starts another scan.
 */
package com.bravavel.energysafe.fragments.tutorial;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.birbit.android.jobqueue.JobManager;
import com.google.gson.JsonObject;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.bravavel.energysafe.R;
import com.bravavel.energysafe.activities.ControlActivity;
import com.bravavel.energysafe.adapters.TutorialRoomSpinnerAdapter;
import com.bravavel.energysafe.adapters.TutorialWifiSpinnerAdapter;
import com.bravavel.energysafe.interfaces.TutorialInterface;
import com.bravavel.energysafe.model.Room;
import com.bravavel.energysafe.net.Connector;
import com.bravavel.energysafe.utils.JobQueueUtils;
import com.bravavel.energysafe.utils.StorageUtils;
import com.thanosfisherman.wifiutils.WifiUtils;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class Tutorial4Fragment extends Fragment {

    /**
     * Set to the host activity in onAttach and null again after onDetach.
     */
    private TutorialInterface mCallback;

    Unbinder unbinder;

    /**
     * Progress dialog shown from connectToWifi through the whole setup; its message changes at
     * each stage, and it is dismissed on a failure or when the finishing timer ends.
     */
    SpotsDialog dialog;

    @BindView(R.id.spinnerWifi)
    Spinner spinnerWifi;

    @BindView(R.id.spinnerRoom)
    Spinner spinnerRoom;

    @BindView(R.id.buttonNext)
    Button buttonNext;

    @BindView(R.id.editTextDescription)
    EditText editTextDescription;

    @BindView(R.id.editTextPassword)
    EditText editTextPassword;

    TutorialRoomSpinnerAdapter adapterRoom;

    private TutorialWifiSpinnerAdapter wifiAdapter;

    /**
     * Candidate device networks from the latest scan, which are those whose SSID contains
     * "energysafe_". Null until the first scan completes.
     */
    private List<ScanResult> energySafeNetworks;

    /**
     * Set by the spinner listeners and null when nothing is selected. selectedWifi is the home
     * network whose credentials are sent to the device.
     */
    private Room selectedRoom;
    private ScanResult selectedWifi;

    private JobManager mJobManager;

    /**
     * Parsed from the device SSID once its network is joined, and read later when the device is
     * registered.
     */
    private String deviceId;

    /**
     * Sets an empty argument bundle, so the fragment reads no arguments.
     */
    public static Tutorial4Fragment newInstance() {
        Tutorial4Fragment fragment = new Tutorial4Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so getActivity() already returns the host here.
        dialog = new SpotsDialog(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TutorialInterface fails at attach time, with a message
        // naming the required interface.
        try {
            mCallback = (TutorialInterface) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TutorialInterface");
        }
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial4, container, false);
        // The Unbinder keeps the bound views and the click listener until onDestroyView.
        unbinder = ButterKnife.bind(this , rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields bound in onCreateView and removes the next button's click
        // listener.
        unbinder.unbind();
    }

    /*
     *  PRIVATE METHODS
     * */

    private void initViews() {

        //paranoia path
        if(!isAdded()){
            // Skips the scan and the room setup when the fragment is not attached to an activity.
            return;
        }

        //scan wifi
        Tutorial4FragmentPermissionsDispatcher.initWifiManagerWithPermissionCheck(this);

        //init rooms spinner
        initSpinnerRooms();

    }

    /**
     * Fills the room spinner from StorageUtils. A null list becomes empty, so no room can be
     * picked, selectedRoom stays null and the next button reports that no room was chosen.
     */
    private void initSpinnerRooms() {

        //listener
        spinnerRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes adapterRoom, which is created below with the same list the
                // spinner shows.
                selectedRoom = adapterRoom.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedRoom = null;
            }
        });

        //get rooms from local storage
        StorageUtils storageUtils = new StorageUtils();
        List<Room> rooms = storageUtils.getRooms();
        if (rooms == null) {
            rooms = new ArrayList<>();
        }

        //list
        adapterRoom = new TutorialRoomSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, rooms);
        spinnerRoom.setAdapter(adapterRoom);
    }

    /**
     * Runs through the dispatcher with the 2.4 GHz list after each scan. Each call builds a fresh
     * adapter, so the spinner shows only the latest scan.
     */
    @NeedsPermission({Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE})
    public void initWifi( List<ScanResult> scanResults) {

        //listener
        spinnerWifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen home network, whose SSID and BSSID are later sent to the device.
                selectedWifi = wifiAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedWifi = null;
            }
        });

        //wifi list
        wifiAdapter = new TutorialWifiSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<ScanResult>());
        spinnerWifi.setAdapter(wifiAdapter);
        // The items are added after setAdapter, so the adapter notifies the spinner that already
        // uses it.
        wifiAdapter.addAll(scanResults);

    }

                        /*  CLICKS  */

    @OnClick(R.id.buttonNext)
    public void buttonNextClicked() {

        String password = editTextPassword.getText().toString();
        String description = editTextDescription.getText().toString();

        //check local controls
        if(selectedRoom == null) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.alert_dialog_error)).setContentText(getString(R.string.tutorial_alert_dialog_no_room)).show();
            return;
        }

        // Each check shows its own error alert and stops the flow before any network change.
        if(selectedWifi == null) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.alert_dialog_error)).setContentText(getString(R.string.tutorial_alert_dialog_no_wifi)).show();
            return;
        }

        // Minimum lengths: a password of 3 characters passes and one of 2 fails, while the
        // description needs at least 2 characters.
        if(password.length() < 3) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.alert_dialog_error)).setContentText(getString(R.string.tutorial_alert_dialog_no_password)).show();
            return;
        }

        if(description.length() < 2) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.alert_dialog_error)).setContentText(getString(R.string.tutorial_alert_dialog_no_name)).show();
            return;
        }

        //choose network
        if(energySafeNetworks != null && energySafeNetworks.size() == 1) {
            // Exactly one device network connects at once, and more than one asks the user to
            // pick. If there is none, or no scan has finished yet, an alert is shown and a new
            // scan starts, so a later press can succeed.
            connectToWifi(energySafeNetworks.get(0));
        }
        else if(energySafeNetworks != null && energySafeNetworks.size() > 1) {
            //choose network from list
            displayAlertListDialog(energySafeNetworks);
        }
        else {
            //alert dialog
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.alert_dialog_error)).setContentText(getString(R.string.tutorial_alert_dialog_no_device)).show();
            // Rescans so that a device switched on after the last scan can be found.
            Tutorial4FragmentPermissionsDispatcher.initWifiManagerWithPermissionCheck(this);

        }
    }

    /**
     * The SSIDs are listed in scan order, so the tapped position indexes energySafeNetworks
     * directly: with two networks, tapping the second entry connects to get(1).
     */
    private void displayAlertListDialog(final List<ScanResult> energySafeNetworks) {

        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        builder.setTitle("Elegí un dispositivo");
        String array[] = new String[energySafeNetworks.size()];
        int i=0;
        for (ScanResult wifi: energySafeNetworks){
            array[i++] = wifi.SSID;
        }
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                connectToWifi(energySafeNetworks.get(position));
            }
        });
        builder.create().show();

    }

    /**
     * Starts an asynchronous scan, and processScanResults receives the results when it completes.
     */
    @NeedsPermission({Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE})
    public void initWifiManager() {

        //wifi scan
        WifiUtils.withContext(getActivity()).scanWifi(scanResults -> processScanResults(scanResults)).start();
    }

    /*
         *  WIFI
         * */

    private void processScanResults(List<ScanResult> scanResults) {

        //paranoia check
        if (!isAdded()) {
            // Results that arrive after the fragment is detached are dropped and leave
            // energySafeNetworks unchanged.
            return;
        }

        //keep only 2.4ghz networks
        List<ScanResult> scanResults24GHz = new ArrayList<>();
        // The copy keeps the frequency filter separate from the in-place device filter applied to
        // scanResults below.
        scanResults24GHz.addAll(scanResults);
        Iterator<ScanResult> scanResultIterator = scanResults24GHz.iterator();
        while (scanResultIterator.hasNext()) {
            ScanResult scanResult = scanResultIterator.next();
            // Keeps 2400 to 2500 MHz inclusive: a network on 2412 MHz stays and one on 5180 MHz is
            // removed.
            if (!(scanResult.frequency >= 2400 && scanResult.frequency <= 2500)) {
                scanResultIterator.remove();
            }
        }

        //show wifis
        Tutorial4FragmentPermissionsDispatcher.initWifiWithPermissionCheck(this, scanResults24GHz);

        //filter energy safe devices
        Iterator<ScanResult> iterator = scanResults.iterator();
        // Filters the passed list in place. Device networks are matched only by SSID, not by
        // frequency.
        while (iterator.hasNext()) {
            ScanResult scanResult = iterator.next();
            if (!scanResult.SSID.contains("energysafe_")) {
                iterator.remove();
            }
        }

        // Stores the same list object that the scan callback passed in.
        this.energySafeNetworks = scanResults;
    }

    private void connectToWifi(ScanResult scanResult) {

        //show dialog
        dialog.show();
        // The dialog stays open until a failure alert or the finishing timer closes it.
        dialog.setMessage(getString(R.string.tutorial_progress_dialog_connecting_wifi));

        // Joins the device network by SSID and BSSID with the password argument "none". The
        // callback receives whether the connection succeeded.
        WifiUtils.withContext(getActivity())
                .connectWith(scanResult.SSID, scanResult.BSSID, "none")
                .onConnectionResult(isSuccess -> {

                    //paranoia path
                    if(!isAdded()) {
                        return;
                    }

                    // On success the device id is the second underscore-separated part of the SSID
                    // with quotes removed: "energysafe_42" gives "42", and "energysafe_42_b" also
                    // gives "42".
                    if (isSuccess) {
                        //parse device name
                        deviceId = scanResult.SSID.split("_")[1].replace("\"", "");

                        Log.e("ENERGYSAFE", "Launching Socket Task: " +deviceId);
                        // The task receives the home network from selectedWifi and the typed
                        // password, not the device network just joined.
                        new SocketTask().execute(selectedWifi.SSID, selectedWifi.BSSID, editTextPassword.getText().toString());
                    } else {
                        //error
                        dialog.dismiss();
                        // The dialog is dismissed before the alert, and the user can press next
                        // again to retry.
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.alert_dialog_error)).setContentText(getString(R.string.tutorial_alert_dialog_cant_connect)).show();
                    }
                }).start();
    }

    /*
         *  SOCKET
         * */

    private class SocketTask extends AsyncTask<String, Void, String> {

        /**
         * Kept after doInBackground so onPostExecute can rejoin the home network, or run a new
         * task with the same values.
         */
        private String ssid = "";
        private String bssid = "";
        private String password = "";

        @Override
        protected String doInBackground(String... params) {

            ssid = params[0];
            bssid = params[1];
            password = params[2];

            String result = null;
            int retry = 0;

            // Retries only when an exception is thrown, up to 100 attempts. A null return from
            // sendDataViaSocket, meaning no Wi-Fi network was found, ends the loop at once. With
            // the 2000 ms connect timeout, 100 timed-out attempts last at least 200 seconds.
            while (retry < 100) {
                try {
                    result = sendDataViaSocket(ssid, password);
                    break;
                } catch (SocketException e) {
                    e.printStackTrace();
                    retry++;
                } catch (IOException e) {
                    e.printStackTrace();
                    retry++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    retry++;
                }
            }

            // Null when every attempt threw or no Wi-Fi network was found; otherwise "OK".
            return result;
        }

        protected void onPreExecute() {
            Log.e("ENERGYSAFE", "Pre Execute");
            // Runs on the UI thread before doInBackground and updates the dialog opened by
            // connectToWifi.
            dialog.setMessage(getString(R.string.tutorial_progress_dialog_connecting_device));
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(String result) {
            Log.e("ENERGYSAFE", "Post Execute: "+result);

            // Skips all UI work if the fragment was detached while the task ran.
            if(!isAdded()) {
                return;
            }

            // On failure the alert's confirm button shows the dialog again and starts a new task
            // with the same home network values, because an AsyncTask instance can execute only
            // once.
            if(result == null) {
                //close dialog
                dialog.dismiss();
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.alert_dialog_error)).setContentText(getString(R.string.tutorial_alert_dialog_cant_connect_device)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        dialog.show();
                        new SocketTask().execute(ssid, bssid, password);
                    }
                }).show();
            }
            else {
                //connect again to selected wifi, then register the device whatever the result
                WifiUtils.withContext(getActivity())
                        .connectWith(ssid, bssid, password)
                        .onConnectionResult(isSuccess -> addDevicePost(deviceId))
                        .start();
                // Set right after the connection starts; addDevicePost replaces this message when
                // the connection callback fires.
                dialog.setMessage(getString(R.string.tutorial_progress_dialog_connecting_wifi_again));
            }

        }
    }

    /**
     * Builds one JSON line with the server URL, the server port, the SSID and the password, and
     * sends it to the device's local address. Returns "OK" after the line is written and the
     * connection closed, and null when there is no ConnectivityManager or no Wi-Fi network.
     * Exceptions reach the retry loop in SocketTask.
     */
    private String sendDataViaSocket(String ssid, String pass) throws IOException, InterruptedException {

        JsonObject object = new JsonObject();
        object.addProperty("serverURL", Connector.getDevicePostUrl());
        object.addProperty("port", Connector.getServerPort());
        object.addProperty("ssid", ssid);
        object.addProperty("pass", pass);

        String serverAddress = Connector.getLocalDeviceIP();
        int port = Connector.getLocalDevicePort();
        InetSocketAddress socketAddress = new InetSocketAddress(serverAddress, port);

        String json = object.toString();

        Socket clientSocket = null;

        // Uses getActivity(), so it relies on the fragment still being attached while the
        // background task runs.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            //closed on every path, so a failed attempt leaves no socket open
            try {
                // From API 21 a socket can be created from a specific Network, so it uses that
                // network even when another one is the default route.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    //New version
                    Network wifiNetwork = null;

                    Network [] allNetworks = connectivityManager.getAllNetworks();

                    // Takes the first network whose NetworkInfo type is Wi-Fi.
                    for(Network network : allNetworks) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                        if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            wifiNetwork = network;
                            break;
                        }
                    }

                    if(wifiNetwork == null) {
                        return null;
                    }

                    clientSocket = wifiNetwork.getSocketFactory().createSocket();
                    // 2000 ms connect timeout. A timeout throws, and the loop counts it as one
                    // failed attempt.
                    clientSocket.connect(socketAddress, 2000);

                } else {

                    //Old version
                    connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
                    // Below API 21, Wi-Fi is set as the preferred network before a plain socket is
                    // opened.
                    clientSocket = new Socket();
                    clientSocket.connect(socketAddress, 2000);

                }

                //write to socket
                PrintWriter outWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream())), true);
                outWriter.checkError();
                // The JSON goes out as a single line followed by the line separator.
                outWriter.println(json);
                outWriter.flush();

                //open reader on socket
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

                // Keeps the connection open for 5 seconds before closing it. An interrupt throws
                // InterruptedException, and the loop counts that as a failed attempt.
                Thread.sleep(5000);

                outWriter.close();
                bufferedReader.close();
                clientSocket.close();

                return "OK";
            } finally {
                // Also closes the socket when connect or write threw; on the success path it was
                // already closed, and closing a closed Socket does nothing.
                if (clientSocket != null) {
                    clientSocket.close();
                }
            }
        }

        return null;

    }

    /**
     * Sends id, name and roomId with a bearer Authorization header through JobQueueUtils. The
     * description and selectedRoom are read at this point. The finishing timer starts before the
     * request is queued, so its 40 seconds run alongside the post.
     */
    private synchronized void addDevicePost(String deviceId) {

        Log.e("ENERGYSAFE", "Adding device: "+deviceId);

        //set dialog text
        dialog.setMessage(getString(R.string.tutorial_progress_dialog_connecting_adding_device));

        //urls
        String entityURL = Connector.getDevices();

        //params
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", Connector.getBearerAuth());
        params.put("id", deviceId);
        params.put("name", editTextDescription.getText().toString());
        // The room id is sent as its decimal string.
        params.put("roomId", String.valueOf(selectedRoom.getId()));

        //timer
        finishConfigurationTimer();

        //post
        JobQueueUtils jobQueueUtils = new JobQueueUtils();
        jobQueueUtils.sendPostWS(entityURL, headers, params);

    }

    private void finishConfigurationTimer() {

        dialog.setMessage(getText(R.string.tutorial_progress_dialog_connecting_finishing));

        // 40000 ms in total with 1000 ms ticks that do nothing, so onFinish runs once after 40
        // seconds.
        new CountDownTimer(40000, 1000) {

            public void onTick(long millisUntilFinished) {
                //nothing
            }

            public void onFinish() {

                //paranoia path
                if(!isAdded()) {
                    // If the fragment is no longer attached, the dialog stays and the activity is
                    // not finished.
                    return;
                }

                dialog.dismiss();
                // Reports RESULT_ADD_DEVICE_SUCCESS to the activity's caller before finishing it.
                getActivity().setResult(ControlActivity.RESULT_ADD_DEVICE_SUCCESS);
                getActivity().finish();
            }

        }.start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result to the dispatcher, which runs the pending initWifiManager or initWifi
        // once the permissions are granted.
        Tutorial4FragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }
}
