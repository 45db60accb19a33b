/*
 * Shows a list of MessageAlert items in a RecyclerView. Each entry gets one inflated
 * item_message_alert row, and the alert's title and body go into the row's two TextViews. The list
 * may be null, and the adapter then treats it as empty.
 */
package daltara.max.appollution.modules.alerts_forecasts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import daltara.max.apiadapter.models.MessageAlert
import daltara.max.appollution.R

/**
 * The list is a public var. Assigning a new list here does not notify the RecyclerView, so rows
 * already shown are not redrawn by that alone.
 */
class MessagesAlertsRecyclerViewAdapter(var messagesAlertsList: List<MessageAlert>?) : RecyclerView.Adapter<MessagesAlertsRecyclerViewAdapter.MessageAlertViewHolder>() {

    /**
     * The context is not stored; this only delegates to the primary constructor with the list.
     */
    constructor(context: Context, messagesAlertsList: List<MessageAlert>) : this(messagesAlertsList)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageAlertViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_message_alert, parent, false)
        return MessageAlertViewHolder(itemView)

    }

    override fun onBindViewHolder(holder: MessageAlertViewHolder, position: Int) {
        // Positions come from getItemCount, which returns 0 for a null list, so this bind is only
        // reached when the list exists.
        holder.bindData(this.messagesAlertsList?.get(position))
    }

    override fun getItemCount(): Int {
        return this.messagesAlertsList?.size ?: 0
    }

    inner class MessageAlertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMessageTitle: TextView = itemView.findViewById(R.id.tvMessageTitle)
        private var tvMessageBody: TextView = itemView.findViewById(R.id.tvMessageBody)

        fun bindData(messageAlert: MessageAlert?) {
            // A null alert or null title leaves the TextView with empty text; the same holds for
            // the body below.
            itemView.findViewById<TextView>(R.id.tvMessageTitle).text = messageAlert?.title
            itemView.findViewById<TextView>(R.id.tvMessageBody).text = messageAlert?.body
        }
    }

}
