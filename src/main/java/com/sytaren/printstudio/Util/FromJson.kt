/*
 * Decodes JSON into the app's model objects. The array overload walks each element, hands it to a
 * subclass's single-object decode and drops null results. The nested decoders build discounts,
 * shipping methods, account data and codes directly from JSON objects. Enum and RectF values are
 * stored as a wrapper holding a className and a data object, so their decoders first pass through
 * FromSerializedJVMObject and, for enums, FromSerializedEnum. No state is shared; the discount and
 * account decoders copy the code or isNew flag given at construction into every object they build.
 */
package com.sytaren.printstudio.Util

import android.graphics.RectF

import com.sytaren.printstudio.Classes.CustomerAccount
import com.sytaren.printstudio.PhotoLibrary.BaseAlbum
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.ShoppingCart.Discount
import com.sytaren.printstudio.ShoppingCart.DiscountType
import com.sytaren.printstudio.ShoppingCart.FlatDiscount
import com.sytaren.printstudio.ShoppingCart.PercentageDiscount
import com.sytaren.printstudio.ShoppingCart.PosterCartItem
import com.sytaren.printstudio.ShoppingCart.Print
import com.sytaren.printstudio.ShoppingCart.ShippingMethod

import org.json.JSONArray
import org.json.JSONObject

abstract class FromJson<T> {

    /**
     * For an array of three objects whose middle one decodes to null, the result holds the other
     * two in order. An empty array gives the range 0..-1, which is empty, so an empty list comes
     * back. getJSONObject throws if an element is not an object.
     */
    fun decode(array: JSONArray): ArrayList<T> {
        val list = ArrayList<T>()
        val range = (0..(array.length()-1))
        for (i in range){
            val jsonObject = array.getJSONObject(i)
            // Dispatches to the subclass override; an exception thrown there aborts the whole list
            // rather than skipping that element.
            val value = this.decode(jsonObject)
            if(value!=null) list.add(value)
        }
        return list
    }

    /**
     * Null here means "skip this element" when called through the array overload.
     */
    abstract fun decode(obj: JSONObject): T?

    data class SerializedJVMObject(val className: String, val data: JSONObject)

    /**
     * Any name other than the two listed yields null, which the array decoder drops.
     */
    object AlbumTypeFromJson : FromSerializedEnum<BaseAlbum.AlbumType>()
    {
        override fun decode(enumValue: String): BaseAlbum.AlbumType?
        {
            when(enumValue)
            {
                "ALBUM_TYPE_LOCAL" -> return BaseAlbum.AlbumType.ALBUM_TYPE_LOCAL
                "ALBUM_TYPE_INSTAGRAM" -> return BaseAlbum.AlbumType.ALBUM_TYPE_INSTAGRAM
            }
            return null
        }
    }

    object PhotoTypeFromJson : FromSerializedEnum<BasePhoto.PhotoType>()
    {
        override fun decode(enumValue: String): BasePhoto.PhotoType?
        {
            when (enumValue)
            {
                "PHOTO_TYPE_LOCAL" -> return BasePhoto.PhotoType.PHOTO_TYPE_LOCAL
                "PHOTO_TYPE_INSTAGRAM" -> return BasePhoto.PhotoType.PHOTO_TYPE_INSTAGRAM
            }
            return null
        }
    }

    /**
     * The className field is not checked; getDouble throws if any of the four edges is missing or
     * not numeric.
     */
    object RectFFromJson : FromSerializedJVMObject<RectF>()
    {
        override fun decode(obj: SerializedJVMObject): RectF?
        {
            val left    = obj.data.getDouble("left").toFloat()
            val top     = obj.data.getDouble("top").toFloat()
            val right   = obj.data.getDouble("right").toFloat()
            val bottom  = obj.data.getDouble("bottom").toFloat()
            return RectF(left, top, right, bottom)
        }
    }

    /**
     * optInt gives 0 when "deduction" is absent, so this never returns null and instead produces a
     * zero flat discount; deduction 500 gives Money.fromCents(500).
     */
    class ReferralDiscountFromJson(private val code: String) : FromJson<Discount>() {
        override fun decode(obj: JSONObject): Discount?
        {
            val deduction = obj.optInt("deduction")
            val amount = Money.fromCents(cents = deduction)
            return Discount(
                    discountType = DiscountType.REFERRAL,
                    code = code,
                    amount = FlatDiscount(amount)
            )
        }
    }

    // A "discount" entry is a coupon, a "balance" entry is a gift code
    class DiscountFromJson(private val code: String) : FromJson<Discount>()
    {
        /**
         * "discount" is tested first, so an object with both keys becomes a coupon. A "Percentage"
         * effect reads "value" as a double, so value 15.0 gives PercentageDiscount(15.0). Any
         * other effect, including a missing one for which optString returns an empty string, reads
         * "discount" as whole cents.
         */
        override fun decode(obj: JSONObject): Discount?
        {
            if (obj.has("discount")) {
                val amount = when (obj.optString("effect")) {
                    "Percentage" -> PercentageDiscount(
                            percentage = obj.getDouble("value")
                    )
                    else -> FlatDiscount(Money.fromCents(obj.getInt("discount")))
                }
                return Discount(discountType = DiscountType.COUPON, code = code, amount = amount)

            } else if (obj.has("balance")) {
                return Discount(
                        discountType = DiscountType.GIFTCODE,
                        code = code,
                        amount = FlatDiscount(Money.fromCents(cents = obj.getInt("balance")))
                )
            }
            return null // Doesn't contain discount or giftcode info
        }
    }

