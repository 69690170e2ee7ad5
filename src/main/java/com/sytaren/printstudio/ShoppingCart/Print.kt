/*
 * Models one photo print in a shopping cart: a photo paired with a print product item, a quantity,
 * and formatting choices such as crop, rotation, whitespace and ornament shape. The first
 * constructor derives default formatting from the product item and photo. The copy constructor
 * runs the same defaults for a fresh print, so the source's formatting is not carried over. The
 * full constructor sets every field exactly as given. Dimensions are derived from the photo's
 * uncropped size and the optional normalized crop, while the output size comes from the product
 * item or the ornament shape.
 */
package com.sytaren.printstudio.ShoppingCart

import android.graphics.RectF
import android.util.Size

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.PhotoLibrary.BaseAlbum
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.PhotoLibrary.Dimensions
import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.ProductModel.ProductItemBase

import org.json.JSONObject

class Print : Savable {

    companion object {
        /**
         * The when covers every enum case with no else branch, so adding a rotation case will not
         * compile until it is mapped here.
         */
        fun rotationAngleInDegrees(angle: RotationAngle) : Int {
            return when(angle) {
                RotationAngle.DEGREES_0 -> 0
                RotationAngle.DEGREES_90 -> 90
                RotationAngle.DEGREES_180 -> 180
                RotationAngle.DEGREES_270 -> 270
            }
        }

        fun quantity(prints: List<Print>) : Int {
            // Sums the quantities across prints, so quantities 2 and 3 give 5, and an empty list
            // gives 0.
            return prints.sumOf { it.quantity }
        }
    }

    enum class RotationAngle : Savable {
        DEGREES_0,
        DEGREES_90,
        DEGREES_180,
        DEGREES_270,
        ;

        /**
         * Saves the constant's name, so renaming a constant changes the saved value.
         */
        override fun toSaveData(): SaveData {
            return BaseSaveData("RotationAngle").put("enumValue", name)
        }
    }

    enum class PrintStatus : Savable {
        PRINT_STATUS_NORMAL,
        PRINT_STATUS_FAILED_FORMATTING,
        PRINT_STATUS_FAILED_DOWNLOADING_IMAGE,
        ;

        /**
         * Saves the constant's name, so renaming a constant changes the saved value.
         */
        override fun toSaveData(): SaveData {
            return BaseSaveData("PrintStatus").put("enumValue", name)
        }
    }


    var productItem: ProductItemBase.PrintProductItem
    val photo: BasePhoto
    var quantity: Int = 1
    var normalizedCropRect: RectF? = null
    var rotationAngle = RotationAngle.DEGREES_0
    var whitespaceEnabled: Boolean = false
    var serverPath: String? = null
    var uploaded = false
    var printStatus: PrintStatus? = null
    var ornamentShapeType: OrnamentShapeType? = null

    constructor(productItem: ProductItemBase.PrintProductItem, photo: BasePhoto, quantity: Int) {
        this.photo = photo
        this.quantity = quantity
        this.productItem = productItem
        // Must run after photo and productItem are assigned, because the defaults read the photo
        // type and the size derived from productItem.
        initializeFormattingWithProductItem(productItem)
    }

    /**
     * Only the product item and photo are copied, and quantity resets to 1. Crop, rotation, server
     * path, upload flag and ornament shape take defaults, and whitespace is recomputed.
     */
    constructor(print: Print) : this(print.productItem, print.photo, 1)

    constructor(
        productItem: ProductItemBase.PrintProductItem,
        photo: BasePhoto,
        quantity: Int,
        normalizedCropRect: RectF?,
        rotationAngle: RotationAngle,
        whitespaceEnabled: Boolean,
        serverPath: String?,
        uploaded: Boolean,
        printStatus: PrintStatus,
        ornamentShapeType: OrnamentShapeType?
    ) {
        this.productItem = productItem
        this.photo = photo
        this.quantity = quantity
        this.normalizedCropRect = normalizedCropRect
        this.rotationAngle = rotationAngle
        this.whitespaceEnabled = whitespaceEnabled
        this.serverPath = serverPath
        this.uploaded = uploaded
        this.printStatus = printStatus
        this.ornamentShapeType = ornamentShapeType
    }

