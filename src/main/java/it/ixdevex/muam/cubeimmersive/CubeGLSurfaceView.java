/*
 * Shows a cube, whose faces are loaded from image paths, in an OpenGL ES 2.0 view and passes touch
 * drags, bearing, video and story commands to a MyGLRenderer. The renderer exists only after init,
 * and setPaths must be called before init for the paths to reach the renderer's constructor.
 * Before init, several methods throw RendererNullException and others return a default. Calls that
 * change renderer state are wrapped in queueEvent so they run on the GL thread, while some getters
 * and setCompassEnable call the renderer directly from the caller's thread. notPaused is set by
 * onPause and onResume and gates changeCube and setStoryEngine.
 */
package it.ixdevex.muam.cubeimmersive;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.ixdevex.muam.engine.StoryEngine;
import it.ixdevex.muam.network.bean.Rotation;
import it.ixdevex.muam.network.bean.Video;

import java.util.List;

public class CubeGLSurfaceView extends GLSurfaceView {
	/**
	 * Null until init runs; every null check in this class tests this field.
	 */
	public MyGLRenderer mRenderer;

	/**
	 * False between onPause and onResume; the same value is also pushed to the renderer.
	 */
	private boolean notPaused; // flag for stop open gl

	
	/**
	 * Turns pixels of finger travel into rotation units: a 20-pixel drag gives 1.0.
	 */
	private final float TOUCH_SCALE_FACTOR = 0.05f;
	/**
	 * Updated on every touch event, so each MOVE delta is measured from the previous event, and
	 * the first one from the touch-down point.
	 */
	private float mPreviousX = 0;
	private float mPreviousY = 0;
	 
	private float dy;
	private float dx;
	private String[] paths = null;
	
	private boolean hd=false;
	
	private boolean touchable;
	private boolean compassEnable=true;

	public SurfaceCallback listener;
	/**
	 * Running total of horizontal drag in rotation units, truncated to an int after each move.
	 */
	public int count=0;

    public CubeGLSurfaceView(Context context) {
        super(context);
    }

