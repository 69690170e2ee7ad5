package com.sytaren.printstudio.Classes

import android.os.AsyncTask
import android.util.Log
import com.google.android.agera.Updatable
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A generic class that makes handling cached values more easily doable in a single place.
 *
 * @property getLatest A function that fetches/calculates/updates the latest value.
 * @property timeoutMillis The time in milliseconds that this value should be considered "current",
 * or null if it is always considered current.
 */

class CachedValue<T>(
        private val getLatest: () -> T,
        val timeoutMillis: Long? = null) {

    /*****************************************************
     * Public variables
     *****************************************************/

    // The current cached value
    var cachedValue: T? = null

    /*****************************************************
     * Private variables
     *****************************************************/

    // The last update
    private var lastUpdated: Long = 0

    // Queue of things to do when we have a value
    private val runOnHasValue: ConcurrentLinkedQueue<(T) -> Unit>
        = ConcurrentLinkedQueue()

    /*****************************************************
     * Getter methods
     *****************************************************/

    /**
     * Get the current value
     */
    fun get(): T {
        // A stale value, or one never fetched, triggers a blocking fetch on the calling thread.
        if (!isCurrent() || cachedValue == null)
            getLiveValue()

        // Non-null after getLiveValue unless getLatest itself returns null, in which case this
        // throws.
        return cachedValue!!
    }

    /*****************************************************
     * Update methods
     *****************************************************/

    /**
     * Get the live value from [getLatest] and update [cachedValue]
     */
    private fun getLiveValue() {
        // lastUpdated is set after getLatest returns, so a slow fetch starts its timeout from
        // completion.
        cachedValue = getLatest()

        lastUpdated = System.currentTimeMillis()

        // While we have anything to do, do it to the current computed value
        while (!runOnHasValue.isEmpty()) {
            // Queued callbacks are drained once, in insertion order, against the value just
            // fetched; each runs on the thread doing the fetch.
            val queuedLambda = runOnHasValue.poll() ?: break
            queuedLambda(cachedValue!!)
        }
    }

    /**
     * Forces a fetch even if the cached value is still current.
     */
    fun update() {
        getLiveValue()
    }

    /**
     * Run a lambda whenever we first get the cached value.
     */
    fun onHasValue(body: (T) -> Unit) {
        // Without a value yet, the callback waits for the next fetch and a background fetch
        // starts; later callers with a value run immediately.
        if (cachedValue == null) {
            runOnHasValue.add(body)
            prefetch()
        } else {
            body(cachedValue!!)
        }
    }

    /**
     * If there is a current cached value, run a lambda.
     * Otherwise, update the current cached value in
     * the background and run another lambda.
     */
    @JvmOverloads
    fun onHasLiveData(
            updatable: Updatable,
            action: (T) -> Unit,
            noData: (() -> Unit)? = null) {

        // Both freshness and presence are required; otherwise the background update runs and
        // updatable is notified on the UI thread when done.
        if (isCurrent() && cachedValue != null) {
            action(cachedValue!!)
        } else {
            updateOnGet(this, updatable)
            // noData runs right away, before the background update finishes.
            noData?.invoke()
        }
    }

    /**
     * Fetch the value in the background.
     */
    fun prefetch() {
        // Runs get on the thread pool, so it fetches only when the value is missing or stale.
        PrefetchTask<T>()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this)
    }

    /*****************************************************
     * Helper methods
     *****************************************************/

    /**
     * Whether the [cachedValue] is considered current
     */
    fun isCurrent(): Boolean =
            timeoutMillis == null || System.currentTimeMillis() - lastUpdated <= timeoutMillis

    /*****************************************************
     * Inner classes
     *****************************************************/

    /**
     * A class that updates the cached value and launches the updatable, once the cached value
     * is updated.
     */
    private class UpdateOnGetTask<U>(
        private val updatable: Updatable
    ) : AsyncTask<CachedValue<U>, Void, Void>() {
        /**
         * Update the cached value.
         */
        override fun doInBackground(vararg args: CachedValue<U>): Void? {
            // Failures are logged and swallowed, so the updatable is still notified even when the
            // update failed.
            try {
                args[0].update()
            } catch (e: Exception) {
                Log.w("Cached Update", "Encountered exception updating cached value")
            }

            return null
        }

        /**
         * Call the updatable
         */
        override fun onPostExecute(result: Void?) {
            // onPostExecute runs on the UI thread, so the updatable may touch views.
            this.updatable.update()
        }
    }

    /**
     * Exceptions from get are swallowed; queued onHasValue callbacks then stay queued until a
     * later fetch succeeds.
     */
    private class PrefetchTask<U>()
            : AsyncTask<CachedValue<U>, Void, Void>() {
        /**
         * Get the cached value.
         */
        override fun doInBackground(vararg args: CachedValue<U>): Void? {
            try {
                args[0].get()
            } catch (e: Exception) {
                Log.w("Cached Update", "Encountered exception updating cached value")
            }

            return null
        }
    }

    /*****************************************************
     * Companion object
     *****************************************************/

    companion object {
        /**
         * A simple function that lifts a normal value into a Cached value.
         */
        fun <U> lift(value: U): CachedValue<U> {
            // Wraps a fixed value with no timeout, so it is always current and each fetch returns
            // the same value.
            return CachedValue({ value })
        }

        // Start a task that updates a value in the background and calls the updatable on post-execute on the UI thread.
        fun <U> updateOnGet(value: CachedValue<U>, updatable: Updatable) {
            UpdateOnGetTask<U>(updatable)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value)
        }
    }
}
