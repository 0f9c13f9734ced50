/*
 * Lets the user type a comment and shows which login it will be posted under, then hands the text
 * and options to the static CommentSession. The constructor wires the views and listeners. onStart
 * copies the last login into the session and registers for plugin status updates, and onStop
 * unregisters. Status and picture callbacks re-run updateLoginRow on the UI thread, so the login
 * row follows changes while the dialog is showing. submit fills the session, then either posts or
 * asks for a login, and closes the dialog in both cases.
 */
package com.valtevo.me.client_modules.android.gui_client.fliplist_screen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;

/**
 * a {@link Dialog} to enter a comment and choose the login to post it with.
 * the comment is handed to the {@link CommentSession}.
 */
public class CommentDialog extends Dialog implements TextWatcher, IPluginStatusListener, IPictureChangedListener {
    private TextView loginName;
    private ImageView loginIcon;
    private Button submitButton;
    private CheckBox postToWallCheckBox;
    private EditText inputField;
    private LinearLayout loginRow;

    /** use this to find out the initial state of the checkbox */
    public static final boolean POST_TO_OWN_WALL_PRECHECKED = true;

    /**
     * Facebook profile picture, requested lazily by updateLoginRow and listened to so the icon
     * refreshes once loading finishes; onStop clears it so the next onStart requests it again.
     */
    private ILoadedPicture userPic = null;

