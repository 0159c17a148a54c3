/*
 * Feeds a ListView with one header row plus one row per title; the header sits at headerPosition,
 * and every other position maps back to a list index by skipping it. The header shows the current
 * user's name and handle from UserDetails, and a close button that runs onHeaderClose. Item rows
 * show an icon glyph and a title, a count badge on the notifications row, and a highlight on the
 * selected position. selectItem and updateNotificationsNumber store their value and call
 * notifyDataSetChanged, so every visible row is rebuilt after each change.
 */
package com.talnotec.app.main.navigation

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R
import com.talnotec.app.utility.UserDetails

class NavigationDrawerAdapter(
    private val activity: FragmentActivity?,
    private val titles: List<String>,
    private val icons: List<String>,
    private val onHeaderClose: () -> Unit,
    private val headerPosition: Int
) : BaseAdapter() {

    /**
     * Adapter position of the highlighted row, header included; -1 matches no position, so no row
     * is highlighted until selectItem runs.
     */
    private var selectedPosition = -1

    private var notificationsCount = 0

    fun selectItem(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun updateNotificationsNumber(count: Int) {
        notificationsCount = count
        notifyDataSetChanged()
    }

    /**
     * One extra row for the header, so three titles give a count of four.
     */
    override fun getCount(): Int = titles.size + 1

    /**
     * The header row has no data item and returns null, so callers must handle null here.
     */
    override fun getItem(position: Int): Any? = if (position == headerPosition) null else titles[itemIndex(position)]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * Two view types stop ListView from passing a recycled item row to headerView or a header to
     * itemView, so convertView always has the expected layout.
     */
    override fun getItemViewType(position: Int): Int = if (position == headerPosition) TYPE_HEADER else TYPE_ITEM

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (position == headerPosition) {
            headerView(convertView, parent)
        } else {
            itemView(position, convertView, parent)
        }
    }

    private fun headerView(convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(activity ?: parent.context).inflate(R.layout.navigation_drawer_header, parent, false)
        val user = UserDetails.getInstance().user
        view.findViewById<TextView>(R.id.navigation_drawer_header_name).text =
            if (user == null) "" else listOfNotNull(user.firstName, user.lastName).joinToString(" ")
        view.findViewById<TextView>(R.id.navigation_drawer_header_username).text =
            if (user?.username == null) "" else "@" + user.username
        view.findViewById<View>(R.id.navigation_drawer_header_close).setOnClickListener { onHeaderClose() }
        return view
    }

    private fun itemView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = activity ?: parent.context
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.navigation_drawer_item, parent, false)
        val index = itemIndex(position)

        // icons and titles are read with the same index, so icons needs at least as many entries
        // as titles.
        view.findViewById<TextView>(R.id.navigation_drawer_item_icon).text = icons[index]
        view.findViewById<TextView>(R.id.navigation_drawer_item_title).text = titles[index]

        val badge = view.findViewById<TextView>(R.id.navigation_drawer_item_badge)
        // The notifications row is found by comparing its icon glyph with the notification icon
        // string, not by its title or position.
        val isNotificationsRow = icons[index] == context.getString(R.string.nav_icon_font_notification)
        badge.text = notificationsCount.toString()
        // The badge text is always refreshed but stays hidden on other rows, and on this row when
        // the count is zero or below.
        badge.visibility = if (isNotificationsRow && notificationsCount > 0) View.VISIBLE else View.GONE

        view.setBackgroundColor(
            if (position == selectedPosition) ContextCompat.getColor(context, R.color.nav_drawer_selected_item) else Color.TRANSPARENT
        )
        return view
    }

    /**
     * Positions after the header shift down by one: with headerPosition 0, position 3 reads index
     * 2; with headerPosition 2, positions 0 and 1 read indices 0 and 1.
     */
    private fun itemIndex(position: Int): Int = if (position > headerPosition) position - 1 else position

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}
