/*
 * Shows and edits the signed-in user's profile: first and last name, username, about text and
 * avatar. It also offers account deletion, or keeping an account already scheduled for deletion.
 * When online, each resume loads the user through splashProvider.authorise, stores it in
 * currentUser and copies it into the form. Text watchers then compare the fields against
 * currentUser and switch the integer view state between locked and editing, which decides which
 * fields are enabled and whether the save button is active. Username edits pass local checks and
 * then a debounced server check whose answer returns through onValidateUserName. Saving goes
 * through the presenter, and onUserModified reloads the user; currentUser, the view state and a
 * picked avatar URI survive recreation through the saved-instance bundle.
 */
package com.talnotec.app.main.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.net.Uri.EMPTY
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.authentication.ui.splashscreen.SplashProvider
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderResponse
import com.talnotec.app.common.BackHandlerFragment
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse
import com.talnotec.app.databinding.FragmentUserSettingsBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.dependencies.DaggerDataAccessComponent
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.mediapicker.MediaPickerDialog
import com.talnotec.app.main.mediapicker.MediaPickerRequest
import com.talnotec.app.main.navigation.MenuItem
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.navigation.Routes
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.DateUtils
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.customviews.EditTextOutputControllerWidget

import java.io.File
import java.util.UUID
import java.util.regex.Pattern

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Acts as the presenter's UserSettingsView, receiving load, save, delete and username-check
 * results, and as the media picker's callback for the camera or gallery choice.
 */
class SettingsFragment : BackHandlerFragment(), UserSettingsView, MediaPickerDialog.MediaDialogCallback {
    private lateinit var binding: FragmentUserSettingsBinding

    /**
     * Created in onAttach; every call goes through ?. so presenter work is skipped while it is
     * null.
     */
    private var presenter: UserSettingsPresenter? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; it only
     * carries the delayed username check.
     */
    private val userValidationHandler = Handler()
    /**
     * Captured in onViewCreated before any red or green tint is applied, so resetUsernameColors
     * can restore the original label colour.
     */
    private var defaultColor: ColorStateList? = null
    /**
     * Baseline for every "modified" comparison; null until the first load or restore, and
     * fillFormData throws while it is null.
     */
    private var currentUser: AuthorizationResponse? = null
    private var mediaPickerDialog: MediaPickerDialog? = null
    /**
     * Keeps a second UsernameTextWatcher from being added on later reloads; until it is set,
     * handleUsernameState returns at once, so no username checks run before the first load
     * completes.
     */
    private var isUsernameWatcherSet = false
    /**
     * Set just before the username field is rewritten with stripped text, so the afterTextChanged
     * caused by that rewrite is not handled as a new edit.
     */
    private var skipNextUsernameState = false
    /**
     * Result of the latest username check; it gates the save button and forces
     * areUserDetailsTheSame to false while the username is not valid.
     */
    private var usernameValid = true
    /**
     * Makes the offline fallback fill from UserDetails happen at most once; any successful online
     * resume also clears it.
     */
    private var oneTimeEnterScreen = true

    @Inject
    lateinit var splashProvider: SplashProvider
    /**
     * EMPTY means no new avatar has been picked; any other value counts as a modification and is
     * uploaded as a File on save.
     */
    private var selectedImageUri: Uri? = EMPTY

    /**
     * One shared instance, so removeCallbacks can cancel a pending check before a new one is
     * posted.
     */
    var usernameValidator = Runnable { validateUsername() }
    /**
     * Kept as fields so initListeners can remove the exact same instances before adding them
     * again.
     */
    private val baseListener: TextWatcher = TextWatcherHandler()
    private val aboutListener = AboutTextWatcherHandler()

    /**
     * Holds one of the ViewState constants; it starts at 0, which is STATE_READ_ONLY, and is saved
     * and restored with the instance state.
     */
    @get:ViewState
    @ViewState
    private var currentState = 0

