/*
 * Shapes a product can take: square, rectangle or round.
 */
package com.sytaren.printstudio.ProductModel

enum class ProductShapeType {
    Square,
    Rectangle,
    Round
}
