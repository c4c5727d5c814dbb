/*
 * Overlay holding a single toggle button, inflated from a layout and invisible until shown. While
 * a MediaPlayer is attached, checking the button starts playback and unchecking it pauses. show()
 * syncs the button to the current play state before showing the overlay, and dismiss() hides it
 * and detaches the player so later clicks do nothing.
 */
package it.ixdevex.muam.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import it.ixdevex.muam.R;

public class MediaControllerView extends FrameLayout {

	private ToggleButton toggleButton;
	private MediaPlayer mediaPlayer;

	public MediaControllerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	public MediaControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public MediaControllerView(Context context) {
		super(context);
		initialize(context, null);
	}

	private void initialize(Context context, AttributeSet attrs) {
		this.setVisibility(View.INVISIBLE);
		// The layout is inflated without a parent and then added as the only child.
		View view = inflate(getContext(), R.layout.view_mediacontroller, null);
		toggleButton = view.findViewById(R.id.toggleButton);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( mediaPlayer != null) {
					if ( toggleButton.isChecked() ) {
						mediaPlayer.start();
					} else {
						mediaPlayer.pause();
					}
				}				
			} 	
		});
		addView(view);
		
	}
	
	public void setMediaPlayer(MediaPlayer mp) {		
		mediaPlayer = mp;
	}
	
	/**
	 * playOn sets the button's checked state without firing the click listener, so showing does
	 * not start or pause playback.
	 */
	public void show(boolean playOn) {
		toggleButton.setChecked(playOn);
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide() {		
		this.setVisibility(View.INVISIBLE);
	}
	
	public void dismiss() {		
		hide();
		mediaPlayer = null;
	}

}
