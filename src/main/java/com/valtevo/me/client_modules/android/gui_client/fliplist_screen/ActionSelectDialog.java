package com.valtevo.me.client_modules.android.gui_client.fliplist_screen;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.shared.ActionIconProvider;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.content.IPartneringProgram;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.PartnerTransactionWebActionProperties;
import com.valtevo.me.shared.events.WebAction;
import com.valtevo.me.shared.events.WebActionProperties;

import java.util.LinkedList;

/**
 * One button per Action of the push event. Each button's tag carries its Action, and the dialog
 * listens for picture loads so it can rebuild once a partner bubble image arrives.
 */
public class ActionSelectDialog extends Dialog implements View.OnClickListener, IPictureChangedListener{

    /** distance between the icon and the label within the {@link Button}s */
    private static final int ICON_TO_TEXT_PADDING = 30;
    /** the bounds of the default icons for the buttons  */
    private Rect defaultIconBounds;
    /** the {@link IPushEvent} to process when an {@link Button} (choosing an {@link Action}  is clicked */
    private IPushEvent event;
    private FlipListScreen callingScreen;
    private LinkedList<Button> selectButtons;

    public ActionSelectDialog(FlipListScreen attachingScreen, IPushEvent event) {
        super(attachingScreen);
        this.callingScreen = attachingScreen;
        this.event = event;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setTitle(StringProvider.instance().getString((short) 31));
        setContentView(ResourceTranslator.getLayoutId("aq_action_select"));

		selectButtons = new LinkedList<Button>();
		findViewById(ResourceTranslator.getWidgetId("content_pane")).setPadding(5, 5, 5, 5);

		// reset the list of buttons
		selectButtons.clear();

        // get the icon for a placeholder
        Drawable mapIcon = attachingScreen.getResources().getDrawable(ResourceTranslator.getDrawableId("aq_action_indicator_map"));
		// Every bitmap icon gets these bounds, so icons share the map indicator's intrinsic size.
		// The no-icon padding below uses the same width, which keeps the labels aligned.
		defaultIconBounds = new Rect(0, 0, mapIcon.getIntrinsicWidth(), mapIcon.getIntrinsicHeight());
	}

    /**
     * populates the action-select {@link Dialog} with {@link Button}s
     * of the {@link Action}s of the given {@link IPushEvent}
     * @param event the event to create a {@link Button} for every {@link Action}
     */
    public void repopulate(IPushEvent event) {
        ((LinearLayout)findViewById(ResourceTranslator.getWidgetId("content_pane"))).removeAllViews();
		// A null event only clears the pane and keeps the previous event, so onStart will try to
		// repopulate it again.
		if (event != null) {
            this.event = event;
			// get the events onExecuteAction
			Action onExecuteAction = event.getOnExecuteAction();
			// if it is an ActionList
			Action[] actions;
			// Type 3 is handled as an ActionList, and the cast depends on that. Any other type
			// yields a single button.
			if(onExecuteAction.getActionType() == 3) {
				// loop over every sub-Action of the ActionList and create a Button
				actions = ((ActionList)onExecuteAction).getActions();
            } else {
                // create only one Button for the singular Action
                actions = new Action[] {onExecuteAction};
            }
            for (int i=0; i<actions.length; i++) {
                // do not create a Button for actions of type 7
                if(actions[i].getActionType() != 7) {
                    // add a new Button to the dialog
                    RelativeLayout toAdd = prepareButton(actions[i]);
                    // get the label of the Button: the CustomLable or the default String of the ActionType
                    setButtonText(
                        toAdd,
                        (actions[i].getCustomLabel() != null)? 
                            actions[i].getCustomLabel(): getDefaultString(actions[i])
                    );
					// The cast assumes the provider returns either a Bitmap or null.
					Bitmap bmp = (Bitmap)ActionIconProvider.instance().getIconToAction(event, actions[i]);
                    // Without an icon, the label is shifted right by the icon width plus
                    // ICON_TO_TEXT_PADDING. For example, a 48 px icon adds 78 px of left padding.
                    if(bmp != null) {
                        BitmapDrawable bmpIcon = new BitmapDrawable(bmp);
                        bmpIcon.setBounds(defaultIconBounds);
                        setButtonIcon(toAdd, bmpIcon);
                    } else {
                        // move the text of the Button to fill the icons place as well
                        toAdd.setPadding(
                            toAdd.getPaddingLeft() + defaultIconBounds.width() + ActionSelectDialog.ICON_TO_TEXT_PADDING, 
                            toAdd.getPaddingTop(),
                            toAdd.getPaddingRight(), 
                            toAdd.getPaddingBottom()
                        );
                    }
					TextView benefitView = (TextView)toAdd.findViewById(ResourceTranslator.getWidgetId("partner_benefit"));
					setPartnerBenefitValues(benefitView, actions[i]);
					addButtonToDialog(toAdd);
                }
            }
		}
	}

