/*
 * Persists the shopping cart to a private app file as JSON and rebuilds it on load. Saving wraps
 * the cart's own save JSON together with a storage version; loading reads that wrapper, passes the
 * data through the version upgrade step and hands it to a Loader. The Loader is a set of decoders
 * that call one another by saved class name: the cart decoder calls the cart item decoder, which
 * calls the product and print decoders, and prints in turn resolve photos and albums. Products and
 * albums are looked up by saved keys in the ProductModel and PhotoLibrary given to load, so one
 * that is no longer found makes the decoder that needs it return null.
 */
package com.sytaren.printstudio.Util

import android.content.Context
import android.graphics.RectF

import com.sytaren.printstudio.PhotoLibrary.AlbumPhoto
import com.sytaren.printstudio.PhotoLibrary.BaseAlbum
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.PhotoLibrary.ChosenPhoto
import com.sytaren.printstudio.PhotoLibrary.InstagramAlbum
import com.sytaren.printstudio.PhotoLibrary.InstagramPhoto
import com.sytaren.printstudio.PhotoLibrary.LocalAlbum
import com.sytaren.printstudio.PhotoLibrary.LocalPhoto
import com.sytaren.printstudio.PhotoLibrary.PhotoLibrary
import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.ProductModel.ProductItemBase.DisplayProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.PhotobookProductItem
import com.sytaren.printstudio.ProductModel.ProductItemBase.PrintProductItem
import com.sytaren.printstudio.ProductModel.ProductModel
import com.sytaren.printstudio.ShoppingCart.CartItemBase
import com.sytaren.printstudio.ShoppingCart.Cover
import com.sytaren.printstudio.ShoppingCart.DisplayCartItem
import com.sytaren.printstudio.ShoppingCart.GreetingCardsCartItem
import com.sytaren.printstudio.ShoppingCart.MagnetsCartItem
import com.sytaren.printstudio.ShoppingCart.MinibookCartItem
import com.sytaren.printstudio.ShoppingCart.PhotobookPhotoAlbumCartItem
import com.sytaren.printstudio.ShoppingCart.PhotostripsCartItem
import com.sytaren.printstudio.ShoppingCart.PosterCartItem
import com.sytaren.printstudio.ShoppingCart.PosterCartItem.Color
import com.sytaren.printstudio.ShoppingCart.PosterCartItem.Orientation
import com.sytaren.printstudio.ShoppingCart.Print
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem
import com.sytaren.printstudio.ShoppingCart.ShoppingCart
import com.sytaren.printstudio.Util.FromJson.AlbumTypeFromJson
import com.sytaren.printstudio.Util.FromJson.ColorFromJson
import com.sytaren.printstudio.Util.FromJson.OrientationFromJson
import com.sytaren.printstudio.Util.FromJson.OrnamentShapeTypeFromJson
import com.sytaren.printstudio.Util.FromJson.PhotoTypeFromJson
import com.sytaren.printstudio.Util.FromJson.PrintStatusFromJson
import com.sytaren.printstudio.Util.FromJson.RectFFromJson
import com.sytaren.printstudio.Util.FromJson.RotationAngleFromJson
import com.sytaren.printstudio.Util.FromJson.SerializedJVMObject

import java.io.File
import org.json.JSONObject

/**
 * Stateless apart from its two constants, so save, load and removeSavedCart can be called in any
 * order; they all use the same file name in the app's private files directory.
 */
object CartSaverLoader {