	public CubeGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CubeGLSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	public void onPause() {
		super.onPause();
		notPaused = false;

		if (mRenderer != null) {
			// The runnable reads notPaused when it runs on the GL thread, not when it is queued.
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.setPause(notPaused);
				}
			});
		}

	}
	
	//rotationcallback interfaccia dal renderer
	public void setListener(final RendererCallback listener) {
		// Forwards the renderer-side callback on the GL thread; before init the listener is
		// dropped without error.
		if (mRenderer != null) {
			queueEvent(new Runnable() {
				public void run() {
							mRenderer.setListener(listener);
				}
			});
		}
	}

    /**
     * Sets the renderer's starting Y and X angles from the Rotation on the GL thread; has no
     * effect before init.
     */
    public void setRotations(final Rotation rotations)
	{
        if (mRenderer != null) {
            queueEvent(new Runnable() {
                public void run() {
                        mRenderer.setFirstAngleY(rotations.getRotationY());
                        mRenderer.setFirstAngleX(rotations.getRotationX());
                }
            });
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void init(Context applicationContext, boolean highRes) {

        hd = highRes;
		touchable = true;
		notPaused = true;
		// Must come before setRenderer, which creates the GL context with this client version.
		setEGLContextClientVersion(2);/* make it for opengl 2.0*/
		dy = 0;
		dx = 0;
		// GLSurfaceView allows setRenderer only once per view, so init must run only once.
		mRenderer = new MyGLRenderer(applicationContext, paths, hd);
		setRenderer(mRenderer);// Set the Renderer for drawing on the GLSurfaceView
    }
	
	 @Override
    public boolean onTouchEvent(MotionEvent e) {

		// Returning false lets the event reach other views, and a gesture refused at touch-down
		// sends no later events here.
		if (!touchable)
			return false;

        float x = e.getX();
        float y = e.getY();
        int action = e.getAction();
        
    	if(mRenderer!=null ){
			switch (action & MotionEvent.ACTION_MASK) {
			// Lifting the finger sets the renderer's rotation flag back to true; the first MOVE
			// clears it again.
			case MotionEvent.ACTION_UP: 
				queueEvent(new Runnable() {
					public void run() {
						mRenderer.setRotation(true);
					}
				});
				break;

			case MotionEvent.ACTION_MOVE: 

				// The flag is read on the UI thread so that a clearing runnable is queued only
				// when the flag is set, not on every move.
				if (mRenderer.getRotation()) {
					queueEvent(new Runnable() {
						public void run() {
							mRenderer.setRotation(false);
						}
					});
				}

		      dx = x - mPreviousX;
		      dy = y - mPreviousY;
		      // The queued runnable gets this event's deltas; later events overwrite the fields.
		      final float eventDx = dx, eventDy = dy;

		      // Dragging right turns Y the other way. For example, dx=20 and dy=10 give
		      // updateAngleY(-1.0), setDx(-1.0), an X angle lowered by 0.5 and setDy(-0.5).
		      // getAngleX is read inside the runnable, so the subtraction uses the GL thread's
		      // current value.
		      queueEvent(new Runnable() {
		    	    public void run() {	    	     
                        mRenderer.updateAngleY(-eventDx * TOUCH_SCALE_FACTOR);
                        mRenderer.setDx(-eventDx * TOUCH_SCALE_FACTOR);
                        mRenderer.setAngleX(mRenderer.getAngleX() - eventDy * TOUCH_SCALE_FACTOR);
                        mRenderer.setDy(-eventDy * TOUCH_SCALE_FACTOR);
		    	    }
			      });

		      if(dx!=0){
			      // Example: count 0 and dx 30 give (int)(0 + 1.5) = 1, while a drag under 20
			      // pixels adds less than 1 and leaves count unchanged.
			      count = (int) (count + Math.abs(dx * TOUCH_SCALE_FACTOR));
		      }
		      this.requestRender();

				break;

			// The tap position goes to the SurfaceCallback, if one is set.
			case MotionEvent.ACTION_DOWN: /** when touch screen check the listener implemented already*/
                if (listener != null)
                    listener.checkStartVideo(x, y);
				break;

			}
		}

        mPreviousX = x;
        mPreviousY = y;
    // True keeps this gesture's later events coming here.
    return true;
	 }
	 
	 @Override
    public void onResume() {
        super.onResume();
        notPaused = true;
    

        if (mRenderer != null) {
        	queueEvent(new Runnable() {
			    public void run() {
					mRenderer.setPause(notPaused);
			    }
			});
		}

    }
	 
	 public void setTransparentVideos(final List<Video> transparentVideo) throws RendererNullException {
		 if(mRenderer!=null){
			 queueEvent(new Runnable() {
				    public void run() {
				    	mRenderer.setTransparentVideos(transparentVideo);
				    }
			   });
		 }else{
			 throw new RendererNullException();
		 }
	 }
	 public void restartVideo(final List<Video> transparentVideo,final long seektime,final long numberframe) throws RendererNullException{
		 if(mRenderer!=null){
			 queueEvent(new Runnable() {
				    public void run() {
				    	mRenderer.setTransparentVideos(transparentVideo,seektime,numberframe);
				    }
			   });
		 }else{
			 throw new RendererNullException();
		 }
	 }

	/**
	 * Changes the caller's array in place: a third value above 90 or below -90 gets 180 added, so
	 * 100 becomes 280 and -100 becomes 80.
	 */
	public void setBearing(final float[] bearing) throws RendererNullException{

	        if(bearing[2]>90 || bearing[2] < -90)
	            bearing[2] += 180;

	        if(mRenderer!=null){
	            queueEvent(new Runnable() {
	                public void run() {
	                    mRenderer.setBearing(bearing);
	                }
	            });
	        }else{
	            throw new RendererNullException();
	        }
	}

	public float[] getBearing() throws RendererNullException {

	        if(mRenderer == null){
	            throw new RendererNullException();
	        }
	    	// Called on the caller's thread rather than queued.
	    	return mRenderer.getBearing();
	}
	
	public float[] getPitchYaw() throws RendererNullException {

	        if(mRenderer == null){
	            throw new RendererNullException();
	        }

	        // Pitch is bearing[0] plus the X angle, and yaw is bearing[1] plus the Y angle.
	        float[] bearing = mRenderer.getBearing();

	        float[] pitchYaw = new float[2];
	        pitchYaw[0] = bearing[0];
	        pitchYaw[0] += mRenderer.getAngleX();

	        pitchYaw[1] = bearing[1];
	        pitchYaw[1] += mRenderer.getAngleY();

	        // A single 360-degree step, so 400 becomes 40.
	        if(pitchYaw[0]>360)
	            pitchYaw[0] -= 360.0f;
	        else if (pitchYaw[0]< -360)
	            pitchYaw[0] += 360.0f;

	        // Brings yaw into the range -180 to 180 in one step, so 170 + 30 = 200 becomes -160.
	        if(pitchYaw[1]<-180)
	            pitchYaw[1] += 360.0f;
	        else if(pitchYaw[1]>180f)
	            pitchYaw[1] -= 360.0f;

	    	return pitchYaw;
	}
	
	public float getAngleX() {
		return mRenderer.getAngleX();
	}

	public float getAngleY() {
		return mRenderer.getAngleY();
	}

	public void setPaths(String[] paths) {
		this.paths = paths;
	}
	/**
	 * With a renderer present but paused, no cube reload is queued, yet the angle and delta resets
	 * below still run.
	 */
	public void changeCube() throws RendererNullException{
		
		if(mRenderer!=null && notPaused){
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.changeCube(paths);
				}
			});
		}else{
			if(mRenderer == null){
				throw new RendererNullException();
			}
		}
		
		// These resets run directly on the caller's thread, not through queueEvent.
		mRenderer.setAngleX(0);
		mRenderer.setAngleY(0);
		mRenderer.setDx(0);
		mRenderer.setDy(0);
	}

	/**
	 * True means the engine was queued for the GL thread; false means the view is paused and
	 * nothing was sent.
	 */
	public boolean setStoryEngine(final StoryEngine storyEngine) throws RendererNullException {

		if (mRenderer != null && notPaused) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.setStoryEngine(storyEngine);
				}
			});
			return true;
		} else if (mRenderer == null) {
			throw new RendererNullException();
		} else {
			return false;
		}
	}

	/**
	 * The cached value is refreshed from the renderer when one exists and otherwise keeps the last
	 * value set here.
	 */
	public boolean isCompassEnable() {
		if (mRenderer != null) {
			compassEnable = mRenderer.isCompassEnable();
		}
		return compassEnable;
	}

	public void setCompassEnable(boolean compassEnable) throws RendererNullException {
		// The value is stored even when the exception below is thrown; the renderer call is made
		// directly, not queued.
		this.compassEnable = compassEnable;
		if (mRenderer != null) {
			mRenderer.setCompassEnable(compassEnable);
		} else{
			throw new  RendererNullException();
		}
	}

	public void stopAction() throws RendererNullException {
		if(mRenderer!=null){
			// On the GL thread the video is cleared first, then the end-of-video and
			// end-of-all-videos callbacks fire in that order.
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.clearVideo();
					mRenderer.iExtractMpegFrames.onEndVideo();
					mRenderer.iExtractMpegFrames.onEndAllVideos();
				}
			});
		}else{
			throw new RendererNullException();
		}
	}

	public long getSeekTime() {
		// -1 means there is no renderer.
		long second = -1;
		if (mRenderer != null) {
			second = mRenderer.getSeekTime();
		}
		return second;
	}

    public interface SurfaceCallback{
        public void checkStartVideo(float x,float y);
    }

    public SurfaceCallback getListener() {
        return listener;
    }

    /**
     * Stores the touch-down callback locally; unlike setListener(RendererCallback), it does not go
     * to the renderer.
     */
    public void setListener(SurfaceCallback listener) {
        this.listener = listener;
    }

    public long getNumberFrame() throws RendererNullException {
		if (mRenderer != null) {
			return mRenderer.getNumberFrame();
		} else {
			throw new RendererNullException();
		}
	}

    public String getVideo() {
        return mRenderer.getVideo();
    }

    /**
     * An inner class, so each instance holds a reference to its view.
     */
    public class RendererNullException extends Exception{

        public RendererNullException() {
            super();
        }

        public RendererNullException(String detailMessage) {
            super(detailMessage);
        }

        public RendererNullException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public RendererNullException(Throwable throwable) {
            super(throwable);
        }
    }
}
