// Stand-in for ExoPlayer's leanback extension, which is not served: a leanback PlayerAdapter over
// an ExoPlayer Player, written from what VideoPlayerFragment and VideoPlayerGlue use.
package com.google.android.exoplayer2.ext.leanback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

public final class LeanbackPlayerAdapter extends PlayerAdapter implements Runnable {
  private final Player player;
  private final int updatePeriodMs;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Player.EventListener listener = new Player.EventListener() {
    @Override
    public void onPlaybackStateChanged(int state) {
      notifyState();
      if (state == Player.STATE_ENDED) {
        getCallback().onPlayCompleted(LeanbackPlayerAdapter.this);
      }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
      notifyState();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
      getCallback().onPlayStateChanged(LeanbackPlayerAdapter.this);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      getCallback().onError(LeanbackPlayerAdapter.this, error.type, String.valueOf(error.getMessage()));
    }
  };

  public LeanbackPlayerAdapter(Context context, Player player, int updatePeriodMs) {
    this.player = player;
    this.updatePeriodMs = updatePeriodMs;
  }

  @Override
  public void onAttachedToHost(PlaybackGlueHost host) {
    // The host is ignored: unlike ExoPlayer's adapter, no video surface is taken from a
    // SurfaceHolderGlueHost, so only the player's state is bridged.
    player.addListener(listener);
    notifyState();
  }

  @Override
  public void onDetachedFromHost() {
    player.removeListener(listener);
    handler.removeCallbacks(this);
  }

  private void notifyState() {
    Callback callback = getCallback();
    callback.onPreparedStateChanged(this);
    callback.onPlayStateChanged(this);
    callback.onBufferingStateChanged(this, player.getPlaybackState() == Player.STATE_BUFFERING);
    callback.onDurationChanged(this);
    callback.onCurrentPositionChanged(this);
    callback.onBufferedPositionChanged(this);
  }

  @Override
  public void setProgressUpdatingEnabled(boolean enabled) {
    handler.removeCallbacks(this);
    if (enabled) {
      handler.post(this);
    }
  }

  /** Reports the position every updatePeriodMs while progress updates are on. */
  @Override
  public void run() {
    getCallback().onCurrentPositionChanged(this);
    getCallback().onBufferedPositionChanged(this);
    handler.postDelayed(this, updatePeriodMs);
  }

  @Override
  public void play() {
    // Only playWhenReady is set here, whereas ExoPlayer's adapter also prepares an idle player and
    // seeks back from the ended state.
    player.setPlayWhenReady(true);
  }

  @Override
  public void pause() {
    player.setPlayWhenReady(false);
  }

  @Override
  public void seekTo(long positionInMs) {
    player.seekTo(positionInMs);
  }

  @Override
  public long getDuration() {
    long duration = player.getDuration();
    return duration == C.TIME_UNSET ? -1 : duration;
  }

  @Override
  public long getCurrentPosition() {
    return player.getCurrentPosition();
  }

  @Override
  public long getBufferedPosition() {
    return player.getBufferedPosition();
  }

  @Override
  public boolean isPlaying() {
    return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
  }

  @Override
  public boolean isPrepared() {
    int state = player.getPlaybackState();
    return state != Player.STATE_IDLE && (state != Player.STATE_BUFFERING || player.getDuration() != C.TIME_UNSET);
  }
}
