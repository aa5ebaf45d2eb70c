/*
 * Queues HTTP POSTs as background jobs on the JobManager held by the App singleton. The manager is
 * built lazily with a logger that writes to Logcat under the tag JOBS.
 */
package com.bravavel.energysafe.utils;

import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.bravavel.energysafe.offlinejobs.WebservicePostJob;

import java.util.HashMap;

/**
 * All instances share the app's one JobManager, created on the first send.
 */
public class JobQueueUtils {

    /**
     * Each call wraps url, headers and params in a new WebservicePostJob. addJobInBackground
     * returns without waiting for the job to be added or run.
     */
    public void sendPostWS(String url, HashMap<String, String> headers, HashMap<String, String> params) {
        if (App.getInstance().jobManager == null) {
            initJobManager();
        }
        App.getInstance().jobManager.addJobInBackground(new WebservicePostJob(url, headers, params));
    }

    private void initJobManager() {

        Configuration.Builder builder = new Configuration.Builder(App.getInstance())
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        // Returning true lets the job queue send its debug messages through d.
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        // Messages are format strings, and args fill their placeholders before
                        // logging.
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }

                    // Verbose messages are discarded.
                    @Override
                    public void v(String text, Object... args) {

                    }
                });
        App.getInstance().jobManager = new JobManager(builder.build());
    }

}
