/*
 * Renders a review row showing a provider icon and a rating image, both loaded through the shared
 * picture controller. On each appearance update the provider icon is requested once, and the stars
 * image is requested from the block's stars URL when that URL is longer than five characters;
 * otherwise five stars are drawn locally from the rating. Loaded bitmaps are cached in
 * tmpProviderBmp and tmpStarsBmp, and pictureChanged fills these in and posts a new update. The
 * three star bitmaps are shared by every instance and loaded once, when the class is initialised.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPictureController;
import com.valtevo.me.client_modules.shared.gui.content.IReviewContentBlock;

/**
 * Review content block renderer
 * 
 * @see ABaseBlockRenderer
 */
public class ReviewBlockRenderer extends ABaseBlockRenderer implements IPictureChangedListener {
	///////////////////////////////////////////////////////////////////////////
	// Properties                                                            //
	///////////////////////////////////////////////////////////////////////////
	private static Bitmap emptyStar, halfStar, fullStar;
	/**
	 * Image views looked up once in createLayout and reused by every update.
	 */
	private ImageView ivProvider;
	private ImageView ivRatings;
	/**
	 * Latest bitmaps to display; a null leaves the current image in its view untouched.
	 */
	private Bitmap tmpProviderBmp;
	private Bitmap tmpStarsBmp;
	
