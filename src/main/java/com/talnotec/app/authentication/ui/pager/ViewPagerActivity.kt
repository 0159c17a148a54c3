/*
 * Sign-in screen: it validates the two fields and calls ApiService.signIn on the io scheduler. On
 * success it stores the hash and user details, then replaces the task with HomeWallActivity. While
 * a request runs, the button is disabled and the progress bar is shown; showError is the one path
 * that restores them. Subscriptions are collected so onDestroy can drop any pending result.
 */
package com.talnotec.app.authentication.ui.pager

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ViewPagerActivity : AppCompatActivity() {

    /**
     * Read from the static field when the activity is constructed, so TalnoTecApp.onCreate must
     * already have built the service.
     */
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance

    private val mCompositeSubscription = CompositeSubscription()

    private lateinit var emailField: EditText
    private lateinit var passwordField: EditText
    private lateinit var signInButton: Button
    private lateinit var errorText: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        emailField = findViewById(R.id.sign_in_email)
        passwordField = findViewById(R.id.sign_in_password)
        signInButton = findViewById(R.id.sign_in_button)
        errorText = findViewById(R.id.sign_in_error)
        progressBar = findViewById(R.id.sign_in_progress)

        // True when the launching intent carries a data URI; onSignedIn resets it after success.
        TalnoTecApp.instance.isLoginUriUsed = intent.data != null

        signInButton.setOnClickListener { signIn() }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeSubscription.clear()
    }

    private fun signIn() {
        // The email is trimmed, but the password is used as typed, so surrounding spaces count as
        // part of it.
        val email = emailField.text.toString().trim()
        val password = passwordField.text.toString()
        if (email.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.sign_in_fields_required))
            return
        }

        errorText.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // The button stays disabled until showError runs or the screen navigates away, which
        // prevents duplicate requests.
        signInButton.isEnabled = false

        val subscription = mApiService.signIn(email, password)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : CustomObserver<AuthorizationResponse>() {
                override fun onCompleted() {
                }

                override fun onNext(authorizationResponse: AuthorizationResponse) {
                    onSignedIn(authorizationResponse)
                }

                override fun onCustomError(e: Throwable) {
                    // The same random UUID goes into the shown message and the Firebase report, so
                    // the two can be matched.
                    val uuid = UUID.randomUUID().toString()
                    showError(Utils.errorMessageWithUuid(e, uuid, "something_went_wrong"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "signIn-ViewPagerActivity")
                }

                override fun onNoNetworkConnection() {
                    showError(getString(R.string.snackbar_no_internet))
                }
            })
        mCompositeSubscription.add(subscription)
    }

    private fun onSignedIn(response: AuthorizationResponse) {
        // data may be null, and then a null token is saved.
        AccountCredentials.saveAccountCredentials(this, response.data?.userHash)
        PersistedPreferences.getInstance().persistUserDetails(this, response)
        UserDetails.getInstance().updateUserData(response)
        TalnoTecApp.instance.isLoginUriUsed = false

        val intent = Intent(this, HomeWallActivity::class.java)
        // Clearing the task removes this screen, so Back from the home wall does not return to
        // sign-in.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    private fun showError(message: String) {
        progressBar.visibility = View.GONE
        signInButton.isEnabled = true
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }
}
