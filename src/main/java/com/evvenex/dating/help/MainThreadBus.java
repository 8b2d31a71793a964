package com.evvenex.dating.help;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Otto bus that delivers every post on the main thread. Background jobs post their results to
 * it, and the plain Bus would refuse a post from any thread but the main one.
 */
public class MainThreadBus extends Bus {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
