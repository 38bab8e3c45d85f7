/*
 * Shows a channel guide grid beside a video preview that can grow to fill the screen, and turns
 * remote-control keys, grid callbacks and drawer clicks into view changes. Channel and menu data
 * arrive from the injected view model's streams and build the grid and menu. Most user input is
 * passed to the view model, which answers with an EPGUiModel that handleUiEvents maps to views.
 * One Handler runs the three-minute inactivity timeout, the ten-second description auto-hide, the
 * three-second channel-number entry and delayed focus requests. Full screen swaps between two
 * ConstraintSets cloned in onCreate before setUpTransitionListener changes one of them.
 */
package com.norrenex.atoptv.ui.epg

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.data.EPGRepository
import com.norrenex.atoptv.models.Airing
import com.norrenex.atoptv.models.Channel
import com.norrenex.atoptv.models.NavigationMenuData
import com.norrenex.atoptv.ui.base.BaseActivity
import com.norrenex.atoptv.ui.epg.EPGUiModel.*
import com.norrenex.atoptv.ui.epg.EPGUserEvent.*
import com.norrenex.atoptv.ui.epg.epggrid.EPGGridEventListener
import com.norrenex.atoptv.ui.epg.epggrid.EPGVerticalRecyclerAdapter
import com.norrenex.atoptv.ui.epg.epgplayer.EPGPlayerState
import com.norrenex.atoptv.ui.pvr.PVRActivity
import com.norrenex.atoptv.ui.settings.SettingsActivity
import com.norrenex.atoptv.util.ActivityUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_epg.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The grid and menu callbacks go to the view model, and its answer is fed back through
 * handleUiEvents, so the view model decides the visible reaction.
 */
