/*
 * Reads an optional promotion URL from a remote JSON configuration and returns null instead of
 * throwing on exceptions.
 */
package unnamed

import android.util.Log

import com.sytaren.printstudio.PrintStudioApp
import com.sytaren.printstudio.guard
import com.sytaren.printstudio.Util.HttpUtil

import java.net.UnknownHostException

/**
 * Fetches values from the remote configuration
 */
object Configr{

    fun getPromotionUrl(app: PrintStudioApp): String? {
        try{
            val jsonObject = HttpUtil.getJson("https://config.photoprint.example/android.json")
            // guard receives true only when promotionUrl exists and is not JSON null.
            return guard(!jsonObject.isNull("promotionUrl")){
                jsonObject.optString("promotionUrl")
            }
        }catch (e: UnknownHostException){
            /* no internet. Fine. */
            return null
        }catch (e: Exception){
            // Exceptions other than an unresolvable host are reported to the app and logged before
            // null is returned.
            app.reportException(e)
            Log.w("Configr", e.javaClass.toString() + ": " + e.message)
            return null
        }
    }
}
