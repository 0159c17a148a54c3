/*
 * Shows a title, a menu button, a notifications button and a count badge, inflated from
 * toolbar_view into this LinearLayout. When the host is an Activity, the toolbar takes that
 * activity's title. The menu button toggles a BaseActivity's drawer, and the other button routes
 * to notifications.
 */
package com.talnotec.app.main.navigation

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity

class ToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val notificationsBadge: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar_view, this, true)
        titleView = findViewById(R.id.toolbar_view_title)
        notificationsBadge = findViewById(R.id.toolbar_view_notifications_badge)

        (context as? Activity)?.let { activity ->
            titleView.text = activity.title
            findViewById<View>(R.id.toolbar_view_menu_button).setOnClickListener {
                (activity as? BaseActivity)?.navigationDrawerFragment?.toggleDrawer()
            }
            findViewById<View>(R.id.toolbar_view_notifications_button).setOnClickListener {
                // finishCurrent is true, so the current screen closes after the launch unless it
                // is the home wall.
                NavigationRouter.routeTo(Routes.notifications.rawValue, true, activity)
            }
        }
    }

    fun updateNotificationsCount(count: Int) {
        notificationsBadge.text = count.toString()
        // A count of zero or below hides the badge.
        notificationsBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
