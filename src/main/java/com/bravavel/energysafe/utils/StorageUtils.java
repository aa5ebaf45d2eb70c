/*
 * Stores the access token and the room and device lists in the private preferences file
 * MyPrefsFile, with the lists kept under fixed keys as JSON made by Gson. The preferences object
 * is looked up from the App singleton on first use and kept by each instance.
 */
package com.bravavel.energysafe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravavel.energysafe.model.Device;
import com.bravavel.energysafe.model.Room;

import java.util.List;

/**
 * Clase para simplificar el acceso a las preferencias compartidas.
 */
public class StorageUtils {

    private SharedPreferences preferences;

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }

    private SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            preferences = App.getInstance().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private void setString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but the new value can be read from the preferences
        // at once.
        editor.apply();
    }

    private String getString(String key) {
        // An absent key yields null, not an empty string.
        return getSharedPreferences().getString(key, null);
    }

    public void setAccessToken(String accessToken) {
        setString("access_token", accessToken);
    }

    public String getAccessToken() {
        return getString("access_token");
    }

    public void setRooms(List<Room> rooms) {
        Gson gson = new Gson();
        setString("rooms", gson.toJson(rooms));
    }

    public List<Room> getRooms() {
        Gson gson = new Gson();
        String listAsString = getString("rooms");

        // Returns null when no list has been stored, so callers must check for it; a stored empty
        // list comes back as an empty list.
        if (listAsString != null) {
            return gson.fromJson(listAsString, new TypeToken<List<Room>>() {
            }.getType());
        }
        return null;
    }

    public void setDevices(List<Device> objects) {
        Gson gson = new Gson();
        // Replaces the whole stored list rather than merging with it.
        setString("devices", gson.toJson(objects));
    }

    public List<Device> getDevices() {
        Gson gson = new Gson();
        String listAsString = getString("devices");

        if (listAsString != null) {
            return gson.fromJson(listAsString, new TypeToken<List<Device>>() {
            }.getType());
        }
        return null;
    }


}
