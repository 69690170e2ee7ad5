/*
 * Places an order in three stages on a worker thread: get an order id, upload every print not yet
 * uploaded, then post the completed order. start either picks the kept Order or builds a new one
 * from the app's cart and customer details. process turns each stage's IOException into that
 * stage's network error and any other exception into its unknown error. The result is posted to
 * the main thread, where running is reset and a success clears the app's order state through
 * clearAfterOrder. order and running are the state shared between runs.
 */
package com.sytaren.printstudio.Services

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.sytaren.printstudio.Activities.ProcessingActivity
import com.sytaren.printstudio.OrderApi
import com.sytaren.printstudio.PrintStudioApp
import com.sytaren.printstudio.ShoppingCart.Order
import com.sytaren.printstudio.ShoppingCart.PrintsCartItem
import com.sytaren.printstudio.ShoppingCart.ShippingMethod
import com.sytaren.printstudio.Util.BitmapUtil
import com.sytaren.printstudio.Util.CartSaverLoader
import com.sytaren.printstudio.Util.HttpUtil
import org.json.JSONObject
import java.io.IOException

/**
 * Places the cart's order: gets an order id, uploads each print's JPEG under its serverPath, then
 * completes the order. The work runs on a background thread; ProcessingActivity hears of each
 * uploaded print, the success or the error on the main thread. The order is kept between starts,
 * so a retry skips the prints already uploaded and, after a card error, goes on to completion with
 * the new card token.
 */
class ProcessOrderService(private val app: PrintStudioApp) {

    /**
     * FIRST_TIME always builds a new Order from the current cart and customer details; the other
     * two codes resume the kept order and behave the same in this class.
     */
    enum class StartServiceCode {
        START_SERVICE_FIRST_TIME,
        START_SERVICE_AFTER_CARD_ERROR,
        START_SERVICE_AFTER_NETWORK_ERROR
    }

    /**
     * Grouped by stage: getting the order id, uploading prints and completing the order; the three
     * card errors come from the completion response's error code.
     */
    enum class ProcessOrderError {
        PROCESS_ORDER_NETWORK_ERROR_GETTING_ORDER_ID,
        PROCESS_ORDER_UNKNOWN_ERROR_GETTING_ORDER_ID,
        PROCESS_ORDER_NETWORK_ERROR_UPLOADING_PHOTOS,
        PROCESS_ORDER_UNKNOWN_ERROR_UPLOADING_PHOTOS,
        PROCESS_ORDER_CREATING_BITMAP_ERROR_UPLOADING_PHOTOS,
        PROCESS_ORDER_NETWORK_ERROR_COMPLETING_ORDER,
        PROCESS_ORDER_UNKNOWN_ERROR_COMPLETING_ORDER,
        PROCESS_ORDER_CARD_ERROR_INCORRECT_NUMBER,
        PROCESS_ORDER_CARD_ERROR_INCORRECT_CVC,
        PROCESS_ORDER_CARD_ERROR_DECLINED
    }

    /**
     * Bound to the main looper, so the worker thread can create it on first use and post to it.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Kept after a failed run, with its order id and upload flags, and set to null only on
     * success.
     */
    private var order: Order? = null
    /**
     * Read and written only on the main thread, in start and in the posted result.
     */
    private var running = false

    /**
     * Called on the main thread. The first start begins a new order; the others resume the kept
     * one. A start while a run is going on is ignored.
     */
    fun start(activity: ProcessingActivity, code: StartServiceCode) {
        if (running) {
            Log.d(TAG, "already processing, $code ignored")
            return
        }
        // A resume with no kept order also starts a new one.
        val order = this.order?.takeIf { code != StartServiceCode.START_SERVICE_FIRST_TIME }
                ?: Order(app.shoppingCart, app.customerDetails)
        this.order = order
        running = true
        Thread {
            // Any exception that escapes process, for example one from preparing the prints, is
            // reported as the unknown completing-order error.
            val error = try {
                process(order, activity)
            } catch (e: Exception) {
                Log.w(TAG, "processing failed", e)
                ProcessOrderError.PROCESS_ORDER_UNKNOWN_ERROR_COMPLETING_ORDER
            }
            mainHandler.post {
                // running is cleared before the activity is told, so the activity can call start
                // again from its callback.
                running = false
                if (error == null) {
                    this.order = null
                    clearAfterOrder()
                    activity.orderSucceeded()
                } else {
                    activity.orderFailedWithError(error)
                }
            }
        }.start()
    }

