package com.bravavel.energysafe.utils;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;

/**
 * The application. StorageUtils and JobQueueUtils reach the app's context through it.
 */
public class App extends Application {

    private static App instance;

    /** Made by JobQueueUtils on the first send, then shared by all its instances. */
    JobManager jobManager;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
