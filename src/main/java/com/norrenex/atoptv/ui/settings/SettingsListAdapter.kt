/*
 * Feeds a settings ListView from a list of SettingsData, drawing ListItem entries as selectable
 * rows and every other entry as a header that cannot be selected. getView picks a row type for
 * each position and inflates a layout only when no recycled view is given. It keeps a holder in
 * the view's tag, so recycled views are rebound rather than rebuilt. Item holders own their row's
 * focus styling and click handling. A click flips the closed caption toggle text where it applies
 * and then passes the root view and item to the SettingsListClickListener.
 */
package com.norrenex.atoptv.ui.settings

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.norrenex.atoptv.R
import com.norrenex.atoptv.data.SettingsRepository.SettingsData
import com.norrenex.atoptv.data.SettingsRepository.SettingsListCode
import kotlinx.android.synthetic.main.settings_screen_list_header.view.*
import kotlinx.android.synthetic.main.settings_screen_list_item.view.*

/**
 *Adapter class to help display items in Settings Screen List View
 */
class SettingsListAdapter(
    mContext: Context,
    private val list: List<SettingsData>,
    private val listener: SettingsListClickListener
) : BaseAdapter() {
    // These view type ids must stay below getViewTypeCount, since the ListView uses them to index
    // its pools of recycled views.
    companion object {
        private const val list_item = 0
        private const val header = 1
    }

    private val inflater: LayoutInflater =
        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Based on the type of data contained we derive the view type
     */
    override fun getItemViewType(position: Int): Int {
        // Only ListItem entries map to list_item; any other SettingsData subtype counts as a
        // header, and getView later casts it to Header.
        return when (list[position]) {
            is SettingsData.ListItem<*> -> list_item
            else -> header
        }
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    // Header rows return false here, so the list does not let them be selected or clicked; this is
    // also why areAllItemsEnabled must report false.
    override fun isEnabled(position: Int): Boolean {
        return list[position] is SettingsData.ListItem<*>
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // The ListView only passes back a recycled view from the pool for the same view type, so its
    // tag can be cast directly to the matching holder class.
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        /*Every time this method is called we check for type of view needed for the position*/
        var currentView = view
        when (getItemViewType(position)) {
            list_item -> {
                val viewHolder: ListItemViewHolder
                if (currentView == null) {
                    currentView = inflater.inflate(R.layout.settings_screen_list_item, null)
                    viewHolder = ListItemViewHolder(currentView, listener)
                    currentView.setTag(viewHolder)
                } else {
                    viewHolder = currentView.tag as ListItemViewHolder
                }
                viewHolder.bind((list[position] as SettingsData.ListItem<*>), position)
            }
            header -> {
                val viewHolder: HeaderViewHolder
                if (currentView == null) {
                    currentView = inflater.inflate(R.layout.settings_screen_list_header, null)
                    viewHolder = HeaderViewHolder(currentView)
                    currentView.setTag(viewHolder)
                } else {
                    viewHolder = currentView.tag as HeaderViewHolder
                }
                viewHolder.bind((list[position] as SettingsData.Header))
            }
        }
        // Both branches assign currentView when it is null, and getItemViewType returns only these
        // two ids, so the non-null assertion holds.
        return currentView!!
    }

    /*This class is used to maintain the view state of header views*/
    private class HeaderViewHolder(val view: View) {
        fun bind(header: SettingsData.Header) {
            view.tvSettingsListHeader.text = header.title
        }
    }

    /*This class is used to maintain the view state of item views*/
    private class ListItemViewHolder(val view: View, val listener: SettingsListClickListener) : View.OnFocusChangeListener, View.OnClickListener {
        /**
         * Set by bind before any focus or click can reach this holder; onClick reads it and would
         * throw if bind had not run.
         */
        private lateinit var listItem: SettingsData.ListItem<*>
        private var position: Int = 0
        val background: GradientDrawable

        init {
            view.rlSettingsListItem.setOnFocusChangeListener(this)
            view.rlSettingsListItem.setOnClickListener(this)
            // The root background of the row layout must be a GradientDrawable, or this cast
            // throws; bind and onFocusChange both recolour this same drawable.
            background = view.background as GradientDrawable
        }

        fun bind(listItem: SettingsData.ListItem<*>, position: Int) {
            this.listItem = listItem
            this.position = position
            view.tvSettingsItem.text = listItem.title
            // Resets the row to the unfocused colour, the same one onFocusChange sets when focus
            // is lost.
            background.setColor(Color.rgb(41, 39, 38))
            // A reused row may have shown another item's data, toggle or hidden arrow.
            view.tvSettingsItemData.visibility = View.GONE
            view.ivSettingsArrow.visibility = View.VISIBLE
            view.tvClosedCaptionToggle.visibility = View.GONE
            when (listItem.code) {
                SettingsListCode.Streaming -> {
                    view.tvSettingsItemData.visibility = View.VISIBLE
                    view.tvSettingsItemData.text = listItem.data as String
                }
                SettingsListCode.InactivityTimeout -> {
                    view.tvSettingsItemData.visibility = View.VISIBLE
                    // The data is an hour count: 1 gives "1 hr", 2 gives "2 hrs", and 0 gives "0
                    // hrs".
                    view.tvSettingsItemData.text = if (listItem.data as Int == 1) "${listItem.data} hr" else "${listItem.data} hrs"
                }
                SettingsListCode.ClosedCaptions -> {
                    view.ivSettingsArrow.visibility = View.GONE
                    view.tvClosedCaptionToggle.visibility = View.VISIBLE
                    view.tvClosedCaptionToggle.text = listItem.data as String
                }
                else -> {
                }
            }
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Stores this row's position in a field shared through SettingsActivity each time
                // the row gains focus.
                SettingsActivity.settingsListLastItemPosition = position
                view.tvSettingsItem.setTextColor(Color.BLACK)
                background.setColor(Color.WHITE)
                view.ivSettingsArrow.setBackgroundResource(R.drawable.right_arrow_in_focus)
            } else {
                view.tvSettingsItem.setTextColor(Color.WHITE)
                background.setColor(Color.rgb(41, 39, 38))
                view.ivSettingsArrow.setBackgroundResource(R.drawable.right_arrow)
            }
        }

        override fun onClick(v: View) {
            /*If the current view is closed caption its toggle is flipped here, then the click is passed on to our listener*/
            if (listItem.code == SettingsListCode.ClosedCaptions) {
                // Toggles the label text: "On" becomes "Off" and any other text becomes "On". This
                // runs before the listener, so the listener sees the new value.
                view.tvClosedCaptionToggle.text = if (view.tvClosedCaptionToggle.text == "On") "Off" else "On"
            }
            listener.onClick(view, listItem)
        }
    }
}
