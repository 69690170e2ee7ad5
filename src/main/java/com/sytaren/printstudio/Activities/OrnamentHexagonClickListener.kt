/*
 * Makes the hexagon button set the ornament shape of one print to hexagon. It clears that print's
 * crop rectangle and redraws the activity's adapter list. It tints the hexagon button dark gray
 * and clears the tint on the other three shape buttons.
 */
package com.sytaren.printstudio.Activities

import android.view.View
import android.widget.ImageButton

import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.ShoppingCart.Print

/**
 * Set print ornament shape to hexagon
 */
internal class OrnamentHexagonClickListener(
        private val activity: ReviewPhotosActivity,
        private val print: Print,
        private val ornamentHexagonButton: ImageButton,
        private val darkGrayColor: Int,
        private val ornamentCircleButton: ImageButton,
        private val ornamentHeartButton: ImageButton,
        private val ornamentStarButton: ImageButton,
        private val clearTintColor: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        print.ornamentShapeType = OrnamentShapeType.Hexagon
        // The crop rectangle is dropped whenever the shape changes.
        print.normalizedCropRect = null
        // Every item in the list is redrawn, so the new shape shows at once.
        activity.adapter.notifyDataSetChanged()
        ornamentHexagonButton.setColorFilter(darkGrayColor)
        // Only the hexagon button is left tinted, which marks it as the chosen shape.
        arrayOf(ornamentCircleButton, ornamentHeartButton, ornamentStarButton)
                .forEach { it.setColorFilter(clearTintColor) }
    }
}
