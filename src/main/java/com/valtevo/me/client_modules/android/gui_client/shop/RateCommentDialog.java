/*
 * Shows a dialog where the user picks a star rating and types a comment, and records whether the
 * user confirmed with OK. The rating is kept as a byte in half-star steps, with -1 meaning none
 * set. The OK button is enabled only while the rating is above zero. Callers fill the dialog with
 * setRating and setCommentText before showing it, and read getDialogResult, getRating and
 * getCommentText after it closes.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.shared.StringProvider;

public class RateCommentDialog extends Dialog {

   public static final byte DIALOG_RESULT_CANCELED = 0;
   public static final byte DIALOG_RESULT_OK = 1;

   private Button okButton;

   private EditText commentBox;

   private RatingBar ratingBar;

   /**
    * Reset to canceled in onStart, so it is OK only when the OK button was clicked during the
    * current showing.
    */
   private byte dialogResult = 0;

   private String commentText = "";

   /**
    * Stars times two, e.g. 3.5 stars is stored as 7; -1 means no rating has been set.
    */
   private byte rating = -1;

   public RateCommentDialog(Context aContext) {
      super(aContext);
      setContentView(ResourceTranslator.getLayoutId("aq_rate_dialog"));
      setTitle(StringProvider.instance().getString((short) 19));

      okButton = (Button)findViewById(ResourceTranslator.getWidgetId("but_ok"));
      okButton.setText(aContext.getString(android.R.string.ok));
      okButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialogResult = DIALOG_RESULT_OK;
            dismiss();
         }
      });

      Button cancelButton = (Button)findViewById(ResourceTranslator.getWidgetId("but_cancel"));
      cancelButton.setText(aContext.getString(android.R.string.cancel));
      cancelButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialogResult = DIALOG_RESULT_CANCELED;
            cancel();
         }
      });

      commentBox = (EditText)findViewById(ResourceTranslator.getWidgetId("rate_dialog_comment_box"));

      ratingBar = (RatingBar)findViewById(ResourceTranslator.getWidgetId("ratedialog_rate_bar"));
      ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
         public void onRatingChanged(RatingBar ratingBar, float nuRating, boolean fromUser) {
            // rating is stored in half-star steps
            rating = (byte)(nuRating * 2);
            okButton.setEnabled(nuRating > 0);
         }
      });

   }

   @Override
   protected void onStart() {
      super.onStart();
      dialogResult = DIALOG_RESULT_CANCELED;
      // A preset rating of 0 or -1 leaves OK disabled until the user picks a rating on the bar.
      okButton.setEnabled(rating > 0);
   }

   public void setCommentText(String aText) {
      commentText = aText;
      commentBox.setText(commentText);
   }

   public void setRating(byte aRating) {
      this.rating = aRating;
      if (aRating >= 0) {
         // Converts back from half-star steps, e.g. 7 becomes 3.5 stars on the bar.
         ratingBar.setRating((aRating / 2.0F));
      } else {
         ratingBar.setRating(-1);
      }
   }

   public String getCommentText() {
      // Reads the box's current text, so edits the user made after setCommentText are returned
      // rather than the stored commentText field.
      return commentBox.getText().toString();
   }

   public byte getRating() {
      return rating;
   }

   public byte getDialogResult() {
      return dialogResult;
   }

}
