package com.calrolio.speed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolio.util.AppHelper;
import com.calrolio.util.StringCodec;

/**
 * Floating speed menu attached to the activity's window. speedLevel and running are static, so
 * every instance shares them and they outlive any one view.
 */
public abstract class BaseFloatView {
	
	protected Activity activity;
	private Handler handler;
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	private View rootView;
	private ImageView menuIcon;
	private View itemsLayout;
	private ImageView controlButton;
	private ImageView speedUpButton;
	private ImageView speedDownButton;
	private ImageView introButton;
	private TextView stateText;
	
	private int touchCounter;
	private int moveThreshold;
	
	private boolean itemsShown;
	private boolean viewAttached;
	
	protected static int speedLevel = 0;
	protected static int running = 0;
	
	private static boolean speedLoaded = false;
	
	protected abstract int getLayoutResId();
	protected abstract void showIntroDialog();
	
	/**
	 * Order matters: initViews needs windowManager and layoutParams, and placeInitialWindow reads
	 * the sizes measured in initViews.
	 */
	public BaseFloatView(Activity activity) {
		this.activity = activity;
		this.handler = new Handler(Looper.getMainLooper());
		initLayoutParams();
		initViews();
		placeInitialWindow();
	}
	
	private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so keys and touches outside the menu still reach the
        // activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        // Drag threshold of 10dp; for example, density 3.0 gives 30 px.
        moveThreshold = (int) (metric.density * 10f);
	}
	
	private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(getLayoutResId(), null);
        menuIcon = rootView.findViewById(AppHelper.getResourceId(activity , "kybox_float_view_menu", "id"));
        itemsLayout = rootView.findViewById(AppHelper.getResourceId(activity , "kybox_layout_items", "id"));
        controlButton = rootView.findViewById(AppHelper.getResourceId(activity, "kybox_iv_control", "id"));
        speedUpButton = rootView.findViewById(AppHelper.getResourceId(activity, "kybox_iv_speed_up", "id"));
        speedDownButton = rootView.findViewById(AppHelper.getResourceId(activity, "kybox_iv_speed_down", "id"));
        introButton = rootView.findViewById(AppHelper.getResourceId(activity, "kybox_iv_intro", "id"));
        stateText = rootView.findViewById(AppHelper.getResourceId(activity, "kybox_tv_state", "id"));
        
        //measure so that sizes are known before the view is added
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		
        //set listeners
        controlButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// running is a 0/1 toggle. Stopping sends level 0 but keeps speedLevel, so
				// starting again restores the previous level.
				if(running == 0) {
					running = 1;
					applySpeed(speedLevel);
				} else {
					running = 0;
					applySpeed(0);
				}
				refreshControls();
			}
		});
        
        speedUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Levels change only while running, by one per click, clamped to the range -5..5.
				if(running != 1) {
					return;
				}
				speedLevel++;
				if(speedLevel > 5) {
					speedLevel = 5;
				}
				applySpeed(speedLevel);
				refreshControls();
			}
		});
        
        speedDownButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(running != 1) {
					return;
				}
				speedLevel--;
				if(speedLevel < -5) {
					speedLevel = -5;
				}
				applySpeed(speedLevel);
				refreshControls();
			}
		});
        
        introButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showIntroDialog();
			}
		});

        // A click listener makes the icon clickable, so it takes ACTION_DOWN and keeps receiving
        // the MOVE and UP events below.
        menuIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
        
        menuIcon.setOnTouchListener(new View.OnTouchListener() {
        	
		    private int startX;
		    private int startY;
		    private boolean dragged = false;
		
		    @SuppressLint({ "ClickableViewAccessibility", "NewApi" })
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
		            	
		            	// Each new touch makes CollapseTasks posted by earlier touches stale, so
		            	// they do nothing.
		            	touchCounter++;
		            	dragged = false;
		                startX = (int) event.getRawX();
		                startY = (int) event.getRawY();
		                
	                    // x = 0 pulls the half-hidden icon fully onto the screen, and it is shown
	                    // at full opacity.
	                    layoutParams.x = 0;
		            	windowManager.updateViewLayout(rootView, layoutParams);
		            	menuIcon.setAlpha(1f);
		                
		                break;
		                
			        case MotionEvent.ACTION_MOVE:
		                // Movement beyond the threshold on either axis makes the touch a drag; a touch
		                // that never goes beyond it counts as a tap on release.
		                if (Math.abs(event.getRawX() - startX) > moveThreshold || Math.abs(event.getRawY() - startY) > moveThreshold) {
			                dragged = true;
			                int offsetX = (int) event.getRawX();
			                int offsetY = (int) event.getRawY();
			                // Centres the icon under the finger. y is kept between the status bar
			                // and the screen bottom minus the icon height. For example, with
			                // screen 1920, icon 100 and status bar 60, y stays in 60..1820.
			                offsetX -= menuIcon.getMeasuredWidth() / 2;
			                offsetY -= menuIcon.getMeasuredHeight() / 2;
			                // x stays 0, so dragging moves the menu only vertically along the left
			                // edge.
			                layoutParams.x = 0;
			                int statusBarHeight = AppHelper.getStatusBarHeight(activity);
			                if (offsetY < statusBarHeight) {
			                    offsetY = statusBarHeight;
			                } else if (offsetY > AppHelper.getScreenSize(activity)[1] - menuIcon.getMeasuredHeight()) {
			                    offsetY = AppHelper.getScreenSize(activity)[1] - menuIcon.getMeasuredHeight();
			                }
			                layoutParams.y = offsetY < statusBarHeight ? statusBarHeight : offsetY;
			                windowManager.updateViewLayout(rootView, layoutParams);
		                    return true;
		                }
		                break;
		
			        case MotionEvent.ACTION_UP:
			        	
		                // Only a tap toggles the items. The end of a drag just resets the flag.
		                if (!dragged) {
				            if (!itemsShown) {
				                itemsLayout.setVisibility(View.VISIBLE);
				                itemsShown = true;
				            } else {
				            	itemsLayout.setVisibility(View.GONE);
				            	itemsShown = false;
				            }
		                } else {
		                	dragged = false;
		                }
		                
		                // Every release schedules a collapse check 3 s later.
		                handler.postDelayed(new CollapseTask(touchCounter), 3000);
		                break;
		                
		            default:
		        }
		        return false;
		    }
		});
	}
	
	private void placeInitialWindow() {
		// Starts with half the root view off the left edge, one root height below the status bar.
		layoutParams.x = -rootView.getMeasuredWidth()/2;
        layoutParams.y = rootView.getMeasuredHeight() + AppHelper.getStatusBarHeight(activity);
        handler.postDelayed(new CollapseTask(touchCounter), 3000);
        refreshControls();
	}
	
	private void refreshControls() {
        // Labels are decoded at each refresh. The level is appended to the prefix; for example,
        // level -3 shows the down prefix followed by 3.
        String speedUpPrefix = StringCodec.decode("8DD8DA90FEC79DA996DBB8F49AC5EF3A");
        String speedDownPrefix = StringCodec.decode("8DD8DA90FEC79DA4B9DBB8F49AC5EF3A");
        String stateMiddle = StringCodec.decode("82CEE19DCCCB91A3A9D782CD");
        String stateStopped = StringCodec.decode("8EC2CB90E3F39E8E94D7B7F39CF9EA");
		if(running == 1) {
			controlButton.setBackgroundResource(AppHelper.getResourceId(activity, "kybox_selector_float_pause", "drawable"));
			if(speedLevel > 0) {
				stateText.setText(speedUpPrefix + speedLevel);
			} else if(speedLevel < 0) {
				stateText.setText(speedDownPrefix + Math.abs(speedLevel));
			} else {
				stateText.setText(stateMiddle);
			}
		} else {
			controlButton.setBackgroundResource(AppHelper.getResourceId(activity, "kybox_selector_float_start", "drawable"));
			stateText.setText(stateStopped);
		}
	}
	
    public void show() {
    	// The flag makes repeated show or hide calls no-ops instead of adding or removing the view
    	// twice.
    	if(!viewAttached) {
    		viewAttached = true;
    		windowManager.addView(rootView, layoutParams);
    	}
    }
    
    public void hide() {
    	if(viewAttached) {
    		viewAttached = false;
        	windowManager.removeView(rootView);
    	}
    }
	
    private boolean applySpeed(int speedLevel) {
    	// Loads the libraries on the first speed change, once per process. The flag is set before
    	// loading, so a failed load is not retried.
    	if(!speedLoaded) {
    		speedLoaded = true;
    		Speed.loadLibraries(activity);
    	}
    	// A library that failed to load leaves setSpeed unbound; the speed change is then skipped.
    	try {
    		return Speed.setSpeed(speedLevel);
    	} catch(LinkageError e) {
    		return false;
    	}
    }
    
	/**
	 * Collapses the menu only if no touch has happened since the task was posted and the items are
	 * closed. It moves half the icon off-screen and dims it.
	 */
	private class CollapseTask implements Runnable {
		
		private int counter;
		
        public CollapseTask(int counter) {
            this.counter = counter;
        }

        @SuppressLint("NewApi")
		@Override
		public void run() {
            if (counter == touchCounter && !itemsShown) {
                layoutParams.x = (int) (-menuIcon.getMeasuredWidth() * 0.5);
                // The view may have been removed by hide() before the task runs.
                try {
                	windowManager.updateViewLayout(rootView, layoutParams);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                menuIcon.setAlpha(0.5f);
            }
        }
    }
	
}