    private fun initializeFormattingWithProductItem(printProductItem: ProductItemBase.PrintProductItem) {
        normalizedCropRect = null
        rotationAngle = RotationAngle.DEGREES_0

        // Photobook prints get whitespace when the uncropped photo is horizontal or square. The
        // crop was just cleared, so the crop check cannot fail here.
        if (isPhotobookPhotoAlbumPrint()) {
            whitespaceEnabled = isUncroppedHorizontalOrSquare()
        }
        else {
            // Ornament prints keep their current whitespace value.
            if (printProductItem.productFamilyType != ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
                // ornamentShapeType is still null during the first constructor, so size here is
                // the product item's width and height. For example, 4x6 is not square and 5x5 is.
                whitespaceEnabled = photo.photoType == BasePhoto.PhotoType.PHOTO_TYPE_INSTAGRAM
                        && size.width != size.height
            }
        }
        printStatus = PrintStatus.PRINT_STATUS_NORMAL
    }

    fun isPhotobookPhotoAlbumPrint(): Boolean {
        return when (productItem.productType) {
            ProductItemBase.ProductType.PRODUCT_TYPE_PHOTO_BOOKS_BOOK,
            ProductItemBase.ProductType.PRODUCT_TYPE_PHOTO_BOOKS_ALBUM -> true
            else -> false
        }
    }

    private fun isUncroppedHorizontalOrSquare(): Boolean {
        // Any crop makes this false, whatever the photo's shape.
        normalizedCropRect?.let {
            return false
        }
        val uncroppedDimensions = uncroppedDimensions
        return uncroppedDimensions.isHorizontal || uncroppedDimensions.isSquare
    }

    private val uncroppedDimensions: Dimensions
        get() {
            return photo.uncroppedDimensions
        }

    val croppedDimensions: Dimensions
        get() {
            return if (normalizedCropRect != null) {
                val normalizedWidth = normalizedCropRect!!.width()
                val normalizedHeight = normalizedCropRect!!.height()
                // The crop rectangle's width and height are passed as the factors to scale the
                // photo's uncropped dimensions.
                photo.uncroppedDimensions.scale(normalizedWidth, normalizedHeight)
            }
            else uncroppedDimensions
        }

    val size: Size
        get() {
            return if (ornamentShapeType != null) {
                var width = productItem.width
                var height = productItem.height
                // A known shape replaces the product item's size. Any other shape falls back to
                // the product item's width and height.
                when (ornamentShapeType) {
                    OrnamentShapeType.Star -> {
                        width = 1312
                        height = 1256
                    }
                    OrnamentShapeType.Heart -> {
                        width = 975
                        height = 938
                    }
                    OrnamentShapeType.Circle -> {
                        width = 900
                        height = 900
                    }
                    OrnamentShapeType.Hexagon -> {
                        width = 810
                        height = 930
                    }
                    else -> {
                    }
                }
                Size(width, height)
            } else {
                Size(productItem.width, productItem.height)
            }
        }

    // Prints wider than the 1000x800 page are checked against its width, the others against its height.
    fun requiresPaddingForPhotobook(): Boolean {
        val croppedDimensions = croppedDimensions
        val photobookRatio = 800.0 / 1000
        val photoPrintRatio = croppedDimensions.height.toDouble() / croppedDimensions.width
        // For example, a 900x600 crop has a ratio of 0.667, below 0.8, and a width under 1000, so
        // it needs padding. A 1200x1000 crop has a ratio of 0.833, and its height is not under
        // 800, so it does not.
        return photoPrintRatio < photobookRatio && croppedDimensions.width < 1000 ||
                photoPrintRatio >= photobookRatio && croppedDimensions.height < 800
    }

    fun toJson(): JSONObject {
        // assert only checks when JVM assertions are enabled. Otherwise a null path is replaced by
        // an empty string, which is also stored back into serverPath.
        assert(serverPath != null)
        val j = JSONObject()
        j.put("quantity", quantity)
        if (serverPath == null) {
            serverPath = ""
        }
        j.put("url", serverPath)
        return j
    }

    fun containsPhotoFromAlbum(album: BaseAlbum): Boolean {
        // The match depends on how the album's photo list compares BasePhoto instances.
        return album.photos.contains(photo)
    }

    override fun toSaveData(): SaveData {
        // Nullable fields go through putNullable. The saved keys hold the same values that the
        // full constructor takes.
        return BaseSaveData("Print")
            .put("productItem", productItem)
            .put("photo", photo)
            .put("quantity", quantity)
            .putNullable("normalizedCropRect", normalizedCropRect)
            .put("rotationAngle", rotationAngle)
            .put("whitespaceEnabled", whitespaceEnabled)
            .putNullable("serverPath", serverPath)
            .put("uploaded", uploaded)
            .putNullable("printStatus", printStatus)
            .putNullable("ornamentShapeType", ornamentShapeType)
    }
}
