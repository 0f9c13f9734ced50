/*
 * Asks for a nickname in a dialog and, on OK, hands it to the social controller, marks both the
 * comment and post sessions as login type 1, records DIALOG_RESULT_OK and posts a waiting comment
 * before dismissing. An input filter limits growth and rejects insertions that start with a space.
 * A text watcher copies the text into nickName and enables OK only for two or more characters.
 * Callers read getDialogResult and getNickName after the dialog closes.
 */
package com.valtevo.me.client_modules.android.gui_client.social;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.CommentSession;
import com.valtevo.me.client_modules.android.gui_client.input_form.PostSession;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;

public class ValtevoLoginDialog extends Dialog {

    public static final byte DIALOG_RESULT_CANCELED = (byte) 0;
    public static final byte DIALOG_RESULT_OK = (byte) 1;
    /**
     * Enforced by the input filter, which accepts insertions only while the current text is
     * shorter than this.
     */
    private static final int NICKNAME_MAX_LENGTH = 22;
    private Button okButton;
    private EditText nameBox;
    private byte dialogResult = DIALOG_RESULT_CANCELED;
    private String nickName;


    /**
     * Creates a new nickname login dialog
     *
     * @param c the {@link Context} the Dialog shall have
     */
    public ValtevoLoginDialog(Context c) {
        super(c);
        setContentView(ResourceTranslator.getLayoutId("aq_nick_dialog"));
	this.setTitle(StringProvider.instance().getString((short) 189));
        nameBox = (EditText) findViewById(ResourceTranslator.getWidgetId("nick_dialog_name"));
	nameBox.setHint(StringProvider.instance().getString((short) 188));
	nameBox.setFilters(new InputFilter[]{new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // The length is checked before the insertion, not after. At 21 characters
                        // a 5-character paste is kept whole, giving 26, while at 22 characters
                        // every insertion is dropped. Deletions still work, because their source
                        // is already empty. The space test looks only at the first inserted
                        // character, so a typed space is refused anywhere in the name.
                        if (dest.length() < NICKNAME_MAX_LENGTH && !(source.length() > 0 && source.charAt(0) == (char) 32)) {
			    // There is still room for more chars and the first char is not a space
                            return source;
                        }
                        return "";
                    }
                }});
        nameBox.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // not needed
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // not needed
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // nickName follows every edit, so OK sends the current text. With one
                        // character or none, OK stays disabled.
                        nickName = s.toString();
                        okButton.setEnabled(s.length() > 1);
                    }
                });
	okButton = (Button) findViewById(ResourceTranslator.getWidgetId("but_ok"));
	okButton.setText(c.getString(android.R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The nickname is set on the controller before the login type is switched
                        // and before a pending comment is posted.
                        PushPluginController.instance().getSocialController().setValtevoNickName(nickName);
                        CommentSession.setLoginType((byte) 1);
                        PostSession.setLoginType((byte) 1);
                        // The result stays DIALOG_RESULT_CANCELED unless this handler runs, so
                        // Back or dismissal from elsewhere reads as cancelled.
                        dialogResult = DIALOG_RESULT_OK;
                        if (CommentSession.isReadyToSubmit()) {
                            CommentSession.post();
                        }
			dismiss();
                    }
                });
    }


    @Override
    protected void onStart() {
        // The text watcher only fires on changes, so the OK state is reapplied here for text kept
        // from an earlier showing of the same dialog.
        okButton.setEnabled(nameBox.getText() != null && nameBox.getText().length() > 1);
        super.onStart();
    }



    /**
     * Never reset once set to OK, so reusing the dialog keeps the earlier OK result.
     */
    public byte getDialogResult() {
        return dialogResult;
    }


    public String getNickName() {
        return nickName;
    }

}
