/*
 * Shows a TV screen of recorded and scheduled programmes. Two headers, My Recordings and My
 * Scheduled Recordings, choose which of three three-column grids is visible, and a date-time label
 * refreshes every minute while the activity is resumed. onCreate subscribes to the injected
 * PVRViewModel's recordings and scheduled streams. Grid focus, click and long-click callbacks go
 * to the view model, and handleUiEvents turns each PVRUiModel answer into a dialog, the episode
 * grid, a playback launch or a list update. Shared flags record which header is active, whether
 * each list has data and whether delete mode is armed. The caller receives RESULT_OK once any
 * deletion has been applied.
 */
package com.norrenex.atoptv.ui.pvr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrenex.atoptv.R
import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.app.MyApplication
import com.norrenex.atoptv.ui.base.BaseActivity
import com.norrenex.atoptv.ui.playback.PlayBackActivity
import com.norrenex.atoptv.ui.pvr.pvrgrid.EpisodeAdapter
import com.norrenex.atoptv.ui.pvr.pvrgrid.GridSpacing
import com.norrenex.atoptv.ui.pvr.pvrgrid.PVRGridLayoutManager
import com.norrenex.atoptv.ui.pvr.pvrgrid.RecordingAdapter
import com.norrenex.atoptv.ui.pvr.pvrgrid.ScheduledRecordingAdapter
import com.norrenex.atoptv.util.ActivityUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_pvr.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Implements PVRGridListener, whose onFocusChange, onItemClick and onItemLongClick receive item
 * events from the grids.
 */
class PVRActivity : BaseActivity(), PVRGridListener {

    /**
     * Filled by userComponent.inject in onCreate, which runs before any call on the view model.
     */
    @Inject
    lateinit var pvrViewModel: PVRViewModel

    /**
     * Set only in updatePvrData after a removal is applied. onBackPressed reads it to choose
     * RESULT_OK over RESULT_CANCELED.
     */
    private var isRecordingDeleted = false
    /**
     * True when My Recordings last gained focus. Starting true makes updateFocus in onCreate focus
     * My Recordings. onBackPressed also reads it to pick the header to return to.
     */
    private var isMyRecordingsFocused = true
    /**
     * Armed by a long click and cleared when an item gains focus or a deletion is applied. It is
     * passed to the view model's recording and scheduled click handlers.
     */
    private var isShakeAnimationStarted = false
    /**
     * Starts true and is only ever set to false, by a NoRecordingsFound result or by a deletion
     * that leaves zero items. The header focus listeners read it to choose between the grid and
     * tvNoData.
     */
    private var isRecordingsAvailable = true
    private var isScheduledRecordingAvailable = true


    /**
     * Recomputed on every read, so the label set in onCreate and after a deletion shows the values
     * current at that moment. The !! throws if the config has no customer.
     */
    private val recordedTime: String
        get() {
            val durationRecorded = ActivityUtil.getTimeInHoursAndMinutesFormat(Constant.recordedPVRDuration)
            val totalDuration = ActivityUtil.getTimeInHoursAndMinutesFormat(Constant.config.customer!!.allowedRecordingDuration)
            return "$durationRecorded / $totalDuration recorded"
        }

