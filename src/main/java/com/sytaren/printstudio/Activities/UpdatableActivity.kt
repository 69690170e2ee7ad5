/*
 * Gates Agera update() calls so updateFunction runs only until onDestroy; update() is final, so
 * subclasses put their refresh logic in updateFunction.
 */
package com.sytaren.printstudio.Activities

import com.google.android.agera.Updatable

abstract class UpdatableActivity : BaseActivity(), Updatable {

    private var running = true

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    final override fun update() {
        if (running) {
            updateFunction()
        }
    }

    abstract fun updateFunction()
}
