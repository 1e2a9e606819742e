/*
 * Reports thread starts by one ad SDK: each method logs, sends a thread report through
 * ThreadBridge with a fixed SDK key, and then starts the Thread or AsyncTask unchanged. None of
 * these calls is gated, so the work always runs.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class SmaatoSOMASDKThreadBridge {

    public static void threadStart(Thread targetInstance) {
        Logger.d("SmaatoSOMASDKThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/SmaatoSOMASDKThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report goes out before start, so it is sent even when start throws, as it does for a
        // thread that was already started.
        ThreadBridge.sendThreadReport("com.smaato");
        targetInstance.start();
    }

    public static AsyncTask<Object, Object, Object> asyncTaskExecute(AsyncTask targetInstance, Object... params) {
        Logger.d("SmaatoSOMASDKThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/SmaatoSOMASDKThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("com.smaato");
        // AsyncTask.execute returns the task itself, so the caller gets the same instance back.
        return targetInstance.execute(params);
    }

    public static AsyncTask<Object, Object, Object> asyncTaskExecuteOnExecutor(AsyncTask targetInstance, Executor executor, Object... params) {
        Logger.d("SmaatoSOMASDKThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/SmaatoSOMASDKThreadBridge;->asyncTaskExecuteOnExecutor(Landroid/os/AsyncTask;Ljava/util/concurrent/Executor;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("com.smaato");
        return targetInstance.executeOnExecutor(executor, params);
    }
}
