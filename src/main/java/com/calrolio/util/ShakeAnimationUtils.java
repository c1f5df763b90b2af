/*
 * Builds and controls a looping attention animation on a View that scales it up by 10% and jiggles
 * it sideways, returning to rest once per cycle. startShake creates the animator with a fixed
 * factor, starts it and hands it back. The caller keeps that animator and later passes it to
 * stopShake, which is the only way shown to end the infinite repeat.
 */
package com.calrolio.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShakeAnimationUtils {

	/**
	 * Returns null for a null view; with factor 3.1 the sideways swing is ±9.3 pixels, and each
	 * 1500 ms cycle repeats without end.
	 */
	public static ObjectAnimator startShake(View view){
		ObjectAnimator objectAnimator = null;
		if (view != null){
			objectAnimator = createShakeAnimator(view, 3.1f);
			objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			objectAnimator.setDuration(1500);
			objectAnimator.start();
		}
		return objectAnimator;
	}
	
	public static void stopShake(ObjectAnimator objectAnimator){
		if (objectAnimator != null){
			// Dropping the repeat count before end() stops the loop; end() jumps to the final
			// keyframe values, leaving scale 1.0 and translation 0. A null animator is ignored.
			objectAnimator.setRepeatCount(0);
			objectAnimator.end();
		}
	}
	
	public static ObjectAnimator createShakeAnimator(View target, float shakeFactor)
    {
        // Keyframe fractions are shares of the duration: at 1500 ms the view grows to 1.1 times by
        // 150 ms, holds through 1350 ms and is back to 1.0 at the end. The Y scale below matches,
        // so the growth is uniform.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,  
                Keyframe.ofFloat(0.0f, 1.0f),  
                Keyframe.ofFloat(0.1f, 1.1f),  
                Keyframe.ofFloat(0.2f, 1.1f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f)  
                );  
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,  
                Keyframe.ofFloat(0.0f, 1.0f),  
                Keyframe.ofFloat(0.1f, 1.1f),  
                Keyframe.ofFloat(0.2f, 1.1f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1.0f, 1.0f)  
                );
        // Translation alternates between +3 and -3 times shakeFactor every 0.1 of the cycle, eight
        // swings from 0.1 to 0.8, then settles at 0 from 0.9 onward. With 3.1 it moves between
        // +9.3 and -9.3 pixels and rests while still enlarged.
        PropertyValuesHolder pvhTransX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, 
                Keyframe.ofFloat(0.0f, 0),
                Keyframe.ofFloat(0.1f, 3f * shakeFactor),
                Keyframe.ofFloat(0.2f, -3f * shakeFactor),
                Keyframe.ofFloat(0.3f, 3f * shakeFactor),
                Keyframe.ofFloat(0.4f, -3f * shakeFactor),
                Keyframe.ofFloat(0.5f, 3f * shakeFactor),
                Keyframe.ofFloat(0.6f, -3f * shakeFactor),
                Keyframe.ofFloat(0.7f, 3f * shakeFactor),
                Keyframe.ofFloat(0.8f, -3f * shakeFactor),
                Keyframe.ofFloat(0.9f, 0),
                Keyframe.ofFloat(1.0f, 0)
                );
        
        // All three holders run on one animator, so they share the duration and repeat settings
        // the caller applies to it.
        return ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY, pvhTransX);
    }
}
