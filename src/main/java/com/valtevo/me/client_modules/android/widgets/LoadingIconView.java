/*
 * Wraps a LoadingIcon in a View that is one frame wide and as tall as the parent's height spec.
 * While the icon is active, every draw requests another, so the animation keeps running until
 * setActive(false).
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class LoadingIconView extends View {

	private LoadingIcon loadingIcon;
	private Rect tmpRect = new Rect();
	
	public LoadingIconView(Context ctx){
		super(ctx);
		loadingIcon = new LoadingIcon(ctx);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is always one frame. The height takes the spec's size whatever its mode is.
		setMeasuredDimension(loadingIcon.getWidth(), MeasureSpec.getSize(heightMeasureSpec));
	}
		
	public void setActive(boolean active){
		loadingIcon.setActive(active);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		tmpRect.set(0, 0, getWidth(), getHeight());
		loadingIcon.paintYourself(canvas, tmpRect);
		if (loadingIcon.isActive()){
			// Scheduling the next draw from inside onDraw creates the animation loop. It stops at
			// the first draw after the icon is deactivated.
			postInvalidate();
		}
	}
	
}
