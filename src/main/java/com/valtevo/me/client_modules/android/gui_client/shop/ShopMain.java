/*
 * Runs the shop's start screen, which holds a search overlay, navigation buttons and a list of
 * featured channels, plus a menu entry for submitting a preview name and code. The navigation
 * buttons, a search and a tap on a featured channel each start ShopListScreen or ShopDetailScreen
 * with an "id", "search" or "chanID" extra. On every resume the activity takes the featured list
 * from the plugin's shop controller, registers itself as job listener, requests an update and
 * fills the list. Later job callbacks repaint or rebuild the list through the UI thread, and
 * onPause detaches the listeners again. For preview registration the typed name and code are kept
 * in static fields, checked, and sent with a progress dialog, and registrationComplete reports the
 * server's answer.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.android.widgets.ViewListHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IRegistrationListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopController;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;

/**
 * Main Screen from which the Shop can be navigated.
 */
public class ShopMain extends ValtevoActivity implements IShopJobListener, ADynamicListRow.IRowClickListener, IRegistrationListener {

   /**
    * Intent extra key read in doOnCreate: when the starting intent carries it, its short value is
    * copied into nextAddPosition and the extra is then removed from that intent.
    */
   public static final String TARGET_DECK_POSITION = "targetPosition";
   
   /** Der zuletzt eingegebene Preview Code des Users */
   private static String previewCode = "";
   /** Der Name, den der User beim anmelden des Preview Codes eingegeben hat */
   private static String previewName = "";
   
   /** Dialog ID fuer Anzeigen-Dialog zum Eingeben eines Preview-Codes */
   protected static final int DIALOG_ID_PREVIEW = 9821;
   /** Dialog ID fuer den Ladebalken beim Senden an den Server */
   protected static final int DIALOG_ID_PREVIEW_PROGRESS = 9822;
   
   /** Reference to the shopping controller from the plugin. */
   private IShopController shopController;
   /** Whether the search overlay is displayed */
   private boolean showSearch = false;
   /** List shown below the featured headline, filled with the featured channels */
   private DynamicListView featuredList;
   /**
    * Static, so the value is shared by every ShopMain instance and outlives any one of them. It
    * starts at 891 and is overwritten from the TARGET_DECK_POSITION extra, falling back to 893
    * when the stored extra cannot be read as a short.
    */
   public static short nextAddPosition = 891;
   