	/**
	 * Picture handles kept so pictureChanged can tell the two sources apart by identity and
	 * doCleanUp can unregister from both.
	 */
	private ILoadedPicture providerPic = null;
	private ILoadedPicture starsPic = null;

	
	///////////////////////////////////////////////////////////////////////////
	// Constructors                                                          //
	///////////////////////////////////////////////////////////////////////////
	public ReviewBlockRenderer(Context c, DynamicListView list, ViewGroup rootView,
			IReviewContentBlock reviewBlock){
		super();
		
		block = reviewBlock;
		
		setContentView(createLayout(c), rootView);
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Overrided methods                                                     //
	///////////////////////////////////////////////////////////////////////////
	/**
	 * @see ABaseBlockRenderer#setContainerList(DynamicListView)
	 */
	@Override
	public void setContainerList(DynamicListView list) {
		// Redraws whenever the row is moved into a different container list.
		super.setContainerList(list);
		
		// update appearance on change
		updateAppearance();
	}
	
	/**
	 * Inflates the row layout
	 */
	protected View createLayout(Context c){
		LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// create view
		View result = inflater.inflate(ResourceTranslator.getLayoutId("aq_row_rating"), null);
		
		// get ratings image view
		ivRatings = (ImageView)result.findViewById(ResourceTranslator.getWidgetId("row_image_ratings"));
		// get provider image view
		ivProvider = (ImageView)result.findViewById(ResourceTranslator.getWidgetId("row_image"));
		
		// return parsed view
		return result;
	}

	
	/**
	 * @see IPictureChangedListener#pictureChanged(ILoadedPicture)
	 */
	@Override
	public void pictureChanged(ILoadedPicture picture) {
		// Identity comparison: only the handle stored by doUpdateAppearance matches, so
		// notifications from any other picture store nothing.
		if(picture == providerPic){
			tmpProviderBmp = (Bitmap)picture.picture();
		}
		if(picture == starsPic){
			tmpStarsBmp = (Bitmap)picture.picture();
		}

		// Listening is one-shot: after the first notification this renderer detaches and relies on
		// the cached bitmap.
		picture.removePictureChangedListener(this);
		
		postUpdateAppearance();
	}

	/**
	 * @see ABaseBlockRenderer#getBlock()
	 */
	@Override
	public IReviewContentBlock getBlock(){
		return (IReviewContentBlock)block;
	}
	
	/**
	 * @see ABaseBlockRenderer#doUpdateAppearance()
	 */
	@Override
	protected void doUpdateAppearance(){
		if(null != view && null != block){
			String providerUrl = getBlock().getReviewProviderIconUrl();
			IPictureController pictureController = PushPluginController.instance().getPictureController();
			// The provider icon is requested at most once per renderer; once a handle or bitmap
			// exists, later updates skip the request.
			if(null == providerPic && null == tmpProviderBmp && null != providerUrl && providerUrl.length() > 5){
				providerPic = pictureController.getPicture(providerUrl);
				if(!providerPic.hasFinishedLoading())
					providerPic.addPictureChangedListener(this);
				else{
					// logo is ready
					tmpProviderBmp = (Bitmap)providerPic.picture();
				}
				
			}
			
			String starsUrl = getBlock().getStarsUrl();
			// A missing or short stars URL falls back to locally rendered stars, which are redrawn
			// from the rating on every update.
			if(null != starsUrl && starsUrl.length() > 5){
				if(null == starsPic){
					starsPic = pictureController.getPicture(starsUrl, this);
					if(starsPic.hasFinishedLoading()){
						tmpStarsBmp = (Bitmap)starsPic.picture();
						starsPic.removePictureChangedListener(this);
					}
					else
						tmpStarsBmp = null;
				}
			}else{
				// render stars
				tmpStarsBmp = renderDefaultStars();
			}
			// update images in ui
			if(null != tmpProviderBmp)
				ivProvider.setImageBitmap(tmpProviderBmp);
			// Until the remote stars image has loaded, tmpStarsBmp is null and the rating view
			// keeps whatever image it had.
			if(null != tmpStarsBmp)
				ivRatings.setImageBitmap(tmpStarsBmp);
		}
	}
	
	/**
	 * Creates bitmap object from simple stars renders
	 */
	protected Bitmap renderDefaultStars(){
		// The rating is read on a ten-point scale with two points per star: for rating 7, stars
		// 0–2 are full (2, 4 and 6 are ≤ 7), star 3 is half (8 > 7 but 7 ≤ 7) and star 4 is empty.
		int rating = getBlock().getRating();

		// offset of the stars
		int starX = 0;
		int starY = 0;
		
		// The strip is five full-star widths wide and one star high; every star is placed at a
		// multiple of the full-star width, so all three bitmaps are expected to share that size.
		Bitmap starsBmp = Bitmap.createBitmap(fullStar.getWidth() * 5, fullStar.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(starsBmp);
		for(int i = 0; i < 5; i++){
			if((i + 1) * 2 <= rating){
				// full star
				c.drawBitmap(fullStar, fullStar.getWidth() * i + starX, starY, null);
			}else if(i * 2 + 1 <= rating){
				// half star
				c.drawBitmap(halfStar, fullStar.getWidth() * i + starX, starY, null);
			}else{
				// empty star
				c.drawBitmap(emptyStar, fullStar.getWidth() * i + starX, starY, null);
			}
		}
		return starsBmp;
	}
	
	@Override
	protected void doCleanUp() {
		// Both listeners are removed and the handles dropped, so a later update would request the
		// pictures again.
		if(null != starsPic)
			starsPic.removePictureChangedListener(this);
		starsPic = null;
		if(null != providerPic)
			providerPic.removePictureChangedListener(this);
		providerPic = null;
		
		super.doCleanUp();
	}
	
	static{
		// Runs once at class load and needs the static application context to exist already, so no
		// instance can be created before it is set.
		Context c = ValtevoActivity.getAppContext();
		Resources res = c.getApplicationContext().getResources();
		
		emptyStar = ((BitmapDrawable)res.getDrawable(ResourceTranslator.getDrawableId("aq_ratingstar_empty"))).getBitmap();
		halfStar = ((BitmapDrawable)res.getDrawable(ResourceTranslator.getDrawableId("aq_ratingstar_half"))).getBitmap();
		fullStar = ((BitmapDrawable)res.getDrawable(ResourceTranslator.getDrawableId("aq_ratingstar_full"))).getBitmap();
	}
}
