// Stand-in for the consent service's client: no consent server, one client per application.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class ConsentClient {
    private static final Map<Context, ConsentClient> CLIENTS = new WeakHashMap<>();

    public final ConsentInformationHolder informationHolder = new ConsentInformationHolder(this);
    // Answers arrive on the main thread, as the real requests do.
    public final Executor executor = new Handler(Looper.getMainLooper())::post;
    // The times of the requests made.
    public final AtomicReference<Queue<Long>> requestTimes = new AtomicReference<>(new ConcurrentLinkedQueue<>());

    public static synchronized ConsentClient getInstance(Context context) {
        return CLIENTS.computeIfAbsent(context.getApplicationContext(), key -> new ConsentClient());
    }
}