    /**
     * Kept outside compositeDisposable so onPause can stop only the clock while the data
     * subscriptions live until onDestroy.
     */
    private var updateTime: Disposable? = null
    val compositeDisposable = CompositeDisposable()
    /**
     * Created with no arguments, so it posts to the looper of the thread that built the activity,
     * the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must precede every synthetic view access below, and inject must precede
        // the pvrViewModel subscriptions.
        setContentView(R.layout.activity_pvr)
        (application as MyApplication).userComponent.inject(this)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, ACTIVITY_TAG, null)
        // Fills the clock at once, because the timer's first tick can be up to a minute away.
        setCurrentTime()
        tvRecordedDurationInPvr.text = recordedTime
        // One spacing decoration instance is shared by all three grids.
        val spacingInPixelsForRecordings = GridSpacing(this, R.dimen.recordingsRecyclerviewPadding)
        rvRecordings.setHasFixedSize(true)
        rvRecordings.setLayoutManager(PVRGridLayoutManager(this, 3, RecyclerView.VERTICAL, false))
        rvRecordings.addItemDecoration(spacingInPixelsForRecordings)

        rvScheduledRecordings.setHasFixedSize(true)
        rvScheduledRecordings.setLayoutManager(PVRGridLayoutManager(this, 3, RecyclerView.VERTICAL, false))
        rvScheduledRecordings.addItemDecoration(spacingInPixelsForRecordings)

        rvEpisode.setHasFixedSize(true)
        rvEpisode.setLayoutManager(PVRGridLayoutManager(this, 3, RecyclerView.VERTICAL, false))
        rvEpisode.addItemDecoration(spacingInPixelsForRecordings)

        // Errors are only logged. The grid then gets no adapter and no focus route from its
        // header.
        compositeDisposable.add(pvrViewModel.getRecordings().subscribe({ pvrUiModel -> bindRecordings(pvrUiModel) }, { throwable ->
            run {
                Crashlytics.logException(throwable)
                throwable.printStackTrace()
            }
        }))

        compositeDisposable.add(pvrViewModel.getScheduledRecordings().subscribe({ pvrUiModel -> bindScheduledRecordings(pvrUiModel) }, { throwable ->
            run {
                Crashlytics.logException(throwable)
                throwable.printStackTrace()
            }
        }))

        // Listeners are registered before updateFocus, so its requestFocus fires the listener that
        // sets the first grid's visibility.
        setUpFocusListeners()
        updateFocus()
    }

    override fun onResume() {
        super.onResume()
        // A fresh interval on each resume realigns the first tick to the next whole minute.
        startTimerToUpdateTime()
    }

    override fun onPause() {
        super.onPause()
        updateTime?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the data streams and any pending delete subscription.
        compositeDisposable.clear()
    }

    /**
     * A back press inside a grid first returns focus to the active header. Only a press while that
     * header already has focus finishes the activity.
     */
    override fun onBackPressed() {
        if (isMyRecordingsFocused && !tvMyRecording.isFocused) {
            tvMyRecording.requestFocus()
            return
        }

        if (!isMyRecordingsFocused && !tvMyScheduledRecording.isFocused) {
            tvMyScheduledRecording.requestFocus()
            return
        }

        val intent = Intent()
        if (isRecordingDeleted) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from playback started with REQUESTCODE_FOR_SEEKPOSITION stores a new
        // seek position.
        if (requestCode == REQUESTCODE_FOR_SEEKPOSITION && resultCode == Activity.RESULT_OK) {
            // A missing result extra is passed on as 0.
            pvrViewModel.updatePVRSeekInfo(data?.getLongExtra(PlayBackActivity.RESULT_TAG, 0) ?: 0)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startTimerToUpdateTime() {
        // Example: at 10:15:42.300, diff is 60000 - (42000 + 300) = 17700 ms, so the clock updates
        // at 10:16:00.000 and then every 60000 ms.
        val calendar = Calendar.getInstance()
        // First tick lands on the start of the next minute, then every minute
        val diff = 60 * 1000 - (calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND))

        // interval emits off the main thread, so observeOn is needed before setCurrentTime touches
        // the view.
        updateTime = Observable.interval(diff.toLong(), 60 * 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ setCurrentTime() }, { throwable ->
                run {
                    Crashlytics.logException(throwable)
                    throwable.printStackTrace()
                }
            })
    }

    private fun setCurrentTime() {
        // A new formatter is built on each call with the default locale, using a 12-hour clock
        // with an AM/PM marker.
        val dateFormat = SimpleDateFormat("EEEE MMM d, yyyy hh:mm a")
        tvDateTimeInPVR.text = dateFormat.format(Date())
    }

