/*
 * Builds the list row that holds the comment form (login row, text field, post-to-wall checkbox,
 * submit button) from an inflated layout. The form's login type, message and flags live in the
 * static CommentSession, which is reset only when the row is built for a different event. The row
 * listens to that session, to plugin status and to the user's picture, and each callback refreshes
 * the login row. Focus animates the row between a contracted height showing only the input row and
 * the full view height; paint shifts the content up by topOffset and onTouchEvent shifts touches
 * back by the same amount. Submitting copies the form into the session and either posts it or
 * opens the login chooser.
 */
package com.valtevo.me.client_modules.android.gui_client.comment_screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.CommentSession;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.widgets.AndroidViewRowWrapper;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.HorizontalFlowBackground;
import com.valtevo.me.client_modules.android.widgets.Interpolators;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;

public class CommentPostRow extends AndroidViewRowWrapper implements TextWatcher,
    IPictureChangedListener, IPluginStatusListener, CommentSession.ICommentSessionListener {

  /**
   * The checkbox only counts while visible, which updateLoginRow allows only for the Facebook
   * login.
   */
  private static final boolean POST_TO_OWN_WALL_PRECHECKED = true;

  private LinearLayout loginRow;
  private LinearLayout inputRow;

  private Button submitButton;
  private EditText inputField;
  private TextView loginName;
  private ImageView loginIcon;
  private CheckBox postToWallCheckBox;
  /**
   * Fetched once for the Facebook contact; its listener is removed in doCleanUp.
   */
  private ILoadedPicture userPic = null;
  /**
   * Vertical shift applied to the content in paint and undone for touches in onTouchEvent.
   */
  private int topOffset;
  /**
   * Cached height, updated only when getHeight is called with recompute set.
   */
  private int currentHeight = 0;

  private HorizontalFlowBackground background;

  public CommentPostRow(Activity activity, RelativeLayout back, IPushEvent event) {
    super(activity, back, buildView(activity));

    // Reusing the session for the same event keeps its login type and state; a different event
    // starts a fresh session seeded with the last login.
    if (CommentSession.getEvent() != event) {
      CommentSession.reset();
      CommentSession.setEvent(event);
      CommentSession.setLoginType(PushPluginController.instance().getSocialController().getStatus()
          .getLastLogin());
    }

    CommentSession.addListener(this);
    
    background = new HorizontalFlowBackground(activity);

    // The widgets must be looked up before updateLoginRow and checkForCompleteness use them.
    prepareView();
    updateLoginRow();
    checkForCompleteness();

    PushPluginController.instance().addPluginStatusListener(this);
  }

  @Override
  protected void doCleanUp() {
    // All three listener registrations made in the constructor and updateLoginRow are undone
    // before the wrapper cleans up.
    PushPluginController.instance().removePluginStatusListener(this);
    CommentSession.removeListener(this);

    if (userPic != null) {
      userPic.removePictureChangedListener(this);
      userPic = null;
    }

    if (background != null) {
      background.cleanUp();
      background = null;
    }
    super.doCleanUp();
  }

  private void updateLoginRow() {
    IPluginController ppc = PushPluginController.instance();
    ISocialController sc = ppc.getSocialController();

    byte lastLogin = CommentSession.getLoginType();
    // login type 2: facebook
    if (lastLogin == 2 && isFbLoggedIn()) {

      if (userPic == null) {
        userPic = ppc.getPictureController().getPicture(sc.getLocalFbContact().getPictureUrl());
        userPic.addPictureChangedListener(this);
      }

      // Until the picture has loaded the default icon is shown; pictureChanged calls this method
      // again once it arrives.
      if (userPic.hasFinishedLoading()) {
        loginIcon.setImageBitmap((Bitmap) userPic.picture());
      } else {
        loginIcon.setImageResource(ResourceTranslator.getDrawableId("aq_valtevo_login_pic"));

      }
      loginName.setText(sc.getLocalFbContact().getName());

      postToWallCheckBox.setVisibility(ImageView.VISIBLE);
    } else {
      String nick = sc.getValtevoNickName();
      loginIcon.setImageResource(ResourceTranslator.getDrawableId("aq_valtevo_login_pic"));
      // login type 1: valtevo
      if (lastLogin == 1 && nick != null && nick.length() > 1) {
        loginName.setText(nick);
      } else
        loginName.setText(StringProvider.instance().getString((short) 174));

      postToWallCheckBox.setVisibility(ImageView.GONE);
    }
    // Writes the session's login type back to the social controller, so both agree after every
    // refresh.
    sc.setLastLoginTypeManually(lastLogin);

    // No list yet means the row has not been attached, so there is nothing to redraw.
    if (containerList != null)
      containerList.postInvalidate();
  }

  private boolean isFbLoggedIn() {
    return PushPluginController.instance().getSocialController().getStatus().getFacebookState() == 2;
  }

  private void prepareView() {
    loginRow = (LinearLayout) view
        .findViewById(ResourceTranslator.getWidgetId("login_row"));
    loginRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The login row opens the chooser only if isFbLoggedIn is false or ALLOW_VALTEVO_LOGIN is
        // set.
        if (isFbLoggedIn() == false || PluginOptions.ALLOW_VALTEVO_LOGIN) {
          chooseLogin();
        }
      }
    });
    loginRow.setBackgroundResource(ResourceTranslator.getDrawableId("aq_login_select"));
    loginName = (TextView) loginRow.findViewById(ResourceTranslator.getWidgetId("user_name"));
    loginIcon = (ImageView) loginRow.findViewById(ResourceTranslator.getWidgetId("user_icon"));

    inputRow = (LinearLayout) view
        .findViewById(ResourceTranslator.getWidgetId("input_row"));

    inputField = (EditText) view.findViewById(ResourceTranslator.getWidgetId("txt"));
    inputField.setHint(StringProvider.instance().getString((short) 183));
    // Each edit ends in afterTextChanged, which re-evaluates whether submit is enabled.
    inputField.addTextChangedListener(this);

    submitButton = (Button) view.findViewById(ResourceTranslator.getWidgetId("but_submit"));
    submitButton.setText(StringProvider.instance().getString((short) 180));
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });
    postToWallCheckBox = (CheckBox) view.findViewById(ResourceTranslator.getWidgetId("post_to_wall"));
    postToWallCheckBox.setTextColor(PluginColors.listscreen_Headline);
    postToWallCheckBox.setText(StringProvider.instance().getString((short)185));
    postToWallCheckBox.setChecked(POST_TO_OWN_WALL_PRECHECKED);
  }

  protected void submit() {
    CommentSession.setMessage(inputField.getText().toString());
    // Posting to the wall requires the box to be both checked and visible.
    CommentSession
        .setAlsoPostToWall(postToWallCheckBox.isChecked() && postToWallCheckBox.getVisibility() == View.VISIBLE);
    CommentSession.setReadyToSubmit(true);
    // Any nonzero login type posts at once; type 0 opens the login chooser, with the message and
    // ready flag already stored in the session.
    if (CommentSession.getLoginType() != 0) {
      CommentSession.post();
    } else {
      // no authentification?
      chooseLogin();
    }
  }

  private void clearFields() {
    inputField.setText("");
    checkForCompleteness();
  }

  protected void chooseLogin() {
    // Which dialog id is shown depends only on ALLOW_VALTEVO_LOGIN.
    if (PluginOptions.ALLOW_VALTEVO_LOGIN) {
      ((Activity) view.getContext()).showDialog(907);
    } else {
      ((Activity) view.getContext()).showDialog(906);
    }
  }

  private static View buildView(Activity activity) {
    LayoutInflater inflater = activity.getLayoutInflater();
    // Inflated without a parent; the wrapper places the view itself.
    return inflater.inflate(ResourceTranslator.getLayoutId("aq_comment_row"), null);
  }

  @Override
  public int getHeight(boolean recompute) {
    // While an animation runs the height is sampled from the interpolator at the current time;
    // otherwise it is the full or the contracted height depending on focus.
    if (recompute) {
      if (heightInterpolatr != null) {
        currentHeight = (int) heightInterpolatr.getValue(System.nanoTime());
      } else {
        currentHeight = (focused) ? getExpandedHeight() : getContractedHeight();
      }
    }
    return currentHeight;
  }

  @Override
  public boolean paint(Canvas canvas, int xOffset, int topY, int contentWidth, boolean moving,
      boolean selected) {
    boolean ret = false;
    topOffset = (focused) ? 0 : getContractedTopOffset();

    if (heightInterpolatr != null) {
      // Fraction of expansion from 0 to 1, e.g. contracted 100, expanded 300, current 200 gives
      // 0.5, and with an input row top of 150 the offset becomes -150 × 0.5 = -75.
      float enlargeState = (float) (currentHeight - getContractedHeight())
          / (getExpandedHeight() - getContractedHeight());
      topOffset = (int) (getContractedTopOffset() * (1f - enlargeState));
      // Returning true while animating asks the list to paint again.
      ret = true;
      // Once past the end time the interpolator is dropped and the next getHeight(true) falls back
      // to a fixed height.
      if (System.nanoTime() > heightInterpolatr.getEndX()) {
        heightInterpolatr = null;
      }
    }
    if (currentHeight > getContractedHeight()) {
      // Pops the canvas state saved by the caller so the background is drawn outside the row clip,
      // then saves again so the caller's later restore stays balanced.
      canvas.restore();
      background.setBounds((int) 0, (int) 0, canvas.getWidth(), currentHeight);
      background.paint(canvas, xOffset, topY, moving, (float) (currentHeight - getContractedHeight())
          / (getExpandedHeight() - getContractedHeight()));
      canvas.save(Canvas.CLIP_SAVE_FLAG);
    }

    // Content is drawn shifted by topOffset, and the animation flag is combined with the wrapper's
    // own repaint request.
    return super.paint(canvas, xOffset, topY + topOffset, contentWidth, moving, selected) || ret;
  }

  /**
   * 210 milliseconds expressed in nanoseconds, matching System.nanoTime.
   */
  private static final long EXPANSION_DURATION = 210 * 1000 * 1000;
  private boolean focused = false;
  private Interpolators.Interpolator heightInterpolatr;

  private void checkForCompleteness() {
    Button butCopy = submitButton;
    if (butCopy != null) {
      // Submit is enabled only for more than one character: "a" leaves it disabled, "ok" enables
      // it.
      butCopy.setEnabled(inputField == null ? false : inputField.getText().length() > 1);
    }
  }

  @Override
  public void setFocused(boolean hasFocus) {
    focused = hasFocus;

    final int expandedHeight = getExpandedHeight();
    final int contractedHeight = getContractedHeight();
    long time = System.nanoTime();
    // Animations start only when the height is not already at its target, and begin from
    // currentHeight so reversing mid-way continues smoothly.
    if (hasFocus && currentHeight < expandedHeight) {
      submitButton.startAnimation(getExpandAnimation());
      heightInterpolatr = new Interpolators.PowerInterpolator(2.0, currentHeight, expandedHeight, time,
          time + EXPANSION_DURATION);
    } else if (!hasFocus && currentHeight > contractedHeight) {
      submitButton.startAnimation(getVanishAnimation());
      heightInterpolatr = new Interpolators.PowerInterpolator(2.0, currentHeight, contractedHeight, time, time
          + EXPANSION_DURATION);
    }

    if (!hasFocus) {
      // Losing focus hides the soft keyboard; gaining it asks for the keyboard implicitly.
      InputMethodManager imm = (InputMethodManager) inputField.getContext()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    } else {
      InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    if (hasFocus) {
      inputField.requestFocus();
    } else {
      inputField.clearFocus();
      view.clearFocus();
    }
  }

  private Animation getVanishAnimation() {
    Animation ret = new AlphaAnimation(1.0f, 0.0f);
    ret.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The button is removed from layout only after the 500 ms fade ends, and the row is
        // redrawn.
        submitButton.setVisibility(ImageView.GONE);
        CommentPostRow.this.postInvalidate();
      }
    });
    ret.setDuration(500);
    // Fill-after keeps the final alpha once the animation ends.
    ret.setFillAfter(true);
    ret.setFillEnabled(true);
    return ret;
  }

  private Animation getExpandAnimation() {
    Animation ret = new AlphaAnimation(0.0f, 1.0f);
    ret.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // The button must be visible as the fade-in starts, or nothing would appear.
        submitButton.setVisibility(ImageView.VISIBLE);
        CommentPostRow.this.postInvalidate();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }
    });
    ret.setDuration(500);
    ret.setFillAfter(true);
    ret.setFillEnabled(true);
    return ret;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Works on a copy so the caller's event keeps its coordinates.
    event = MotionEvent.obtain(event);
    // Undoes the paint shift, e.g. with topOffset -75 a touch at y 10 reaches the view at y 85.
    event.offsetLocation(0, -topOffset);
    boolean ret = view.dispatchTouchEvent(event);
    if (ret) {
      // A handled touch moves focus into the form view.
      view.requestFocus();
    }
    return ret;
  }

  private int getContractedTopOffset() {
    // Negative top of the input row, so the contracted row shows the input row at its top edge; 1
    // and 2 are fallbacks before the views exist.
    return (inputRow == null) ? 1 : -inputRow.getTop();
  }

  private int getContractedHeight() {
    return (inputRow == null) ? 1 : inputRow.getHeight();
  }

  private int getExpandedHeight() {
    return (view == null) ? 2 : view.getHeight();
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
    // Local copy keeps the null check and the call on the same list reference.
    final DynamicListView listCopy = containerList;
    if (listCopy != null) {
      // The picture callback is routed to the UI thread before touching widgets.
      listCopy.runInUiThread(new Runnable() {
        @Override
        public void run() {
          updateLoginRow();
        }
      });
    }
  }

  @Override
  public void receiveStatusUpdate(IPluginStatus newStatus) {
    if (loginRow != null) {
      // Status updates likewise reach the widgets through the login row's message queue.
      loginRow.post(new Runnable() {
        @Override
        public void run() {
          updateLoginRow();
        }
      });
    }
  }

  // == ICommentSessionListener
  
  @Override
  public void commentSessionChanged() {
    updateLoginRow();
    
    // After a submission the text is cleared and a fresh session is started for the same event,
    // seeded with the last login type.
    if (CommentSession.isSubmitted()) {
      clearFields();
      IPushEvent event = CommentSession.getEvent();
      CommentSession.reset();
      CommentSession.setEvent(event);
      CommentSession.setLoginType(PushPluginController.instance().getSocialController().getStatus()
          .getLastLogin());

      updateLoginRow();
    }
  }

  public Object getPartialText() {
    // Null when the input field does not exist.
    String ret = null;
    if (inputField != null)
      ret = inputField.getText().toString();
    return ret;
  }

  public void presetText(String s) {
    // A null string or missing field leaves the text unchanged.
    if (s != null && inputField != null)
      inputField.setText(s);
  }
}
