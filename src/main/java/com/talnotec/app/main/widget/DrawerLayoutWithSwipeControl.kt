package com.talnotec.app.main.widget

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The host screens' drawer layout; swiping is controlled through the drawer lock mode
 * (NavigationDrawerFragment.lockDrawer / unlockDrawer).
 */
class DrawerLayoutWithSwipeControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr)
