/*
 * Cart item for posters that adds a frame color and an orientation to a print product. Both enums
 * save themselves under an "enumValue" key, and the item saves them next to the parent's data. The
 * two choices also pick the product name key through suffixes. A poster counts one physical item
 * per unit of quantity and may go to review only once exactly the batch of photos is selected.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.ProductModel.ProductItemBase

class PosterCartItem(
		productItem: ProductItemBase.PrintProductItem,
		prints: ArrayList<Print> = ArrayList(),
		quantity: Int = 1,
		var color: Color = Color.WHITE,
		var orientation: Orientation = Orientation.PORTRAIT) :
		PrintsCartItem(productItem, prints, quantity), Savable {

	enum class Color : Savable {
		WHITE,
		BLACK;

		override fun toSaveData(): SaveData {
			val saveData = BaseSaveData("Color")
			// The when covers every constant, so each one saves its own name.
			return when (this) {
				Color.WHITE -> saveData.put("enumValue", "WHITE")
				Color.BLACK -> saveData.put("enumValue", "BLACK")
			}
		}
	}

	enum class Orientation : Savable {
		PORTRAIT,
		LANDSCAPE;

		override fun toSaveData(): SaveData {
			val saveData = BaseSaveData("Color")
			return when (this) {
				Orientation.PORTRAIT -> saveData.put("enumValue", "PORTRAIT")
				Orientation.LANDSCAPE -> saveData.put("enumValue", "LANDSCAPE")
			}
		}
	}

	override fun toSaveData(): SaveData {
		// Color and orientation are added after the parent's fields, under the keys "color" and
		// "orientation".
		return DeriveSaveData("PosterCartItem", super.toSaveData()).put("color", color).put("orientation", orientation)
	}

	override val reviewAction: ReviewAction get() {
		return ReviewAction.REVIEW_POSTER
	}

	override val numPhysicalItems: Int get() {
		// Unlike photo strips, this ignores the photo count.
		return quantity
	}

	override fun copy(): PosterCartItem {
		// Takes copies of the prints, so edits to the copy leave this item's prints unchanged.
		return PosterCartItem(productItem, super.copy().prints, quantity, color, orientation)
	}

	override val productNameKey: String get() {
		// Suffixes stack in a fixed order, so a black landscape poster with base key "poster"
		// gives "poster-bl-ln".
		var result = this.productItem.baseProductNameKey
		if (color == Color.BLACK)
			result += "-bl"
		if (orientation == Orientation.LANDSCAPE)
			result += "-ln"
		return result
	}

	override fun canMoveToReview(): Boolean {
		// Requires an exact match, so both fewer and extra selected photos block review.
		return numSelectedPhotos == this.productItem.batchQuantity
	}
}
