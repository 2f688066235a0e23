/*
 * Plays one video full screen: onCreate removes the title bar, hides the status and navigation
 * bars and raises the window's brightness setting. It then reads the "path" string extra from the
 * launching Intent and hands it as a Uri to the BetterVideoPlayer view, which plays it and loops.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.video.player.app.R;

public class VideoPlayer extends AppCompatActivity {
    private BetterVideoPlayer player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*set it to be no title*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*set it to be full screen*/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /*enable immersive mode*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The sticky immersive flag exists only from KitKat on, hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        /*get the current window*/
        final Window window = getWindow();

        /*get the window attributes*/
        final WindowManager.LayoutParams layoutParams = window.getAttributes();

        /*Sets the brightness of this window*/
        layoutParams.screenBrightness = 255f;
        // Changes to the attributes object take effect only once they are passed back to the
        // window.
        window.setAttributes(layoutParams);
        Intent intent = getIntent();
        String path=intent.getStringExtra("path");
        // This must follow requestWindowFeature, which throws once content has been set.
        setContentView(R.layout.activity_video_player);
        player = findViewById(R.id.player);
        player.setSource(Uri.parse(path));
        player.start();
        player.setAutoPlay(true);
        player.enableSwipeGestures(window);
        player.setFitsSystemWindows(true);
        player.setLoop(true);
    }
}
