package com.sytaren.printstudio.Adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * An adapter that handles calling a specific function to render the view for an item rather than
 * rendering the view itself. The advantage here is that we get rid of a lot of boilerplate in terms
 * of handling getView, which is generally by default calling inflate. Instead, we just pass the
 * rendering function as a lambda and the adapter calls it for each item.
 */

class MappingFunctionAdapter<T>(
        val listFunction: () -> List<T>,
        val render: (T) -> View
) : BaseAdapter() {
    /**
     * convertView is ignored, so every call builds a fresh view through render; a position past
     * the list end yields null.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        return listFunction().getOrNull(position)?.let(render)
    }

    /**
     * listFunction is called again on each access, so the adapter always reflects the current list
     * without a notify step.
     */
    override fun getItem(position: Int): T? =
            listFunction().getOrNull(position)
    /**
     * Callers must not ask for item ids; this adapter has no stable ids and throws.
     */
    override fun getItemId(position: Int): Long {
        throw UnsupportedOperationException()
    }

    override fun getCount(): Int = listFunction().size
}
