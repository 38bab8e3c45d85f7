/*
 * Binds package entries into list rows and reports each row's focus and key events to an optional
 * listener. The inflating parent's context is saved in onCreateViewHolder and reused with !! in
 * bind and the focus handler, so those depend on a holder having been created first. Each holder
 * keeps its bound package and position, so its focus callback can pass the package id and its key
 * callback can pass the position.
 */
package com.norrenex.atoptv.ui.packages

import android.content.Context
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.norrenex.atoptv.R
import com.norrenex.atoptv.models.PackageData

class PackageListAdapter(private val packages: List<PackageData.Package>) :
    RecyclerView.Adapter<PackageListAdapter.PackageListHolder>() {


    private var context: Context? = null
    private var listener: OnPackageActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageListHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.package_list_item, parent, false)
        return PackageListHolder(view)
    }

    override fun onBindViewHolder(holder: PackageListHolder, position: Int) {
        holder.bind(packages[position], position)
    }

    override fun getItemCount(): Int = packages.size


    fun setOnPackageActionListener(listener: OnPackageActionListener) {
        this.listener = listener
    }


    /**
     * Returns the position as the id; RecyclerView consults it only when stable ids are enabled.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    inner class PackageListHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnFocusChangeListener, View.OnKeyListener {

        /**
         * Updated on every bind so that key events report the position this holder currently
         * shows.
         */
        var itemPosition : Int = 0
        private lateinit var singlePackage :  PackageData.Package

        init {
            itemView.findViewById<ConstraintLayout>(R.id.clPackageListItem)
                .setOnFocusChangeListener(this)

            itemView.findViewById<ConstraintLayout>(R.id.clPackageListItem)
                .setOnKeyListener(this)
        }


        internal fun bind(singlePackage: PackageData.Package, position: Int) {

            itemPosition = position
            this.singlePackage = singlePackage

            // A price of 9.99 yields <big>9.99</big>/mo, which Html.fromHtml renders as an
            // enlarged price followed by /mo.
            val packagePrice: String = "<big>" + singlePackage.price +"</big>/mo"


            itemView.findViewById<TextView>(R.id.tvPackageName).text = singlePackage.name

            itemView.findViewById<TextView>(R.id.tvPackagePrice).text =
                Html.fromHtml(packagePrice)

            itemView.findViewById<TextView>(R.id.tvPackageChannelCount).text =
                singlePackage.channelsCount.toString() + " Channels"


            // Status is matched against localized strings. The cancelled text gives a yellow
            // button labelled cancelled, and the not-subscribed text gives a green subscribe
            // button. Any other value, including an unrecognized one, gives a red
            // cancel-subscription button.
            if (singlePackage.subscriptionStatus == context!!.getString(R.string.msg_cancelled)) {
                itemView.findViewById<Button>(R.id.btnPackageAction).text = context!!.getString(R.string.msg_cancelled)
                itemView.findViewById<Button>(R.id.btnPackageAction).setBackgroundResource(R.color.buttonYellowColor)
            } else if(singlePackage.subscriptionStatus == context!!.getString(R.string.msg_not_subscribed)) {
                itemView.findViewById<Button>(R.id.btnPackageAction).text = context!!.getString(R.string.action_subscribe)
                itemView.findViewById<Button>(R.id.btnPackageAction).setBackgroundResource(R.color.buttonGreenColor)
            } else {
                itemView.findViewById<Button>(R.id.btnPackageAction).text = context!!.getString(R.string.action_cancel_subscription)
                itemView.findViewById<Button>(R.id.btnPackageAction).setBackgroundResource(R.color.buttonRedColor)
            }


            // Overwrites any earlier tag, since recycled rows are rebound with new positions.
            itemView.findViewById<ConstraintLayout>(R.id.clPackageListItem).tag = position

        }

        /**
         * Gaining focus scales the row up and switches to the focused background, while losing it
         * scales the row down and restores the bordered default. Either way, the listener then
         * receives the package id and the focus state.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {

            if (hasFocus) {

                val anim =
                    AnimationUtils.loadAnimation(context, R.anim.package_list_scale_up)
                itemView.findViewById<ConstraintLayout>(R.id.clPackageListItem).startAnimation(anim)
                itemView.findViewById<ConstraintLayout>(R.id.clPackageListItem).background = context!!.getDrawable(
                    R.drawable.package_list_focused_background)

            } else {

                val anim =
                    AnimationUtils.loadAnimation(context, R.anim.package_list_scale_down)
                itemView.findViewById<ConstraintLayout>(R.id.clPackageListItem).startAnimation(anim)
                itemView.findViewById<ConstraintLayout>(R.id.clPackageListItem).background = context!!.getDrawable(
                    R.drawable.default_background_with_border)
            }

            listener?.onFocusChangeBetweenPackages(singlePackage.id, hasFocus)
        }

        /**
         * Returning false leaves the key event unconsumed, so normal focus navigation still runs
         * after the listener has seen it.
         */
        override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent) : Boolean {
            listener?.onKeyAction(view, keyCode, keyEvent, itemPosition)
            return false
        }


    }
}