    class ShippingMethodsFromJson : FromJson<ShippingMethod>()
    {
        /**
         * Every field uses a throwing getter, so a missing key raises JSONException instead of
         * returning null; note that "deliveryDate" becomes duration and "tax_amount" becomes
         * taxAmount.
         */
        override fun decode(obj: JSONObject): ShippingMethod
        {
            val code            = obj.getString("code");
            val deliveryDate    = obj.getString("deliveryDate")
            val displayName     = obj.getString("displayName")
            val cost            = obj.getInt("cost")
            val tax             = obj.getInt("tax_amount")
            val textOverride    = obj.getBoolean("textOverride")
            return ShippingMethod(
                type = code,
                duration = deliveryDate,
                price = cost,
                displayInfo = displayName,
                taxAmount = tax,
                textOverride = textOverride
            )
        }
    }

    /**
     * Throws if "code" is missing rather than returning null.
     */
    class CodeFromJson : FromJson<String>()
    {
        override fun decode(obj: JSONObject): String {
            return obj.getString("code")
        }
    }

    /**
     * isNew does not come from the JSON; the constructor value is copied onto every account
     * decoded.
     */
    class CustomerAccountFromJson(val isNew: Boolean) : FromJson<CustomerAccount>()
    {

        override fun decode(obj: JSONObject): CustomerAccount
        {
            val userID = obj.getString("userId")
            val token = obj.getString("token")
            return CustomerAccount(id = userID, token = token, isNew = isNew)
        }
    }

    /**
     * "credit" and "email" are required and throw when absent, while firstName becomes null only
     * when its key is missing.
     */
    class AccountDataFromJson : FromJson<CustomerAccount.CustomerAccountData>() {
        override fun decode(obj: JSONObject): CustomerAccount.CustomerAccountData {
            val balanceInCents = obj.getInt("credit")
            val balance = Money.fromCents(balanceInCents)
            val email = obj.getString("email")
            val firstName = if(obj.has("firstName")) obj.getString("firstName") else null
            return CustomerAccount.CustomerAccountData(email = email, firstName = firstName, credit = balance)
        }
    }

    /**
     * Matching is exact and case-sensitive; unknown names give null.
     */
    object ColorFromJson : FromSerializedEnum<PosterCartItem.Color>()
    {
        override fun decode(enumValue: String): PosterCartItem.Color?
        {
            when (enumValue)
            {
                "BLACK" -> return PosterCartItem.Color.BLACK
                "WHITE" -> return PosterCartItem.Color.WHITE
            }
            return null
        }
    }

    object OrientationFromJson : FromSerializedEnum<PosterCartItem.Orientation>()
    {
        override fun decode(enumValue: String): PosterCartItem.Orientation?
        {
            when (enumValue)
            {
                "LANDSCAPE" -> return PosterCartItem.Orientation.LANDSCAPE
                "PORTRAIT" -> return PosterCartItem.Orientation.PORTRAIT
            }
            return null
        }
    }

    /**
     * Only the four right-angle names are recognised; any other value gives null.
     */
    object RotationAngleFromJson : FromSerializedEnum<Print.RotationAngle>()
    {
        override fun decode(enumValue: String): Print.RotationAngle?
        {
            when (enumValue)
            {
                "DEGREES_0"   -> return Print.RotationAngle.DEGREES_0
                "DEGREES_90"  -> return Print.RotationAngle.DEGREES_90
                "DEGREES_180" -> return Print.RotationAngle.DEGREES_180
                "DEGREES_270" -> return Print.RotationAngle.DEGREES_270
            }
            return null
        }
    }

    object PrintStatusFromJson : FromSerializedEnum<Print.PrintStatus>()
    {
        override fun decode(enumValue: String): Print.PrintStatus?
        {
            when (enumValue)
            {
                "PRINT_STATUS_FAILED_DOWNLOADING_IMAGE" -> return Print.PrintStatus.PRINT_STATUS_FAILED_DOWNLOADING_IMAGE
                "PRINT_STATUS_FAILED_FORMATTING"        -> return Print.PrintStatus.PRINT_STATUS_FAILED_FORMATTING
                "PRINT_STATUS_NORMAL"                   -> return Print.PrintStatus.PRINT_STATUS_NORMAL
            }
            return null
        }
    }
    /**
     * These names are matched in mixed case, unlike the upper-case names in the other enum
     * decoders, so "HEART" would give null.
     */
    object OrnamentShapeTypeFromJson : FromSerializedEnum<OrnamentShapeType>()
    {
        override fun decode(enumValue: String): OrnamentShapeType?
        {
            when (enumValue)
            {
                "Hexagon" -> return OrnamentShapeType.Hexagon
                "Star"    -> return OrnamentShapeType.Star
                "Heart"   -> return OrnamentShapeType.Heart
                "Circle"  -> return OrnamentShapeType.Circle
            }
            return null
        }
    }
}