	/**
	 * A benefit text is only set for a WebAction with partner-transaction properties whose program
	 * is known and has a point bubble URL. In every other case the view is left untouched.
	 */
	protected void setPartnerBenefitValues(TextView benefitView,
			Action action) {
		if(action instanceof WebAction) {
			WebAction webAction = (WebAction) action;
			WebActionProperties webActionProperties = webAction.getWebActionProperties();
			if(webActionProperties instanceof PartnerTransactionWebActionProperties) {
				PartnerTransactionWebActionProperties partnerTAProperties = (PartnerTransactionWebActionProperties)webActionProperties;
				IPartneringProgram partneringProgram = PushPluginController.instance().getPartneringProgram(partnerTAProperties.getPartnerProgramID());
				String partnerBubbleUrl = null;
				if(partneringProgram != null) {
					partnerBubbleUrl = partneringProgram.getPointBubble();
				}
				if(partnerBubbleUrl != null) {
				    ILoadedPicture loadedPicture = PushPluginController.instance().getPictureController().getPicture(partnerBubbleUrl);
				    // While the bubble is loading, nothing is shown. pictureChanged then rebuilds
				    // every button, and on that pass the finished picture takes the else branch.
				    if(!loadedPicture.hasFinishedLoading()) {
				        loadedPicture.addPictureChangedListener(this);
                    } else {
                        benefitView.setBackgroundDrawable(
                            new BitmapDrawable((Bitmap)loadedPicture.picture())
                        );
    					benefitView.setText(partnerTAProperties.getBenefit());
    					benefitView.setVisibility(View.VISIBLE);
                    }
				}
			}
		}
	}

    /**
     * sets a custom icon of type {@link Drawable} to the given button
     * @param toAdd the {@link Button} to set the icon to
     * @param bmpIcon the icon for the {@link Button}
     */
    private void setButtonIcon(RelativeLayout toAdd, Drawable bmpIcon) {
        ((ImageView)toAdd.findViewById(ResourceTranslator.getWidgetId("icon"))).setImageDrawable(bmpIcon);
    }

    /**
     * sets the text to the given {@link Button}
     * @param toAdd the {@link Button} to set the text to
     * @param text the text itself
     */
    private void setButtonText(RelativeLayout toAdd, String text) {
        ((TextView)toAdd.findViewById(ResourceTranslator.getWidgetId("label"))).setText(text);
    }

    /**
     * translates the ActionType of the given Action to a human-readable String
     * @param action the Action to get the String for
     * @return the generated String
     */
    private String getDefaultString(Action action) {
        switch(action.getActionType()) {
            case 0:
                return StringProvider.instance().getString((short) 26);
            case 4:
                return StringProvider.instance().getString((short) 25);
            case 5:
                return StringProvider.instance().getString((short) 27);
            case 6:
                return StringProvider.instance().getString((short) 28);
            case 7:
                return StringProvider.instance().getString((short) 29);
            case 8:
                return StringProvider.instance().getString((short) 30);
            default: return null;
        }
    }

    /**
	 * creates a new dialog button carrying the given {@link Action}
	 * @param action
	 */
	private RelativeLayout prepareButton(Action action) {
        // create new Button from the layout
        RelativeLayout defaultButton = (RelativeLayout)
                callingScreen.getLayoutInflater().inflate(
                    ResourceTranslator.getLayoutId("aq_action_button"), null);
        // Focusable so keypad or trackball navigation can reach the row, and the tag lets onClick
        // recover the Action.
        defaultButton.setFocusable(true);
		defaultButton.setOnClickListener(this);
		// set the Action to the Tag of the button
        defaultButton.setTag(action);
		defaultButton.setEnabled(true);
		return defaultButton;
	}

	private void addButtonToDialog(View toAdd) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 4;
        layoutParams.bottomMargin = 4;
		((LinearLayout)findViewById(ResourceTranslator.getWidgetId("content_pane"))).addView(toAdd, layoutParams);
	}

    @Override
	protected void onStart() {
    	// The pane is only filled when empty, so reopening an already-built dialog keeps its
    	// buttons. The first child then gets focus so keys work at once.
    	if(((LinearLayout)findViewById(ResourceTranslator.getWidgetId("content_pane"))).getChildCount() < 1){
    		repopulate(event);
    	}
		if(((LinearLayout)findViewById(ResourceTranslator.getWidgetId("content_pane"))).getChildCount() > 0) {
			((LinearLayout)findViewById(ResourceTranslator.getWidgetId("content_pane"))).getChildAt(0).requestFocus();
		}
		super.onStart();
	}
    
    @Override
    public void onClick(View clickedButton) {
        // A clicked view without a tag cancels. A tagged button hands its Action to the screen and
        // then dismisses.
        if(clickedButton.getTag() == null) {
            cancel();
        } else {
            callingScreen.actionSelected((Action)clickedButton.getTag());
            dismiss();
        }
    }

    @Override
    public void pictureChanged(ILoadedPicture picture) {
        // The picture callback may arrive off the UI thread, and the rebuild touches views, so it
        // is posted to the UI thread.
        callingScreen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                repopulate(event);
            }
        });
    }
}
