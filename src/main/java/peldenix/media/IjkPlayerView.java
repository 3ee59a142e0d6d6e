/*
 * Keeps playback state across three paths. A Runnable posted on this view refreshes the seek bar,
 * time text and play button every 500 ms from start() until onDestroy(). onPause() saves the
 * position and whether video was playing, and onResume() seeks back and restarts only in that
 * case. VideoView's MediaPlayer callbacks are relayed to the IMediaPlayer listeners set here.
 * alwaysFullScreen(), enableOrientation() and the back button act on the host only when the
 * context is an Activity.
 */
package peldenix.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video player view: Android's VideoView with a top bar (back, title) and a bottom bar (play/pause,
 * time, seek bar) that a tap shows or hides. Set it up with init()...start(); prepared, completion
 * and error reach the IMediaPlayer listeners. The owning activity forwards its lifecycle, volume
 * keys and back key.
 */
public class IjkPlayerView extends FrameLayout {

    /**
     * The one object handed to every prepared, completion and error listener in place of
     * VideoView's MediaPlayer; its body is empty.
     */
    private final IMediaPlayer player = new IMediaPlayer() {
    };
    private VideoView videoView;
    private ImageView back, play;
    private TextView title, time;
    private SeekBar seek;
    private LinearLayout topBar, bottomBar;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    /**
     * orientationEnabled decides which landscape mode alwaysFullScreen() requests; playOnResume
     * and position carry playback from onPause() to onResume().
     */
    private boolean orientationEnabled, playOnResume;
    private int position;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getDuration();
            // Duration is not positive until the video is prepared, so the bar and time text keep
            // their values until then.
            if (duration > 0) {
                // Seek bar units are milliseconds, so max and progress match VideoView positions
                // directly.
                seek.setMax(duration);
                seek.setProgress(videoView.getCurrentPosition());
                time.setText(format(videoView.getCurrentPosition()) + "/" + format(duration));
            }
            play.setSelected(videoView.isPlaying());
            // Reschedules itself, so it runs every 500 ms until removeCallbacks stops it in
            // start() or onDestroy(); pausing does not stop it.
            postDelayed(this, 500);
        }
    };

    public IjkPlayerView(Context context) {
        this(context, null);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // 8dp in pixels, used as padding by both bars and the title.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        topBar = bar(context, pad);
        back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_media_previous);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setPadding(pad, 0, pad, 0);
        topBar.addView(back);
        topBar.addView(title);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottomBar = bar(context, pad);
        play = new ImageView(context);
        play.setImageResource(android.R.drawable.ic_media_play);
        seek = new SeekBar(context);
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        bottomBar.addView(play);
        bottomBar.addView(seek, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(time);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be asked to go back; with any other context the tap
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                // Reads isPlaying() again after the call, so the button reflects what VideoView
                // actually did.
                play.setSelected(videoView.isPlaying());
            }
        });
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set by the refresh Runnable also fires this
                // callback and must not seek the video.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bars follow the bottom bar's current visibility, so they always show or
                // hide together.
                int shown = bottomBar.getVisibility() == VISIBLE ? GONE : VISIBLE;
                topBar.setVisibility(shown);
                bottomBar.setVisibility(shown);
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(player);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears the play button's selected state because playback has ended.
                play.setSelected(false);
                if (completionListener != null) {
                    completionListener.onCompletion(player);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener, or one that returns false, VideoView handles the error itself.
                return errorListener != null && errorListener.onError(player, what, extra);
            }
        });
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public ImageView getFullScreenBack() {
        return back;
    }

    public ImageView getPlay() {
        return play;
    }

    public SeekBar getPlayerSeek() {
        return seek;
    }

    /** The bottom control bar; a direct child of this FrameLayout. */
    public View getBottomBar() {
        return bottomBar;
    }

    /** Starts the set-up chain: each call returns this view. */
    public IjkPlayerView init() {
        // Makes both bars visible again in case a tap had hidden them.
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        return this;
    }

    /** Full screen (no status bar) in landscape. */
    public IjkPlayerView alwaysFullScreen() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Sensor landscape lets the picture turn between both landscape sides, while plain
            // landscape keeps one. enableOrientation() also sets sensor landscape itself, so
            // calling both, in either order, ends in sensor landscape.
            activity.setRequestedOrientation(orientationEnabled ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return this;
    }

    /** Lets the landscape picture follow the device's turning. */
    public IjkPlayerView enableOrientation() {
        orientationEnabled = true;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        return this;
    }

    public IjkPlayerView setVideoPath(String path) {
        // Only loads the source; playback begins with start().
        videoView.setVideoURI(Uri.parse(path));
        return this;
    }

    public IjkPlayerView setTitle(String text) {
        title.setText(text);
        return this;
    }

    public IjkPlayerView start() {
        videoView.start();
        // Removing first keeps a single refresh loop even when start() runs again, as it does from
        // onResume().
        removeCallbacks(progress);
        post(progress);
        return this;
    }

    public void onResume() {
        // Resumes only if the video was playing when onPause() ran; clearing the flag makes a
        // second onResume() do nothing.
        if (playOnResume) {
            playOnResume = false;
            // Returns to the position saved in onPause() before playing again.
            videoView.seekTo(position);
            start();
        }
    }

    public void onPause() {
        // Saved before pause() so onResume() knows both where to go and whether to play.
        position = videoView.getCurrentPosition();
        playOnResume = videoView.isPlaying();
        videoView.pause();
    }

    public void onDestroy() {
        // Stops the refresh loop before releasing playback, so the loop doesn't read a stopped
        // VideoView.
        removeCallbacks(progress);
        videoView.stopPlayback();
    }

    /** Volume up/down change the music volume (with the system's volume bar); other keys are not handled. */
    public boolean handleVolumeKey(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP
                ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        // True tells the caller the key was handled, so it shouldn't be passed on.
        return true;
    }

    /** The player is always full screen, so it has nothing to leave: false lets the screen close. */
    public boolean onBackPressed() {
        return false;
    }

    private static LinearLayout bar(Context context, int pad) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Half-transparent black, so the video shows through behind the bar.
        bar.setBackgroundColor(0x80000000);
        bar.setPadding(pad, pad, pad, pad);
        return bar;
    }

    private static String format(int ms) {
        // Whole seconds first, then minutes and seconds: 83500 ms gives 83 s and "01:23". Minutes
        // are not capped, so 100 minutes shows "100:00".
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