   /**
    * @see com.valtevo.me.client_modules.android.gui_client.ValtevoActivity#doOnCreate(android.os.Bundle)
    */
    @Override
    protected void doOnCreate(final Bundle savedInstanceState) {

      // Must come before setContentView, because the platform refuses window features requested
      // after content has been set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      // The layout and every widget below are looked up by resource name through
      // ResourceTranslator, so each findViewById call depends on that name existing in this
      // layout.
      setContentView(ResourceTranslator.getLayoutId("aq_shop_main"));
      
      /* Set up search input area */
      AutoCompleteTextView searchBox = (AutoCompleteTextView) findViewById(ResourceTranslator.getWidgetId("search_input"));
      // Keeps the search button in step with the input: it is enabled only once more than one
      // character is typed, the same limit startSearch enforces.
      searchBox.addTextChangedListener(new TextWatcher(){

         // Looked up lazily on the first text change and then cached for every later change.
         private Button searchButton;
         
         public void afterTextChanged(final Editable txt) {
            if(searchButton == null) {
               searchButton = (Button) findViewById(ResourceTranslator.getWidgetId("search_button"));
            }
            // For example "a" (length 1) disables the button, while "tv" (length 2) enables it.
            searchButton.setEnabled(txt.length() > 1);
            
         }

         public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            //Do nothing.
         }

         public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            //Do nothing.
         }
      });
      // Acts only on key release. Enter runs the search and Back closes the overlay. Returning
      // false leaves the event unconsumed, so the default key handling still runs after this.
      searchBox.setOnKeyListener(new View.OnKeyListener(){

         public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_UP) {
               if(keyCode == KeyEvent.KEYCODE_ENTER) {
                  startSearch();
               } else if(keyCode == KeyEvent.KEYCODE_BACK) {
                  hideSearch();
               }
            }
            return false;
         }
      });
      searchBox.setHint(StringProvider.instance().getString(
            (short) 107));
      // Closes the soft keyboard whenever the search box loses focus, using the box's own window
      // token.
      searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener(){

         public void onFocusChange(final View v, final boolean hasFocus) {
            if(!hasFocus) {
               final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
         }
      });
      
      Button searchButton = (Button) findViewById(ResourceTranslator.getWidgetId("search_button"));
      searchButton.setText(StringProvider.instance().getString((short) 99));
      searchButton.setOnClickListener(new View.OnClickListener(){

         public void onClick(final View view) {
            startSearch();
         }
      });
      // A touch on the filler area around the search closes the overlay. Returning true consumes
      // the touch so it does not reach the views beneath.
      findViewById(
            ResourceTranslator.getWidgetId("overlay_filler")).setOnTouchListener(new View.OnTouchListener(){

         public boolean onTouch(final View view, final MotionEvent event) {
            hideSearch();
            return true;
         }
      });
      //Check for pending instance data
      Object lastConfiguration = getLastNonConfigurationInstance();
      // The retained object is the Boolean built in onRetainNonConfigurationInstance. The overlay
      // stays visible only when the previous instance had it open, for example across a rotation.
      // Null, a non-Boolean value or false hides it.
      if(lastConfiguration == null || !(lastConfiguration instanceof Boolean) || !(Boolean) lastConfiguration) {
         findViewById(
               ResourceTranslator.getWidgetId("search_overlay")).setVisibility(View.GONE);
      }

      findViewById(ResourceTranslator.getWidgetId("shop_buttons_panel")).setBackgroundColor(
            PluginColors.shop_Background);
      
      /* Featured headline */
      TextView featuredHeadline = (TextView) findViewById(ResourceTranslator.getWidgetId("shopmain_featured_headline"));
      
      featuredHeadline.setText(
            StringProvider.instance().getString(
                  (short) 96));
      featuredHeadline.setBackgroundColor(PluginColors.shop_FeaturedBackground);
      featuredHeadline.setTextColor(PluginColors.shop_FeaturedHeadline);
      
      /* "All" button */
      TextView all = (TextView) findViewById(ResourceTranslator.getWidgetId("shopmain_all"));
      // This label is the literal "all", while the other buttons take their text from
      // StringProvider.
      formatButton(all, "all");
      all.setOnClickListener(new View.OnClickListener() {

         public void onClick(final View view) {
            allPressed();
         }
      });
      // Configured and wired like the other buttons but hidden right away.
      all.setVisibility(View.GONE);

      /* "Categories" button */
      TextView categories = (TextView) findViewById(ResourceTranslator.getWidgetId("shopmain_categories"));
      formatButton(categories,
            StringProvider.instance().getString((short) 97));
      categories.setOnClickListener(new View.OnClickListener() {

         public void onClick(final View view) {
            categoriesPressed();
         }
      });

      /* "Search" button */
      TextView search = (TextView) findViewById(ResourceTranslator.getWidgetId("shopmain_search"));
      formatButton(search, StringProvider.instance().getString((short) 99));
      search.setOnClickListener(new View.OnClickListener() {

         public void onClick(final View view) {
            searchPressed();
         }
      });

      /* "My subscriptions" button */
      TextView mySubscriptions = (TextView) findViewById(ResourceTranslator
            .getWidgetId("shopmain_my_subscriptions"));
      formatButton(mySubscriptions,
            StringProvider.instance().getString((short) 100));
      mySubscriptions.setOnClickListener(new View.OnClickListener() {

         public void onClick(final View view) {
            mySubscriptionsPressed();
         }
      });
      
      // The DynamicListView draws into the ViewListHost, and it is the host, not the list, that is
      // placed in the featured spacer frame.
      ViewListHost host = new ViewListHost(this);
      this.featuredList = new DynamicListView(host);
      ((FrameLayout) findViewById(ResourceTranslator.getWidgetId("shopmain_featured_spacer"))).addView(host);
      // Shown while the list has no rows. handleLoadingStatusChanged swaps it for string 103 once
      // loading reaches state 3 or 4.
      featuredList.setEmptyMessage(
            StringProvider.instance().getString(
                  (short) 101));
      featuredList.getEmptyMessagePaint().setColor(PluginColors.shoplist_Title);
      // getDimension returns pixels, which is the unit Paint text size expects, so the resource
      // value is used without conversion.
      featuredList.getEmptyMessagePaint().setTextSize(getResources().getDimension(ResourceTranslator.getDimensionsId("shoplist_empty_text_size")));   
      featuredList.setBackground(PluginLayout.backgroundFactory.createDrawable(this));
      featuredList.setFadeColor(PluginColors.shadowColorLight);
      
      final int shadowColor = PluginColors.shadowColorLight;
      // A vertical gradient running from the light shadow color at the top to the same red, green
      // and blue at alpha 0, so the shadow fades out toward the bottom.
      GradientDrawable shadowDrawable = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, new int[] { shadowColor,
                  Color.argb(0, Color.red(shadowColor), Color.green(shadowColor),
                        Color.blue(shadowColor)) });
      FrameLayout topShadow = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("top_shadow"));
      topShadow.setBackgroundDrawable(shadowDrawable);
      topShadow.setMinimumHeight(PluginLayout.SHADOW_WIDTH_LIGHT);
      // Raised above its sibling views so the shadow is drawn over them and not hidden beneath.
      topShadow.bringToFront();
      
      if(getIntent().hasExtra(TARGET_DECK_POSITION)) {
         nextAddPosition = getIntent().getExtras().getShort(TARGET_DECK_POSITION, (short) 893);
         // Removing the extra means this intent supplies the value only once.
         getIntent().removeExtra(TARGET_DECK_POSITION);
      }
      
      }
    
    @Override
      protected void postOnCreate(final Bundle savedInstanceState) {
      super.postOnCreate(savedInstanceState);
      // Runs after the base class's own post-create step has finished.
      header.hideButton((byte) 2);
    }

   /**
    * Hides the overlay, closes the keyboard with the overlay's window token, and clears
    * showSearch, so a later Back press reaches the default handling again.
    */
   protected void hideSearch() {
      View v = findViewById(ResourceTranslator.getWidgetId("search_overlay"));
      v.setVisibility(View.GONE);
      final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      showSearch = false;
   }

    @Override
   public boolean onKeyUp(final int keyCode, final KeyEvent event) {
      // Reports leaving the shop when Back or Home is released, then passes the event on to the
      // base class unchanged.
      if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
         PushPluginController.instance().getAnalyticsReporter().reportShopLeft();
      }
      return super.onKeyUp(keyCode, event);
   }
   
   @Override
   public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      // While the search overlay is open, Back only closes it and is consumed. Without an open
      // search, Back goes to the base class.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         //Hide search
         if(showSearch) {
            hideSearch();
            return true;
         }
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Sends the platform's search request to this screen's own overlay; returning true marks the
    * request as handled.
    */
   @Override
   public boolean onSearchRequested() {
      searchPressed();
      return true;
   }
    
   /**
    * Reads the input and closes the keyboard first, so the keyboard goes away even when the text
    * is too short.
    */
   protected void startSearch() {
      AutoCompleteTextView inputBox =
            (AutoCompleteTextView) findViewById(ResourceTranslator.getWidgetId("search_input"));
      String searchString = inputBox.getText().toString();
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
      // Only two or more characters start a search. For example "x" does nothing and leaves the
      // overlay open, while "tv" opens ShopListScreen with "tv" as the "search" extra and hides
      // the overlay.
      if(searchString != null && searchString.length() >= 2) {
          Intent searchIntent = new Intent(getBaseContext(), ShopListScreen.class);
          searchIntent.putExtra("search", searchString);
          startActivity(searchIntent);
          findViewById(ResourceTranslator.getWidgetId("search_overlay")).setVisibility(View.GONE);
       }
   }
   
   @Override
   protected void onResume() {
      // Fetched on every resume. onDestroy sets it to null, and onPause and handleContentChanged
      // read it, so both depend on onResume having run first.
      shopController = PushPluginController.instance().getShopController();
      shopController.channelStoreEntered();
      
      header.showTitle("Channel Store");
      
      IShopList featuredChannels = shopController.getFeaturedChannels(false);
      // Feeds the list's current state in as both the old and the new state, so the header's
      // loading indicator and the empty message match that state before any callback arrives.
      handleLoadingStatusChanged(featuredChannels, featuredChannels.getLoadingState(), featuredChannels.getLoadingState());
      
      // Registered before requestUpdate so that changes caused by the update are reported here.
      // The list is then filled with the channels it already holds.
      featuredChannels.addJobListener(this);
      shopController.requestUpdate(featuredChannels);
      repopulateFeaturedList(featuredChannels);
      
      super.onResume();
   }
   
   /**
    * Carries the changed list to the UI thread, where handleContentChanged hands it over through
    * runOnUiThread so the list is rebuilt there.
    */
   private class AsynchRepopulator implements Runnable {

      private final IShopList changedJob;
      
      public AsynchRepopulator(final IShopList changedJob) {
         this.changedJob = changedJob;
      }
      
      public void run() {
         repopulateFeaturedList(changedJob);
      }
   }
   
   /**
    * Clears every row, then adds one ShopListRow for each entry of getChannels in array order,
    * each with this activity as its click listener. An empty array leaves only the empty message.
    */
   private void repopulateFeaturedList(IShopList featuredChannels) {
      featuredList.clearSynched();
      final IShopJob[] listEntries = featuredChannels.getChannels();
      for(final IShopJob next : listEntries) {
         ShopListRow toAdd = new ShopListRow(this, featuredList, next);
         toAdd.setRotationIndentEffect(true);
         toAdd.setRowClickListener(this);
         toAdd.setBackground(new ColorDrawable(PluginColors.background));
         featuredList.addRow(toAdd);
      }
   }
   
   @Override
   protected void onPause() {
      // Fetches the featured list the same way onResume does and removes every listener on it, not
      // only this activity, so no callbacks arrive while paused. The search overlay is closed as
      // well.
      shopController.getFeaturedChannels(false).removeAllJobListeners();
      hideSearch();
      super.onPause();
   }
   
   @Override
   protected void onDestroy() {
      shopController = null;
      // The list releases its resources through cleanUp before the reference is dropped.
      featuredList.cleanUp();
      featuredList = null;
      super.onDestroy();
   }
   
   @Override
   public Object onRetainNonConfigurationInstance() {
      // Wraps the overlay flag so that a recreated instance can read it back in doOnCreate.
      return new Boolean(showSearch);
   }
   
   /**
    * Handle "Categories" button pressed.
    */
   protected void categoriesPressed() {
      Intent catalogIntent = new Intent(getBaseContext(), ShopListScreen.class);
      // Passes -1 as "id" to ShopListScreen. allPressed and mySubscriptionsPressed use the same
      // key with -6 and -4.
      catalogIntent.putExtra("id", -1L);
      startActivity(catalogIntent);
   }
   
   /**
    * Shows Search-Dialog/fenster
    */
   protected void searchPressed() {
      // Shows the overlay and sets the keyboard action to search. It applies the same rule as the
      // text watcher to the button, so keeping old text of two characters enables it at once. Then
      // it focuses the box and asks for the soft keyboard.
      showSearch = true;
      findViewById(ResourceTranslator.getWidgetId("search_overlay")).setVisibility(View.VISIBLE);
      TextView inputBox = (TextView) findViewById(ResourceTranslator.getWidgetId("search_input"));
      inputBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
      findViewById(ResourceTranslator.getWidgetId("search_button")).setEnabled(
            inputBox.getText().length() > 1);
      inputBox.requestFocus();
      ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(inputBox, 2);
   }
   
   protected void allPressed() {
      Intent allIntent = new Intent(getBaseContext(), ShopListScreen.class);
      allIntent.putExtra("id", -6L);
      startActivity(allIntent);
   }
   
   protected void mySubscriptionsPressed() {
      Intent mySubscriptionsIntent = new Intent(getBaseContext(), ShopListScreen.class);
      mySubscriptionsIntent.putExtra("id", -4L);
      startActivity(mySubscriptionsIntent);
   }
   
   /**
    * Formats given textview as button.
    * @param toFormat The textview to format.
    * @param label The label.
    */
   private void formatButton(final TextView toFormat, final String label) {
      // Styles a TextView as a focusable button, using the list button background and the shop
      // list text color.
      toFormat.setCursorVisible(true);
      toFormat.setBackgroundResource(ResourceTranslator.getDrawableId("aq_list_button"));
      toFormat.setFocusable(true);
      toFormat.setText(label);
      toFormat.setTextColor(PluginColors.shoplist_ButtonText);
      
      // A featured headline shorter than 3 pixels counts as landscape. For example a height of 0
      // or 2 gives a padding of 12, and 3 or more gives 20.
      boolean landscape = findViewById(ResourceTranslator.getWidgetId("shopmain_featured_headline")).getHeight() < 3;
      toFormat.setCompoundDrawablePadding(landscape ? 12 : 20);
      
   }
   
   @Override
   protected void fillMenu(final Menu toEnrich) {
      // Adds one menu entry, with its label taken from a string resource by name; tapping it opens
      // the preview entry dialog and the click counts as handled.
      final MenuItem addPrevCode =
            toEnrich.add(getResources().getString(ResourceTranslator.getStringId("enter_preview_code")));
      addPrevCode.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
         
         public boolean onMenuItemClick(final MenuItem item) {
            showDialog(DIALOG_ID_PREVIEW);
            return true;
         }
      });
   }
   
   /**
    * @see com.valtevo.me.client_modules.android.gui_client.ValtevoActivity#createDialog(int)
    */
   @Override
   protected Dialog createDialog(final int id) {
      // Builds the preview entry dialog or the progress dialog according to the id, and hands any
      // other id to the base class.
      Dialog result;
      if(id == DIALOG_ID_PREVIEW) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("Enter Preview Code");
         builder.setCancelable(true);
         final LinearLayout view = new LinearLayout(this);
         view.setOrientation(LinearLayout.VERTICAL);
         // Both fields copy their text into the static previewName or previewCode on every change
         // and on every focus change. So the values outlive the dialog, and they are what
         // sendPreviewKey checks.
         final EditText nameField = new EditText(this);
         nameField.setHint(getString("user_name"));
         nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            public void onFocusChange(final View v, final boolean hasFocus) {
               previewName = ((EditText) v).getText().toString();
            }
         });
         nameField.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
               previewName = s.toString();
               
            }
            
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            
         }
         
         public void afterTextChanged(final Editable s) {
            
         }
      });
         final EditText codeField = new EditText(this);
         codeField.setHint(getString("preview_code"));
         codeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            public void onFocusChange(final View v, final boolean hasFocus) {
               previewCode = ((EditText) v).getText().toString();
            }
         });
         codeField.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
               previewCode = s.toString();
               
            }
            
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
               
            }
            
            public void afterTextChanged(final Editable s) {
               
            }
         });
         view.addView(nameField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         view.addView(codeField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         builder.setView(view);
         // OK closes the entry dialog and then calls sendPreviewKey, which may show a toast or the
         // progress dialog.
         builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            
            public void onClick(final DialogInterface dialog, final int which) {
               dialog.dismiss();
               sendPreviewKey();
            }
         });
         result = builder.create();
      } else if(id == DIALOG_ID_PREVIEW_PROGRESS) {
         // The message is built once from the name and code held when the dialog is created.
         final ProgressDialog progressDialog = new ProgressDialog(this, 0);
         progressDialog.setCanceledOnTouchOutside(false);
         progressDialog.setMessage(getString("sending_preview_code") + previewName + "," +
               previewCode);
         // Removing the dialog when it is dismissed makes the next showDialog build a new one, so
         // the message shows the current name and code and not cached ones.
         progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            public void onDismiss(final DialogInterface dialog) {
               removeDialog(DIALOG_ID_PREVIEW_PROGRESS);
            }
         });
         result = progressDialog;
      } else {
         result = super.createDialog(id);
      }
      return result;
   }

   /**
    * Versucht den code an den Server zu schicken
    */
   protected void sendPreviewKey() {
      // Both values need at least 3 characters, and the code is checked first. For example code
      // "ab" shows the invalid code toast and the name is never checked. Only when both pass is
      // the progress dialog shown and the request handed to PushPluginController, with this
      // activity as listener.
      if(previewCode == null || previewCode.length() < 3) {
         Toast.makeText(this, getString("preview_code_invalid"), Toast.LENGTH_LONG).show();
         return;
      }
      if(previewName == null || previewName.length() < 3) {
         Toast.makeText(this, getString("preview_name_invalid"), Toast.LENGTH_LONG).show();
         return;
      }
      showDialog(DIALOG_ID_PREVIEW_PROGRESS);
      PushPluginController.instance().addPreviewCode(previewName, previewCode, this);
   }
    
   /**
    * @see com.valtevo.me.client_modules.shared.gui.IRegistrationListener#registrationComplete(java.lang.String)
    */
   public void registrationComplete(final String error) {
      // The result is shown through runOnUiThread because the toast and dialog calls in
      // RegisterResultShower must run on the UI thread.
      this.runOnUiThread(new RegisterResultShower(error));
   }

   private class RegisterResultShower implements Runnable {
      private final String error;
      
      public RegisterResultShower(final String error) {
         this.error = error;
      }
      
      public void run() {
         try {
            // dismissDialog throws if no dialog with that id was shown through showDialog. The
            // error is printed, and the result toast still appears.
            dismissDialog(DIALOG_ID_PREVIEW_PROGRESS);
         } catch(Throwable t) {
            t.printStackTrace();
         }
         // A null or empty error counts as success, and any other text is added to the error
         // toast.
         if(error == null || error.length() < 1) {
            Toast.makeText(ShopMain.this, getString("preview_code_sent"), Toast.LENGTH_LONG).show();
         } else {
            Toast.makeText(ShopMain.this, getString("preview_code_error") + error, Toast.LENGTH_LONG).show();
         }
      }
   }

   /**
    * @see com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener#handleContentChanged(com.valtevo.me.client_modules.shared.gui.shop.IShopJob)
    */
   public void handleContentChanged(final IShopJob changedJob) {
      // Compares by reference with the controller's featured list. Only that list causes a
      // rebuild, which runs on the UI thread, and any other job is just logged.
      if(changedJob == shopController.getFeaturedChannels(false)) {
         runOnUiThread(new AsynchRepopulator((IShopList) changedJob));
      } else {
         System.err.println("[ShopMain] Weird: Got an update for an unknwon shopjob: " + changedJob);
      }
   }

   /**
    * @see com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener#handleLoadingStatusChanged(com.valtevo.me.client_modules.shared.gui.shop.IShopJob,
    *      byte, byte)
    */
   public void handleLoadingStatusChanged(final IShopJob changedJob, final byte oldStatus,
         final byte nuStatus) {
      // States 1 and 2 show the header's loading indicator. States 3 and 4 end it and switch the
      // empty message to string 103. Any other value only ends it.
      switch(nuStatus) {
            case 1:
            case 2:
               header.showLoading();
               break;
            case 3:
            case 4:
               header.showLoadingDone();
               featuredList.setEmptyMessage(
                     StringProvider.instance().getString(
                           (short) 103));
               break;
            default:
               header.showLoadingDone();
               break;
      }
      // postInvalidate can be called from any thread, so the redraw request works even when this
      // callback arrives off the UI thread.
      featuredList.postInvalidate();
   }

   /**
    * @see com.valtevo.me.client_modules.android.widgets.ADynamicListRow.IRowClickListener#onClicked(com.valtevo.me.client_modules.android.widgets.IDynamicListRow)
    */
   public void onClicked(final IDynamicListRow clickedRow) {
      // Only repopulateFeaturedList sets this activity as a row click listener, and the rows it
      // builds are all ShopListRow, so the cast holds for them. A channel opens ShopDetailScreen
      // with its ID as "chanID". Any other job is cast to IShopList, and only its name is toasted.
      IShopJob job = ((ShopListRow) clickedRow).getJob();
      /* This is a ShopChannel */
      if(job instanceof IShopChannel) {
         Intent detailIntent = new Intent(getBaseContext(), ShopDetailScreen.class);
         detailIntent.putExtra("chanID", ((IShopChannel) job).getID());
         startActivity(detailIntent);
      } 
      /* No, it's a ShopList */
      else {
         Toast.makeText(this, ((IShopList) job).getName(), 
               Toast.LENGTH_SHORT).show();
      }
   }
}
