/*
 * Backs a settings option list with either inactivity timeout hours or Canadian classification
 * ratings, and identifier picks which one. getCount and getItem cast listData to match identifier.
 * getView inflates each row once, attaches a ViewHolder as the row's tag, and rebinds that holder
 * to the current position on every call. The holder colours the row on focus, records the focused
 * position on SettingsOptionActivity, and sends clicks to the listener.
 */
package com.norrenex.atoptv.ui.settingsoption

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.norrenex.atoptv.R
import com.norrenex.atoptv.data.SettingsRepository.CanadianClassificationData
import com.norrenex.atoptv.data.SettingsRepository.InactivityTimeoutData
import com.norrenex.atoptv.data.SettingsRepository.SettingsListCode

// listData is an InactivityTimeoutData or a CanadianClassificationData, chosen by identifier.
class SettingsOptionListAdapter(
    context: Context,
    private val listData: Any,
    private val listener: SettingsOptionClickListener,
    private val identifier: SettingsListCode
) : BaseAdapter() {

    /**
     * Taken from the constructor's context once; the adapter keeps no other reference to the
     * context.
     */
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItem(position: Int): Any {
        // Any identifier other than InactivityTimeout is read as classification data, so listData
        // must be of the type that identifier implies or the cast throws ClassCastException.
        return when (identifier) {
            SettingsListCode.InactivityTimeout -> {
                (listData as InactivityTimeoutData).data[position]
            }
            else -> {
                (listData as CanadianClassificationData).data[position]
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the ID, so an ID names a slot rather than a particular value.
        return position.toLong()
    }

    override fun getCount(): Int {
        return when (identifier) {
            SettingsListCode.InactivityTimeout ->
                (listData as InactivityTimeoutData).data.size
            else -> (listData as CanadianClassificationData).data.size
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
        (convertView ?: inflater.inflate(R.layout.settings_options_list_item, null).apply {
            tag = ViewHolder(this, listener, identifier)
        }).apply {
            (tag as ViewHolder).bind(listData, position)
        }

    /**
     * Holds one row and handles its clicks and focus changes; position and data are overwritten by
     * each bind, so the handlers always act on the row's latest binding.
     */
    private class ViewHolder(
        private val view: View,
        private val listener: SettingsOptionClickListener,
        private val identifier: SettingsListCode
    ) : View.OnClickListener, View.OnFocusChangeListener {
        var position = 0
        lateinit var data: Any

        val background: GradientDrawable

        init {
            // The row's background must be a GradientDrawable, or this cast throws.
            background = view.findViewById<RelativeLayout>(R.id.rlSettingsOptionItem)
                .background as GradientDrawable
            // Starts in the same dark colour that onFocusChange restores when focus leaves.
            background.setColor(Color.rgb(41, 39, 38))

            view.findViewById<RelativeLayout>(R.id.rlSettingsOptionItem)
                .setOnClickListener(this)
            view.findViewById<RelativeLayout>(R.id.rlSettingsOptionItem)
                .onFocusChangeListener = this
        }

        fun bind(data: Any, position: Int) {
            this.data = data
            this.position = position

            when (identifier) {
                SettingsListCode.InactivityTimeout -> {
                    (data as InactivityTimeoutData).run {
                        // Inside run, this.data is the hours list, not the holder's data field; 1
                        // gives "After 1 hr" and 4 gives "After 4 hrs".
                        view.findViewById<TextView>(R.id.tvSettingsOptionListTitle).text =
                            if (this.data[position] != 1) "After ${this.data[position]} hrs" else "After 1 hr"
                        // Only the row whose hours equal currentSelection shows the check mark.
                        view.findViewById<ImageView>(R.id.ivSettingsOptionCheckMark).visibility =
                            if (this.data[position] != currentSelection) View.INVISIBLE else View.VISIBLE
                    }
                }
                else -> {
                    (data as CanadianClassificationData).run {
                        view.findViewById<TextView>(R.id.tvSettingsOptionListTitle).text =
                            this.data[position]
                        // Every rating found in blockedRatings shows a check mark, so several rows
                        // can be checked at once.
                        view.findViewById<ImageView>(R.id.ivSettingsOptionCheckMark).visibility =
                            if (!blockedRatings.contains(this.data[position])) View.INVISIBLE else View.VISIBLE
                    }
                }
            }
        }

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // Records the focused row's position in a field shared through
                // SettingsOptionActivity.
                SettingsOptionActivity.settingsListLastItemPosition = position
                view.findViewById<TextView>(R.id.tvSettingsOptionListTitle)
                    .setTextColor(Color.BLACK)
                background.setColor(Color.WHITE)
            } else {
                view.findViewById<TextView>(R.id.tvSettingsOptionListTitle)
                    .setTextColor(Color.WHITE)
                background.setColor(Color.rgb(41, 39, 38))
            }
        }

        override fun onClick(v: View?) {
            when (identifier) {
                SettingsListCode.InactivityTimeout -> {
                    (data as InactivityTimeoutData).run {
                        // The flag is true only when the tapped hours differ from
                        // currentSelection; with a current value of 4, tapping 4 passes false and
                        // tapping 2 passes true.
                        listener.onClick(
                            this.data[position] != currentSelection,
                            this.data[position]
                        )
                    }
                }
                else -> {
                    (data as CanadianClassificationData).run {
                        // Classification rows always pass false along with the tapped rating
                        // string.
                        listener.onClick(false, this.data[position])
                    }
                }
            }
        }
    }
}
