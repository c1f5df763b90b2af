package com.calrolio.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws a filled red dot near its top-right corner while redPointVisible is set.
 */
public class RedPointImageView extends ImageView {

	private boolean redPointVisible;
	private int redPointId;
	private int redPointOffset;
	
	public RedPointImageView(Context context) {
		super(context);
	}

	public RedPointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RedPointImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(redPointVisible) {
			// For example, width 100, offset 0 and no padding give radius 10 and a centre at (90,
			// 10). Offset and padding are halved and pull the dot inward.
			int radius = getWidth()/10;
			int offsetX = redPointOffset + getPaddingRight();
			int offsetY = redPointOffset + getPaddingTop();
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);//抗锯齿
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);//充满
			canvas.drawCircle(getWidth() - radius - offsetX/2, offsetY/2 + radius, radius, paint);
		}
	}
	
	@SuppressLint("NewApi")
	public void setRedPointVisible(boolean isShow) {
		this.redPointVisible = isShow;
		
		// Any change to the dot also restores full opacity.
		setAlpha(1f);
		
		invalidate();
	}
	
	public boolean isRedPointVisible() {
		return redPointVisible;
	}
	
	public void setRedPointId(int id) {
		this.redPointId = id;
	}
	
	public void setRedPointOffset(int offset) {
		this.redPointOffset = offset;
	}
	
}
