/*
 * Lists users offered as mention suggestions, showing each user's full name and a formatted
 * username. A tapped user is reported to a single optional listener. Each new result set replaces
 * the whole list.
 */
package com.talnotec.app.main.comments.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.User

class MentionsRecyclerViewAdapter(
    private val users: MutableList<User>
) : RecyclerView.Adapter<MentionsRecyclerViewAdapter.MentionViewHolder>() {

    /**
     * Null until set; taps before then do nothing.
     */
    private var listener: OnMentionUserItemClickListener? = null

    fun setOnMentionUserItemClickListener(listener: OnMentionUserItemClickListener) {
        this.listener = listener
    }

    fun addAll(newUsers: List<User>) {
        users.clear()
        users.addAll(newUsers)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mention, parent, false)
        return MentionViewHolder(view)
    }

    override fun onBindViewHolder(holder: MentionViewHolder, position: Int) {
        val user = users[position]
        // Joins only the non-null name parts, so a user with just a first name shows that name
        // alone.
        holder.name.text = listOfNotNull(user.firstName, user.lastName).joinToString(" ")
        holder.username.text = holder.itemView.context.getString(R.string.mention_username, user.username)
        // Captures this row's user at bind time. The listener is read at click time, so a listener
        // set later still receives the tap.
        holder.itemView.setOnClickListener { listener?.onUserSelected(user) }
    }

    class MentionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.mention_name)
        val username: TextView = itemView.findViewById(R.id.mention_username)
    }

    interface OnMentionUserItemClickListener {
        fun onUserSelected(user: User)
    }
}
