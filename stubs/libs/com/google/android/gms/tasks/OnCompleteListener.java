// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which is not on the
// class path here: the listener of a completed Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
