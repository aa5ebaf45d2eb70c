/*
 * Builds one Ion request from the header and parameter maps and waits for its answer on the job
 * queue's thread. A transport exception is rethrown, and a status of 300 or more becomes an
 * IOException. The queue treats both as failures and reruns the job after the backoff chosen in
 * shouldReRunOnThrowable.
 */
package com.bravavel.energysafe.offlinejobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs form parameters with headers once the network is there. A failed POST is tried again.
 */
public class WebservicePostJob extends Job {

    private final String url;
    private final HashMap<String, String> headers;
    private final HashMap<String, String> params;

    public WebservicePostJob(String url, HashMap<String, String> headers, HashMap<String, String> params) {
        // Priority 1; requireNetwork holds the job back until a connection exists.
        super(new Params(1).requireNetwork());
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Builders.Any.B request = Ion.with(getApplicationContext()).load(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        // Ion takes body parameters as a map from name to a list of values, so each value is
        // wrapped in a one-element list.
        Map<String, List<String>> body = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.put(param.getKey(), Collections.singletonList(param.getValue()));
        }

        Response<String> response = request.setBodyParameters(body).asString().withResponse().get();
        if (response.getException() != null) {
            throw response.getException();
        }
        if (response.getHeaders().code() >= 300) {
            throw new IOException("POST " + url + " answered " + response.getHeaders().code());
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // The delay starts at 1000 ms and doubles with each run: 1000 ms after the first failure,
        // 2000 ms after the second, then 4000 ms.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }
}
