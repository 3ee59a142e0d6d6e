/*
 * Plays one video whose path and title arrive as intent extras, usually built by newIntent or
 * intentTo. On x86 CPUs the path goes to whatever app handles ACTION_VIEW, and the embedded player
 * is never bound. On other CPUs the IjkPlayerView is configured and started in full screen.
 * Lifecycle, volume-key and back-key events reach the player only when it exists, so every
 * override checks playerView for null.
 */
package com.melvalix.qyteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.util.CPUUtil;

import peldenix.media.IjkPlayerView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    public static final String VIDEO_PATH = "video_path";
    public static final String VIDEO_TITLE = "video_title";
    private Context mContext = this;
    private String videoPath;
    private String videoTitle;
    private IjkPlayerView playerView;
    private String url1 = "rtmp://203.0.113.19:1935/live/CCTV5";
    private String url2 = "http://zv.3gv.ifeng.com/live/zhongwen800k.m3u8";
    private String url3 = "rtsp://203.0.113.149/vod/mp4:BigBuckBunny_115k.mov";
    private String url4 = "http://203.0.113.166/live/24035.m3u8";
    private String url5 = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    private String url6 = "http://203.0.113.1/IXC24e4a0ea3742e29c751262ae1ed124f5/000Qe6Pejx076OXofxCv01040100WdgE0k01.mp4";
    private String url7 = "https://cdn.video-host.example/education/edu/2015-11-25/e55f69a1136e13ac69b84f1983cded96.mp4";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString(VIDEO_PATH);
            videoTitle = getIntent().getExtras().getString(VIDEO_TITLE);
        }
        boolean isCPUx86 = CPUUtil.checkIfCPUx86();
        CPUUtil.getArchType(mContext);
        // On x86, playerView stays null for the life of this screen, so resume, pause, destroy and
        // the key handlers fall back to default behavior.
        if (isCPUx86) {
            playWithSystemPlayer(videoPath);
        } else {
            playerView = (IjkPlayerView) findViewById(R.id.playerView);
            initPlayer();
        }
    }

    public void playWithSystemPlayer(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(mContext, "视频路径无效", Toast.LENGTH_SHORT).show();
        } else {
            Uri uri = Uri.parse(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Log.v("URI:::::::::", uri.toString());
            intent.setDataAndType(uri, "*/*");
            startActivity(intent);
        }
    }

    /**
     * Listeners and skin changes are applied before init() so that they are in place when playback
     * starts. An empty path shows a toast and leaves the player idle.
     */
    public void initPlayer() {
        // handle arguments
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(mContext, "视频路径无效", Toast.LENGTH_SHORT).show();
        } else {
            playerView.setOnPreparedListener(this);
            playerView.setOnCompletionListener(this);
            playerView.setOnErrorListener(this);
            playerView.getFullScreenBack().setImageResource(R.drawable.ic_left_arrow);
            playerView.getPlay().setImageResource(R.drawable.video_bottom_btn_play);
            // Context.getDrawable(int) exists only from API 21, so older devices keep the player's
            // default seek bar look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playerView.getPlayerSeek().setProgressDrawable(mContext.getDrawable(R.drawable.layer_seek_progress));
            }
            // Enlarges the bottom control bar by changing the height in its existing layout params
            // object.
            FrameLayout.LayoutParams params1= (FrameLayout.LayoutParams) playerView.getBottomBar().getLayoutParams();
            params1.height=getResources().getDimensionPixelSize(R.dimen.dl7_control_bar_big_height);
            playerView.init()
                    .alwaysFullScreen()
                    .enableOrientation()
                    .setVideoPath(videoPath)
                    .setTitle(videoTitle)
                    .start();
        }
    }

    /**
     * Builds the launch intent with both extras; a null path is later treated the same as an empty
     * one and shows only the toast.
     */
    public static Intent newIntent(Context context, String videoPath, String videoTitle) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(VIDEO_PATH, videoPath);
        intent.putExtra(VIDEO_TITLE, videoTitle);
        return intent;
    }

    public static void intentTo(Context context, String videoPath, String videoTitle) {
        context.startActivity(newIntent(context, videoPath, videoTitle));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // && binds tighter than ||, so a volume key the player handles is consumed, and everything
        // else goes to the default handling.
        return playerView != null && playerView.handleVolumeKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; the screen closes only when the player is absent
        // or does not consume it.
        if (playerView == null || !playerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Matched in onError alongside the IMediaPlayer error codes.
     */
    private static final int MEDIA_ERROR_NOT_SUPPORT = -10000;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
    }

    /**
     * @return always true, the error is handled here
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Server-died, timed-out and MEDIA_ERROR_UNKNOWN errors only show a toast and keep the
        // screen open. The unsupported-media code and any unlisted code also close the screen
        // after the toast.
        switch (what) {
            case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(mContext, mContext.getString(R.string.video_play_server_died), Toast.LENGTH_SHORT).show();
                break;
            case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Toast.makeText(mContext, mContext.getString(R.string.video_play_time_out), Toast.LENGTH_SHORT).show();
                break;
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(mContext, mContext.getString(R.string.video_play_unknown), Toast.LENGTH_SHORT).show();
                break;
            case MEDIA_ERROR_NOT_SUPPORT:
                Toast.makeText(mContext, mContext.getString(R.string.video_play_media_not_support), Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                Toast.makeText(mContext, mContext.getString(R.string.video_play_error), Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
        return true;
    }

}