    /** Returns null when the order is placed. */
    private fun process(order: Order, activity: ProcessingActivity): ProcessOrderError? {
        // A retry reuses the id that an earlier run already fetched.
        if (order.orderId == null) {
            try {
                order.orderId = HttpUtil.postJson(ORDER_ID_URL, JSONObject().put("source", "Android")).getString("order_id")
            } catch (e: IOException) {
                return ProcessOrderError.PROCESS_ORDER_NETWORK_ERROR_GETTING_ORDER_ID
            } catch (e: Exception) {
                return ProcessOrderError.PROCESS_ORDER_UNKNOWN_ERROR_GETTING_ORDER_ID
            }
        }

        for (cartItem in order.shoppingCart.cartItems) {
            if (cartItem !is PrintsCartItem) continue
            for (print in cartItem.printsPreparedForUpload(order)) {
                if (print.uploaded) continue
                // A conversion that throws and one that yields an empty JPEG both end the run with
                // the bitmap error.
                val jpeg = try {
                    BitmapUtil.jpeg(print).toByteArray()
                } catch (e: Exception) {
                    ByteArray(0)
                }
                if (jpeg.isEmpty()) return ProcessOrderError.PROCESS_ORDER_CREATING_BITMAP_ERROR_UPLOADING_PHOTOS
                try {
                    val body = JSONObject()
                            .put("path", print.serverPath)
                            .put("image", Base64.encodeToString(jpeg, Base64.NO_WRAP))
                    // Reading path makes a response without that field fail as an unknown upload
                    // error; the value itself is not used.
                    HttpUtil.postJson(UPLOAD_URL, body).getString("path")
                } catch (e: IOException) {
                    return ProcessOrderError.PROCESS_ORDER_NETWORK_ERROR_UPLOADING_PHOTOS
                } catch (e: Exception) {
                    return ProcessOrderError.PROCESS_ORDER_UNKNOWN_ERROR_UPLOADING_PHOTOS
                }
                // A print is marked only after the server accepted it, so a retry resumes at the
                // first print that has not been sent.
                print.uploaded = true
                mainHandler.post { activity.printUploaded(print) }
            }
        }

        val response = try {
            val body = OrderApi.getShippingPrice(app, order.shoppingCart, order.customerDetails)
            // The shipping price request body is reused as the completion body, with the order id
            // and the selected shipping method added to its order object.
            body.getJSONObject("order")
                    .put("order_id", order.orderId)
                    .put("shipping_method", order.shoppingCart.selectedShippingMethod.type)
            HttpUtil.postJson(COMPLETE_ORDER_URL, body)
        } catch (e: IOException) {
            return ProcessOrderError.PROCESS_ORDER_NETWORK_ERROR_COMPLETING_ORDER
        } catch (e: Exception) {
            return ProcessOrderError.PROCESS_ORDER_UNKNOWN_ERROR_COMPLETING_ORDER
        }
        // An error object decides the result before success is read; only its three card codes map
        // to card errors, and any other code counts as unknown.
        response.optJSONObject("error")?.let { error ->
            Log.d(TAG, "order refused: $error")
            return when (error.optString("code")) {
                "incorrect_number" -> ProcessOrderError.PROCESS_ORDER_CARD_ERROR_INCORRECT_NUMBER
                "incorrect_cvc" -> ProcessOrderError.PROCESS_ORDER_CARD_ERROR_INCORRECT_CVC
                "card_declined" -> ProcessOrderError.PROCESS_ORDER_CARD_ERROR_DECLINED
                else -> ProcessOrderError.PROCESS_ORDER_UNKNOWN_ERROR_COMPLETING_ORDER
            }
        }
        // A response with neither an error object nor a true success field also fails; optBoolean
        // gives false when the field is missing.
        if (!response.optBoolean("success")) return ProcessOrderError.PROCESS_ORDER_UNKNOWN_ERROR_COMPLETING_ORDER
        if (app.discountManager.shouldUseAccountCredit) {
            // The order used account credit, so the cached credit is out of date.
            try {
                // A failed refresh is only logged, and the order still counts as placed.
                app.account?.data?.update()
            } catch (e: Exception) {
                Log.w(TAG, "account data not refreshed", e)
            }
        }
        return null
    }

    /** The placed order's cart, current item, discounts, card and saved cart are dropped. */
    private fun clearAfterOrder() {
        app.shoppingCart.clear()
        app.shoppingCart.discardEditableCartItemChanges()
        app.shoppingCart.selectedShippingMethod = ShippingMethod("", "", 0, "", 0, false)
        app.currentCartItem = null
        // toList copies the discounts first, so removeDiscount does not change the collection
        // being walked.
        app.discountManager.discounts.toList().forEach { app.discountManager.removeDiscount(it) }
        app.discountManager.shouldUseAccountCredit = false
        app.customerDetails.apply {
            cardToken = null
            cardLast4 = null
            cardMonth = null
            cardYear = null
            cardBrand = null
        }
        CartSaverLoader.removeSavedCart(app)
        app.cancelCartReminder()
    }

    companion object {
        private const val TAG = "ProcessOrderService"
        private const val ORDER_ID_URL = "https://api.shop-backend.example/api/orders/id"
        private const val UPLOAD_URL = "https://api.shop-backend.example/api/uploads"
        private const val COMPLETE_ORDER_URL = "https://api.shop-backend.example/api/orders"
    }
}
