package com.valtevo.me.client_modules.android.gui_client.picture_packages;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.shared.IPackagePictureProvider;

import java.util.Hashtable;

/**
 * This implementation of {@link IPackagePictureProvider} is the release 1 picture package for the valtevo plugin
 * 
 */
public class PicPackRelease1 implements IPackagePictureProvider {
	
	private int loadingPicID;
	private int loadingFailedPicID;
	private int mapLoadingPicID;
	private int serviceIconLoadingID;
	private Context context;
	
	/**
	 * Hashtable mapping picture urls to drawable resource ID's
	 */
	private Hashtable<String, Integer> url2idMap;
	
	
	/**
	 * Instantiates a new instance
	 * 
	 * @param c	valid context to support resource queries and loading
	 */
	public PicPackRelease1(Context c) {
		// The application context is kept rather than the one passed in, so this provider does not
		// hold on to an activity.
		this.context = c.getApplicationContext();
		//init access to the resources
		ResourceTranslator.initExplicitly(c);		
		
		url2idMap = new Hashtable<String, Integer>();	
		
		//initialize all drawable resource ID's 
		loadingPicID = ResourceTranslator.getDrawableId("aq_loading");
		loadingFailedPicID = ResourceTranslator.getDrawableId("aq_loading_failed");
		// The map and service-icon loading pictures reuse the same drawable as the general loading
		// picture.
		mapLoadingPicID = ResourceTranslator.getDrawableId("aq_loading");	
		serviceIconLoadingID = ResourceTranslator.getDrawableId("aq_loading");	
	}		
	
	

	@Override
	public Object getLoadingPicture() {
		// The cast assumes the resource is a bitmap drawable; any other drawable type throws
		// ClassCastException.
		return ((BitmapDrawable)context.getResources().getDrawable(loadingPicID)).getBitmap();
	}

	@Override
	public Object getLoadingFailedPicture() {
		return ((BitmapDrawable)context.getResources().getDrawable(loadingFailedPicID)).getBitmap();
	}	
	
	

	@Override
	public Object getPicture(String url) {
		if(url2idMap != null) {
			// Returns null for any url that has no entry in the map.
			if(url2idMap.containsKey(url)) {
				int resourceId = url2idMap.get(url);
				return ((BitmapDrawable)context.getResources().getDrawable(resourceId)).getBitmap();
			} else
				return null;
		} else {
			throw new RuntimeException("init the PackagePictureProvider before using it!"); 
		}		
	}

	@Override
	public Object getLoadingMapPicture() {
		return ((BitmapDrawable)context.getResources().getDrawable(mapLoadingPicID)).getBitmap();
	}				

	@Override
	public Object getServiceIconLoadingPicture() {
		return ((BitmapDrawable)context.getResources().getDrawable(serviceIconLoadingID)).getBitmap();
	}
}
