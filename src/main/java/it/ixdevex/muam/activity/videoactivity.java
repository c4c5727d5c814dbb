/*
 * Plays the video whose address arrives in the "vidurl" intent extra in a VideoView. It attaches a
 * standard MediaController anchored to the view and starts playback right away.
 */
package it.ixdevex.muam.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import it.ixdevex.muam.R;

public class videoactivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity);
        // Requires the launching intent to carry extras; getExtras() returns null when none were
        // added.
        String getVideo = getIntent().getExtras().getString("vidurl");

        VideoView videoView = findViewById(R.id.videoView);
        Uri vidUri;

        vidUri=Uri.parse(getVideo);

        videoView.setVideoURI(vidUri);
        MediaController vidControl = new MediaController(this);
        vidControl.setAnchorView(videoView);
        vidControl.setMediaPlayer(videoView);
        videoView.setMediaController(vidControl);
        videoView.start();
    }
}
