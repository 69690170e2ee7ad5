/*
 * Cart item for photo strips, where every four selected photos make one strip. Its save data wraps
 * the parent's under its own tag. Its review rules and duplication all work from the
 * selected-photo count against the product's batch quantity, and duplicatePhotosForReview can pad
 * a short selection up to that batch.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.ProductModel.ProductItemBase

class PhotostripsCartItem(productItem: ProductItemBase.PrintProductItem, prints: ArrayList<Print> = ArrayList(), quantity: Int = 1) :
		PrintsCartItem(productItem, prints, quantity), Savable {

	override fun toSaveData(): SaveData {
		return DeriveSaveData("PhotostripsCartItem", super.toSaveData())
	}

	override val numPhysicalItems: Int get() {
		// Integer division, so 10 selected photos give 2 strips.
		return numSelectedPhotos / 4
	}

	override val reviewAction: ReviewAction get() {
		// With batch 12 and 8 selected, 8 % 12 != 0, so the user is offered duplication instead of
		// review.
		return if (numSelectedPhotos % this.productItem.batchQuantity != 0) ReviewAction.DUPLICATE_PHOTO_STRIPS else ReviewAction.REVIEW_PHOTO_STRIPS
	}

	override fun canMoveToReview(): Boolean {
		// The count must be a positive multiple of four that does not exceed the batch.
		return numSelectedPhotos > 0 && numSelectedPhotos % 4 == 0 && numSelectedPhotos <= this.productItem.batchQuantity
	}

	// Repeats the currently selected prints until the batch quantity is filled
	fun duplicatePhotosForReview() {
		// Batch 12 with 4 selected gives (12-4)/4 = 2 passes.
		val numCopiesEach = (this.productItem.batchQuantity - numSelectedPhotos) / 4
		// A snapshot, so prints added inside the loop are never iterated themselves.
		val originalPrints = ArrayList<Print>(this.prints)
		for (x in 0 until numCopiesEach) {
			for (orig in originalPrints) {
				// With 8 selected in batch 12, one pass runs, and copies stop once the count
				// reaches 12.
				if (numSelectedPhotos < this.productItem.batchQuantity)
					addPrint(orig)
			}
		}
	}
}
