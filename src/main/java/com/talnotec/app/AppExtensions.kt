/*
 * Small helpers: a log tag from the receiver's class name, a check of the application's debuggable
 * flag, a nullable cast to BaseActivity, and two helpers that reshape or classify billing purchase
 * JSON. isDebug needs TalnoTecApp.onCreate to have run first.
 */
package com.talnotec.app

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talnotec.app.main.mainActivity.BaseActivity
import org.json.JSONObject

fun Any.getTAG(): String = this.javaClass.simpleName

fun isDebug(): Boolean =
    (TalnoTecApp.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

fun Fragment.getBaseActivity(): BaseActivity? = activity as? BaseActivity

fun Purchase.getTalnoTecFormattedJson(): JsonObject {
    val json = JsonParser.parseString(originalJson).asJsonObject
    json.addProperty("signature", signature)
    json.addProperty("platform", "android")
    return json
}

fun Purchase.isSubscription(context: Context): Boolean {
    val subscriptions = context.resources.getStringArray(R.array.subscription_skus)
    // Compares the productId in the raw purchase JSON against the subscription_skus resource
    // array.
    return JSONObject(originalJson).optString("productId") in subscriptions
}