    /**
     * The stored text is an object with "version" and "data" keys, and fromJson reads exactly
     * those two keys back.
     */
    fun save(context: Context, cart: ShoppingCart) {
        val data = JSONObject().apply {
            put("version", VERSION)
            put("data", cart.toSaveJson())
        }

        // MODE_PRIVATE replaces any earlier file rather than appending to it, so each save fully
        // overwrites the previous cart.
        val stream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE)
        stream.use { it.write(data.toString().toByteArray()) }
    }

    /**
     * Returns null when no cart has been saved; text that is not valid JSON or lacks the wrapper
     * keys makes the org.json calls throw instead of returning null.
     */
    fun load(context: Context, productModel: ProductModel, photoLibrary: PhotoLibrary): ShoppingCart? {
        // Builds the same location that openFileInput reads from, so the existence check matches
        // the file that save wrote.
        val CART_FILE = File(context.filesDir.absolutePath + "/" + FILENAME)

        var cart: ShoppingCart? = null

        if (CART_FILE.exists()) {
            val inputStream = context.openFileInput(FILENAME)
            val jsonText = Stream.toString(inputStream)
            val data = JSONObject(jsonText)
            // A fresh Loader is made for each load so that the decoders resolve products and
            // albums against the model and library passed in here.
            cart = fromJson(data, Loader(productModel, photoLibrary))
        }

        return cart
    }

    /**
     * Has no effect if no cart was saved, so a later load returns null.
     */
    fun removeSavedCart(context: Context) {
        context.deleteFile(FILENAME)
    }

    private fun fromJson(obj: JSONObject, loader: Loader): ShoppingCart? {
        var data = obj.getJSONObject("data")
        // The version is read before decoding so that older data could be converted first; the
        // cart decoder is called with the "data" object directly.
        return loader.shoppingCartFromJson.decode(upgrade(obj.getInt("version"), data))
    }

    /**
     * Converts saved data of the given storage version to the current format. Only version 1
     * exists so far, so the data is returned unchanged.
     */
    private fun upgrade(version: Int, data: JSONObject): JSONObject {
        return data
    }

    // Save file version allows for later upgrade of data in v2, v3, ...
    val VERSION = 1
    /**
     * Relative name inside the app's files directory, used by save, load and removeSavedCart
     * alike.
     */
    val FILENAME = "cart.json"

    /**
     * The decoders refer to each other through properties, including ones declared further down;
     * this works because those properties are only read inside decode, which runs after the Loader
     * is fully built.
     */
    class Loader(val productModel: ProductModel, val photoLibrary: PhotoLibrary) {

        /**
         * Product items are not rebuilt from the file; only the saved name key is used to find the
         * current product in productModel, so a product that has been removed decodes to whatever
         * that lookup returns for an unknown key.
         */
        val productItemFromJson: FromSerializedJVMObject<ProductItemBase> = object : FromSerializedJVMObject<ProductItemBase>() {
            override fun decode(obj: SerializedJVMObject): ProductItemBase? {
                return obj.data.optString("baseProductNameKey")?.let {
                    productModel.findProductByProductNameKey(it)
                }
            }
        }

        /**
         * A cover needs a "print" object; if that print cannot be rebuilt, the whole cover is null
         * and the saved text is dropped.
         */
        val coverFromJson: FromSerializedJVMObject<Cover> = object : FromSerializedJVMObject<Cover>() {
            override fun decode(obj: SerializedJVMObject): Cover? {
                var data = obj.data
                return printFromJson.decode(data.getJSONObject("print"))?.let {
                    Cover(it, data.optString("text"))
                }
            }
        }

        val shoppingCartFromJson: FromSerializedJVMObject<ShoppingCart> = object : FromSerializedJVMObject<ShoppingCart>() {
            override fun decode(obj: SerializedJVMObject): ShoppingCart? {
                var data = obj.data
                var cartItemsJson = data.getJSONArray("cartItems")
                // The editable copy and original are optional, and any saved item that does not
                // decode to a PrintsCartItem becomes null here instead of failing.
                var editableCartItemCopy = data.optJSONObject("editableCartItemCopy")?.let {
                    cartItemFromJson.decode(it) as? PrintsCartItem
                }
                var editableCartItemOriginal = data.optJSONObject("editableCartItemOriginal")?.let {
                    cartItemFromJson.decode(it) as? PrintsCartItem
                }
                // The whole "cartItems" array goes to the decoder's array overload, so how null
                // items are handled is decided there.
                return ShoppingCart(cartItemFromJson.decode(cartItemsJson), editableCartItemCopy, editableCartItemOriginal)
            }
        }

        val cartItemFromJson: FromSerializedJVMObject<CartItemBase> = object : FromSerializedJVMObject<CartItemBase>() {
            override fun decode(obj: SerializedJVMObject): CartItemBase? {
                val data = obj.data

                // All instances of CartItem have two parameters in common: Quantity and ProductItem
                val quantity = data.getInt("quantity")
                // Prints are optional at this level, but every branch except DisplayCartItem
                // dereferences them with !!, so a missing "prints" array throws a
                // NullPointerException for those item types.
                val prints = data.optJSONArray("prints")?.let {
                    printFromJson.decode(it)
                }
                // "quantity" and "productItem" are required for every item type; a missing key
                // throws a JSONException before the class name is even checked.
                val productItem: ProductItemBase? = productItemFromJson.decode(data.getJSONObject("productItem"))

                // Each class name requires a specific product subtype. For example,
                // "MinibookCartItem" whose product key resolves to a PrintProductItem returns
                // null, and so does the same key under "PrintsCartItem" if it resolves to a
                // PhotobookProductItem.
                when (obj.className) {
                    "PrintsCartItem" -> {
                        return if (productItem is PrintProductItem) {
                            PrintsCartItem(productItem, prints!!, quantity)
                        } else {
                            null
                        }
                    }
                    "PhotostripsCartItem" -> {
                        return if (productItem is PrintProductItem) {
                            PhotostripsCartItem(productItem, prints!!, quantity)
                        } else {
                            null
                        }
                    }
                    "MagnetsCartItem" -> {
                        return if (productItem is PrintProductItem) {
                            MagnetsCartItem(productItem, prints!!, quantity)
                        } else {
                            null
                        }
                    }
                    "PosterCartItem" -> {
                        // Both keys must be present, but a value the enum decoder cannot map falls
                        // back to WHITE or PORTRAIT.
                        val color = ColorFromJson.decode(data.getJSONObject("color")) ?: Color.WHITE
                        val orientation = OrientationFromJson.decode(data.getJSONObject("orientation"))
                                ?: Orientation.PORTRAIT

						return if (productItem is PrintProductItem) {
							PosterCartItem(productItem, prints!!, quantity, color, orientation)
						} else {
							null
						}
                    }
                    "GreetingCardsCartItem" -> {
                        return if (productItem is PrintProductItem) {
                            GreetingCardsCartItem(productItem, prints!!, quantity)
                        } else {
                            null
                        }
                    }
                    "PhotobookPhotoAlbumCartItem" -> {
                        // The cover is decoded before the product check and may be null if none was
                        // saved or its print cannot be rebuilt; that null is passed on to the item.
                        val cover = data.optJSONObject("cover")?.let { coverFromJson.decode(it) }
                        return if (productItem is PhotobookProductItem) {
                            PhotobookPhotoAlbumCartItem(
                                    productItem,
                                    prints!!,
                                    quantity,
                                    cover)
                        } else {
                            null
                        }
                    }
                    "MinibookCartItem" -> {
                        return if (productItem is PhotobookProductItem) {
                            MinibookCartItem(productItem, prints!!, quantity)
                        } else {
                            null
                        }
                    }
                    "DisplayCartItem" -> {
                        // Display items carry no prints, so this is the only branch that still
                        // works when "prints" is absent.
                        return if (productItem is DisplayProductItem) {
                            DisplayCartItem(productItem, quantity)
                        } else {
                            null
                        }
                    }
                }
                // Reached only for a class name not listed above, so saved data of an unknown item
                // type decodes to null.
                return null
            }
        }

        /**
         * A print is only rebuilt when both its own product item (which must be a
         * PrintProductItem) and its photo can be resolved; every other field has a default or may
         * be null.
         */
        val printFromJson: FromSerializedJVMObject<Print> = object : FromSerializedJVMObject<Print>() {
            override fun decode(obj: SerializedJVMObject): Print? {
                val data = obj.data
                // Each print stores its own product item, checked separately from the product of
                // the cart item that holds it.
                val productItem: PrintProductItem? = productItemFromJson.decode(data.getJSONObject("productItem")) as? PrintProductItem
                val photo: BasePhoto? = basePhotoFromJson.decode(data.getJSONObject("photo"))
                val quantity = data.getInt("quantity")
                // The crop rect and the ornament shape are optional; all other keys here are
                // required and throw if missing.
                val normalizedCrop: RectF? = data.optJSONObject("normalizedCropRect")?.let { RectFFromJson.decode(it) }
                val rotationAngle = RotationAngleFromJson.decode(data.getJSONObject("rotationAngle"))
                val whiteSpaceEnabled = data.getBoolean("whitespaceEnabled")
                // A saved null stays null rather than becoming the text "null".
                val serverPath = if (data.isNull("serverPath")) null else data.getString("serverPath")
                val uploaded = data.getBoolean("uploaded")
                val printStatus = PrintStatusFromJson.decode(data.getJSONObject("printStatus"))

                val ornamentShapeType: OrnamentShapeType? = data.optJSONObject("ornamentShapeType")?.let { OrnamentShapeTypeFromJson.decode(it) }

                // Rotation falls back to DEGREES_0 and print status to PRINT_STATUS_NORMAL when
                // their saved values cannot be decoded.
                if (productItem != null && photo != null) {
                    return Print(productItem, photo, quantity, normalizedCrop,
                            rotationAngle
                                    ?: Print.RotationAngle.DEGREES_0,
                            whiteSpaceEnabled, serverPath, uploaded,
                            printStatus
                                    ?: Print.PrintStatus.PRINT_STATUS_NORMAL,
                            ornamentShapeType)
                }
                return null
            }
        }

        /**
         * Albums are looked up again in photoLibrary rather than rebuilt from the file: local
         * albums by "name", Instagram albums by "token".
         */
        val baseAlbumFromJson: FromSerializedJVMObject<BaseAlbum> = object : FromSerializedJVMObject<BaseAlbum>() {
            override fun decode(obj: SerializedJVMObject): BaseAlbum? {
                AlbumTypeFromJson.decode(obj.data.getJSONObject("albumType"))?.let { albumType ->
                    when (albumType) {
                        BaseAlbum.AlbumType.ALBUM_TYPE_LOCAL -> {
                            return photoLibrary.getPhotoAlbumByName(obj.data.getString("name"))
                        }
                        BaseAlbum.AlbumType.ALBUM_TYPE_INSTAGRAM -> {
                            return photoLibrary.getPhotoAlbumByToken(obj.data.getString("token"))
                        }
                    }
                }
                // Reached when the album type cannot be decoded.
                return null
            }
        }

        /**
         * "photoType" and "path" are read before the class name is checked, so both are required
         * even for a ChosenPhoto, which only uses the path.
         */
        val basePhotoFromJson: FromSerializedJVMObject<BasePhoto> = object : FromSerializedJVMObject<BasePhoto>() {
            override fun decode(obj: SerializedJVMObject): BasePhoto? {
                var photoType = PhotoTypeFromJson.decode(obj.data.getJSONObject("photoType"))
                var path = obj.data.getString("path")
                when (obj.className) {
                    "ChosenPhoto" -> return ChosenPhoto(path)
                    else -> {
                        // Album photos need a decodable photo type; otherwise the photo, and with
                        // it the print, is null.
                        return photoType?.let {
                            AlbumPhotoFromJson(it, path).decode(obj)
                        }
                    }
                }
            }
        }

        /**
         * An inner class, so that it can reach baseAlbumFromJson and through it photoLibrary; only
         * the path is kept and passed to the photo constructors.
         */
        inner class AlbumPhotoFromJson(photoType: BasePhoto.PhotoType, val path: String) : FromSerializedJVMObject<AlbumPhoto>() {
            override fun decode(obj: SerializedJVMObject): AlbumPhoto? {
                // The album is resolved first, and each branch then needs an album of the matching
                // kind: a LocalPhoto needs a LocalAlbum and an InstagramPhoto needs an
                // InstagramAlbum.
                var album = baseAlbumFromJson.decode(obj.data.getJSONObject("album"))
                when (obj.className) {
                    "LocalPhoto" -> {
                        (album as? LocalAlbum)?.let { localAlbum ->
                            return LocalPhoto(localAlbum, obj.data.getLong("imageId"), path)
                        }
                    }
                    "InstagramPhoto" -> {
                        // These four fields are read before the album check, so a missing one
                        // throws even when the album would not have been found.
                        var id = obj.data.getString("instagramId")
                        var thumbnailUrl = obj.data.getString("thumbnailUrl")
                        var width = obj.data.getInt("width")
                        var height = obj.data.getInt("height")
                        (album as? InstagramAlbum)?.let { instagramAlbum ->
                            return InstagramPhoto(instagramAlbum, id, thumbnailUrl, path, width, height)
                        }
                    }
                }
                // Reached for an unknown class name or when the album is missing or of the wrong
                // kind.
                return null
            }
        }
    }
}
