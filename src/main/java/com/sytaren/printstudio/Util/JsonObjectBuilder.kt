/*
 * Builds a JSONObject from one, two or five label–value pairs fixed at construction. Each build
 * call creates a fresh object, so the results can be changed without affecting later builds.
 */
package com.sytaren.printstudio.Util

import org.json.JSONObject

abstract class JsonObjectBuilder {
    abstract fun build(): JSONObject

    class JsonObjectBuilder1<A>(internal val label: String, internal val value: A) : JsonObjectBuilder() {
        override fun build(): JSONObject {
            val json = JSONObject()
            // Passing null as the value removes the key instead of storing it, so the built object
            // can be empty.
            json.put(label, value)
            return json
        }
    }

    class JsonObjectBuilder2<A, B>(
            internal val aLabel: String,
            internal val a: A,
            internal val bLabel: String,
            internal val b: B
    ) : JsonObjectBuilder() {
        override fun build(): JSONObject {
            val json = JSONObject()
            json.put(aLabel, a)
            // A repeated label overwrites the earlier put, so if aLabel equals bLabel only b
            // survives.
            json.put(bLabel, b)
            return json
        }
    }

    class JsonObjectBuilder5<A, B, C, D, E>(
            internal val aLabel: String,
            internal val a: A,
            internal val bLabel: String,
            internal val b: B,
            internal val cLabel: String,
            internal val c: C,
            internal val dLabel: String,
            internal val d: D,
            internal val eLabel: String,
            internal val e: E
    ) : JsonObjectBuilder() {
        override fun build(): JSONObject {
            val json = JSONObject()
            json.put(aLabel, a)
            json.put(bLabel, b)
            json.put(cLabel, c)
            json.put(dLabel, d)
            json.put(eLabel, e)
            return json
        }
    }
}
