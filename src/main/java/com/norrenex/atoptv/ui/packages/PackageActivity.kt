/*
 * Shows a horizontal row of packages above a grid of the focused package's channels, both filled
 * from the view model's reactive streams. onCreate subscribes for the package list. Each time a
 * package gains focus while no channel set is marked loaded, the activity clears its disposables
 * and subscribes for that package's channels. Every emission goes through handleUiEvents, which
 * toggles the two loaders and the no-channels text and binds a new adapter for whichever list
 * arrived. The companion fields coordinate D-pad movement between the row and the grid.
 */
package com.norrenex.atoptv.ui.packages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.crashlytics.android.Crashlytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.models.PackageChannelData
import com.norrenex.atoptv.models.PackageData

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_package.*

import javax.inject.Inject

class PackageActivity : AppCompatActivity(), OnPackageActionListener {

    @Inject
    lateinit var packageViewModel: PackageViewModel

    private val compositeDisposable = CompositeDisposable()
    /**
     * Queues the focus moves below; onDestroy removes anything still pending.
     */
    private val handler = Handler()

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, PackageActivity::class.java)
            context.startActivity(intent)
        }

        // Position in the package row to restore focus to; it lives in the companion, so it
        // outlives this activity and is not reset in onDestroy.
        var lastFocusedPackageListItem = 0
        // Reset in onDestroy and by left/right; while true, focusing a package starts no new
        // channel request.
        var isChannelDataLoaded = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package)
        (application as MyApplication).appComponent.inject(this)
        // The error lambda only logs and changes no view; the on-screen error state comes from an
        // emitted PackageUiModel.Error instead.
        compositeDisposable.add(
            packageViewModel.getPackages().subscribe(::handleUiEvents, {
                Crashlytics.logException(it)
                it.printStackTrace()
            })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops emissions reaching a destroyed activity's views, and the static flag is
        // reset so a new instance fetches channels on first focus.
        compositeDisposable.clear()
        handler.removeCallbacksAndMessages(null)
        isChannelDataLoaded = false
    }


    private fun bindPackageList(packages: List<*>) {
        rvPackageList.setHasFixedSize(true)
        rvPackageList.layoutManager = PackageListLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // filterIsInstance keeps only Package elements and drops any other items silently; a fresh
        // adapter replaces any earlier one.
        val packageList = packages.filterIsInstance<PackageData.Package>()
        val packageAdapter = PackageListAdapter(packageList)
        packageAdapter.setHasStableIds(true)
        rvPackageList.adapter = packageAdapter
        packageAdapter.setOnPackageActionListener(this)

        // Restores focus to the stored position, such as the package left when moving down into
        // its channels.
        moveFocusToLastFocusedPackage()
    }

    private fun bindPackageChannels(packageChannels: List<*>) {
        rvPackageChannels.setHasFixedSize(true)
        // Later code reads this grid through GridLayoutManager casts: a safe cast in
        // moveFocusToFirstChannel and a hard cast in the adapter's up-key handling.
        rvPackageChannels.layoutManager = PackageChannelLayoutManager(this, 5,LinearLayoutManager.VERTICAL, false)
        val channels = packageChannels.filterIsInstance<PackageChannelData.PackageChannel>()
        val channelAdapter = PackageChannelAdapter(channels)
        rvPackageChannels.adapter = channelAdapter
        // Marking the set loaded stops a refetch when focus returns to the same package and
        // enables moving down into the grid.
        isChannelDataLoaded = true
        rvPackageChannels.visibility = View.VISIBLE
    }

    override fun onFocusChangeBetweenPackages(id: String, hasFocus: Boolean) {
        // Channels are fetched unless the focused package's set is already loaded (focus coming
        // back up from its channel grid).
        if (hasFocus && !isChannelDataLoaded) {
            // clear disposes every subscription in the set, including a channel request for a
            // package that has since lost focus, so that late result is never bound; the set stays
            // usable for the add below.
            compositeDisposable.clear()
            compositeDisposable.add(packageViewModel.getPackageChannels(id).subscribe(::handleUiEvents, {
                Crashlytics.logException(it)
                it.printStackTrace()
            }))
        }
    }

    override fun onClickOfPackage() {

    }

    override fun onKeyAction(v: View, keyCode: Int, event: KeyEvent, position: Int) {
        // Left and right move to another package, whose channels are then loaded when it gains
        // focus.
        if (event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))
            // After this, D-pad down is ignored until the newly focused package's channels bind.
            isChannelDataLoaded = false
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isChannelDataLoaded) {
            // Saved so moving up out of the grid can return focus to this package.
            lastFocusedPackageListItem = position
            moveFocusToFirstChannel()
        }
    }

    private fun handleUiEvents(packageUiModel: PackageUiModel) {
        // A Loading model with only isPackageLoading true shows pbPackageLoader, hides
        // pbPackageDetailLoader and hides the error text.
        when (packageUiModel) {
            is PackageUiModel.Loading -> {
                packageUiModel.apply {
                    showLoading(isPackageLoading, isPackageChannelLoading)
                    showError(false)
                }
            }
            PackageUiModel.Error -> {
                showLoading(false, false)
                showError(true)
            }
            is PackageUiModel.Success<*> -> {
                showLoading(false, false)
                // isPackageData picks the target: true rebuilds the package row, false rebuilds
                // the channel grid; the unchecked cast throws if data is not a List.
                if (packageUiModel.isPackageData) {
                    bindPackageList(packageUiModel.data as List<*>)
                } else {
                    bindPackageChannels(packageUiModel.data as List<*>)
                }
            }
        }
    }

    private fun showLoading(isPackageLoading: Boolean, isPackageChannelLoading: Boolean) {
        // INVISIBLE rather than GONE keeps each loader's space in the layout.
        pbPackageLoader.visibility = if (isPackageLoading) View.VISIBLE else View.INVISIBLE
        pbPackageDetailLoader.visibility = if (isPackageChannelLoading) View.VISIBLE else View.INVISIBLE
    }

    private fun showError(canShow: Boolean) {
        tvNoChannels.visibility = if (canShow) View.VISIBLE else View.INVISIBLE
    }


    fun moveFocusToFirstChannel() {
        // Posting runs this after the current main-thread message, which gives the grid a chance
        // to lay out; the flag is rechecked because a left or right press may have cleared it in
        // the meantime.
        handler.post {
            if (isChannelDataLoaded) {
                // If the layout manager is not a GridLayoutManager, the safe cast yields null and
                // nothing gets focus; findFirstCompletelyVisibleItemPosition returns -1 when no
                // item is fully shown.
                val rvChannelLayoutManager = rvPackageChannels.layoutManager as? GridLayoutManager
                val firstVisiblePosition = rvChannelLayoutManager?.findFirstCompletelyVisibleItemPosition()
                val channelView = rvChannelLayoutManager?.run { (findViewByPosition(firstVisiblePosition ?: 0)) }
                channelView?.requestFocus()
            }
        }
    }

    fun moveFocusToLastFocusedPackage() {
        handler.post {
            val rvPackageListLayoutManager = rvPackageList.layoutManager as? LinearLayoutManager
            // findViewWithTag matches a view whose tag equals the boxed Int position; if no such
            // view is attached, only the scroll happens.
            rvPackageList.findViewWithTag<View?>(lastFocusedPackageListItem)?.requestFocus()
            rvPackageListLayoutManager?.scrollToPosition(lastFocusedPackageListItem)
        }
    }
}