    /**
     * Assigned only on a fresh creation, so onDestroyView checks isInitialized before
     * unregistering it.
     */
    private lateinit var broadcastReceiverProfile: BroadcastReceiver
    private var snackbarHelper: SnackbarHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUserSettingsBinding.inflate(inflater, container, false)
        // Injection happens here, before onResume and onPause use splashProvider.
        DaggerDataAccessComponent.builder().build().inject(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clips the avatar to its view outline, so the loaded image follows the view's background
        // shape.
        binding.profilePicture.clipToOutline = true
        defaultColor = binding.usernameText.textColors
        // On a restore only restoreContent runs; the snackbar helper, focus listener, receiver and
        // counter controller below are set up only on a fresh creation.
        if (savedInstanceState != null) {
            restoreContent(savedInstanceState)
        } else {
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            snackbarHelper = SnackbarHelper(activity)
            setUpEditTextController()
            // Losing focus always hides the counter; gaining focus shows it only once the text is
            // longer than 205 characters.
            binding.aboutMeDetails.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (!hasFocus) {
                    binding.inputTextCharsLeft.visibility = View.GONE
                } else {
                    if (binding.aboutMeDetails.text.length > 205) {
                        binding.inputTextCharsLeft.visibility = View.VISIBLE
                    }

                    // Runs in lifecycleScope, so it is cancelled together with the fragment's
                    // lifecycle.
                    lifecycleScope.launch {
                        aboutMeFocusAction(this@SettingsFragment)
                    }
                }
            }
            // With a deletion date present, the formatted warning replaces the delete link.
            // Otherwise the link is shown only when roleId is lexicographically below "5" as a
            // string. If neither branch applies, both views keep their layout visibility.
            if (UserDetails.getInstance().user.deletionDate != null) {
                binding.constraintAccountDeletionWarning.visibility = View.VISIBLE
                binding.textViewAccountDeletionWarning.setText(spannedStringDeletionDate())
                binding.textViewDeletion.visibility = View.GONE
            } else if (UserDetails.getInstance().user.roleId.compareTo("5") < 0) {
                binding.constraintAccountDeletionWarning.visibility = View.GONE
                binding.textViewDeletion.visibility = View.VISIBLE
            }
            // The broadcast only signals a change: a missing or empty extra counts as "no
            // deletion", while the shown date is read again from UserDetails rather than from the
            // extra.
            broadcastReceiverProfile = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    if (intent?.action == "authentication_received_user_date") {
                        val deletionDate = intent?.getStringExtra("userdetails_deletiondate") ?: ""
                        if (deletionDate != "") {
                            binding.constraintAccountDeletionWarning.visibility = View.VISIBLE
                            binding.textViewAccountDeletionWarning.setText(spannedStringDeletionDate())
                            binding.textViewDeletion.visibility = View.GONE
                        } else if (UserDetails.getInstance().user.roleId.compareTo("5") < 0) {
                            binding.constraintAccountDeletionWarning.visibility = View.GONE
                            binding.textViewDeletion.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // The save button starts disabled and is enabled only by an edit or a validator
            // callback.
            enableSaveButton(false)

            binding.textViewDeletion.setOnClickListener {
                showDeleteConfirmationDialog(true)
            }

            binding.keepAccountDeletionWarning.setOnClickListener {
                showDeleteConfirmationDialog(false)
            }

            val intentFilter = IntentFilter()
            intentFilter.addAction("authentication_received_user_date")
            // Registered on the host activity, so it must be unregistered in onDestroyView to
            // avoid leaking this fragment.
            requireActivity().registerReceiver(broadcastReceiverProfile, intentFilter)
        }
    }

    /**
     * Builds "<label>:\n<month> <day><suffix>, <year>" with the month, day, suffix, separator and
     * year each in bold. For day "22" the suffix is "nd", while "11", "12" and "13" fall to "th".
     * deletionDate must be a numeric string, or toLong throws.
     */
    private fun spannedStringDeletionDate(): SpannedString{
        var suffix = ""
        val ssb = SpannableStringBuilder()
        val date = UserDetails.getInstance().user.deletionDate

        // The stored value is scaled by 1000 before each DateUtils call; this first call only
        // picks the ordinal suffix.
        val dayOfMonth = DateUtils.dayOfMonthDeletion(date.toLong() * 1000)
        when (dayOfMonth) {
            "1", "21", "31" -> suffix = "st"
            "2", "22" -> suffix = "nd"
            "3", "23" -> suffix = "rd"
            else -> suffix = "th"
        }

        ssb.append(getString(R.string.account_deleted_on))
        ssb.append(":\n")
        val monthSpan = StyleSpan(Typeface.BOLD)
        // The start offset is recorded before each append, so each span covers only the text just
        // appended; INCLUSIVE_EXCLUSIVE means text inserted at a span's start joins it, while text
        // inserted at its end does not.
        var startRange = ssb.length
        ssb.append(DateUtils.month(UserDetails.getInstance().user.deletionDate.toLong() * 1000))
        ssb.setSpan(monthSpan, startRange, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.append(" ")
        val daySpan = StyleSpan(Typeface.BOLD)
        startRange = ssb.length
        ssb.append(DateUtils.dayOfMonthDeletion(UserDetails.getInstance().user.deletionDate.toLong() * 1000))
        ssb.setSpan(daySpan, startRange, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val daySuffixSpan = StyleSpan(Typeface.BOLD)
        startRange = ssb.length
        ssb.append(suffix)
        ssb.setSpan(daySuffixSpan, startRange, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val separatorSpan = StyleSpan(Typeface.BOLD)
        startRange = ssb.length
        ssb.append(", ")
        ssb.setSpan(separatorSpan, startRange, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val yearSpan = StyleSpan(Typeface.BOLD)
        startRange = ssb.length
        ssb.append(DateUtils.year(UserDetails.getInstance().user.deletionDate.toLong() * 1000))
        ssb.setSpan(yearSpan, startRange, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(ssb)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver is only registered when the view was created without a saved state
        if (activity != null && ::broadcastReceiverProfile.isInitialized) {
            // The !! holds because activity was checked for null in the same condition.
            activity!!.unregisterReceiver(broadcastReceiverProfile)
        }
    }

    /**
     * Draws a transparent rounded rectangle with a coloured stroke as the view's background. The
     * eight radii are x/y pairs per corner, in pixels, and the stroke width comes from a dimension
     * resource.
     */
    private fun applyRoundedBorder(v: View?, color: Int) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE

        gradientDrawable.cornerRadii = floatArrayOf(
                AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS, //top left
                AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS, //top right
                AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS, //bottom right
                AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS  //bottom left
        )

        gradientDrawable.setColor(ContextCompat.getColor(requireActivity(), android.R.color.transparent))

        // border color & size in pixels
        gradientDrawable.setStroke(requireActivity().resources.getDimensionPixelSize(R.dimen.settings_colored_border_stroke), color)
        v?.background = gradientDrawable
    }

    /**
     * The cast returns null when the key is absent. onUserChanged recomputes the view state for
     * the email platform, so the restored state may be replaced immediately.
     */
    private fun restoreContent(savedState: Bundle) {
        currentUser = savedState.getSerializable(EXTRA_SAVED_USER) as AuthorizationResponse?
        currentState = savedState.getInt(EXTRA_SAVED_STATE)
        // With no user loaded yet, onResume loads it and fills the form.
        if (currentUser != null) onUserChanged()
        // Restored after the form is filled, since fillFormData discards a picked avatar.
        savedState.getParcelable<Uri>(EXTRA_SAVED_URI)?.takeIf { it != EMPTY }?.let { onAvatarChanged(it) }
    }

    /**
     * selectedImageUri may be EMPTY here; restoreContent filters that value out.
     */
    private fun saveContent(outState: Bundle) {
        outState.putSerializable(EXTRA_SAVED_USER, currentUser)
        outState.putInt(EXTRA_SAVED_STATE, currentState)
        outState.putParcelable(EXTRA_SAVED_URI, selectedImageUri)
    }

    /**
     * Fields are written before super, so they sit in the same bundle the framework hands back to
     * onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        saveContent(outState)
        super.onSaveInstanceState(outState)
    }

    private fun initListeners() {
        // Removed first, so that each field has its watcher once however often the user changes.
        binding.firstName.removeTextChangedListener(baseListener)
        binding.lastName.removeTextChangedListener(baseListener)
        binding.aboutMeDetails.removeTextChangedListener(aboutListener)
        binding.firstName.addTextChangedListener(baseListener)
        binding.lastName.addTextChangedListener(baseListener)
        binding.aboutMeDetails.addTextChangedListener(aboutListener)

        // The click listeners and mediaPickerDialog are replaced on every call, so repeated calls
        // leave a single handler on each view.
        binding.saveButton.setOnClickListener(SaveButtonClickHandler())
        binding.profilePictureLayout.setOnClickListener(ProfilePictureClickHandler())
        binding.settingsParent.setOnClickListener(SettingsContainerHandler())
        mediaPickerDialog = MediaPickerDialog(activity, 2, this)
    }

    /**
     * Only the username field gets its watcher once and never removes it, unlike the fields in
     * initListeners.
     */
    private fun addUsernameTextHandler() {
        if (!isUsernameWatcherSet) {
            binding.username.addTextChangedListener(UsernameTextWatcher())
            isUsernameWatcherSet = true
        }
    }

    /**
     * Each createPresenter call replaces the presenter with a new instance bound to this view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        createPresenter()
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        createPresenter()
    }

    override fun onPause() {
        super.onPause()
        // Presenter work and the user load are dropped while paused; onResume reloads the user.
        presenter?.unSubscribe()
        splashProvider.unSubscribe()
    }

    /**
     * When online, the user is reloaded on every resume. When offline, the first entry fills the
     * form from the cached UserDetails singleton and shows a snackbar, and every offline resume
     * ends in the no-network state.
     */
    override fun onResume() {
        super.onResume()
        if (Utils.isConnectedToInternet()) {
            loadCurrentUser()
            oneTimeEnterScreen = false
        } else {
            if (oneTimeEnterScreen) {
                // currentUser stays null on this path, so handleConnectionChanges loads the user
                // once the network returns.
                binding.firstName.setText(UserDetails.getInstance().user.firstName)
                binding.lastName.setText(UserDetails.getInstance().user.lastName)
                binding.username.setText(UserDetails.getInstance().user.username)
                binding.aboutMeDetails.setText(UserDetails.getInstance().user.about)

                when {
                    !TextUtils.isEmpty(UserDetails.getInstance().user.avatarUrl) -> {
                        Glide.with(requireActivity())
                            .load(Utils.addHeadersToGlideUri(UserDetails.getInstance().user.avatarUrl!!.toUri()))
                            .error(R.drawable.new_user_image_gray)
                            .into(binding.profilePicture)
                    }
                    else -> {
                        Glide.with(requireActivity())
                            .load(R.drawable.new_user_image_gray)
                            .into(binding.profilePicture)
                    }
                }

                oneTimeEnterScreen = false

                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }

            // Also hides the progress bar and disables every field and the save button.
            updateViewState(STATE_NO_NETWORK)
        }
    }

    private fun createPresenter() {
        presenter = UserSettingsPresenterImpl(this)
    }

    /**
     * Stores the state before applying it, so isUserDataEdited reflects it during the setup calls.
     * Any value outside the four constants throws IllegalArgumentException.
     */
    private fun updateViewState(state: Int) {
        currentState = state
        when (state) {
            STATE_READ_ONLY -> setupReadOnlyState()
            STATE_LOCKED -> setupLockedState()
            STATE_EDITING -> setupEditingState()
            STATE_NO_NETWORK -> setupNoNetworkState()
            else -> {
                throw IllegalArgumentException("Unknown state for the view")
            }
        }
    }

    /**
     * Identical to the no-network setup except that the progress bar is left as it is.
     */
    private fun setupReadOnlyState() {
        binding.firstName.isEnabled = false
        binding.lastName.isEnabled = false
        binding.username.isEnabled = false
        binding.aboutMeDetails.isEnabled = false
        enableSaveButton(false)
        binding.profilePictureLayout.isClickable = false
    }

    private fun setupNoNetworkState() {
        binding.progressBar.visibility = View.GONE

        binding.firstName.isEnabled = false
        binding.lastName.isEnabled = false
        binding.username.isEnabled = false
        binding.aboutMeDetails.isEnabled = false
        enableSaveButton(false)
        binding.profilePictureLayout.isClickable = false
    }

    private fun setupLockedState() {
        binding.firstName.isEnabled = true
        binding.lastName.isEnabled = true
        binding.username.isEnabled = true
        binding.aboutMeDetails.isEnabled = true
        // Fields become editable, but saving stays off until an edit moves the view to
        // STATE_EDITING.
        enableSaveButton(false)
        binding.profilePictureLayout.isClickable = true
    }

    private fun setupEditingState() {
        binding.firstName.isEnabled = true
        binding.lastName.isEnabled = true
        binding.username.isEnabled = true
        binding.aboutMeDetails.isEnabled = true
        // At 256 or more about characters the button is left as it is, since the text controller
        // has already disabled it.
        if (binding.aboutMeDetails.text.length < 256) {
            enableSaveButton(usernameValid)
        }

        binding.profilePictureLayout.isClickable = true
    }

    /**
     * enable save button and tint its background color
     * @param isEnabled enabled
     */
    private fun enableSaveButton(isEnabled: Boolean) {
        // Gray and disabled, or the theme's colorPrimary and enabled; the colour and the enabled
        // flag always change together.
        var buttonColor = ContextCompat.getColor(requireContext(), R.color.grayColor)
        if (isEnabled) {
            buttonColor = Utils.themeAttributeToColor(R.attr.colorPrimary, context)
        }
        binding.saveButton.setBackgroundColor(buttonColor)
        binding.saveButton.isEnabled = isEnabled
    }

    /**
     * A picked URI takes precedence; otherwise the server avatar URL is loaded with headers, and
     * the gray placeholder is used when no URL exists or loading fails.
     */
    private fun loadProfilePicture() {
        if (EMPTY == selectedImageUri) {
            val url = currentUser?.data?.avatarUrl

            if (!TextUtils.isEmpty(url)) {
                Glide.with(requireActivity())
                        .load(Utils.addHeadersToGlideUri(url!!.toUri()))
                        .error(R.drawable.new_user_image_gray)
                        .into(binding.profilePicture)
            } else {
                Glide.with(requireActivity())
                        .load(R.drawable.new_user_image_gray)
                        .into(binding.profilePicture)
            }
        } else {
            Glide.with(requireActivity())
                    .load(selectedImageUri)
                    .error(R.drawable.new_user_image_gray)
                    .into(binding.profilePicture)
        }
    }

    /**
     * Reverts the form to the server copy, so any picked avatar is discarded. With watchers
     * attached, each setText below triggers handleDetailsChange, which ends locked because the
     * fields now equal currentUser.
     */
    private fun fillFormData() {
        binding.progressBar.visibility = View.GONE
        selectedImageUri = EMPTY
        if (currentUser == null) {
            throw NullPointerException("User must be initialized before calling this method")
        }
        // The platform only matters for "email"; the fields are filled for every platform.
        currentUser?.data?.platform?.let { updateViewByPlatformType(it) }
        binding.firstName.setText(currentUser?.data?.firstName)
        binding.lastName.setText(currentUser?.data?.lastName)
        binding.username.setText(currentUser?.data?.username)
        binding.aboutMeDetails.setText(currentUser?.data?.about)
        loadProfilePicture()
    }

    /**
     * Any other platform keeps the layout's default focusability, save-button visibility and
     * picture icon.
     */
    private fun updateViewByPlatformType(platform: String) {
        if ("email" == platform) {
            configureEmailPlatformView()
        }
    }

    private fun configureEmailPlatformView() {
        binding.profilePictureType.setText(R.string.fa_icon_pencil)
        binding.saveButton.visibility = View.VISIBLE
        binding.firstName.isFocusable = true
        binding.firstName.isCursorVisible = true
        binding.lastName.isFocusable = true
        binding.lastName.isCursorVisible = true
        binding.username.isFocusable = true
        binding.username.isCursorVisible = true
    }

    /**
     * Uses the username currently in the field; during the first load the field is still empty and
     * the watcher flag is unset, so the username check returns early.
     */
    private fun updateStateByPlatformType(platform: String) {
        if ("email" == platform) {
            handleUsernameState(binding.username.text.toString().trim { it <= ' ' })
            updateViewState(if (areUserDetailsModified()) STATE_EDITING else STATE_LOCKED)
        }
    }

    /**
     * The response is always persisted, but it replaces currentUser only when the user is not
     * editing, so a background reload never overwrites unsaved input.
     */
    private fun loadCurrentUser() {
        splashProvider.authorise(object : SplashProviderResponse.Callback<AuthorizationResponse> {
            override fun onResult(response: AuthorizationResponse) {
                val persistedPreferences = PersistedPreferences.getInstance()
                persistedPreferences.persistUserDetails(requireActivity(), response)
                if (!isUserDataEdited) {
                    currentUser = response
                    // Normalises a null about to "", so an empty about field compares as
                    // unchanged.
                    if (currentUser?.data?.about == null) currentUser?.data?.about = ""
                    User.userTypeColor(currentUser?.data?.roleId, context, true)
                    onUserChanged()
                    UserDetails.getInstance().updateUserData(currentUser)
                    // The username watcher is added only after onUserChanged has filled the form,
                    // so loading the user does not start a server username check.
                    addUsernameTextHandler()
                    updateViewState(STATE_LOCKED)
                }
            }

            // Hides the spinner, reports the throwable to Firebase with a random UUID, and shows
            // an error dialog that includes that UUID. Any failure while showing the dialog is
            // only logged. An unauthorized request then logs the user out.
            override fun onError(throwable: Throwable?, message: String?) {
                binding.progressBar.visibility = View.GONE
                val uuid = UUID.randomUUID().toString()

                // send error to Firebase
                Utils.sendExceptionDetailsToFirebase(throwable, uuid, "SettingsFragment/onError")
                try {
                    // Show error
                    val errorMessageWithUuid =
                        Utils.errorMessageWithUuid(throwable, uuid, "default_message_error_uuid")
                    ErrorDialog.newInstance(context).displayError(
                        Utils.getErrorMessageOrDefault(errorMessageWithUuid, R.string.try_again_later, context)
                    )
                } catch (ex: Exception) {
                    ex.message?.let { Log.e("Error dialog", it) }
                }
                if (Utils.isUnauthorizedRequest(throwable)) {
                    NavigationRouter.logOut(requireActivity())
                }
            }

            override fun onNoNetwork() {
                updateViewState(STATE_NO_NETWORK)
            }
        })
    }

    /**
     * Recomputes the state first. Because currentState starts at STATE_READ_ONLY, on a first load
     * for a non-email platform the listeners are not attached here. The fill comes last, so
     * attached watchers see the new text.
     */
    private fun onUserChanged() {
        currentUser?.data?.platform?.let { updateStateByPlatformType(it) }
        if (currentState != STATE_READ_ONLY) initListeners()
        fillFormData()
    }

    val isUserDataEdited: Boolean
        get() = currentState == STATE_EDITING

    private fun setLoadingEnabled(enabled: Boolean) {
        binding.progressBar.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun onUserReceived(userResponse: UserResponse) {
    }

    override fun onNoNetwork() {
    }

    /**
     * The lock comes before loadCurrentUser so isUserDataEdited is false in onResult and the saved
     * data replaces currentUser.
     */
    override fun onUserModified(response: ModifyUserResponse) {
        Toast.makeText(activity, R.string.user_settings_saved, Toast.LENGTH_SHORT).show()
        updateViewState(STATE_LOCKED)
        loadCurrentUser()
        clearFocusAllFields()
    }

    private fun clearFocusAllFields() {
        binding.lastName.clearFocus()
        binding.firstName.clearFocus()
        binding.username.clearFocus()
        binding.aboutMeDetails.clearFocus()
    }

    override fun onUserDeleted(response: DeleteUserResponse?) {
        (activity as BaseActivity).authorizeUser()
        snackbarHelper?.showSnackBarWithText(response?.message)
    }

    override fun onValidateUserName(validationResponse: UserValidationResponse) {
        if (validationResponse.valid) {
            onStateChanged(UsernameState.STATE_USERNAME_VALID)
        } else {
            onStateChanged(UsernameState.STATE_USERNAME_INVALID)
        }
    }

    /**
     * Tints both the label and the field's underline. mutate() keeps the colour filter from
     * spreading to other views that share the drawable state. As in setupEditingState, the button
     * is updated only below 256 about characters.
     */
    private fun configureUsernameContainer(@ColorRes color: Int, isUsernameValid: Boolean) {
        binding.usernameText.setTextColor(resources.getColor(color))
        binding.username.background.mutate()
            .setColorFilter(resources.getColor(color), PorterDuff.Mode.SRC_ATOP)

        usernameValid = isUsernameValid
        //update button state
        if (binding.aboutMeDetails.text.length < 256) {
            enableSaveButton(usernameValid)
        }
    }

    /**
     * Removes every character outside letters, digits, '.' and '_', so "john-doe!" becomes
     * "johndoe", then puts the caret at the end. The setText fires the username watcher, which
     * skipNextUsernameState absorbs.
     */
    private fun handleUsernameSpecialCharacters() {
        showToast(R.string.username_invalid)
        val inputData = getStringFromEditText(binding.username)
        val filteredString = Regex("[^a-zA-Z0-9._]").replace(inputData, "")
        val position = filteredString.length
        binding.username.setText(filteredString)
        binding.username.setSelection(position)
    }

    override fun onError(throwable: Throwable?) {
        binding.progressBar.visibility = View.GONE
    }

    override fun showLoading() {
        setLoadingEnabled(true)
    }

    override fun hideLoading() {
        setLoadingEnabled(false)
    }

    /**
     * The picture is reloaded on every change, so a newly picked URI appears immediately.
     */
    private fun handleDetailsChange() {
        loadProfilePicture()
        if (areUserDetailsModified()) {
            updateViewState(STATE_EDITING)
        } else {
            updateViewState(STATE_LOCKED)
        }
    }

    /**
     * Any picked avatar counts as a change on its own. Otherwise the trimmed text fields are
     * compared with the stored user.
     */
    private fun areUserDetailsModified(): Boolean {
        val firstName = getStringFromEditText(binding.firstName)
        val lastName = getStringFromEditText(binding.lastName)
        val username = getStringFromEditText(binding.username)
        val about = binding.aboutMeDetails.text.toString()

        return selectedImageUri != EMPTY || !areUserDetailsTheSame(
            firstName,
            lastName,
            username,
            about
        )
    }

    /**
     * Any false usernameValid makes this false. An invalid username therefore leads to
     * STATE_EDITING, where setupEditingState passes false to enableSaveButton and the button stays
     * disabled. A null stored value never equals the field text, so it counts as changed.
     */
    private fun areUserDetailsTheSame(
        newFirstName: String, newLastName: String,
        newUsername: String, newAbout: String
    ): Boolean {
        return newFirstName == currentUser?.data?.firstName?.trim { it <= ' ' } && usernameValid
                && newLastName == currentUser?.data?.lastName?.trim { it <= ' ' } && usernameValid
                && newUsername == currentUser?.data?.username?.trim { it <= ' ' } && usernameValid
                && newAbout == currentUser?.data?.about?.trim { it <= ' ' } && usernameValid
    }

    private fun isUsernameTheSame(newUsername: String): Boolean {
        return newUsername == currentUser?.data?.username?.trim { it <= ' ' }
    }

    /**
     * With a limit of 3, "Al" is rejected and "Ala" passes.
     */
    private fun isInputDataTooShort(inputData: String): Boolean {
        return inputData.length < INPUT_DATA_LIMIT_CHARACTERS
    }

    private fun isUsernameTooShort(inputData: String): Boolean {
        return inputData.length < MIN_USERNAME_LENGTH
    }

    /**
     * find() reports any single disallowed character: "a.b_c1" passes, while "a b" and "ab-c" are
     * invalid.
     */
    private fun isUsernameInvalid(username: CharSequence): Boolean {
        val pattern = Pattern.compile("[^a-zA-Z0-9._]")
        val matcher = pattern.matcher(username)
        return matcher.find()
    }

    /**
     * Checks stop at the first failure, which shows its own toast: first name, then last name,
     * then a username of at least 6 characters.
     */
    private fun validateForm(): Boolean {
        if (isInputDataTooShort(getStringFromEditText(binding.firstName))) {
            showToast(R.string.first_name_min_length_3_chars_error)
            return false
        }
        if (isInputDataTooShort(getStringFromEditText(binding.lastName))) {
            showToast(R.string.last_name_min_length_3_chars_error)
            return false
        }
        if (isUsernameTooShort(getStringFromEditText(binding.username))) {
            showToast(R.string.username_min_length_6_chars_error)
            return false
        }
        return true
    }

    private fun showToast(resId: Int) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show()
    }

    private fun updateUserDetails() {
        val firstName = getStringFromEditText(binding.firstName)
        val lastName = getStringFromEditText(binding.lastName)
        val username = getStringFromEditText(binding.username)
        // The URI's path is used directly as a file path; with no picked image the avatar argument
        // is null.
        val avatarFile = if (Uri.EMPTY != selectedImageUri) selectedImageUri?.path?.let { File(it) } else null
        val about = getStringFromEditText(binding.aboutMeDetails)
        // The id comes from the UserDetails singleton rather than from currentUser.
        presenter?.updateUser(
            UserDetails.getInstance().id,
            firstName,
            lastName,
            username,
            avatarFile,
            about
        )
    }

    /**
     * mustDelete false swaps in the keep-account texts. In both variants the confirm button
     * dismisses the dialog and, only when online, calls presenter.deleteUser; otherwise it shows
     * the no-internet snackbar.
     */
    private fun showDeleteConfirmationDialog(mustDelete: Boolean){
        val builder = AlertDialog.Builder(context)

        // Get the layout inflater
        val inflater = (activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

        // Inflated without a parent because AlertDialog attaches the view itself.
        val customLayout = inflater.inflate(R.layout.alert_dialog_account_deletion, null)
        builder.setView(customLayout)

        if(!mustDelete) {
            customLayout.findViewById<TextView>(R.id.secondTextView).text = resources.getString(R.string.keep_account_deletion_associated)
            customLayout.findViewById<TextView>(R.id.textConfirm).text = resources.getString(R.string.keep_account)
        }

        val dialog: AlertDialog = builder.create()

        customLayout.findViewById<TextView>(R.id.textCancel).setOnClickListener {
            dialog.dismiss()
        }

        customLayout.findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            dialog.dismiss()

            if (Utils.isConnectedToInternet()) {
                presenter?.deleteUser(UserDetails.getInstance().id)
            } else {
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
        }

        dialog.show()
        // The transparent window background lets the custom layout's own shape show, and the 0.8
        // dim darkens the screen behind the dialog.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val layoutParams: WindowManager.LayoutParams? = dialog.window?.attributes
        layoutParams?.dimAmount = 0.8f
        dialog.window?.setAttributes(layoutParams)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun validateUsername() {
        presenter?.isUsernameValid(getStringFromEditText(binding.username))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK, or that carry request codes other than 100 and 101, are
        // ignored.
        if (Activity.RESULT_OK != resultCode || requestCode != REQUEST_CODE_TAKE_PICTURE && requestCode != REQUEST_CODE_PICK_FROM_GALLERY) return
        val imageUri = MediaPickerRequest.getResult(data)
        onAvatarChanged(imageUri)
    }

    private fun onAvatarChanged(imageUri: Uri) {
        selectedImageUri = imageUri
        handleDetailsChange()
    }

    /**
     * Ids other than camera and gallery are ignored.
     */
    override fun onButtonClick(id: Int) {
        when (id) {
            MediaPickerDialog.BUTTON_CAMERA -> startMediaPicker(MediaPickerRequest.TYPE_CAMERA, REQUEST_CODE_TAKE_PICTURE)
            MediaPickerDialog.BUTTON_GALLERY -> startMediaPicker(MediaPickerRequest.TYPE_GALLERY, REQUEST_CODE_PICK_FROM_GALLERY)
        }
    }

    /**
     * Always reports the back press as handled. While editing, the leave dialog decides whether to
     * leave; otherwise the router handles leaving.
     */
    override fun onBackPressed(): Boolean {
        if (isUserDataEdited) {
            showLeaveConfirmationDialog()
        } else {
            activity?.let { NavigationRouter.removeTransitionAnimation(it, true) }
        }
        return true
    }

    /**
     * Yes resets the form and then routes by comparing against wall, liveVideo and music; any
     * other route only resets. The music branch assumes the host is a SettingsActivity.
     */
    fun showLeaveConfirmationDialog(navigate: String) {
        showLeaveConfirmationDialog(
                activity,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    resetState()
                    if (navigate == Routes.wall.rawValue) {
                        navigateTo(MenuItem("Home", "", Routes.wall.rawValue, 0))
                    } else if (navigate == Routes.liveVideo.rawValue) {
                        NavigationRouter.goTo(LiveStreamFeedActivity::class.java, requireActivity())
                    } else if (navigate == Routes.music.rawValue) {
                        (activity as SettingsActivity).goToMusicAlbumActivity()
                        hideKeyboard()
                    }
                }
        )
    }

    /**
     * Same flow as the route version, but it navigates to any drawer item through
     * NavigationRouter.routeTo.
     */
    fun showLeaveConfirmationDialogNavigationDrawer(menuItem: MenuItem) {
        showLeaveConfirmationDialog(
                activity,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    resetState()
                    navigateTo(menuItem)
                }
        )
    }

    private fun navigateTo(menuItem: MenuItem) {
        if (activity != null) {
            NavigationRouter.routeTo(menuItem.uri, true, activity!!)
        }
    }

    /**
     * Yes discards the edits and closes the host activity; No only dismisses the dialog.
     */
    private fun showLeaveConfirmationDialog() {
        val defaultPositiveListener = DialogInterface.OnClickListener { dialog, which ->
            dialog?.dismiss()
            resetState()
            requireActivity().finish()
        }

        showLeaveConfirmationDialog(activity, defaultPositiveListener)
    }

    /**
     * The keyboard is hidden before the dialog appears, and No dismisses without touching the
     * edits.
     */
    private fun showLeaveConfirmationDialog(activity: Activity?, positiveDialogListener: DialogInterface.OnClickListener) {
        hideKeyboard()
        AlertDialog.Builder(activity)
                .setTitle(R.string.user_details_changed_dialog_title)
                .setPositiveButton(R.string.yes, positiveDialogListener)
                .setNegativeButton(R.string.no) { dialog, which -> dialog.dismiss() }
                .create().show()
    }

    /**
     * fillFormData discards the picked avatar and throws when currentUser is null; the lock then
     * disables saving.
     */
    private fun resetState() {
        fillFormData()
        updateViewState(STATE_LOCKED)
    }

    private fun hideKeyboard() {
        Utils.hideSoftInput(activity)
    }

    private fun startMediaPicker(mediaPickerType: Int, requestCode: Int) {
        MediaPickerRequest(mediaPickerType).start(this, requestCode)
    }

    private fun onParentContainerClick() {
        hideKeyboard()
        clearFocusAllFields()
    }

    /**
     * Online without a user, it loads the user and shows the spinner; online with a user, it only
     * recomputes the state; offline, it moves to no-network.
     */
    private fun handleConnectionChanges(isConnected: Boolean) {
        if (isConnected) {
            if (currentUser == null) {
                loadCurrentUser()
                binding.progressBar.visibility = View.VISIBLE
            } else {
                currentUser?.data?.platform?.let { updateStateByPlatformType(it) }
            }
        } else {
            updateViewState(STATE_NO_NETWORK)
        }
    }

    private fun resetUsernameColors() {
        binding.usernameText.setTextColor(defaultColor)
        binding.username.background.clearColorFilter()
    }

    /**
     * Trims characters up to ' ', which covers spaces and control characters, from both ends.
     */
    private fun getStringFromEditText(editText: EditText?): String {
        return editText?.text.toString().trim { it <= ' ' }
    }

    /**
     * Checks run in order: unchanged, then disallowed characters, then too short, then server
     * validation. For example, "ab" is too short, "al ice" has a special character, and "alice_01"
     * goes to the server.
     */
    private fun handleUsernameState(username: String) {
        if (!isUsernameWatcherSet) {
            return
        }
        if (isUsernameTheSame(username)) {
            onStateChanged(UsernameState.STATE_NO_CHANGE)
            return
        }
        if (isUsernameInvalid(username)) {
            onStateChanged(UsernameState.STATE_SPECIAL_CHARACTERS)
            return
        }
        if (TextUtils.isEmpty(username) || username.length < MIN_USERNAME_LENGTH) {
            onStateChanged(UsernameState.STATE_LESS_CHARACTERS)
        } else {
            onStateChanged(UsernameState.STATE_CHECK_VALIDITY)
        }
    }

    private fun onStateChanged(state: UsernameState) {
        when (state) {
            // Resets the colours and marks the username valid; handleDetailsChange then decides
            // whether saving is enabled again.
            UsernameState.STATE_NO_CHANGE -> {
                resetUsernameColors()
                enableSaveButton(false)
                usernameValid = true
                handleDetailsChange()
            }
            UsernameState.STATE_SPECIAL_CHARACTERS -> {
                // The flag is set before the rewrite so the watcher skips the echo.
                skipNextUsernameState = true
                handleUsernameSpecialCharacters()
            }
            UsernameState.STATE_LESS_CHARACTERS -> {
                usernameValid = false
                showToast(R.string.username_min_length_6_chars)
                configureUsernameContainer(R.color.redColor, false)
            }
            UsernameState.STATE_CHECK_VALIDITY -> {
                val usernameInput = binding.username.text.toString()
                // Typing back the stored username cancels nothing, but no new check is posted.
                if (isUsernameTheSame(usernameInput.trim { it <= ' ' })) {
                    return
                }
                // Debounce: removing and re-posting means that quickly typing "alice01" sends only
                // one check, 500 ms after the last keystroke.
                userValidationHandler.removeCallbacks(usernameValidator)
                userValidationHandler.postDelayed(usernameValidator, 500)
            }
            UsernameState.STATE_USERNAME_INVALID -> {
                showToast(R.string.user_invalid)
                configureUsernameContainer(R.color.redColor, false)
            }
            UsernameState.STATE_USERNAME_VALID -> {
                showToast(R.string.user_valid)
                configureUsernameContainer(R.color.greenColor, true)
            }

            else -> { }
        }
    }

    /**
     * @param s Input edittextview String that user wrote
     * @return Number of line breaks in input edittextview
     */
    private fun countLineBreaks(s: String): Int {
        // Counts '\n' characters only; the count is compared against the about field's line limit
        // in AboutTextWatcherHandler.
        return s.chars().filter { ch: Int -> ch.toChar() == '\n' }.count().toInt()
    }

    override fun onNetworkAlive() {
        handleConnectionChanges(true)
    }

    /**
     * The progress bar is hidden and the username colours are reset before the no-network state is
     * applied.
     */
    override fun onNetworkDown() {
        super.onNetworkDown()
        binding.progressBar.visibility = View.GONE
        handleConnectionChanges(false)
        resetUsernameColors()
    }

    /**
     * Receives callbacks from the about field's controller. The counter shows 255 minus the
     * current length, so 240 characters display "15".
     */
    private val textController = object : EditTextOutputControllerWidget.TextControlEventDispatcher{
        override fun characterCount(currentTextLength: Int) {
            binding.inputTextCharsLeft.text = (255 - currentTextLength).toString()
        }

        override fun displayColoredCounter() {
            binding.inputTextCharsLeft.setTextColor(ContextCompat.getColor(requireActivity(), R.color.redColor))
        }

        override fun displayStandardCounterColor() {
            binding.inputTextCharsLeft.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.tab_indicator_text))
        }

        override fun invalidateSendButton() {
            enableSaveButton(false)
        }

        override fun validateSendButton() {
            // Stays disabled offline even when the about text becomes valid.
            if(Utils.isConnectedToInternet()) {
                enableSaveButton(true)
            }
        }

        override fun showCounter() {
            // Shown only while the about field has focus, matching the focus listener set in
            // onViewCreated.
            if(binding.aboutMeDetails.hasFocus()) binding.inputTextCharsLeft.visibility = View.VISIBLE
        }

        override fun hideCounter() {
            binding.inputTextCharsLeft.visibility = View.GONE
        }

        override fun onBackPressed() { }
    }

    private fun setUpEditTextController() {
        // The limit of 255 matches the counter arithmetic in characterCount.
        binding.aboutMeDetails.setTextController(textController, 255, true)
        binding.aboutMeDetails.setDispatcher(textController)
    }

    /**
     * Source-only marker that lets lint restrict currentState and updateViewState arguments to the
     * four constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(STATE_READ_ONLY, STATE_LOCKED, STATE_EDITING, STATE_NO_NETWORK)
    private annotation class ViewState

    /**
     * Keyboard first; then, only when online and the form passes validateForm, the update is sent
     * and the username colours are cleared right away.
     */
    private inner class SaveButtonClickHandler : View.OnClickListener {
        override fun onClick(v: View) {
            hideKeyboard()
            if (Utils.isConnectedToInternet()) {
                if (validateForm()) {
                    updateUserDetails()
                    resetUsernameColors()
                }
            } else {
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
        }
    }

    private inner class ProfilePictureClickHandler : View.OnClickListener {
        override fun onClick(v: View) {
            mediaPickerDialog?.show()
        }
    }

    private inner class SettingsContainerHandler : View.OnClickListener {
        override fun onClick(v: View) {
            onParentContainerClick()
        }
    }

    /**
     * Open so UsernameTextWatcher can extend it; every text change in a name field re-evaluates
     * the modified state.
     */
    private open inner class TextWatcherHandler : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            handleDetailsChange()
        }
    }

    private open inner class AboutTextWatcherHandler : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        /**
         * handleDetailsChange runs first, so a disable for more than 9 line breaks (10 or more) is
         * not undone by the state update in the same pass.
         */
        override fun afterTextChanged(s: Editable) {
            handleDetailsChange()
            val numberOfLineBreaks = countLineBreaks(s.toString())
            if (numberOfLineBreaks > 9) {
                binding.warningMaxLinesText.visibility = View.VISIBLE
                enableSaveButton(false)
            } else {
                binding.warningMaxLinesText.visibility = View.GONE
            }
        }
    }

    /**
     * After a strip pass, when at least 6 characters remain, the server check is posted directly,
     * and handleDetailsChange is skipped for that pass.
     */
    private inner class UsernameTextWatcher : TextWatcherHandler() {
        override fun afterTextChanged(s: Editable) {
            if (skipNextUsernameState) {
                skipNextUsernameState = false
                val username = binding.username.text.toString().trim { it <= ' ' }
                if (username.length >= MIN_USERNAME_LENGTH) {
                    onStateChanged(UsernameState.STATE_CHECK_VALIDITY)
                }
                return
            }
            handleUsernameState(binding.username.text.toString())
            handleDetailsChange()
        }
    }

    /**
     * Dismisses the dialog, resets the form and then notifies the optional listener.
     */
    private inner class OnPositiveDialogClick(private val listener: PositiveEventListener?) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            resetState()
            listener?.processPositiveEvent()
        }
    }

    /**
     * Drives onStateChanged: three outcomes come from local checks, CHECK_VALIDITY schedules the
     * server call, and the last two come from the server response.
     */
    private enum class UsernameState {
        STATE_NO_CHANGE, STATE_SPECIAL_CHARACTERS, STATE_LESS_CHARACTERS, STATE_CHECK_VALIDITY, STATE_USERNAME_INVALID, STATE_USERNAME_VALID
    }

    /**
     * Callback invoked when the positive button of a confirmation dialog is clicked.
     */
    interface PositiveEventListener {
        fun processPositiveEvent()
    }

    companion object {
        /**
         * Must match the codes checked in onActivityResult; other codes are ignored.
         */
        private const val REQUEST_CODE_TAKE_PICTURE = 100
        private const val REQUEST_CODE_PICK_FROM_GALLERY = 101
        /**
         * Used as every corner radius in applyRoundedBorder; GradientDrawable reads radii in
         * pixels.
         */
        const val AVATAR_CORNER_RADIUS = 16f
        private const val INPUT_DATA_LIMIT_CHARACTERS = 3
        private const val MIN_USERNAME_LENGTH = 6
        /**
         * Must stay distinct and match the ViewState list; 0 is also currentState's default.
         */
        private const val STATE_READ_ONLY = 0
        private const val STATE_LOCKED = 1
        private const val STATE_EDITING = 2
        private const val STATE_NO_NETWORK = 3
        /**
         * Bundle keys written by saveContent and read by restoreContent.
         */
        private const val EXTRA_SAVED_USER = "extra_saved_user"
        private const val EXTRA_SAVED_STATE = "extra_saved_state"
        private const val EXTRA_SAVED_URI = "extra_saved_uri"

        /**
         * Returns a new instance of [SettingsFragment].
         */
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
