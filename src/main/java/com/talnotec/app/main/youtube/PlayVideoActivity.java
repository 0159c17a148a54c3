/*
 * Plays a video from a URL passed in the "videoUrl" intent extra in a VideoView with standard
 * media controls. A progress bar stays up until the player is prepared. A playback error shows an
 * error dialog, and dismissing that dialog closes the screen.
 */
package com.talnotec.app.main.youtube;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;
import com.talnotec.app.dialogs.ErrorDialog;

public class PlayVideoActivity extends AppCompatActivity {

    @BindView(R.id.video_player_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.video_player_view)
    VideoView videoPlayer;

    private MediaController mediaController;

    private String videoUrl;

    private Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        ButterKnife.bind(this);
        mediaController = new MediaController(this);
        // Stays visible until onPrepared. If no URL was passed, startVideo does nothing and the
        // bar keeps spinning.
        progressBar.setVisibility(View.VISIBLE);
        thisActivity = this;
        Intent intent = getIntent();

        if (intent != null) {
            videoUrl = intent.getStringExtra("videoUrl");
        }

        startVideo();
        // Runs once the media is ready. It starts playback, swaps the progress bar for the player
        // and briefly shows the controls.
        videoPlayer.setOnPreparedListener(mp -> {
            mp.start();
            videoPlayer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mediaController.show();
        });
        videoPlayer.setOnErrorListener((mp, what, extra) -> {
            try {
                ErrorDialog dialog = ErrorDialog.newInstance(thisActivity);
                dialog.show();
                dialog.setErrorMessage("Can't play this video\n");
                // Dismissing the error dialog also finishes the activity, so the user returns to
                // the previous screen.
                dialog.setOnDismissListener(d -> thisActivity.finish());
            } catch (Exception e) {
                Log.e("Error dialog", e.getMessage());
            }
            // Returning true marks the error as handled, so VideoView shows no default error
            // dialog of its own and does not call a completion listener.
            return true;
        });
    }

    private void startVideo() {
        if (videoUrl != null) {
            videoPlayer.setVideoURI(Uri.parse(videoUrl));
            mediaController.setAnchorView(videoPlayer);
            videoPlayer.setMediaController(mediaController);
            videoPlayer.start();
        }
    }
}
