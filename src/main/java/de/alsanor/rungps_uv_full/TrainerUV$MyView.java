/*
 * Custom full-screen view that routes drawing and input for TrainerUV to the MapView singleton in
 * activity.core. Its constructor passes the context to many static helpers. Whenever the canvas
 * size changes, onDraw derives MapView's static density and zoom from it. After AppCore's cache is
 * ready, onDraw runs MainController initialization and the GPS-provider check, then draws the
 * current screen or the base layer. Key and touch handlers forward events to the core and
 * invalidate, so the next onDraw repaints.
 */
package de.alsanor.rungps_uv_full;

import android.content.Context;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.ant.sensor.SensorManager2;
import lib.trainer.framework.base.platform.ant.session.AntConnector;
import app.core.AppCore;
import app.sound.SoundPlayer;
import app.ui.calendar.ToastHelper;
import d.a.a.a.b.haptics.VibrationHelper;
import d.a.a.a.map.MapView;

import de.alsanor.framework.rungps.coreuv.gui.android.MessageDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.framework.rungps.coreuv.gui.android.TextInputItem;
import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLESupport;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.ProUpgradeHelper;

	public class TrainerUV$MyView extends View
	{			
		final TrainerUV activity;
		private ScaleGestureDetector scaleDetector;
		/**
		 * Last canvas size seen by onDraw. The -1 start values force the metric update on the
		 * first draw.
		 */
		private int lastWidth = -1;
		private int lastHeight = -1;
		/**
		 * True until the first draw after the cache is ready; that draw calls initialize() and
		 * runs the GPS check.
		 */
		private boolean needsGpsCheck = true;

		public TrainerUV$MyView(TrainerUV activity, Context context)
		{
			super(context);
			this.activity = activity;
			
			setFocusable(true);
			setFocusableInTouchMode(true);					
			// Pinch gestures go to ZoomGestureListener. onTouchEvent feeds every event to this
			// detector first.
			scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener(this));			
			BluetoothLESupport.setContext(context);
			AntConnector.setContext(context);
			SensorManager2.setContext(context);			
			MainController.getInstance().setView(this);
			setDrawingCacheEnabled(false);
			MessageDialog.setContext(context);
			ProgressUi.setContext(context);
			SoundPlayer.setContext(context);
			TextInputItem.setContext(context);			
			ToastHelper.setContext(context);
			ProUpgradeHelper.setContext(context);
			
			VibrationHelper.setVibrator((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
		}
		
		@Override protected void onDraw(Canvas canvas)
	    {	
			synchronized (this) {
				// if canvas size has changed: update screen metrics
				int newWidth = canvas.getClipBounds().width();
				int newHeight = canvas.getClipBounds().height();
				
				if (lastWidth != newWidth || lastHeight != newHeight)
				{				
					lastWidth = newWidth;
					lastHeight = newHeight;
								
					MapView.setScreenSize(newWidth, newHeight);
					// A square canvas gives zoom equal to density. Landscape 800x480 gives density
					// 480/240 = 2.0 and zoom (2.0 + 800/320) / 2 = 2.25. Portrait 480x800 reaches
					// the same values through the last branch.
					if(newWidth == newHeight)
					{
						MapView.density = (double)newWidth / 320d;
						MapView.zoom = (MapView.density + MapView.density) / 2.0;
					}
					else if (newWidth > newHeight) {
						MapView.density = (double)newHeight / 240d;
						MapView.zoom = (MapView.density + ((double)newWidth / 320d)) / 2.0;						
					} else {
						MapView.density = (double)newWidth / 240d;
						MapView.zoom = (MapView.density + ((double)newHeight / 320d)) / 2.0;
					}
					// Small screens are clamped: 200x300 gives density 0.833 and zoom (0.833 +
					// 0.9375) / 2 ≈ 0.885, which is raised to 1. Density itself is not clamped.
					if (MapView.zoom < 1)
						MapView.zoom = 1;
					activity.core.redraw();
				}
							
				// Nothing is drawn, not even the base layer, until AppCore reports the cache
				// ready. The size update above still runs first.
				if (!AppCore.getInstance().isCacheReady())
					return;
				
				// Runs on the first ready draw and again on any later draw while MainController
				// reports no screen. This comes after the screen size is known, so initialize()
				// sees valid metrics.
				if(needsGpsCheck || !MainController.getInstance().hasScreen()) {
					// first time onDraw can be called: after screen size init
					MainController.getInstance().initialize();
					
					activity.core.redraw();
					
					needsGpsCheck = false;
					
					if(!((LocationManager)activity
							.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(
				            		LocationManager.GPS_PROVIDER ))					
					{					
						TrainerUV.showGpsDialog(activity);																						
					}	
				}				
		   
				MapView core = activity.core;
				synchronized (canvas) {
					if (core.hasScreen())
						core.currentScreen.onDraw(canvas);
					else
						core.baseLayer.onDraw(canvas);
				}
			}
	    }	
		
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent ev)
	    {
			AudioManager audioManager = (AudioManager) 
		        activity.getSystemService(Context.AUDIO_SERVICE);
			
			// Volume keys change the music stream with the system volume UI and are consumed, so
			// they never reach the core.
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(
			            AudioManager.STREAM_MUSIC,
			            AudioManager.ADJUST_RAISE,
			            AudioManager.FLAG_SHOW_UI);			
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:			
				audioManager.adjustStreamVolume(
			            AudioManager.STREAM_MUSIC,
			            AudioManager.ADJUST_LOWER,
			            AudioManager.FLAG_SHOW_UI);
				return true;			
			default:
				break;
			}
			
	    	// Other keys go to the core with a zero character, then the view is invalidated.
	    	// Returning true consumes every key.
	    	activity.core.onKeyDown((char)0, keyCode, 
	    			(ev.getFlags() | 1) != 0);	    		   
		    invalidate();
		    return true;
	    }
		
		@Override
	    public boolean onKeyUp(int keyCode, KeyEvent ev)
	    {
			// On release, the volume keys only show the volume UI again with ADJUST_SAME, so one
			// press changes the level only once.
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_VOLUME_UP:
				((AudioManager)activity.getSystemService(
		        		android.content.Context.AUDIO_SERVICE)).
		        		adjustStreamVolume(AudioManager.STREAM_MUSIC,
			            AudioManager.ADJUST_SAME,
			            AudioManager.FLAG_SHOW_UI);			
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:			
				((AudioManager)activity.getSystemService(
		        		android.content.Context.AUDIO_SERVICE)).
		        		adjustStreamVolume(AudioManager.STREAM_MUSIC,
			            AudioManager.ADJUST_SAME,
			            AudioManager.FLAG_SHOW_UI);
				return true;			
			default:
				break;
			}
			
	    	activity.core.onKeyUp((char)0, keyCode,
	    			(ev.getFlags() | 1) != 0);	    		   
	    	invalidate();	    	
		    return true;
	    }

		@Override
	    public boolean onTouchEvent(MotionEvent event)
	    {
			// Let the ScaleGestureDetector inspect all events (send event
			// to scaleDetector)
			scaleDetector.onTouchEvent(event);

			// If the scaleDetector isn't processing a scale event
			// Handle the event normally
			if (!scaleDetector.isInProgress()) 
			{
				float x = event.getX();
				float y = event.getY();				
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						activity.core.onTouchDown((int)x, (int)y);
						break;
					case MotionEvent.ACTION_MOVE:
						activity.core.onTouchMove((int)x, (int)y);
						break;
					case MotionEvent.ACTION_UP:
						activity.core.onTouchUp((int)x, (int)y);
						
						break;
					// Other actions, such as cancel or extra pointers, are consumed without being
					// forwarded and without an invalidate.
					default:
						return true;
				}
			}			
			
			invalidate();
			return true;
	    }				
	}
