/*
 * Null-aware helpers: map calls its function only when every argument is non-null, guard yields a
 * result or value only when the condition holds, and removeNulls drops null entries; each
 * otherwise gives null.
 */
package com.sytaren.printstudio

fun <T : Any, U> map(elem: T?, function: ((T) -> U)): U? {
    if (elem != null) {
        return function(elem)
    }
    return null
}

fun <T : Any, U : Any, V> map(elem1: T?, elem2: U?, function: ((T, U) -> V)): V? {
    if (elem1 != null && elem2 != null) {
        return function(elem1, elem2)
    }
    return null
}

fun <T> guard(condition: Boolean, function: (() -> T)): T? {
    if (condition) {
        return function()
    }
    return null
}

fun <T> guard(condition: Boolean, value: T?): T? {
    if (condition) {
        return value
    }
    return null
}

fun <T : Any> List<T?>.removeNulls(): List<T> {
    return flatMap { it?.let { listOf(it) } ?: listOf() }
}
