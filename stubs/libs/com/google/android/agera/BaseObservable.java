// Stand-in for Google's Agera library (com.google.android.agera), which is not served here:
// BaseObservable with addUpdatable, removeUpdatable and dispatchUpdate, which the app uses.
// As in Agera, each updatable is called on the looper of the thread that registered it, one
// message later, and updates dispatched before it runs are merged into one update() call.
package com.google.android.agera;

import android.os.Handler;
import android.os.Looper;

import java.util.IdentityHashMap;
import java.util.Map;

public abstract class BaseObservable {

    private final Map<Updatable, Registration> registrations = new IdentityHashMap<>();

    protected BaseObservable() {}

    public final void addUpdatable(Updatable updatable) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Can only be added on a Looper thread");
        }
        synchronized (registrations) {
            if (registrations.containsKey(updatable)) {
                throw new IllegalStateException("Updatable already added, cannot add.");
            }
            registrations.put(updatable, new Registration(updatable, new Handler(looper)));
        }
    }

    public final void removeUpdatable(Updatable updatable) {
        synchronized (registrations) {
            Registration registration = registrations.remove(updatable);
            if (registration == null) {
                throw new IllegalStateException("Updatable not added, cannot remove.");
            }
            registration.removed = true;
        }
    }

    protected final void dispatchUpdate() {
        synchronized (registrations) {
            for (Registration registration : registrations.values()) {
                registration.post();
            }
        }
    }

    private static final class Registration implements Runnable {
        private final Updatable updatable;
        private final Handler handler;
        private boolean pending;
        private volatile boolean removed;

        Registration(Updatable updatable, Handler handler) {
            this.updatable = updatable;
            this.handler = handler;
        }

        synchronized void post() {
            if (!pending) {
                pending = true;
                handler.post(this);
            }
        }

        @Override
        public void run() {
            synchronized (this) {
                pending = false;
            }
            if (!removed) {
                updatable.update();
            }
        }
    }
}
