package com.talnotec.app.network

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.dialogs.UpdateAppDialog
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.utility.UserDetails
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Intercepts Response.
 * <br></br>
 * Useful for updating details such as update version of the application, role id of the user.
 */
class CustomHttpInterceptor : Interceptor {
	private val context: CoroutineContext = Dispatchers.Main
	internal val scope = CoroutineScope(context)

	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		val os = TalnoTecApp.instance.os
		val versionCode = TalnoTecApp.instance.versionCode
		val versionName = TalnoTecApp.instance.versionName

		//<os>/<package>/<version>/<code>:<userId>
		var userAgent = "$os"
		userAgent = "$userAgent/" + TalnoTecApp.instance.packageName
		userAgent = "$userAgent/$versionName"
		userAgent = "$userAgent/$versionCode"
		userAgent = "$userAgent:" + UserDetails.instance.id // userId

		val original = chain.request()
		val request = original.newBuilder()
			.header("User-Agent", userAgent)
			.build()
		val response = chain.proceed(request)

		// Does the response header have updated roleId present. if so, then notify the app for the header
		val roleId = response.header("X-roleId").toString()
		// A missing header becomes the string "null" through toString(), hence that check.
		// Broadcasts only when a stored roleId exists, differs, and the login URI is not in use.
		if (roleId != UserDetails.instance.roleId && roleId != "null" && UserDetails.instance.roleId != null && !TalnoTecApp.instance.isLoginUriUsed) {
			// A numerically lower roleId counts as a downgrade; any other difference counts as an
			// upgrade.
			if (Integer.parseInt(roleId) < Integer.parseInt(UserDetails.instance.roleId!!)) {
				// updated roleId is lesser. Account Downgraded
				val intent = Intent()
				intent.action = "role_id_changed_account_downgraded"
				intent.putExtra(HEADER_ROLE_ID, roleId)
				TalnoTecApp.CurrentContext.sendBroadcast(intent)
			} else {
				// updated roleId is greater. Account upgraded
				val intent = Intent()
				intent.action = "role_id_changed_account_upgraded"
				intent.putExtra(HEADER_ROLE_ID, roleId)
				TalnoTecApp.CurrentContext.sendBroadcast(intent)
			}
		}


		// Server sends SERVER_ERROR_DEPRECATED_API_VERSION for all the deprecated versions of the Android app
		if (response.code == SERVER_ERROR_DEPRECATED_API_VERSION && !UpdateAppDialog.messageShown) {
			var message: String?
			try {
				// Peeked, so that the response still carries its body to the caller.
				val responseString = response.peekBody(Long.MAX_VALUE).string()
				val jsonObject = JSONObject(responseString)
				message = jsonObject.getString("error")
			} catch (e: JSONException) {
				e.printStackTrace()
				// Used when the body is not JSON or has no "error" field.
				message = "Please update to the newest version of the app"
			}

			requestApplicationUpdate(message)
		}

		// Logs out on 401 only while the login marker is non-empty.
		if (response.code == USER_UNAUTHORIZED && AccountCredentials.loggedInUserHash != "") {
			val fragmentActivity = TalnoTecApp.CurrentContext as FragmentActivity
			NavigationRouter.logOut(fragmentActivity)
		}
		return response
	}

	private fun requestApplicationUpdate(message: String?) {
		// Does nothing without a current context. The flag is set before other requests are
		// cancelled, so their responses do not start a second update prompt.
		val context = TalnoTecApp.CurrentContext ?: return
		UpdateAppDialog.messageShown = true
		TalnoTecApp.cancelAllNetworkRequests()
		// The update task runs on the Main dispatcher held by scope.
		scope.launch {
			requestApplicationUpdateTask(context, message!!, this@CustomHttpInterceptor)
		}
	}

	companion object {
		const val HEADER_ROLE_ID = "header_role_id"
		private const val USER_UNAUTHORIZED = 401
		private const val SERVER_ERROR_DEPRECATED_API_VERSION = 410
	}
}
