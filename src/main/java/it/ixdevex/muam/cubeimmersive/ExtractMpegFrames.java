/*
 * Runs on its own thread as a producer for the GL thread. The run method reads the duration, steps
 * through the video at a fixed rate and splits each frame into two half-width bitmaps. Each pair
 * goes into a small bounded queue, and getElaborateFrame takes it out without waiting. The
 * listener hears of a restart, the first frame and the end. Interrupting the thread stops decoding
 * without the end callback.
 */
package it.ixdevex.muam.cubeimmersive;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import it.ixdevex.muam.utils.DLog;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Decodes a transparent video, frame by frame, on a thread of its own. Each frame holds the
 * colours in its left half and the opacity mask in its right half; they come out split, as a
 * Bean, through getElaborateFrame, which the GL thread polls at every draw. A few frames are
 * decoded ahead. Decoding starts at seekTime (microseconds), counting frames from numberFrame.
 */
public class ExtractMpegFrames extends Thread {

	private static final String TAG = ExtractMpegFrames.class.getSimpleName();
	/**
	 * Frames are read at 25 per second, so the step is 40,000 microseconds.
	 */
	private static final long FRAME_TIME_US = 1000000 / 25;
	/**
	 * Capacity of the queue: when three frames are waiting, put blocks the decoder until the GL
	 * thread polls one.
	 */
	private static final int FRAMES_AHEAD = 3;

	public interface IExtractMpegFrames {
		void onStartVideo(int texWidth, int texHeight);

		void onEndVideo();

		void onEndAllVideos();

		void onRestartedVideo();
	}

	public static class Bean {
		private final Bitmap bitmapVideo;
		private final Bitmap bitmapAlpha;
		public final long time;
		public final long number;

		Bean(Bitmap bitmapVideo, Bitmap bitmapAlpha, long time, long number) {
			this.bitmapVideo = bitmapVideo;
			this.bitmapAlpha = bitmapAlpha;
			this.time = time;
			this.number = number;
		}

		public Bitmap getBitmapVideo() {
			return bitmapVideo;
		}

		public Bitmap getBitmapAlpha() {
			return bitmapAlpha;
		}
	}

	private final File movieFile;
	private final IExtractMpegFrames listener;
	private final long numberFrame;
	private final long seekTime;
	private final BlockingQueue<Bean> frames = new ArrayBlockingQueue<>(FRAMES_AHEAD);

	public ExtractMpegFrames(File movieFile, IExtractMpegFrames listener, long numberFrame, long seekTime) {
		this.movieFile = movieFile;
		this.listener = listener;
		this.numberFrame = numberFrame;
		this.seekTime = seekTime;
	}

	/**
	 * The next decoded frame, or null when none is ready.
	 */
	public Bean getElaborateFrame() {
		return frames.poll();
	}

	@Override
	public void run() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(movieFile.getAbsolutePath());
			// The duration metadata is in milliseconds, so it is multiplied into microseconds. A
			// missing value makes parseLong throw, which is logged, and the end callback still
			// follows.
			long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
			// A start past zero is reported as a restart before any frame is decoded.
			if (seekTime > 0)
				listener.onRestartedVideo();
			long number = numberFrame;
			// The bound is inclusive. For example, with a 2,000 ms video started at 0, the times
			// run 0, 40,000 … 2,000,000, which gives 51 frames.
			for (long time = seekTime; time <= durationUs && !isInterrupted(); time += FRAME_TIME_US) {
				Bitmap frame = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
				if (frame == null)
					break;
				// Each half is the frame's width divided by 2. With an odd width the last column
				// is in neither half.
				int width = frame.getWidth() / 2;
				Bean bean = new Bean(Bitmap.createBitmap(frame, 0, 0, width, frame.getHeight()),
						Bitmap.createBitmap(frame, width, 0, width, frame.getHeight()), time, ++number);
				// Texture size is reported once, on the first frame only.
				if (number == numberFrame + 1)
					listener.onStartVideo(width, frame.getHeight());
				// An interrupt during this wait ends run at once through the InterruptedException
				// branch, so onEndVideo is skipped.
				frames.put(bean);
			}
		} catch (InterruptedException e) {
			return;
		} catch (RuntimeException e) {
			DLog.e(TAG, e);
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
		// Reached after the last frame, a null frame or a logged failure, but onEndVideo is only
		// called when the thread was not interrupted.
		if (!isInterrupted())
			listener.onEndVideo();
	}
}
