package com.daltedex.dialer.base.baseutil.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class BackgroundExecutor {
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(4);
    private static final Scheduler NETWORK_SCHEDULER = Schedulers.from(NETWORK);

    /** The scheduler network requests subscribe on. */
    public static Scheduler network() {
        return NETWORK_SCHEDULER;
    }
}
