/*
 * A DrawerLayout that can be built from XML or code. It adds no behaviour to the base class.
 */
package com.talnotec.app.main.widget

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

class DrawerLayoutWithSwipeControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr)
