/*
 * Template for one-shot background work: an executor runs run(), which calls call() on that thread
 * and posts either onSuccess with the result or onFailure with the error to the main thread.
 * Exactly one of the two callbacks is posted per run.
 */
package com.velrovo.naga.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs call() on the executing thread, then onSuccess / onFailure on the main thread.
 */
public abstract class BackgroundTask<T> implements Runnable {

    public abstract T call() throws Exception;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable reason);

    @Override
    public void run() {
        // The handler targets the main looper, so the callbacks run there whichever thread calls
        // run.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            final T result = call();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(result);
                }
            });
        } catch (final Throwable t) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(t);
                }
            });
        }
    }
}
