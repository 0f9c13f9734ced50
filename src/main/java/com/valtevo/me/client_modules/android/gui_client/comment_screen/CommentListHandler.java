/*
 * Feeds a dynamic list with the comments of one push event and handles taps on those rows. Nothing
 * is listed until repopulate receives an event: it gives the event to the row factory, registers
 * this handler as listener on that event's service and rebuilds the view. Later changes reported
 * through handleEventChanged rebuild the view in place. A placeholder post row fills the list
 * while the event has no comments, and cleanUp unregisters the listener and releases that
 * placeholder.
 */
package com.valtevo.me.client_modules.android.gui_client.comment_screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ValtevoBrowser;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.AListHandler;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;

import java.util.ArrayList;

/**
 * This list handler handles the comment list.
 * 
 */
public class CommentListHandler extends AListHandler implements
    IEventListener {

  /**
   * Event whose comments are shown; null until repopulate, and read by the placeholder row as well
   * as by the data and load-more methods.
   */
  private IPushEvent event;
  private CommentScreen cs;
  /**
   * Placeholder that resetNothingRow attaches as a post row only while the event has zero
   * comments.
   */
  private ADynamicListRow nothingYetRow;

  public CommentListHandler(CommentScreen cs, DynamicListView listView) {
    super(cs, listView, buildRowFactory());
    this.cs = cs;

    nothingYetRow = new ADynamicListRow() {
      private Paint p;

      @Override
      public int getHeight(boolean recompute) {
        if (containerList == null)
          return 0;
        // Fills the list's height minus 2 pixels and minus the first pre row, e.g. a list 800 high
        // with a 120 high pre row gives 678.
        if (preRows.size() > 0) {
          return containerList.getHeight() - 2 - ((IDynamicListRow) preRows.get(0)).getHeight(false);
        } else {
          return (containerList == null) ? 0 : containerList.getHeight() - 2;
        }
      }

      @Override
      public boolean isOpaque() {
        return false;
      }

      @Override
      protected void doCleanUp() {

      }

      @Override
      public boolean paint(Canvas canvas, int xOffset, int topY, int contentWidth, boolean moving,
          boolean selected) {
        if (p == null) {
          p = new Paint();
          p.setTextSize(ResourceTranslator.getDimension(listView.getHost().getContext(),
              "result_list_headline_text_size"));
          p.setColor(PluginColors.listscreen_Snippet);
          p.setAntiAlias(true);
          p.setTextAlign(Paint.Align.CENTER);
        }
        String s;
        // Shows a neutral " ... " until an event with a nonzero like state is set, then the same
        // provider string that getEmptyMessage returns.
        if (event == null || event.getSocialInfo().getLikeState() == 0) {
          s = " ... ";
        } else {
          s = StringProvider.instance().getString((short) 198);
        }
        int height = getHeight(false);
        // Centers the text at half the canvas width plus xOffset; adding the negative ascent lifts
        // the baseline so the text sits around the row's middle.
        canvas.drawText(s, (canvas.getWidth() / 2 + xOffset), height / 2 + topY + p.ascent(), p);
        return false;
      }

    };
  }

  private static IRowFactory buildRowFactory() {
    return new CommentRowFactory();
  }

  private static class CommentRowFactory implements IRowFactory {

    /**
     * Set by repopulate before any rows are built, so each CommentRow is created with the current
     * event.
     */
    private IPushEvent event;

    @Override
    public IHandledRow createRow(Context context, DynamicListView list, Object data) {
      CommentRow ret = new CommentRow(context, list, data, event);
      ret.setBackground(new ColorDrawable(PluginColors.background));
      return ret;
    }
  }

  @Override
  public void onClicked(IDynamicListRow clickedRow) {
    // With both options off, taps on comments do nothing.
    if (!PluginOptions.ENABLE_LOCAL_WALL && !PluginOptions.ENABLE_MARK_COMMENT_AS_SPAM)
      return;
    // first check if the spam button was hit
    if (PluginOptions.ENABLE_MARK_COMMENT_AS_SPAM && clickedRow instanceof CommentRow
        && ((CommentRow) clickedRow).spamButtonClicked()) {
      // A tap on the spam button of a comment row takes priority over opening the author's
      // profile.
      cs.markAsSpam(event, (IEventComment) ((CommentRow) clickedRow).getData());
    } else if (PluginOptions.ENABLE_LOCAL_WALL) {
      // otherwise open the profile page of the comment's author
      Intent profileIntent = new Intent(listView.getHost().getContext(), ValtevoBrowser.class);
      // The browser activity is given the author's profile page URL, with the info extra set to
      // false.
      profileIntent.putExtra("url", PushPluginController.instance().getSocialController()
          .getProfilePageURL((IEventComment) ((CommentRow) clickedRow).getData()));
      profileIntent.putExtra("info", false);
      listView.getHost().getContext().startActivity(profileIntent);
    }
  }

  @Override
  protected String getEmptyMessage() {
    return StringProvider.instance().getString((short) 198);
  }

  @Override
  protected ArrayList<Object> getCurrentData() {
    ArrayList<Object> ret = new ArrayList<Object>();
    // No event or no social info yields an empty list; otherwise the comments are copied in the
    // order getComments returns them.
    if (event != null && event.getSocialInfo() != null) {
      IEventComment[] comments = event.getSocialInfo().getComments();
      for (IEventComment nowCom : comments) {
        ret.add(nowCom);
      }
    }
    return ret;
  }

  @Override
  protected Object getMoreElementsTriggerTag() {
    return null;
  }

  @Override
  protected void loadMoreElements(Object tag) {
    // The tag is ignored; fetching more comments is delegated to the social controller for the
    // current event.
    if (event != null)
      PushPluginController.instance().getSocialController().requestMoreComments(event);
  }

  public void repopulate(IPushEvent event) {
    if (event == null) {
      Log.w(AndroidSettings.LOG_TAG, "[CommentListHandler] Repopulate with null event. closed!");
      // A null event closes the comment screen instead of showing an empty list.
      ValtevoActivity.closeMe(cs);
    } else {
      ((CommentRowFactory) rowFactory).event = event;
      IPluginController ppc = PushPluginController.instance();
      // Removing before adding keeps the handler registered once when repopulate is called again
      // for another event.
      ppc.removeEventListener(this);
      this.event = event;
      ppc.addEventListener(this, ppc.getServiceToId(event.getSubscriptionId()));
      resetNothingRow();
      repopulateView(false);
    }
  }

  @Override
  protected boolean canLoadMoreElements() {
    // Without an event no further comments can be requested.
    return (event != null) ? event.getSocialInfo().hasMoreComments() : false;
  }

  /**
   * Dispose this ListHandler.
   */
  @Override
  public void cleanUp() {
    super.cleanUp();
    cs = null;
    // Stops event callbacks before the placeholder is released, since handleEventChanged would
    // otherwise touch it.
    PushPluginController.instance().removeEventListener(this);
    nothingYetRow.cleanUp();
    nothingYetRow = null;
  }

  @Override
  public void handleEventChanged(IPushEvent changedEvent, IService inService, byte changeType) {
    // Arguments are ignored: any change reported for the registered service rebuilds the list,
    // passing true where repopulate passes false.
    resetNothingRow();
    repopulateView(true);
  }
  
  private void resetNothingRow() {
    // Removing first means the placeholder is never attached twice when this runs repeatedly.
    removePostRow(nothingYetRow);
    if (event.getSocialInfo().getComments().length <= 0) {
      addPostRow(nothingYetRow);
    }
  }

  @Override
  public void handleNewEvent(IPushEvent newEvent, IService inService) {
  }

  @Override
  public void handleEventRemoved(IPushEvent removed, IService inService) {
  }

  @Override
  public void handleBulkEventChange(IService inService, IPushEvent[] removedEvents,
      IPushEvent[] newEvents) {
  }

}
