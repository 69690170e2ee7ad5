// Stand-in for Google's Agera library (com.google.android.agera), which is not served here:
// only the Updatable interface that the app implements.
package com.google.android.agera;

/** Called when an observable it is registered with has changed. */
public interface Updatable {
    void update();
}