class EPGActivity : BaseActivity(),
    EPGGridEventListener,
    NavigationMenuAdapter.NavigationMenuItemClickListener {

    /**
     * Assigned in setUpTransitionListener, called at the end of onCreate; animatePlayer attaches
     * it to every transition, so animatePlayer must not run before onCreate has finished.
     */
    private lateinit var transitionListener: Transition.TransitionListener
    /**
     * The layout as inflated; applied when the player returns to normal size.
     */
    private val rootConstraintSet = ConstraintSet()
    /**
     * Starts as the same clone, then setUpTransitionListener pins the player to all four edges of
     * the root layout; applied for full screen.
     */
    private val alternateConstraintSet = ConstraintSet()
    /**
     * Collects the data streams and recording calls; cleared in onDestroy so no result reaches
     * destroyed views.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * activity; every delayed action in this class shares it.
     */
    private var handler = Handler()
    /**
     * The per-minute clock and expiry tick; replaced on every onResume and disposed in onDestroy.
     */
    private var epgWatcher: Disposable? = null
    /**
     * Written only by animatePlayer; key handling, the timeout and the transition listener branch
     * on it.
     */
    var isPlayerInFullScreen = false

    /**
     * Posted ten seconds after the full-screen description is shown.
     */
    private val hideDescription = Runnable {
        clVideoDescriptionParent.visibility = View.INVISIBLE
    }

    /**
     * Runs after three minutes without interaction; it closes the drawer if open and grows the
     * player. It does nothing if the player is already full screen.
     */
    private val epgTimeout = Runnable {
        if (isPlayerInFullScreen)
            return@Runnable

        if (isDrawerOpen) {
            drawerLayout.closeDrawers()
            isDrawerOpen = false
        }
        animatePlayer(canAnimateToFullScreen = true)
    }

    /**
     * Runs three seconds after the last digit. The view model returns -1 for a number it rejects,
     * otherwise the channel position, which in the guide is scrolled to and focused after the
     * drawer closes; in full screen the description is shown instead.
     */
    private val channelTuneRunnable = Runnable {
        val channelNumber = tvChannelTuneNumber.text.toString()

        val newPlayingChannel = epgViewModel.handleChannelTune(channelNumber, isPlayerInFullScreen)

        if (newPlayingChannel != -1) {
            if (isPlayerInFullScreen) {
                setTimerToShowDescriptionInVideoFullScreen()
            } else {
                if (isDrawerOpen) {
                    isDrawerOpen = false
                    drawerLayout.closeDrawers()
                }
                scrollToLastWatchedChannel(newPlayingChannel)
            }
        } else {
            showError(getString(R.string.msg_invalid_channel_number))
        }

        setChannelTunerVisibility(View.INVISIBLE)
        // Resetting to dashes marks the tuner idle, because handleNumberPress only accepts digits
        // while a dash remains.
        tvChannelTuneNumber.text = "---"
    }

    /**
     * Set by component.inject in onCreate; any use before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var epgViewModel: EPGViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epg)

        // inject dagger dependencies
        val component = (application as MyApplication).userComponent
        // Injection has to come before the subscriptions below, which read epgViewModel.
        component.inject(this)

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, ACTIVITY_TAG, null)
        ActivityUtil.logUser(firebaseAnalytics)

        // fetch EPG data and refresh data
        compositeDisposable.add(epgViewModel.getEPGData()
            .subscribe(
                ::setUpViews,
                {
                    Crashlytics.logException(it)
                    it.printStackTrace()
                }
            )
        )
        // A refresh rebuilds only the grid, not the menu, and setUpEPGGuide resets the scroll base
        // each time.
        compositeDisposable.add(epgViewModel.refreshEPGData()
            .subscribe(
                ::setUpEPGGuide,
                {
                    Crashlytics.logException(it)
                    it.printStackTrace()
                }
            )
        )

        // set navigation drawer width to 26% of device width
        val layoutParams = navigationview.layoutParams
        // For a device width of 1920 this gives 1920 * 0.26 = 499.2, truncated to 499 pixels.
        layoutParams.width = (Constant.DEVICE_WIDTH * 0.26).toInt()
        navigationview.layoutParams = layoutParams

        // clone root layout constraints
        alternateConstraintSet.clone(rootLayout)
        // Both sets are cloned before anything changes them; setUpTransitionListener then edits
        // only alternateConstraintSet.
        rootConstraintSet.clone(rootLayout)
        setUpTransitionListener()
    }

    /**
     * Any key or touch restarts the inactivity timer, but only while a player state exists and the
     * channel is not blocked.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        checkPlayerStateAndInitiateEPGTimeout()
    }

    override fun onResume() {
        super.onResume()
        setCurrentTime()          // set EPG date, device time and full screen date
        startEpgWatcher()         // remove expired airings every minute
        // The view model decides what the resumed screen should do and replies through
        // handleUiEvents.
        performEvent(Resume)
    }

    /**
     * Only the inactivity timer stops here; description and channel-tune callbacks stay queued
     * until they fire or onDestroy clears the handler.
     */
    override fun onPause() {
        super.onPause()
        stopEPGTimeout()
    }

    override fun onDestroy() {
        super.onDestroy()

        (application as MyApplication).clearUserComponent()
        compositeDisposable.clear()
        epgWatcher?.dispose()
        // A null token removes every pending callback and message, so no timeout, focus request or
        // tune runs after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // PVRActivity is started with this request code; an OK result rebinds the airing cells now
        // on screen.
        if (requestCode == REQUEST_CODE_FOR_EPG_UPDATION && resultCode == Activity.RESULT_OK) {
            updateEPGVisibleRows()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each grid callback hands its positions to the view model and shows whatever model it
     * returns.
     */
    override fun onItemClick(channelPosition: Int) =
        handleUiEvents(epgViewModel.handleClickEventsOfAiring(channelPosition))

    override fun onFocusChange(channelPosition: Int, airingPosition: Int) =
        handleUiEvents(epgViewModel.handleFocusChangeOfAiring(channelPosition, airingPosition))

    override fun onItemLongClick(channelPosition: Int, airingPosition: Int) =
        handleUiEvents(epgViewModel.handleLongClickOfAiring(channelPosition, airingPosition))

    override fun onClick(position: Int) {
        isDrawerOpen = false
        // Menu position 0 returns to the guide, 1 opens settings and 2 the recordings. Any other
        // position only clears the drawer flag.
        when (position) {
            0 -> {
                //Close the drawer and focus the last watched channel
                drawerLayout.closeDrawers()
                scrollToLastWatchedChannel(null)
            }
            1 -> {
                //Close the drawer and open settings
                drawerLayout.closeDrawers()
                SettingsActivity.launch(this)
            }
            2 -> {
                //Close the drawer and open the recordings, which report deletions back
                drawerLayout.closeDrawers()
                PVRActivity.launch(this, REQUEST_CODE_FOR_EPG_UPDATION)
            }
        }
    }

    /**
     * Side effects run on key down only; the event still goes to super so normal focus movement
     * and key handling continue.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // These actions run on press and not again on release.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                // enter button
                KeyEvent.KEYCODE_ENTER,
                // numeric keypad enter
                KeyEvent.KEYCODE_NUMPAD_ENTER,
                // a button
                KeyEvent.KEYCODE_BUTTON_A,
                // select button
                KeyEvent.KEYCODE_BUTTON_SELECT,
                // center button on d-pad
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    // In full screen, select toggles the description: a visible one is hidden and
                    // its auto-hide cancelled, a hidden one is shown with a fresh ten-second
                    // timer. Outside full screen nothing extra happens here.
                    if (isPlayerInFullScreen) {
                        if (clVideoDescriptionParent.visibility == View.VISIBLE) {
                            clVideoDescriptionParent.visibility = View.INVISIBLE
                            handler.removeCallbacks(hideDescription)
                        } else {
                            setTimerToShowDescriptionInVideoFullScreen()
                        }
                    }
                }
                // number button from 0 to 9
                in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                    // keyCodeToString yields a name such as "KEYCODE_7", whose last character is
                    // the digit; the 0 to 9 key codes form one contiguous range.
                    handleNumberPress(KeyEvent.keyCodeToString(event.keyCode).last().toString())
                }
                // left arrow on d-pad
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (isPlayerInFullScreen) {
                        setTimerToShowDescriptionInVideoFullScreen()
                        performEvent(PlayerFullScreenLeftPress)
                    }
                }
                // right arrow on d-pad
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (isPlayerInFullScreen) {
                        setTimerToShowDescriptionInVideoFullScreen()
                        performEvent(PlayerFullScreenRightPress)
                    }
                }
                // play pause, play and pause buttons
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE,
                // L1 button
                KeyEvent.KEYCODE_BUTTON_L1,
                // last channel button
                KeyEvent.KEYCODE_LAST_CHANNEL -> {
                    // The previous-channel keys are ignored while the drawer is open.
                    if (!isDrawerOpen)
                        playPreviousChannel()
                }
                // menu key OR b key
                KeyEvent.KEYCODE_MENU,
                KeyEvent.KEYCODE_B -> {
                    // Menu and B behave like Back, so the view model gets the drawer and
                    // full-screen flags in every case.
                    performBackButtonActions()
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        performBackButtonActions()
    }

    override fun onWeatherAlertShown(toneUrl: String) {
        // Playback stops before the base class shows the alert, so the preview does not play over
        // the tone.
        clVideoPreviewParent.stopPlayer()
        super.onWeatherAlertShown(toneUrl)
    }

    override fun onWeatherAlertDismissed() {
        super.onWeatherAlertDismissed()
        // The view model decides the follow-up once the alert is gone.
        performEvent(WeatherAlertDismissed)
    }

    private fun setUpViews(epgData: EPGRepository.EPGData) {
        setUpNavigationMenu(epgData.navigationMenuData)
        setUpEPGGuide(epgData.channels)
    }

    private fun setUpNavigationMenu(navigationMenuData: List<NavigationMenuData>) {
        val navigationMenuAdapter = NavigationMenuAdapter(this, navigationMenuData, this)
        lvNavigationMenu.adapter = navigationMenuAdapter
        lvNavigationMenu.itemsCanFocus = true
    }

    private fun setUpEPGGuide(channels: List<Channel>) {
        rvEpgGuide.setHasFixedSize(true)
        val epgVerticalAdapter = EPGVerticalRecyclerAdapter(channels.size)
        epgVerticalAdapter.setHasStableIds(true)
        rvEpgGuide.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvEpgGuide.adapter = epgVerticalAdapter

        recyclerViewPosition = 0
        if (channels.size > 10)
            // With more than ten channels the start position sits near the middle of the Int
            // range, rounded down to a multiple of the channel count, so base plus channel index
            // names each channel. Example with 12 channels: Integer.MAX_VALUE / 2 = 1073741823,
            // 1073741823 % 12 = 3, so the base is 1073741820 and channel 5 sits at 1073741825. Ten
            // or fewer channels start at 0.
            recyclerViewPosition = Integer.MAX_VALUE.div(2).minus(Integer.MAX_VALUE.div(2) % channels.size)
        rvEpgGuide.layoutManager?.scrollToPosition(recyclerViewPosition)
        // After the base scroll, the last watched channel is brought to the top and focused.
        scrollToLastWatchedChannel(null)
    }

    private fun startEpgWatcher() {
        // Disposing first keeps repeated resumes from stacking several tickers.
        epgWatcher?.dispose()

        val now = Calendar.getInstance()
        // The milliseconds already elapsed in the current minute. At 12:30:45.250 it is
        // 45 * 1000 + 250 = 45250, so the first tick fires after 14750 ms, at 12:31:00.
        var elapsedMillisInMinute = now.get(Calendar.SECOND)
        elapsedMillisInMinute = elapsedMillisInMinute.times(1000)
        elapsedMillisInMinute += now.get(Calendar.MILLISECOND)

        // first tick at the start of the next minute, then every minute
        epgWatcher = Observable.interval(
            Airing.ONE_MINUTE_IN_MILLIS - elapsedMillisInMinute,
            Airing.ONE_MINUTE_IN_MILLIS,
            TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Each tick refreshes the three clock labels before trimming expired airings.
                    setCurrentTime()
                    deleteExpiredAiring()
                },
                {
                    it.printStackTrace()
                }
            )
    }

    private fun setCurrentTime() {
        val date = Date()
        // Saturday Aug 25, 2018
        tvEPGDate.text = SimpleDateFormat("EEEE MMM d, yyyy").format(date)
        // 08:30 PM
        tvCurrentDeviceTime.text = SimpleDateFormat("hh:mm a").format(date)
        // Tue 12 Jun 02:15 PM
        tvDateInFullScreen.text = SimpleDateFormat("EEE dd MMM hh:mm a").format(date)
    }

    /**
     * Walks only attached rows; each row's inner list carries its channel position as a tag. When
     * the view model reports expiry for that channel, adapter position 0 is removed from the row.
     */
    private fun deleteExpiredAiring() {
        (0 until rvEpgGuide.childCount).forEach { position ->
            val row = rvEpgGuide.layoutManager?.getChildAt(position) as? ConstraintLayout
            val childRecyclerview = row?.findViewById<RecyclerView>(R.id.rvEPGAirings)

            val channelPosition = childRecyclerview?.tag as Int
            if (epgViewModel.checkForExpiredAirings(channelPosition)) {
                // Focus and the next cell are read before notifyItemRemoved, because removal
                // detaches the first cell; if it had focus, focus moves to the following cell and
                // the row returns to its start.
                val firstItemFocused = childRecyclerview.getChildAt(0).isFocused
                val nextView = childRecyclerview.getChildAt(1) as? ConstraintLayout
                childRecyclerview.adapter?.notifyItemRemoved(0)
                if (firstItemFocused) {
                    nextView?.requestFocus()
                    childRecyclerview.scrollToPosition(0)
                }
                childRecyclerview.adapter?.notifyItemChanged(1)
            }
        }
    }

    /**
     * Wraps a user event for the view model and shows the resulting model.
     */
    private fun performEvent(event: EPGUserEvent) =
        handleUiEvents(epgViewModel.handleEPGEvent(event))

    /**
     * Object models are matched by equality and the rest by type; models with payloads pass their
     * channel and airing positions or dialog data on to the helpers below.
     */
    fun handleUiEvents(epgUiModel: EPGUiModel) {
        when (epgUiModel) {
            is ShowExitAlert -> showAlertDialogToExitApp()
            is AnimatePlayerToNormalSize -> animatePlayer(canAnimateToFullScreen = false)
            is AnimatePlayerToFullScreen -> animatePlayer(canAnimateToFullScreen = true)
            ShowOrHideExitFragment -> showOrHideExitFragment()
            is UpdateFocus -> updateFocus()
            OpenNavigationDrawer -> {
                drawerLayout.openDrawer(GravityCompat.START)
                moveFocusToNavigationDrawer()
                isDrawerOpen = true
            }
            is ShowErrorAlert -> showError(epgUiModel.error)
            is ShowPinVerificationDialog -> showPinVerificationDialog(epgUiModel.rating)
            is ResetPreviousFocusedChannelRow -> resetPreviousFocusedChannelRow(epgUiModel.previousFocusedChannelRow)
            is UpdateAiringInEPG -> updateEPGAiringCell(
                epgUiModel.channelPosition,
                epgUiModel.airingPosition
            )
            is ShowCreateRecordingDialog -> {
                showCreateRecordingDialog(
                    epgUiModel.airingInfo,
                    epgUiModel.channelPosition,
                    epgUiModel.airingPosition
                )
            }
            is ShowStopRecordingDialog -> {
                showStopRecordingDialog(
                    epgUiModel.airingInfo,
                    epgUiModel.channelPosition,
                    epgUiModel.airingPosition
                )
            }
        }
    }

    private fun updateEPGVisibleRows() {
        (0 until rvEpgGuide.childCount).forEach { row ->
            val rowView = rvEpgGuide.getChildAt(row) as? ConstraintLayout
            val rvAiringList = rowView?.findViewById<RecyclerView>(R.id.rvEPGAirings)
            // update adapter data: a scrolled row's children start past adapter position 0
            (0 until rvAiringList?.childCount!!).forEach { cell ->
                rvAiringList.adapter?.notifyItemChanged(rvAiringList.getChildAdapterPosition(rvAiringList.getChildAt(cell)))
            }
        }
    }

    /**
     * Nothing moves in full screen; otherwise focus goes to the drawer when it is open, else to
     * the last watched channel row.
     */
    private fun updateFocus() {
        if (!isPlayerInFullScreen) {
            if (isDrawerOpen) {
                moveFocusToNavigationDrawer()
            } else {
                scrollToLastWatchedChannel(null)
            }
        }
    }

    /**
     * A null argument falls back to the view model's last watched channel. The row is scrolled to
     * the top using the shared base, e.g. base 1073741820 and channel 5 give 1073741825.
     */
    fun scrollToLastWatchedChannel(channelPosition: Int?) {
        val lastWatchedChannel = channelPosition ?: epgViewModel.lastWatchedChannel()
        val epgLayoutManager = rvEpgGuide.layoutManager as LinearLayoutManager
        epgLayoutManager.scrollToPositionWithOffset(
            recyclerViewPosition.plus(lastWatchedChannel),
            0
        )
        // The row view exists only after the scroll has been laid out, so focus is requested 150
        // ms later; if the view is still absent, nothing is focused.
        handler.postDelayed({
            (epgLayoutManager.findViewByPosition(recyclerViewPosition.plus(lastWatchedChannel)) as? ConstraintLayout)?.requestFocus()
        }, 150L)
    }

    private fun showError(error: String) =
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()

    /**
     * In the guide the grid scrolls to the previously watched channel; in full screen the
     * description is shown. The view model switches playback either way.
     */
    private fun playPreviousChannel() {
        if (!isPlayerInFullScreen) {
            scrollToLastWatchedChannel(epgViewModel.lastWatchedChannelPosition)
        } else {
            setTimerToShowDescriptionInVideoFullScreen()
        }

        epgViewModel.playPreviousChannel()
    }

    /**
     * Finds the row by its channel-position tag and scrolls its airings back to the first cell
     * unless that cell is already fully visible; a row that is off screen has no view and nothing
     * happens.
     */
    private fun resetPreviousFocusedChannelRow(previousChannelRow: Int) {
        val previousChannelView = rvEpgGuide.findViewWithTag<RecyclerView>(previousChannelRow)
        val linearLayoutManager = previousChannelView?.layoutManager as? LinearLayoutManager
        if (linearLayoutManager?.findFirstCompletelyVisibleItemPosition() != 0) {
            linearLayoutManager?.scrollToPosition(0)
        }
    }

    private fun updateEPGAiringCell(channelPosition: Int, airingPosition: Int) {
        val airingListView = rvEpgGuide.findViewWithTag<RecyclerView>(channelPosition)
        // Looks up the row by its channel-position tag; see deleteExpiredAiring. A row scrolled off
        // screen has no view and is bound afresh when it comes back.
        airingListView?.adapter?.notifyItemChanged(airingPosition)
    }

    /**
     * When ActivityUtil invokes the callback, the drawer is closed for non-free users and focus
     * returns to the last watched channel.
     */
    private fun showAlertDialogToExitApp() {
        with(ActivityUtil) {
            showExitAlert {
                if (Constant.isFreeUser.not()) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    isDrawerOpen = false
                }
                scrollToLastWatchedChannel(null)
            }
        }
    }

    /**
     * The entered PIN is checked by the view model against the blocked airing's rating.
     */
    private fun showPinVerificationDialog(rating: String) {
        with(ActivityUtil) {
            showPinVerificationDialog { pin ->
                epgViewModel.validateCanadianClassificationPin(pin, rating)
            }
        }
    }

    /**
     * The flag is written first because performAnimationActions and the transition listener both
     * read it.
     */
    private fun animatePlayer(canAnimateToFullScreen: Boolean) {
        isPlayerInFullScreen = canAnimateToFullScreen

        // Ending any running transition keeps a quick second toggle from animating from a
        // half-finished state.
        TransitionManager.endTransitions(rootLayout)
        performAnimationActions()

        val transition = ChangeBounds()
        transition.duration = 350
        transition.addListener(transitionListener)

        // The transition must begin before applyTo so ChangeBounds records the starting bounds;
        // reversing the order would jump without animating.
        TransitionManager.beginDelayedTransition(
            rootLayout,
            transition
        )

        if (isPlayerInFullScreen) {
            alternateConstraintSet.applyTo(rootLayout)
        } else {
            rootConstraintSet.applyTo(rootLayout)
        }
    }

    /**
     * Posted so it runs after the constraint change in the same pass. Going full screen hides the
     * channel label at once; returning shows the grid and description panel before the shrink,
     * hides the full-screen description and refocuses the grid. The grid is hidden for full screen
     * only in onTransitionEnd.
     */
    private fun performAnimationActions() {
        handler.post {
            if (isPlayerInFullScreen) {
                tvChannelNameAndNoInVideoPreview.visibility = View.INVISIBLE
            } else {
                clEPGAiringDescParent.visibility = View.VISIBLE
                rlEPGGridParent.visibility = View.VISIBLE
                clVideoDescriptionParent.visibility = View.INVISIBLE
                handler.removeCallbacks(hideDescription)
                // focus the last watched channel
                scrollToLastWatchedChannel(null)
            }
        }
    }

    private fun performBackButtonActions() {
        // The view model gets both flags and chooses among closing the drawer, shrinking the
        // player, toggling the exit screen or asking to exit.
        performEvent(BackPress(isDrawerOpen, isPlayerInFullScreen))
    }

    /**
     * Selects the first item, then focuses the child at the stored index; if that index has no
     * attached child, no focus request is made.
     */
    private fun moveFocusToNavigationDrawer() {
        lvNavigationMenu.setSelection(0)
        lvNavigationMenu.isSelected = true
        (lvNavigationMenu.getChildAt(navigationMenuLastFocusedItemPosition) as? RelativeLayout)?.requestFocus()
    }

    /**
     * Toggles the exit screen: adds ExitFragment on the back stack when it is not showing,
     * otherwise pops it.
     */
    private fun showOrHideExitFragment() {
        if (supportFragmentManager.findFragmentById(R.id.container_fragment) !is ExitFragment) {
            val fragment = ExitFragment()
            val transaction = supportFragmentManager!!.beginTransaction()
            transaction.add(R.id.container_fragment, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
        } else
            supportFragmentManager.popBackStack()
    }

    /**
     * Any earlier auto-hide is cancelled so the description always stays ten seconds from the
     * latest call.
     */
    fun setTimerToShowDescriptionInVideoFullScreen() {
        handler.removeCallbacks(hideDescription)
        clVideoDescriptionParent.visibility = View.VISIBLE
        handler.postDelayed(hideDescription, 10000L)
    }

    /**
     * A null player state or a blocked channel keeps the guide from growing the player on its own.
     */
    private fun checkPlayerStateAndInitiateEPGTimeout() {
        if (clVideoPreviewParent.playerState != null &&
            clVideoPreviewParent.playerState != EPGPlayerState.CHANNEL_BLOCKED
        ) {
            startEPGTimeout()
        }
    }

    /**
     * Removing before posting keeps exactly one pending timeout; 1000 * 60 * 3 = 180000 ms.
     */
    fun startEPGTimeout() {
        // stop existing timer, if running
        handler.removeCallbacks(epgTimeout)

        // start a 3 minute timer
        handler.postDelayed(epgTimeout, 1000L * 60 * 3)
    }

    fun stopEPGTimeout() =
        handler.removeCallbacks(epgTimeout)

    /**
     * The label works as a three-slot shift register: "---" then 4 gives "--4", 7 gives "-47", 2
     * gives "472". With no dash left, more digits are ignored until channelTuneRunnable resets the
     * label.
     */
    private fun handleNumberPress(number: String) {
        //digits entered so far, "---" when idle
        val currentChannelNumber = tvChannelTuneNumber.text.toString()

        //ignore input once three digits are entered
        if (!currentChannelNumber.contains("-")) return

        //stop the existing timer
        handler.removeCallbacks(channelTuneRunnable)

        //check visibility of Channel Tuner
        if (tvChannelTuneNumber.visibility == View.INVISIBLE)
            setChannelTunerVisibility(View.VISIBLE)

        //append the number
        tvChannelTuneNumber.text = StringBuilder().append(currentChannelNumber.substring(1, 3))
            .append(number).toString()

        // Each digit restarts the three-second wait before tuning.
        handler.postDelayed(channelTuneRunnable, 3000)
    }

    /**
     * The visibility is also stored in both ConstraintSets, because applyTo in animatePlayer would
     * otherwise restore the stored visibility over the current one.
     */
    private fun setChannelTunerVisibility(visibility: Int) {
        tvChannelTuneNumber.visibility = visibility
        rootConstraintSet.setVisibility(R.id.tvChannelTuneNumber, visibility)
        alternateConstraintSet.setVisibility(R.id.tvChannelTuneNumber, visibility)
    }

    /**
     * Recording a single airing is always offered; a series airing adds a series option and moves
     * Cancel to the neutral button. The chosen type goes to the view model, and its reply is shown
     * through handleUiEvents.
     */
    @SuppressLint("PrivateResource")
    private fun showCreateRecordingDialog(
        airingInfo: Pair<Channel, Airing>,
        channelPosition: Int,
        airingPosition: Int
    ) {
        val dialog =
            AlertDialog.Builder(
                this,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth
            )

        dialog.apply {
            setCancelable(true)
            setTitle(getString(R.string.msg_recording_dialog_title))
            setPositiveButton(R.string.msg_create_recording_program) { _, _ ->
                val observable = epgViewModel.createRecording(
                    airingInfo,
                    "program",
                    channelPosition,
                    airingPosition
                )
                compositeDisposable.add(
                    observable.subscribe(
                        ::handleUiEvents,
                        {
                            Crashlytics.logException(it)
                            it.printStackTrace()
                        }
                    )
                )
            }
            if (airingInfo.second.airingType == "series") {
                setNegativeButton(R.string.msg_create_recording_series) { _, _ ->
                    val observable = epgViewModel.createRecording(
                        airingInfo,
                        "series",
                        channelPosition,
                        airingPosition
                    )
                    compositeDisposable.add(observable.subscribe(
                        ::handleUiEvents,
                        {
                            Crashlytics.logException(it)
                            it.printStackTrace()
                        }
                    ))
                }
                setNeutralButton(R.string.msg_cancel) { dialogInterface, _ ->
                    dialogInterface.cancel()
                }
            } else {
                setNegativeButton(R.string.msg_cancel) { dialogInterface, _ ->
                    dialogInterface.cancel()
                }
            }
        }.show()
    }

    /**
     * Mirrors the create dialog: stopping the single airing is always offered, and series airings
     * also offer stopping the series, with Cancel moved to the neutral button.
     */
    @SuppressLint("PrivateResource")
    private fun showStopRecordingDialog(
        airingInfo: Pair<Channel, Airing>,
        channelPosition: Int,
        airingPosition: Int
    ) {
        val dialog =
            AlertDialog.Builder(
                this,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth
            )

        dialog.apply {
            setCancelable(true)
            setTitle(getString(R.string.msg_recording_dialog_title))
            setPositiveButton(R.string.msg_stop_recording_program) { _, _ ->
                val observable = epgViewModel.stopRecording(
                    airingInfo,
                    "program",
                    channelPosition,
                    airingPosition
                )
                compositeDisposable.add(
                    observable.subscribe(
                        ::handleUiEvents,
                        {
                            Crashlytics.logException(it)
                            it.printStackTrace()
                        }
                    )
                )
            }
            if (airingInfo.second.airingType == "series") {
                setNegativeButton(R.string.msg_stop_recording_series) { _, _ ->
                    val observable = epgViewModel.stopRecording(
                        airingInfo,
                        "series",
                        channelPosition,
                        airingPosition
                    )
                    compositeDisposable.add(observable.subscribe(
                        ::handleUiEvents,
                        {
                            Crashlytics.logException(it)
                            it.printStackTrace()
                        }
                    ))
                }
                setNeutralButton(R.string.msg_cancel) { dialogInterface, _ ->
                    dialogInterface.cancel()
                }
            } else {
                setNegativeButton(R.string.msg_cancel) { dialogInterface, _ ->
                    dialogInterface.cancel()
                }
            }
        }.show()
    }

    /**
     * When the size change ends, full screen hides the grid and airing description and starts the
     * ten-second player description; normal size shows the channel label again. The other listener
     * callbacks do nothing.
     */
    private fun setUpTransitionListener() {
        transitionListener = object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                if (isPlayerInFullScreen) {
                    clEPGAiringDescParent.visibility = View.INVISIBLE
                    rlEPGGridParent.visibility = View.INVISIBLE
                    setTimerToShowDescriptionInVideoFullScreen()
                } else {
                    tvChannelNameAndNoInVideoPreview.visibility = View.VISIBLE
                }
            }

            override fun onTransitionResume(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionStart(transition: Transition) {}
        }

        // stretch player view to the root layout in full screen
        alternateConstraintSet.clear(R.id.clVideoPreviewParent)
        alternateConstraintSet.connect(
            R.id.clVideoPreviewParent,
            ConstraintSet.START,
            R.id.rootLayout,
            ConstraintSet.START
        )
        alternateConstraintSet.connect(
            R.id.clVideoPreviewParent,
            ConstraintSet.END,
            R.id.rootLayout,
            ConstraintSet.END
        )
        alternateConstraintSet.connect(
            R.id.clVideoPreviewParent,
            ConstraintSet.TOP,
            R.id.rootLayout,
            ConstraintSet.TOP
        )
        alternateConstraintSet.connect(
            R.id.clVideoPreviewParent,
            ConstraintSet.BOTTOM,
            R.id.rootLayout,
            ConstraintSet.BOTTOM
        )
    }

    /**
     * These fields are static, so they outlive any one activity instance and are shared by every
     * instance.
     */
    companion object {

        var recyclerViewPosition = 0
        var isDrawerOpen = false
        var navigationMenuLastFocusedItemPosition = 0

        private const val REQUEST_CODE_FOR_EPG_UPDATION = 1001
        private val ACTIVITY_TAG = EPGActivity::class.java.simpleName

        /**
         * SINGLE_TOP reuses an instance already on top instead of stacking another, and the caller
         * is finished; the context must be an Activity or the cast throws ClassCastException.
         */
        fun launch(context: Context) {
            val intent = Intent(context, EPGActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }
}
