/*
 * Plays a YouTube video whose id comes from the "videoId" intent extra, using an embedded IFrame
 * player. The player is initialized by hand with custom options, loads the video as soon as it is
 * ready, and hides a loader once playback begins. Both a player error and a missing network
 * connection go to noNetConnectionHandle, which blacks out the player and shows an error dialog
 * that closes the screen. The no-network check runs once in onCreate, delayed by three seconds
 * through a Handler that onDestroy clears.
 */
package com.talnotec.app.main.youtube;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.utility.Utils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class YoutubeActivity extends AppCompatActivity {

    @BindView(R.id.youtube_player_view)
    YouTubePlayerView youTubePlayerView;
    private String videoId;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        ButterKnife.bind(this);
        videoId = getIntent().getStringExtra("videoId");
        IFramePlayerOptions youTubePlayerOptions = new IFramePlayerOptions.Builder()
                .ccLoadPolicy(0)
                .controls(1)
                .ivLoadPolicy(0)
                .rel(0)
                .build();
        // Automatic initialization is turned off so that initialize below can apply the custom
        // player options.
        youTubePlayerView.setEnableAutomaticInitialization(false);
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // Starts at 0 seconds, so the video always plays from the beginning.
                youTubePlayer.loadVideo(videoId, 0.f);
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                // UNKNOWN also hides the loader, so it does not stay on screen if the player
                // reports a state it cannot classify.
                if (state == PlayerConstants.PlayerState.PLAYING ||
                        state == PlayerConstants.PlayerState.UNKNOWN) {
                    findViewById(R.id.youtube_loader).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
                // Any player error, whatever its cause, shows the same error screen as a missing
                // connection.
                noNetConnectionHandle();
            }
        }, true, youTubePlayerOptions);

        // Lets the player view follow the activity lifecycle.
        getLifecycle().addObserver(youTubePlayerView);

        if (!Utils.isConnectedToInternet()) {
            // Only checked once, at creation. If offline, the error screen appears after 3000 ms,
            // unless the activity is destroyed first.
            handler.postDelayed(this::noNetConnectionHandle, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending no-network dialog is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void noNetConnectionHandle(){
        // The black overlay hides the player behind the dialog, and the loader is hidden because
        // nothing will load.
        findViewById(R.id.blackView).setVisibility(View.VISIBLE);
        findViewById(R.id.youtube_loader).setVisibility(View.GONE);
        ErrorDialog dialog = ErrorDialog.newInstance(YoutubeActivity.this);
        dialog.show();
        dialog.setErrorMessage("Can't play this video\n");
        dialog.setOnDismissListener(d -> finish());
    }
}
