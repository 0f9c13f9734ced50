/*
 * Renders an event content block as a row listing its dates and, when the social controller
 * reports state 2 and the block's canAttend() is 1, an RSVP button, the user's attend status and
 * avatars of friends whose attend type is 1. Timing text comes from the block's ranges, or failing
 * that its single dates, formatted in the event's time zone and capped at MAX_DATE_LINES lines.
 * The RSVP button asks the hosting Activity to show dialog 657, and friend data is handed to the
 * inherited updateSocialContent. doCleanUp clears the context first, which turns any later
 * appearance update into a no-op.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IEventContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.IAttendInfo;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;

import java.util.ArrayList;

/**
 * Event collapsed content block renderer
 * 
 * @see ABaseBlockRenderer
 */
public class EventBlockRenderer extends ASocialBlockRenderer {
	///////////////////////////////////////////////////////////////////////////
	// Constants                                                             //
	///////////////////////////////////////////////////////////////////////////
	private static final int MAX_DATE_LINES = 7;
	
	/**
	 * Label colours for attend states 1, 2 and 3, whose texts come from the yes, no and maybe
	 * string resources; YES is an opaque green with green channel 0xd2.
	 */
	private static final int TEXT_COLOR_ATTEND_YES = Color.argb(0xFF, 0x00, 0xd2, 0x00);
	private static final int TEXT_COLOR_ATTEND_NO = Color.RED;
	private static final int TEXT_COLOR_ATTEND_MAYBE = Color.BLUE;

	///////////////////////////////////////////////////////////////////////////
	// Properties                                                            //
	///////////////////////////////////////////////////////////////////////////
	/** RSVP button click handler */
	protected View.OnClickListener rsvpButtonHandler = new View.OnClickListener() {
		// Casts the stored context to Activity, so this renderer must be created with an Activity
		// context, or the RSVP click throws.
		@Override
		public void onClick(View v) {
			// dialog id 657: attend dialog
			((Activity)context).showDialog(657);
		}
	};

	
	
	///////////////////////////////////////////////////////////////////////////
	// Constructors                                                          //
	///////////////////////////////////////////////////////////////////////////
	public EventBlockRenderer(Context c, DynamicListView list, ViewGroup rootView,
			IEventContentBlock block, IPushEvent event){
		super(event, c, list);
		// The block is assigned before the layout is attached so any update triggered from
		// setContentView already has it.
		this.block = block;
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
		View result = inflater.inflate(ResourceTranslator.getLayoutId("aq_row_attend"), null);

		// parse links to ui elements
		// main ui elements
		result.setOnClickListener(rowClickHandler);
		// Both the row and the RSVP button get handlers at inflation; doUpdateAppearance later
		// removes the row handler when the social part is hidden.
		result.findViewById(ResourceTranslator.getWidgetId("row_rsvp")).setOnClickListener(rsvpButtonHandler);
		// avatars
		friendAvatars = (LinearLayout)result.findViewById(ResourceTranslator.getWidgetId("row_avatar_container"));
		
		// return parsed view
		return result;
	}

