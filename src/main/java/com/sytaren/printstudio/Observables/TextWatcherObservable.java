/*
 * Adapts an Android TextWatcher into an Agera observable: attached to a text field, it notifies
 * its registered updatables on each text change and ignores the before and after callbacks.
 */
package com.sytaren.printstudio.Observables;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.agera.BaseObservable;

public class TextWatcherObservable extends BaseObservable implements TextWatcher {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        dispatchUpdate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
