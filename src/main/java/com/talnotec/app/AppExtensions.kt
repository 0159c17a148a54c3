package com.talnotec.app

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talnotec.app.main.mainActivity.BaseActivity
import org.json.JSONObject

/**
 * The simple name of the object's class, used as log tag.
 */
fun Any.getTAG(): String = this.javaClass.simpleName

/**
 * True in a debuggable build.
 */
fun isDebug(): Boolean =
    (TalnoTecApp.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

fun Fragment.getBaseActivity(): BaseActivity? = activity as? BaseActivity

/**
 * The purchase as the server validates it: the store's purchase data with its signature and the
 * platform it was bought on.
 */
fun Purchase.getTalnoTecFormattedJson(): JsonObject {
    val json = JsonParser.parseString(originalJson).asJsonObject
    json.addProperty("signature", signature)
    json.addProperty("platform", "android")
    return json
}

/**
 * True when the purchase is one of the app's subscriptions (not coins).
 */
fun Purchase.isSubscription(context: Context): Boolean {
    val subscriptions = context.resources.getStringArray(R.array.subscription_skus)
    return JSONObject(originalJson).optString("productId") in subscriptions
}
