/*
 * Draws a frame-based spinner from one horizontal strip bitmap whose frames are each FRAME_WIDTH
 * wide. The frame shown is picked from the wall clock on each paintYourself call, so no timer
 * state is kept and the caller must repaint repeatedly to animate, as LoadingIconView does. The
 * drawn frame is centred in whatever rectangle the caller passes.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;

public class LoadingIcon {

	/**
	 * Each frame stays on screen for 80 ms, so the animation runs at 12.5 frames per second.
	 */
	public static final long MILLIS_PER_FRAME = 80L;
	
	/**
	 * Width of one animation frame, scaled with GuiSettings.SIZE_MULTIPLICATOR.
	 */
	private static final int FRAME_WIDTH = (int)(28f * GuiSettings.SIZE_MULTIPLICATOR);
	private Bitmap animationIcon;
	private boolean active;
	
	private int frames;
	private Rect sourceRect;
	private Rect destinationRect = new Rect();
	
	public LoadingIcon(Context ctx){
		animationIcon = ((BitmapDrawable) ctx.getResources().getDrawable(ResourceTranslator.getDrawableId("aq_load_animation"))).getBitmap();
		active = false;
		// Integer division drops any partial frame at the end. paintYourself takes this count
		// modulo, so the strip must be at least FRAME_WIDTH wide.
		frames = animationIcon.getWidth() / FRAME_WIDTH;
	}
	
	public void setActive(boolean active){
		this.active = active;
	}
	
	public boolean isActive(){
		return active;
	}
	
	public void paintYourself(Canvas c, Rect rect){
		// Created once on the first paint; its top and bottom always span the full bitmap height,
		// and only left and right move per frame.
		if (sourceRect == null){
			sourceRect = new Rect(0, 0, FRAME_WIDTH, animationIcon.getHeight());
		}
		
		//we can do easy.. store created rectangle...
		destinationRect.left = rect.left + (rect.width() - FRAME_WIDTH)/2;
		// The destination is centred on both axes. For example, a rectangle 100 wide at left 0
		// with FRAME_WIDTH 28 gives left 36 and right 64.
		destinationRect.top = rect.top + (rect.height() - animationIcon.getHeight())/2;
		destinationRect.right = destinationRect.left + FRAME_WIDTH;
		destinationRect.bottom = destinationRect.top + animationIcon.getHeight();
		
		// When inactive, the destination is still computed but nothing is drawn, so the area stays
		// blank.
		if (active){
			// For example, at 1000 ms the clock gives 1000 / 80 = 12; with 10 frames, 12 % 10 = 2,
			// so the source starts at 2 * 28 = 56 when FRAME_WIDTH is 28.
			int i = (int) ((System.currentTimeMillis() / MILLIS_PER_FRAME) % frames);
			sourceRect.left = i * FRAME_WIDTH;
			sourceRect.right = sourceRect.left + FRAME_WIDTH;
			c.drawBitmap(animationIcon, sourceRect, destinationRect, null);
		}
		
	}
	
	public int getMinHeight(){
		return animationIcon.getHeight();
	}
	
	public int getWidth(){
		return FRAME_WIDTH;
	}
	
	/**
	 * After this call, paintYourself and getMinHeight would dereference the released bitmap, so no
	 * other method may be called.
	 */
	public void cleanUp(){
		animationIcon = null;
	}
}