    /**
     * A NoRecordingsFound result hides the grids only if My Recordings is focused right now.
     * Otherwise it just clears the flag, and the header's focus listener shows tvNoData later.
     * Only a bound list sets a right-key route from the header into the grid.
     */
    private fun bindRecordings(pvrUiModel: PVRUiModel) {
        when (pvrUiModel) {
            PVRUiModel.NoRecordingsFound -> {
                if (tvMyRecording.isFocused) {
                    rvRecordings.visibility = View.INVISIBLE
                    rvScheduledRecordings.visibility = View.INVISIBLE
                    tvNoData.visibility = View.VISIBLE
                }
                isRecordingsAvailable = false
            }

            is PVRUiModel.bindMyRecordings -> {
                rvRecordings.adapter = RecordingAdapter(pvrUiModel.mListCount)
                tvMyRecording.nextFocusRightId = R.id.rvRecordings
            }
        }
    }

    /**
     * Mirrors bindRecordings for the scheduled list, checking the scheduled header's focus and
     * flag.
     */
    private fun bindScheduledRecordings(pvrUiModel: PVRUiModel) {
        when (pvrUiModel) {
            PVRUiModel.NoRecordingsFound -> {
                if (tvMyScheduledRecording.isFocused) {
                    rvRecordings.visibility = View.INVISIBLE
                    rvScheduledRecordings.visibility = View.INVISIBLE
                    tvNoData.visibility = View.VISIBLE
                }
                isScheduledRecordingAvailable = false
            }

            is PVRUiModel.bindMyScheduledRecordings -> {
                rvScheduledRecordings.adapter = ScheduledRecordingAdapter(pvrUiModel.mListCount)
                tvMyScheduledRecording.nextFocusRightId = R.id.rvScheduledRecordings
            }
        }
    }

