package com.bravavel.energysafe.utils;

import android.app.Application;

/**
 * The application. StorageUtils and JobQueueUtils reach the app's context through it.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
