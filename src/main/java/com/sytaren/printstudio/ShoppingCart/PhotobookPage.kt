/*
 * Marks one layout page as an index into the prints, or null for a cover or blank page.
 */
package com.sytaren.printstudio.ShoppingCart

data class PhotobookPage(val printIndex: Int?)