    /**
     * Gaining focus highlights the header, hides the other grid, the episode grid and the details
     * panel, then shows this grid or tvNoData. Losing focus resets only the styling, so the grid
     * stays visible while focus moves into it.
     */
    private fun setUpFocusListeners() {
        tvMyRecording.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvMyRecording.setBackgroundResource(R.drawable.round_cornor_for_myrecordingsscreen_text)
                tvMyRecording.setTextColor(Color.WHITE)
                isMyRecordingsFocused = true
                rvScheduledRecordings.visibility = View.INVISIBLE
                rvEpisode.visibility = View.INVISIBLE
                hideRecordingInfo()
                if (isRecordingsAvailable) {
                    tvNoData.visibility = View.INVISIBLE
                    rvRecordings.visibility = View.VISIBLE
                } else {
                    rvRecordings.visibility = View.INVISIBLE
                    tvNoData.visibility = View.VISIBLE
                }
            } else {
                tvMyRecording.setBackgroundColor(Color.TRANSPARENT)
                tvMyRecording.setTextColor(ContextCompat.getColor(this, R.color.pvr_text_color))
            }
        }

        tvMyScheduledRecording.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvMyScheduledRecording.setBackgroundResource(R.drawable.round_cornor_for_myrecordingsscreen_text)
                tvMyScheduledRecording.setTextColor(Color.WHITE)
                isMyRecordingsFocused = false
                rvRecordings.visibility = View.INVISIBLE
                rvEpisode.visibility = View.INVISIBLE
                hideRecordingInfo()
                if (isScheduledRecordingAvailable) {
                    tvNoData.visibility = View.INVISIBLE
                    rvScheduledRecordings.visibility = View.VISIBLE
                } else {
                    rvScheduledRecordings.visibility = View.INVISIBLE
                    tvNoData.visibility = View.VISIBLE
                }
            } else {
                tvMyScheduledRecording.setBackgroundColor(Color.TRANSPARENT)
                tvMyScheduledRecording.setTextColor(ContextCompat.getColor(this, R.color.pvr_text_color))
            }
        }
    }

    /**
     * Restores focus to whichever header was active last. onCreate relies on it to trigger the
     * first focus listener.
     */
    fun updateFocus() {
        if (isMyRecordingsFocused) {
            tvMyRecording.requestFocus()
        } else {
            tvMyScheduledRecording.requestFocus()
        }
    }

    /**
     * Only focus gain acts. The header's background is recoloured to keep a marker of the active
     * section. The cast holds because losing focus set that background through setBackgroundColor.
     * Only recordings fill the details panel, from the item model the view model returns for the
     * position.
     */
    override fun onFocusChange(hasFocus: Boolean, position: Int, dataType: PVRDataType) {
        if (hasFocus) {
            if (dataType == PVRDataType.RECORDING) {
                val colorDrawable = tvMyRecording.background as ColorDrawable
                colorDrawable.color = Color.rgb(58, 60, 38)
                val recordingItemModel = pvrViewModel.handleFocusChangeOfRecording(position)
                showRecordingInfo(recordingItemModel.isCurrentlyRecording, recordingItemModel.isSeries)
                tvRecordingName.text = recordingItemModel.title
                tvRecordingChannelName.text = recordingItemModel.channelName
                tvRecordingDuration.text = recordingItemModel.duration
                tvRecordingInfo.text = recordingItemModel.info
            } else {
                (tvMyScheduledRecording.background as ColorDrawable).color = Color.rgb(58, 60, 38)
            }
            isShakeAnimationStarted = false
        }
    }

    /**
     * episodePosition is used only for EPISODE clicks. Each branch hands the view model's answer
     * to handleUiEvents.
     */
    override fun onItemClick(position: Int, episodePosition: Int, dataType: PVRDataType) {
        when (dataType) {
            PVRDataType.RECORDING -> handleUiEvents(pvrViewModel.handleClickOfRecording(position, isShakeAnimationStarted))
            PVRDataType.EPISODE -> handleUiEvents(pvrViewModel.handleClickOfEpisode(position, episodePosition))
            PVRDataType.SCHEDULED_RECORDING -> handleUiEvents(pvrViewModel.handleClickOfScheduledRecording(position, isShakeAnimationStarted))
        }
    }

    /**
     * Arms delete mode for the next click and shows a toast with the delete instruction.
     */
    override fun onItemLongClick() {
        isShakeAnimationStarted = true
        Toast.makeText(this, getString(R.string.action_delete_recording), Toast.LENGTH_LONG).show()
    }

    /**
     * Single dispatcher for PVRUiModel results, both from item clicks and from the delete
     * subscription. Models not listed here are ignored.
     */
    internal fun handleUiEvents(pvrUiModel: PVRUiModel) {
        when (pvrUiModel) {
            is PVRUiModel.ShowDeleteRecordingAlert<*> -> showAlertToDeleteRecording(pvrUiModel.data!!, pvrUiModel.position)
            is PVRUiModel.BindEpisodes -> bindEpisodes(pvrUiModel.recordingPosition, pvrUiModel.episodeCount)
            is PVRUiModel.LaunchPlayerScreen -> launchPlaybackActivity(pvrUiModel.seekPosition, pvrUiModel.title, pvrUiModel.videoUrl)
            is PVRUiModel.ShowResumePlaybackAlert -> showResumePlaybackAlert(pvrUiModel.recordingId, pvrUiModel.seekPosition, pvrUiModel.title, pvrUiModel.videoUrl)
            is PVRUiModel.UpdatePvrData -> updatePvrData(pvrUiModel.dataType, pvrUiModel.position, pvrUiModel.mListCount)
            is PVRUiModel.DeleteRecordingFailure -> showDeleteRecordingFailure()
        }
    }

    private fun hideRecordingInfo() {
        tvRecordingName.visibility = View.INVISIBLE
        tvRecordingChannelName.visibility = View.INVISIBLE
        tvRecordingDuration.visibility = View.INVISIBLE
        // Stops any blink that showRecordingInfo started before hiding the icon.
        ivPvrRecordImage.clearAnimation()
        ivPvrRecordImage.visibility = View.INVISIBLE
        tvRecordingInfo.visibility = View.INVISIBLE
    }

    /**
     * Example: a series that is not recording hides the duration (GONE), the icon (GONE) and the
     * info (INVISIBLE). A recording in progress shows a blinking icon, red or series_red, and the
     * info gets an 8dp start margin beside it instead of 32dp.
     */
    private fun showRecordingInfo(isCurrentlyRecording: Boolean, isSeries: Boolean) {
        tvRecordingName.visibility = View.VISIBLE
        tvRecordingChannelName.visibility = View.VISIBLE
        tvRecordingDuration.visibility = if (isSeries) View.GONE else View.VISIBLE
        ivPvrRecordImage.visibility = if (isCurrentlyRecording) View.VISIBLE else View.GONE
        tvRecordingInfo.visibility = if (isSeries && !isCurrentlyRecording) View.INVISIBLE else View.VISIBLE
        ivPvrRecordImage.setBackgroundResource(if (isSeries) R.drawable.series_red else R.drawable.red)

        if (isCurrentlyRecording) {
            with(ActivityUtil) { ivPvrRecordImage.applyBlinkAnimation() }
        } else {
            ivPvrRecordImage.clearAnimation()
        }

        val layoutParams = tvRecordingInfo.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMarginStart((resources.getDimension(if (isCurrentlyRecording) R.dimen.margin_8dp else R.dimen.margin_32dp)).toInt())
        tvRecordingInfo.layoutParams = layoutParams
    }

    /**
     * Both headers are made unfocusable while the episode grid swaps in, so focus cannot fall back
     * to a header. The post waits until after layout so position 0 has a view to focus, then makes
     * the headers focusable again. If there is no such view, only the focusability is restored.
     */
    private fun bindEpisodes(recordingPosition: Int, episodeCount: Int) {
        tvMyScheduledRecording.isFocusable = false
        tvMyRecording.isFocusable = false
        val episodeAdapter = EpisodeAdapter(recordingPosition, episodeCount)
        rvEpisode.adapter = episodeAdapter
        rvRecordings.visibility = View.INVISIBLE
        rvEpisode.visibility = View.VISIBLE
        handler.post {
            rvEpisode.layoutManager?.findViewByPosition(0)?.requestFocus()
            tvMyScheduledRecording.isFocusable = true
            tvMyRecording.isFocusable = true
        }
    }

    /**
     * Uses REQUESTCODE_FOR_SEEKPOSITION so onActivityResult can store the position playback
     * returns.
     */
    internal fun launchPlaybackActivity(seekPosition: Long, title: String, videoUrl: String) {
        PlayBackActivity.launch(this, seekPosition, title, videoUrl, REQUESTCODE_FOR_SEEKPOSITION)
    }

    /**
     * Resume starts at the stored seekPosition. Play from beginning first removes the stored seek
     * info for recordingId and then starts at 0. Cancel only closes the dialog.
     */
    private fun showResumePlaybackAlert(recordingId: String, seekPosition: Long, title: String, videoUrl: String) {
        val dialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        dialog.setCancelable(true)
        dialog.setTitle(R.string.msg_resume_recording)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_resume), { _, _ ->
            dialog.cancel()
            launchPlaybackActivity(seekPosition, title, videoUrl)
        })
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.msg_cancel), { _, _ -> dialog.cancel() })
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_play_from_beginning), { _, _ ->
            run {
                dialog.cancel()
                pvrViewModel.removePVRSeekInfo(recordingId)
                launchPlaybackActivity(0, title, videoUrl)
            }
        })
        dialog.show()
    }

    /**
     * Deletion starts only on confirmation. The subscription joins compositeDisposable, and any
     * PVRUiModel it emits goes back through handleUiEvents.
     */
    private fun showAlertToDeleteRecording(data: Any, position: Int) {
        val dialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        dialog.setCancelable(true)
        dialog.setTitle(R.string.msg_delete_recording_title)
        dialog.setMessage(getString(R.string.msg_delete_recording_warning))
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_delete_confirmation), { _, _ ->
            run {
                compositeDisposable.add(pvrViewModel.deleteRecording(data, position)
                    .subscribe({ pvrUiModel -> handleUiEvents(pvrUiModel) }, { throwable ->
                        run {
                            Crashlytics.logException(throwable)
                            throwable.printStackTrace()
                        }
                    }))
            }
        })
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_cancel), { _, _ -> dialog.cancel() })
        dialog.show()
    }

    /**
     * Focus after removal goes to the next item, else the previous one, else the header. Example:
     * deleting position 4 of 5 finds no view at 5, so position 3 gains focus. Deleting the only
     * item finds neither, so the header gains focus. Because the availability flag was already
     * cleared, the header's listener then shows tvNoData.
     */
    private fun updatePvrData(dataType: PVRDataType, position: Int, mListCount: Int) {
        // Neighbours are looked up by adapter position before the adapter is told of the removal.
        // findViewByPosition returns null for a position that is not laid out, so position 0 has no
        // item before it.
        val itemAfterDeletion = if (dataType == PVRDataType.RECORDING) rvRecordings.layoutManager?.findViewByPosition(position + 1) else rvScheduledRecordings.layoutManager?.findViewByPosition(position + 1)
        val itemBeforeDeletion = if (dataType == PVRDataType.RECORDING) rvRecordings.layoutManager?.findViewByPosition(position - 1) else rvScheduledRecordings.layoutManager?.findViewByPosition(position - 1)

        when (dataType) {
            PVRDataType.RECORDING -> {
                (rvRecordings.adapter as RecordingAdapter).updateListCount(mListCount)
                rvRecordings.adapter?.notifyItemRemoved(position)
                if (mListCount == 0) {
                    isRecordingsAvailable = false
                }
            }
            else -> {
                (rvScheduledRecordings.adapter as ScheduledRecordingAdapter).updateListCount(mListCount)
                rvScheduledRecordings.adapter?.notifyItemRemoved(position)
                if (mListCount == 0) {
                    isScheduledRecordingAvailable = false
                }
            }
        }

        if (itemAfterDeletion != null) {
            itemAfterDeletion.requestFocus()
        } else if (itemBeforeDeletion != null) {
            itemBeforeDeletion.requestFocus()
        } else {
            if (dataType == PVRDataType.RECORDING) {
                tvMyRecording.requestFocus()
            } else {
                tvMyScheduledRecording.requestFocus()
            }
        }
        isShakeAnimationStarted = false
        isRecordingDeleted = true
        // Refreshes the recorded-time label from the current duration values after the change.
        tvRecordedDurationInPvr.text = recordedTime
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. It returns focus to the header of
     * whichever main grid is visible. If neither is visible, for example while episodes are shown,
     * focus is left as it is.
     */
    private fun showDeleteRecordingFailure() {
        val message = getString(R.string.msg_delete_recording_failure)
        val dialog = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth).create()
        dialog.setTitle("")
        dialog.setCancelable(false)
        dialog.setMessage(message)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", { _, _ ->
            if (rvRecordings.visibility == View.VISIBLE) {
                tvMyRecording.requestFocus()
            } else if (rvScheduledRecordings.visibility == View.VISIBLE) {
                tvMyScheduledRecording.requestFocus()
            }
            dialog.cancel()
        })
        dialog.show()
    }

    companion object {

        /**
         * Screen name reported to FirebaseAnalytics in onCreate.
         */
        private val ACTIVITY_TAG = PVRActivity::class.simpleName
        /**
         * Shared by launchPlaybackActivity and onActivityResult to recognise the playback result.
         */
        private const val REQUESTCODE_FOR_SEEKPOSITION = 100

        /**
         * context must be an Activity, or the cast throws. Starting for a result lets the caller
         * learn through RESULT_OK that a recording was deleted.
         */
        fun launch(context: Context, requestCode: Int) {
            val intent = Intent(context, PVRActivity::class.java)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }
}
