/*
 * Builds the rows of the EPG navigation menu from a list of NavigationMenuData: each row shows a
 * title and an icon, drawn with gray text and a half-transparent icon until its RelativeLayout
 * gains focus, then with white text and a fully opaque icon. Every focus change writes the row
 * position into EPGActivity.navigationMenuLastFocusedItemPosition, and a click passes the position
 * to the NavigationMenuItemClickListener given at construction.
 */
package com.norrenex.atoptv.ui.epg

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.norrenex.atoptv.R
import com.norrenex.atoptv.models.NavigationMenuData

class NavigationMenuAdapter(context: Context,
                            navigationMenuDatas: List<NavigationMenuData>,
                            val clickListener: NavigationMenuItemClickListener) :
        ArrayAdapter<NavigationMenuData>(context, R.layout.navigation_menu_list_item, navigationMenuDatas) {


    /**
     * Inflates a new row on every call without using convertView, and binds listeners that capture
     * this call's position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Return the completed view to render on screen

        val rowView = LayoutInflater.from(context).inflate(R.layout.navigation_menu_list_item, parent, false)
        val navigationMenuData = getItem(position)
        val imageView = rowView.findViewById(R.id.navigationmenuimage) as ImageView
        val textView = rowView.findViewById(R.id.navigationmenutitle) as TextView
        val imgTxtLayout = rowView.findViewById(R.id.navigationmenuitem) as RelativeLayout
        assert(navigationMenuData != null)
        textView.text = navigationMenuData!!.navigationMenuTitle
        imageView.setBackgroundResource(navigationMenuData.navigationMenuIcon)
        textView.setTextColor(Color.GRAY)
        // Rows start in the unfocused look; the focus listener below switches between this look
        // and white text with a fully opaque icon.
        imageView.alpha = 0.5f

        imgTxtLayout.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            EPGActivity.navigationMenuLastFocusedItemPosition = position
            if (hasFocus) {
                textView.setTextColor(Color.WHITE)
                imageView.alpha = 1.0f
            } else {
                textView.setTextColor(Color.GRAY)
                imageView.alpha = 0.5f
            }
        }

        imgTxtLayout.setOnClickListener { clickListener.onClick(position) }

        return rowView
    }


    /**
     * Receives the adapter position of the clicked row, which indexes the list passed to the
     * constructor.
     */
    interface NavigationMenuItemClickListener {
        fun onClick(position: Int)
    }


}
