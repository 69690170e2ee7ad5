/*
 * Builds the request bodies for the order service from the shopping cart, the customer details and
 * the app's discount state. checkCodeNew posts a code together with a cart summary and parses the
 * reply as a Discount. getShippingPrice sends nothing itself: it combines baseParamsObj's address,
 * payment and discount fields with one order item per cart item, or one per ornament shape, and
 * wraps the result under "order". baseParamsObj reads the app's discountManager and account, so
 * their state at call time decides which discount fields appear.
 */
package com.sytaren.printstudio

import android.util.Log
import com.sytaren.printstudio.ProductModel.OrnamentShapeType
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.ShoppingCart.CustomerDetails
import com.sytaren.printstudio.ShoppingCart.Discount
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem
import com.sytaren.printstudio.ShoppingCart.ShoppingCart
import com.sytaren.printstudio.Util.FromJson
import com.sytaren.printstudio.Util.HttpUtil
import com.sytaren.printstudio.Util.JsonObjectBuilder
import org.json.JSONArray
import org.json.JSONObject

object OrderApi {
    /**
     * The subtotal and item prices go in cents via toCents, while the shipping price is sent as it
     * is. A null shipping type is sent as an empty string.
     */
    fun checkCodeNew(code: String, cart: ShoppingCart): Discount? {
        return HttpUtil.postJson(
            "https://api.photoorders.example/api/giftcards",
            JsonObjectBuilder.JsonObjectBuilder5(
                "code",
                code,
                "amount",
                cart.subtotal.toCents(),
                "shippingCost", cart.selectedShippingMethod.price,
                "shippingMethod", cart.selectedShippingMethod.type ?: "",
                "items",
                getPhotosInfoFromCart(cart)
            ),
            FromJson.DiscountFromJson(code)
        )
    }

    /**
     * Adds one object per cart item, in iteration order, with the photo count including the cover
     * and the price in cents. An empty cart gives an empty array.
     */
    private fun getPhotosInfoFromCart(cart: ShoppingCart): JSONArray {
        val iterator = cart.cartItems.iterator()
        val photosInfo = JSONArray()
        while (iterator.hasNext()) {
            val itemInfo = JSONObject()
            iterator.next().let { cartItem ->
                itemInfo.put("product", cartItem.productNameKey)
                itemInfo.put("quantity", cartItem.quantity)
                itemInfo.put("photoCount", cartItem.numSelectedPhotosIncludingCover)
                itemInfo.put("price", cartItem.price.toCents())
            }
            photosInfo.put(itemInfo)
        }
        return photosInfo
    }

