/*
 * Base for the photo selection screens: reads the album being viewed and the current cart item
 * from the app object, and decides whether a photo may be added to that item. canAddPhoto returns
 * Ok or an Error carrying a message for the user to see.
 */
package com.sytaren.printstudio.Activities

import com.sytaren.printstudio.PhotoLibrary.BaseAlbum
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem

open class SelectPhotosBaseActivity: ImageLoaderBaseActivity() {
    /**
     * Asserted non-null on every read, so the album must be set before this activity uses it.
     */
    val photoAlbum: BaseAlbum
        get() = app.photoLibrary!!.currentlyViewedAlbum!!

    override val currentCartItem: PrintsCartItem
        get() = app.currentCartItem!!


    /**
     * Sealed, so callers' is-checks cover both outcomes.
     */
    sealed class CanAddPhotoResult {
        object Ok: CanAddPhotoResult()
        class Error(val message: String): CanAddPhotoResult()
    }

    //Methods

    fun canAddPhoto(photo:BasePhoto) : CanAddPhotoResult {
        // A full batch blocks only photobooks; other categories at the limit still go on to the
        // size check.
        if(this.currentCartItem.prints.size == this.currentCartItem.getBatchQuantity()) {
            if (this.currentCartItem.productFamilyCategory == ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_PHOTOBOOKS) {
                return CanAddPhotoResult.Error("Sorry, but you can't select more than ${this.currentCartItem.getBatchQuantity()} photos for ${this.currentCartItem.productItem.name}")
            }
        }

        if(!this.currentCartItem.photoLargeEnoughForProduct(photo)) {
            return CanAddPhotoResult.Error("We're sorry :( photo must be bigger than ${this.currentCartItem.productItem.minimumWidth}x${this.currentCartItem.productItem.minimumHeight}px in order to ensure top print quality")
        }

        return CanAddPhotoResult.Ok
    }

}
