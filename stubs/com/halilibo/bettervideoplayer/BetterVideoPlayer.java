// Stand-in for the video player view library, which no registry here serves: plays its source on
// android.widget.VideoView, loops it when asked, and lets a vertical swipe set the window's brightness.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class BetterVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private boolean autoPlay, loop;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (autoPlay) {
                    videoView.start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (loop) {
                    videoView.start();
                }
            }
        });
    }

    public void setSource(Uri source) {
        videoView.setVideoURI(source);
    }

    public void start() {
        videoView.start();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** A swipe up brightens the window and a swipe down dims it, by the share of the height swiped. */
    public void enableSwipeGestures(final Window window) {
        setOnTouchListener(new OnTouchListener() {
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE && getHeight() > 0) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    float brightness = Math.min(1f, Math.max(0f, params.screenBrightness));
                    params.screenBrightness = Math.min(1f, Math.max(0.01f, brightness + (lastY - event.getY()) / getHeight()));
                    window.setAttributes(params);
                }
                lastY = event.getY();
                return true;
            }
        });
    }
}