    /**
     * Returns {"order": {base params..., "order_items": [...]}}. The caller does the posting.
     */
    fun getShippingPrice(
        app: PrintStudioApp,
        cart: ShoppingCart,
        customerDetails: CustomerDetails,
    ): JSONObject {
        val cartItems = cart.cartItems
        val baseParamsObj = baseParamsObj(app, customerDetails)
        val orderArray = JSONArray()
        cartItems.forEach { cartItem ->
            if (cartItem.productFamilyType === ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
                // Ornament prints are sent as one order item per shape
                val prints = (cartItem as PrintsCartItem).prints
                // Each filter scans the full prints list, so prints with any other shape are left
                // out. For example, an item with quantity 2 holding 3 circles and 1 star yields
                // two entries, "ornaments-circle" with 3 photos and "ornaments-star" with 1, both
                // with quantity 2. The heart and hexagon blocks are skipped because their lists
                // are empty. The cast above throws if an ornaments item is not a PrintsCartItem.
                prints.filter { photo -> photo.ornamentShapeType === OrnamentShapeType.Circle }
                    .let { circles ->
                        prints.filter { photo -> photo.ornamentShapeType === OrnamentShapeType.Heart }
                            .let { hearts ->
                                prints.filter { photo -> photo.ornamentShapeType === OrnamentShapeType.Hexagon }
                                    .let { hexagons ->
                                        prints.filter { photo -> photo.ornamentShapeType === OrnamentShapeType.Star }
                                            .let { stars ->
                                                if (circles.size > 0) {
                                                    // Every shape entry repeats the item's full quantity
                                                    // and uses the same layout as a non-ornament entry:
                                                    // quantity, metadata with filepicker true, photos
                                                    // and a product key.
                                                    val order = JSONObject();

                                                    order.put("quantity", cartItem.quantity)

                                                    val metadataObject = JSONObject();

                                                    metadataObject.put("filepicker", true);
                                                    order.put("metadata", metadataObject);

                                                    val photoJsons =
                                                        circles.map { photo -> photo.toJson() };

                                                    order.put("photos", JSONArray(photoJsons));
                                                    order.put("product", "ornaments-circle");
                                                    orderArray.put(order);
                                                }
                                                if (hearts.size > 0) {
                                                    val order = JSONObject();

                                                    order.put("quantity", cartItem.quantity)

                                                    val metadataObject = JSONObject();

                                                    metadataObject.put("filepicker", true);
                                                    order.put("metadata", metadataObject);

                                                    val photoJsons =
                                                        hearts.map { photo -> photo.toJson() };

                                                    order.put("photos", JSONArray(photoJsons));
                                                    order.put("product", "ornaments-heart");
                                                    orderArray.put(order);
                                                }
                                                if (hexagons.size > 0) {
                                                    val order = JSONObject();

                                                    order.put("quantity", cartItem.quantity)

                                                    val metadataObject = JSONObject();

                                                    metadataObject.put("filepicker", true);
                                                    order.put("metadata", metadataObject);

                                                    val photoJsons =
                                                        hexagons.map { photo -> photo.toJson() };

                                                    order.put("photos", JSONArray(photoJsons));
                                                    order.put("product", "ornaments-hexagon");
                                                    orderArray.put(order);
                                                }
                                                if (stars.size > 0) {
                                                    val order = JSONObject();

                                                    order.put("quantity", cartItem.quantity)

                                                    val metadataObject = JSONObject();

                                                    metadataObject.put("filepicker", true);
                                                    order.put("metadata", metadataObject);

                                                    val photoJsons =
                                                        stars.map { photo -> photo.toJson() };

                                                    order.put("photos", JSONArray(photoJsons));
                                                    order.put("product", "ornaments-star");
                                                    orderArray.put(order);
                                                }
                                            }
                                    }
                            }
                    }
            } else {
                // Any other family becomes exactly one entry, with photos from photosJsonArray and
                // the product from productNameKey.
                val order = JSONObject();

                order.put("quantity", cartItem.quantity)

                val metadataObject = JSONObject();

                metadataObject.put("filepicker", true);
                order.put("metadata", metadataObject);

                order.put("photos", cartItem.photosJsonArray());
                order.put("product", cartItem.productNameKey);
                orderArray.put(order);
            }
        }

        // The order items go inside the base params object, not beside it.
        baseParamsObj.put("order_items", orderArray);

        val orderObj = JSONObject();

        orderObj.put("order", baseParamsObj);
        // Logs the items indented two spaces. The base params, including the card token, are not
        // logged.
        Log.d("Shipping Price Params", "OrderItems: " + orderArray.toString(2))

        return orderObj;
    }

    /**
     * In org.json, put with a null value removes the key, so any null detail, such as an empty
     * second address line, is simply absent from the request. The pricing version is a fixed
     * string.
     */
    private fun baseParamsObj(app: PrintStudioApp, customerDetails: CustomerDetails): JSONObject {
        var giftcards: JSONArray
        var params: JSONObject;

        params = JSONObject();

        params.put("country", customerDetails.countryCode);
        params.put("first_name", customerDetails.firstName);
        params.put("last_name", customerDetails.lastName);
        params.put("address_one", customerDetails.addressLine1);
        params.put("address_two", customerDetails.addressLine2);
        params.put("city", customerDetails.city);
        params.put("state", customerDetails.stateRepresentation());
        params.put("zip", customerDetails.zip);
        params.put("email", customerDetails.emailAddress);
        params.put("phone", customerDetails.mobilePhone);
        params.put("stripe_id", customerDetails.cardTokenId);
        params.put("source", "Android");
        params.put("source_version", app.versionName());
        params.put("pricing_version", "11");

        // Each discount field is added only when discountManager holds that discount, so with none
        // of them the body carries no discount keys.
        app.discountManager.coupon?.let { coupon -> params.put("coupon", coupon.code) }

        app.discountManager.giftcode?.let { giftcode ->
            giftcards = JSONArray()
            giftcards.put(giftcode.code)
            params.put("giftcards", giftcards)
        }

        // When no account is signed in, customer_id is null and is not stored, so metadata goes
        // out as an empty object.
        app.discountManager.referralCode?.let { referralCode ->
            val metadata = JSONObject()
            params.put("referral_code", referralCode.code);
            metadata.put("customer_id", app.account?.id)
            params.put("metadata", metadata)
        }

        // Credit applies only when the flag is set and an account exists. invoke receives the
        // current cart, these details and the credit stored in the account data.
        if (app.discountManager.shouldUseAccountCredit) {
            // The credit charge is worked out from the current cart and details.
            app.account?.let { customerAccount ->
                app.discountManager.invoke(
                    app.shoppingCart, customerDetails,
                    customerAccount.data.get().credit
                )
                    .let {
                        JSONObject().let { accountCredit ->
                            accountCredit.put("reference", customerAccount.token)
                            // A null creditCharge leaves out "amount", but the reference and the
                            // "account_credit" object are still sent.
                            accountCredit.put("amount", it.creditCharge?.toCents())
                            params.put("account_credit", accountCredit)
                        }
                    }
            }
        }
        return params
    }
}
