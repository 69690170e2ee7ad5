// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which is not on the
// class path here: a task that is already complete (see Tasks), with the members the app and
// the wallet stand-in use. Listeners run on the main thread, posted, as in Play services.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** The result, or the failure rethrown when it is an exceptionType. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