	/**
	 * @see ABaseBlockRenderer#doUpdateAppearance()
	 */
	@Override
	protected void doUpdateAppearance(){
		// Guards on context only, which doCleanUp nulls; the view and block are assumed to be set
		// by the constructor.
		if(null != context){
			// Date/timing info
			TextView dateDetails = (TextView)view.findViewById(ResourceTranslator.getWidgetId("row_dates"));
			// Blocks without timing info show the default string resource instead of an empty date
			// area.
			if (((IEventContentBlock)block).hasTimingInfo()){
				dateDetails.setText(buildTimingText());
			} else {
				dateDetails.setText(ResourceTranslator.getString(context, "details_row_attend_content_default"));
			}
			
			// show + update social content if there are valid connection method
			ISocialController socialCtrl = PushPluginController.instance().getSocialController();
			// The social section, RSVP button and row click all depend on this single condition;
			// when it fails, the else branch hides them and detaches the row click handler.
			if (socialCtrl.getStatus().getFacebookState() == 2 && getBlock().canAttend() == 1){
				// button "attend" (RSVP) + status
				view.findViewById(ResourceTranslator.getWidgetId("row_content_social")).setVisibility(View.VISIBLE);
				view.findViewById(ResourceTranslator.getWidgetId("row_rsvp")).setVisibility(View.VISIBLE);
				// add row click handler
				view.setOnClickListener(rowClickHandler);
				Button rsvpButton = (Button)view.findViewById(ResourceTranslator.getWidgetId("row_rsvp"));
				// enable button only when possible to attend
				rsvpButton.setEnabled(getBlock().canAttend() == 1);
				
				// attend status
				TextView attendText = (TextView)view.findViewById(ResourceTranslator.getWidgetId("row_attend_status"));
				// A state of 0 hides the label; a value outside 0–3 falls to the default case and
				// leaves an empty but visible label.
				byte attendState = getBlock().isAttended();
				switch (attendState){
				case 1:
					attendText.setText(ResourceTranslator.getStringId("details_row_attend_type_yes"));
					attendText.setTextColor(TEXT_COLOR_ATTEND_YES);
					break;
				case 2:
					attendText.setText(ResourceTranslator.getStringId("details_row_attend_type_no"));
					attendText.setTextColor(TEXT_COLOR_ATTEND_NO);
					break;
				case 3:
					attendText.setText(ResourceTranslator.getStringId("details_row_attend_type_maybe"));
					attendText.setTextColor(TEXT_COLOR_ATTEND_MAYBE);
					break;
				default:
					attendText.setText("");
					break;
				}
				if (attendState == 0){
					attendText.setVisibility(View.GONE);
				} else {
					attendText.setVisibility(View.VISIBLE);
				}
				
				// social content
				ArrayList<String> friendIds = new ArrayList<String>();
				// Only friends whose attend type is 1 are collected; a null or empty array yields
				// an empty list, and the total count for type 1 is still passed on.
				IAttendInfo[] friendAttendInfos = getBlock().getFriendAttendInfos();
				if (null != friendAttendInfos && friendAttendInfos.length > 0){
					for (int i = 0; i < friendAttendInfos.length; i++){
						if (friendAttendInfos[i].getAttendType() == 1){
							friendIds.add(friendAttendInfos[i].getUserId());
						}
					}
				}
				updateSocialContent(friendIds, getBlock().getAttendCount((byte) 1));
			} else {
				// button RSVP + texts
				view.findViewById(ResourceTranslator.getWidgetId("row_content_social")).setVisibility(View.GONE);
				view.findViewById(ResourceTranslator.getWidgetId("row_rsvp")).setVisibility(View.GONE);
				view.setOnClickListener(null);
			}
			
			// finally update ui
			postInvalidate();
		}
	}
	
	
	/**
	 * Build text from start and end dates
	 */
	private String buildTimingText(){
		// Ranges take priority over single dates; with none of either the result is an empty
		// string. For example, 10 ranges yield 7 lines, each "start - end", joined by newline
		// characters without a trailing one.
		StringBuilder ret = new StringBuilder();
		
		IEventContentBlock b = (IEventContentBlock)block;
		long[][] ranges = b.getRanges();
		String timeZoneId = event.getTimeZone();
		// fill "date ranges"
		if (ranges.length > 0){
			// 1st item
			appendRangeText(ret, ranges[0], timeZoneId);
			int lines = Math.min(ranges.length, MAX_DATE_LINES);
			// next items
			for(int i = 1; i < lines; i++){
				ret.append('\n');
				appendRangeText(ret, ranges[i], timeZoneId);
			}
		} else if (b.getDates().length > 0) {
			// fill "dates"
			// 1st item
			ret.append(Utilities.getDateTimeString(context, b.getDates()[0], timeZoneId));
			int lines = Math.min(b.getDates().length, MAX_DATE_LINES);
			// next items
			for(int i = 1; i < lines; i++){
				ret.append('\n');
				ret.append(Utilities.getDateTimeString(context, b.getDates()[i], timeZoneId));
			}
		}
		
		return ret.toString();
	}
	
	
	/**
	 * Expects range to hold at least two values, the start at index 0 and the end at index 1, each
	 * formatted in the given time zone.
	 */
	private void appendRangeText(StringBuilder b, long[] range, String timeZoneId){
		b.append(Utilities.getDateTimeString(context, range[0], timeZoneId)).
			append(" - ").
			append(Utilities.getDateTimeString(context, range[1], timeZoneId));
	}

	@Override
	public IEventContentBlock getBlock(){
		return (IEventContentBlock)block;
	}

	@Override
	protected boolean shouldShowCurrentUserAvatar() {
		// The current user's avatar is shown only for attend state 1, the same state that displays
		// the yes label.
		return getBlock().isAttended() == 1;
	}

	@Override
	protected void doCleanUp() {
		// Cleared before the superclass cleanup so that any update still in flight sees a null
		// context and returns without touching the view.
		context = null;
		super.doCleanUp();
	}
}