    /**
     * Creates a new {@link CommentDialog}
     *
     * @param context containing {@link Activity}
     */
    public CommentDialog(Activity context) {
        super(context);
        setContentView(ResourceTranslator.getLayoutId("aq_comment_dialog"));
        setTitle(StringProvider.instance().getString((short) 182));

        loginRow = (LinearLayout) findViewById(ResourceTranslator.getWidgetId("login_row"));
        // Tapping the login row opens the login choice rather than switching the login here.
        loginRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseLogin();
            }

        });
        loginRow.setBackgroundResource(ResourceTranslator.getDrawableId("aq_action_select_button"));

        loginName = (TextView) loginRow.findViewById(ResourceTranslator.getWidgetId("user_name"));
        loginIcon = (ImageView) loginRow.findViewById(ResourceTranslator.getWidgetId("user_icon"));

        inputField = (EditText) findViewById(ResourceTranslator.getWidgetId("txt"));
        inputField.setHint(StringProvider.instance().getString((short) 183));
        inputField.addTextChangedListener(this);

        Button cancelButton = (Button) findViewById(ResourceTranslator.getWidgetId("but_cancel"));
        cancelButton.setText(context.getString(android.R.string.cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling resets the CommentSession before closing, whereas submit fills it.
                CommentSession.reset();
                cancel();
            }
        });

        submitButton = (Button) findViewById(ResourceTranslator.getWidgetId("but_submit"));
        submitButton.setText(StringProvider.instance().getString((short) 180));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        postToWallCheckBox = (CheckBox) findViewById(ResourceTranslator.getWidgetId("post_to_wall"));
        postToWallCheckBox.setText(StringProvider.instance().getString((short) 185));
        // The initial tick only matters when the checkbox is visible, because submit ignores it
        // while hidden.
        postToWallCheckBox.setChecked(POST_TO_OWN_WALL_PRECHECKED);

        // Runs the same refresh as onStart so the row and button are consistent before the first
        // show; with an empty input the submit button starts disabled.
        updateLoginRow();
        checkForCompleteness();
    }

    /** shows a {@link Dialog} to choose the login-name */
	protected void chooseLogin() {
		// The dialog id shown depends on PluginOptions.ALLOW_VALTEVO_LOGIN; getOwnerActivity must
		// be non-null, so the dialog needs an owner activity.
		if(PluginOptions.ALLOW_VALTEVO_LOGIN) {
			getOwnerActivity().showDialog(907);
		} else {
			getOwnerActivity().showDialog(906);
		}
	}

	@Override
    protected void onStart() {
	    // The session's login type is overwritten with the social controller's last login on every
	    // start, before updateLoginRow reads it.
	    CommentSession.setLoginType(PushPluginController.instance().getSocialController().getStatus().getLastLogin());
		updateLoginRow(); 
		// Added here and removed in onStop, so the registration is paired with the dialog's
		// visible lifetime.
		PushPluginController.instance().addPluginStatusListener(this);
        checkForCompleteness();
        super.onStart();
        
    }

	@Override
    protected void onStop() {
        PushPluginController.instance().removePluginStatusListener(this);
        // Detaches from the picture so a finished load no longer refreshes a stopped dialog, and
        // forces a fresh request next time.
        if ( userPic != null ) {
        	userPic.removePictureChangedListener(this);
        	userPic = null;
        }
        super.onStop();
    }

	/** shows the login-{@link Dialog} of Facebook  */
	protected void logInToFacebook() {
        if(!isFbLoggedIn()) {
        	getOwnerActivity().showDialog(906);
        }
        
	}

	/** updates the login row to display the login-name */
	private void updateLoginRow() {
		IPluginController pluginController = PushPluginController.instance();
		ISocialController socialController = pluginController.getSocialController();
        byte lastLogin = CommentSession.getLoginType();
        // The Facebook branch needs both session login type 2 and a Facebook state of 2; if either
        // is missing, the else branch runs even when the type is 2.
        if ( lastLogin == 2 && isFbLoggedIn() ) {
            // Facebook
            if ( userPic == null ) {
                // Requested only once while userPic is set; later refreshes reuse the same picture
                // object.
                userPic = pluginController.getPictureController().getPicture(socialController.getLocalFbContact().getPictureUrl());
                userPic.addPictureChangedListener(this);
            }
            if ( userPic.hasFinishedLoading() ) {
                loginIcon.setImageBitmap((Bitmap)userPic.picture());
            } else {
                // Placeholder shown while loading; pictureChanged later calls this method again to
                // swap in the bitmap.
                loginIcon.setImageResource(ResourceTranslator.getDrawableId("aq_valtevo_login_pic"));
            }
            loginName.setText(socialController.getLocalFbContact().getName());
            postToWallCheckBox.setVisibility(View.VISIBLE);
        } else {
            // valtevo nickname, or anonymous if there is none
            String valtevoNickname = socialController.getValtevoNickName();
            loginIcon.setImageResource(ResourceTranslator.getDrawableId("aq_valtevo_login_pic"));
            // Requires login type 1 and a nickname of at least two characters, so a one-character
            // nickname shows the string 174 label like the anonymous case.
            if ( lastLogin == 1 && valtevoNickname != null && valtevoNickname.length() > 1 ) {
                loginName.setText(valtevoNickname);
            } else {
                loginName.setText(StringProvider.instance().getString((short) 174));
            }
            // Hiding the checkbox also disables wall posting, because submit checks visibility as
            // well as the tick.
            postToWallCheckBox.setVisibility(View.GONE);
        }
	}

	/** stores the comment in the {@link CommentSession} and posts it or asks for a login first */
	protected void submit() {
        CommentSession.setMessage(inputField.getText().toString());
		CheckBox postToWall = (CheckBox) findViewById(ResourceTranslator.getWidgetId("post_to_wall"));
		// only post to the wall if the checkbox is shown and checked
		CommentSession.setAlsoPostToWall((postToWall.isChecked() && postToWall.getVisibility() == View.VISIBLE));
        // post right away if a login is known, otherwise let the user choose one first
		CommentSession.setReadyToSubmit(true);
        // The ready flag is set before both branches; type 0 means no login is known yet, so the
        // user is sent to choose one instead of posting.
        if(CommentSession.getLoginType() != 0) {
            CommentSession.post();
        } else {
            chooseLogin();
        }
        // dismiss the dialog anyway
		dismiss();
	}
	
    private boolean isFbLoggedIn() {
        return (PushPluginController.instance().getSocialController().getStatus().getFacebookState() == 2);
    }

	private void checkForCompleteness() {
		// Needs at least two characters: "a" keeps submit disabled, "ab" enables it.
		if(inputField.getText().length() > 1) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

    @Override
    public void receiveStatusUpdate(IPluginStatus status) {
        if ( loginRow != null ) {
            // View.post runs the refresh on the UI thread, whichever thread delivers the status
            // update.
            loginRow.post(new Runnable() {
                @Override
                public void run() {
                    updateLoginRow();
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
		checkForCompleteness();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void pictureChanged(ILoadedPicture picture) {
        // The picture can finish loading on another thread, so the row is refreshed through the
        // owner activity's UI thread.
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLoginRow();
            }
        });
    }

}
