/*
 * Renders a text content block as an inflated details row: the block's text, and for type-3 blocks
 * the first thumbnail, plus an icon and click target when an action is set. The constructor
 * inflates and attaches the layout, setAction derives the launch intent from the stored context
 * and event and installs the click handler, and each appearance update re-reads the block into the
 * view. When a thumbnail is not ready yet, the renderer registers itself as the picture's listener
 * and redraws when notified. doCleanUp removes that listener again, using the URL recorded during
 * the update.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.ITextAndPicturesContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.ITextContentBlock;

/**
 * Details content block renderer.
 * 
 * @see ABaseBlockRenderer
 */
public class DetailsBlockRenderer extends ABaseBlockRenderer implements IPictureChangedListener {
	///////////////////////////////////////////////////////////////////////////
	// Properties                                                            //
	///////////////////////////////////////////////////////////////////////////
	private String requestedPicUrl = null;
	
	/**
	 * Action shown by the row icon; setAction keeps actionIntent in step with it, so both are null
	 * or both are set together.
	 */
	private IAction action;
	private Intent actionIntent;
	private Context context;
	private IPushEvent event;
	


	///////////////////////////////////////////////////////////////////////////
	// Constructors                                                          //
	///////////////////////////////////////////////////////////////////////////
	public DetailsBlockRenderer(Context c, ViewGroup rootView, IPushEvent event){
		super();
		
		// Context and event must be stored here because setAction later passes both to
		// ActionRenderingHelperFactory.getIntent, and the click handler launches through this
		// context.
		context = c;
		this.event = event;
		setContentView(createLayout(c), rootView);
	}



	///////////////////////////////////////////////////////////////////////////
	// Implemented / Overrided methods                                       //
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Inflates the row layout
	 */
	protected View createLayout(Context c){
		LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// create view
		View result = inflater.inflate(ResourceTranslator.getLayoutId("aq_row_details"), null);
		
		// return parsed view
		return result;
	}

	/** Part of IPictureChangedListener interface */
	@Override
	public void pictureChanged(ILoadedPicture pic) {
		// update ui
		postUpdateAppearance();
	}

	/**
	 * @see ABaseBlockRenderer#getBlock()
	 */
	@Override
	public ITextContentBlock getBlock(){
		return (ITextContentBlock)block;
	}
	
	/**
	 * @see ABaseBlockRenderer#doUpdateAppearance()
	 */
	@Override
	protected void doUpdateAppearance(){
		// Runs only once both the inflated view and a block are present, so an update before a
		// block is assigned does nothing.
		if(null != view && null != block){
			// fill text elements
			TextView content = (TextView)view.findViewById(ResourceTranslator.getWidgetId("row_content"));
			content.setText(getBlock().getText());
			
			// block type 3: text with pictures
			if (block.getType() == 3){
				ITextAndPicturesContentBlock pictureBlock = (ITextAndPicturesContentBlock)block;
				String[] thumbnailUrls = pictureBlock.getThumbnailUrls();
				if (null != thumbnailUrls && thumbnailUrls.length > 0){
					// Only the first thumbnail URL is shown; it is kept so doCleanUp can
					// unregister this listener from the same picture later.
					requestedPicUrl = thumbnailUrls[0];
					ILoadedPicture picture = PushPluginController.instance().getPictureController().getPicture(requestedPicUrl, this);
					// If loading has not finished, the thumbnail view is left as it is; the later
					// pictureChanged call posts another update, which takes this branch once the
					// bitmap exists.
					if (picture.hasFinishedLoading()){
						ImageView picView = (ImageView)view.findViewById(ResourceTranslator.getWidgetId("row_thumb_1"));
						picView.setImageBitmap((Bitmap)picture.picture());
						picView.setVisibility(View.VISIBLE);
					}
				} else {
					// A type-3 block with a null or empty thumbnail array hides the thumbnail view
					// entirely.
					view.findViewById(ResourceTranslator.getWidgetId("row_thumb_1")).setVisibility(View.GONE);
				}
			}
			// show action icon
			View rowImage = view.findViewById(ResourceTranslator.getWidgetId("row_image"));
			// The icon is resolved from the action on every update, so clearing the action through
			// setAction(null) hides it again.
			if (null != action){
				((ImageView)rowImage).setImageResource(ActionRenderingHelperFactory.getIcon(action));
				rowImage.setVisibility(View.VISIBLE);
			} else {
				rowImage.setVisibility(View.GONE);
			}
			
			// finally update ui
			postInvalidate();
		}
	}
	
	@Override
	protected void doCleanUp() {
		super.doCleanUp();
		// Nothing was registered if no thumbnail URL was ever requested, so the picture controller
		// is not queried in that case.
		if (null != requestedPicUrl){
			PushPluginController.instance().getPictureController().getPicture(requestedPicUrl).removePictureChangedListener(this);
		}
	};
	
	/**
	 * Row click handler
	 */
	protected ADynamicListRow.IRowClickListener rowClickHandler = new ADynamicListRow.IRowClickListener() {
		@Override
		public void onClicked(IDynamicListRow row) {
			// Launches only if setAction produced an intent and a context is still held; otherwise
			// a click is ignored.
			if (null != context && null != actionIntent){
				context.startActivity(actionIntent);
			}
		}
	};
	
	///////////////////////////////////////////////////////////////////////////
	// Own methods                                                           //
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Call this method when you want to set action
	 * @param action action to be used as row action
	 */
	public void setAction(IAction action){
		this.action = action;
		if (null != this.action){
			// The intent is built once, when the action is set, not on each click, so a later
			// change to the event is not seen until setAction is called again.
			actionIntent = ActionRenderingHelperFactory.getIntent(this.action, context, event);
			setRowClickListener(rowClickHandler);
		} else {
			actionIntent = null;
			setRowClickListener(null);
		}
		
		// Refreshes the row so the action icon appears or disappears to match the new action.
		updateAppearance();
	}

	public IAction getAction() {
		return action;
	}
}
