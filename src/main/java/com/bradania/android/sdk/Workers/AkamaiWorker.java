/*
 * Runs an AkamaiTest as WorkManager work and turns its outcome into a Worker result. doWork copies
 * selected input keys into a Bundle with toBundle, starts the test with a callback, and then
 * blocks its own thread until that callback sets one of two volatile flags or 600000 ms pass. The
 * result is success only when the callback reported no error; an error or a timeout both give
 * failure. getForegroundInfoAsync supplies notification id 101 for running this work in the
 * foreground.
 */
package com.bradania.android.sdk.Workers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.akamai.AkamaiTest;
import com.bradania.android.sdk.diagnostics.ForegroundNotifier;

public class AkamaiWorker extends Worker {
    /**
     * Written by the exit callback and read by the polling loop in doWork, so volatile is needed
     * for the loop to see the change; both start false, and the callback sets exactly one of them
     * to true.
     */
    private volatile boolean isError = false;
    private volatile boolean isSuccess = false;

    /**
     * Completes the future at once with notification id 101; the returned string only labels the
     * future for CallbackToFutureAdapter and is not the result.
     */
    private Object attachCompleter(CallbackToFutureAdapter.Completer<ForegroundInfo> completer) {
        completer.set(new ForegroundInfo(101, ForegroundNotifier.createNotification(getApplicationContext())));
        return "Completer";
    }

    public AkamaiWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        EDebug.l("AkamaiWorker::onStartJob()");

        Data inputData = getInputData();
        Bundle bundle = toBundle(inputData);

        // The callback may fire on another thread, which is why it only stores flags instead of
        // returning anything to doWork directly.
        AkamaiTest akamaiBackgroundManager = new AkamaiTest(new AkamaiTest.ExitListener() {
            @Override
            public void onExit(boolean isError) {
                EDebug.l("AkamaiWorker::Exit callback fired | isError = " + isError);
                AkamaiWorker.this.isError = isError;
                isSuccess = !isError;
            }
        });
        akamaiBackgroundManager.start(getApplicationContext(), bundle);

        long startTime = System.currentTimeMillis();
        // 600000 ms is 10 minutes, measured from just after start() returns.
        int timeout = 600000;

        // Busy-waits until the test reports back or the timeout elapses
        while (System.currentTimeMillis() - startTime < timeout && !isError && !isSuccess) {
        }
        EDebug.l("AkamaiWorker: FINISHED! isSuccess: " + isSuccess + " | isError: " + isError + " | timeout: " + (System.currentTimeMillis() - startTime < (timeout / 2)));
        // When the loop ends by timeout, isSuccess is still false, so a test that never calls back
        // counts as failure.
        return isSuccess ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            return attachCompleter(completer);
        });
    }

    /**
     * Strings are copied only when present, ints only when not -1, so an absent int key and an
     * explicit -1 both leave the key out; the two booleans are always copied, defaulting to true.
     * Example: input with port=443 and no host gives a Bundle with port 443, tcpNoDelay true,
     * routerPing true and no host key.
     */
    private Bundle toBundle(Data inputData) {
        Bundle bundle = new Bundle();

        if (inputData.getString("protocol") != null) {
            bundle.putString("protocol", inputData.getString("protocol"));
        }

        if (inputData.getString("host") != null) {
            bundle.putString("host", inputData.getString("host"));
        }

        if (inputData.getInt("sleep", -1) != -1) {
            bundle.putInt("sleep", inputData.getInt("sleep", -1));
        }

        if (inputData.getInt("testDuration", -1) != -1) {
            bundle.putInt("testDuration", inputData.getInt("testDuration", -1));
        }

        if (inputData.getInt("port", -1) != -1) {
            bundle.putInt("port", inputData.getInt("port", -1));
        }

        bundle.putBoolean("tcpNoDelay", inputData.getBoolean("tcpNoDelay", true));

        if (inputData.getString("city") != null) {
            bundle.putString("city", inputData.getString("city"));
        }

        bundle.putBoolean("routerPing", inputData.getBoolean("routerPing", true));

        if (inputData.getInt("pingCount", -1) != -1) {
            bundle.putInt("pingCount", inputData.getInt("pingCount", -1));
        }

        if (inputData.getInt("pingTimeout", -1) != -1) {
            bundle.putInt("pingTimeout", inputData.getInt("pingTimeout", -1));
        }

        if (inputData.getInt("pingDeadline", -1) != -1) {
            bundle.putInt("pingDeadline", inputData.getInt("pingDeadline", -1));
        }

        if (inputData.getInt("pingSleep", -1) != -1) {
            bundle.putInt("pingSleep", inputData.getInt("pingSleep", -1));
        }

        return bundle;
    }
}
