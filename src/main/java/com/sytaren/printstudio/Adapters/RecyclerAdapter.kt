/*
 * Declares RecyclerAdapter, a class with no constructor parameters, members or supertype.
 */
package com.sytaren.printstudio.Adapters

class RecyclerAdapter
