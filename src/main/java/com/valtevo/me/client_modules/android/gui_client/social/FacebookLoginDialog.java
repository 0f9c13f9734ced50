/*
 * Runs a Facebook login inside a dialog. On start it reads the social controller's Facebook state.
 * In state 0, a worker thread tries single sign-on through the installed Facebook app
 * (startActivityForResult with request code 527). If that is forced off or not possible, it loads
 * the controller's login URL into a WebView the dialog builds itself. WebView callbacks go to
 * pageStarted and pageFinished, which show and hide a pulsing loading overlay. A page beginning
 * with the redirect URL is handed to a LoginChecker thread that asks the controller to interpret
 * it, and a failure page cancels the dialog. The static interpretSsoResult handles the activity
 * result the owner receives for the SSO request.
 */
package com.valtevo.me.client_modules.android.gui_client.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.ValtevoApplication;
import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.CommentSession;
import com.valtevo.me.client_modules.android.gui_client.input_form.PostSession;
import com.valtevo.me.client_modules.android.tools.AqLog;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;
import com.valtevo.me.shared.facebook.FacebookConstants;

import java.net.URLDecoder;

public class FacebookLoginDialog extends Dialog {

    /**
     * Passed to the controller when the login URL is built; any page whose URL begins with it is
     * treated as the end of the web login.
     */
    private static final String REDIRECT_URL = "https://www.facebook.com/connect/login_success.html";
    /**
     * Intent extra under which a successful SSO result carries the URL-encoded access token.
     */
    private static final String TOKEN = "access_token";
    /**
     * SSO error value that, like AndroidAuthKillSwitchException, makes interpretSsoResult show
     * dialog 911 rather than only logging.
     */
    private static final String SINGLE_SIGN_ON_DISABLED = "service_disabled";
    /**
     * A finished page with this prefix (after FacebookConstants.GRAPH_URL) means login or
     * permission failed, and the dialog is cancelled.
     */
    private static final String AUTOHORIZE_UNSUCCESSFUL_URL = "/oauth/authorize_success?";
    /**
     * Created once in the constructor and added to content_spacer; onStart and onStop clear its
     * cache and state around each showing.
     */
    private WebView webView;
    private RelativeLayout loadingPane;
    private ImageView loadingView;
    /**
     * Forwarded to getFacebookLoginURL for the web login only; the SSO path asks the controller
     * for permissions instead.
     */
    private boolean withOfflinePermission = false;
    /**
     * Created on the thread that constructs the dialog and bound to that thread's Looper, so
     * runnables posted from worker threads (the URL loading and the delayed dismiss) run there.
     */
    private Handler handler;
    /**
     * When true, fetchLoginUrlAndStart skips SSO even if the Facebook app is installed and valid.
     */
    private final boolean forcedWebView;
    /**
     * Compared with Signature.toCharsString() of each signature of the package that resolves
     * ProxyAuth; without a match, facebookAppAvailable returns false and SSO is not attempted.
     */
    public static final String FB_APP_SIGNATURE = "30820268308201d102044a9c4610300d06092a864886f70d0101040500307a310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f31183016060355040a130f46616365626f6f6b204d6f62696c653111300f060355040b130846616365626f6f6b311d301b0603550403131446616365626f6f6b20436f72706f726174696f6e3020170d3039303833313231353231365a180f32303530303932353231353231365a307a310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f31183016060355040a130f46616365626f6f6b204d6f62696c653111300f060355040b130846616365626f6f6b311d301b0603550403131446616365626f6f6b20436f72706f726174696f6e30819f300d06092a864886f70d010101050003818d0030818902818100c207d51df8eb8c97d93ba0c8c1002c928fab00dc1b42fca5e66e99cc3023ed2d214d822bc59e8e35ddcf5f44c7ae8ade50d7e0c434f500e6c131f4a2834f987fc46406115de2018ebbb0d5a3c261bd97581ccfef76afc7135a6d59e8855ecd7eacc8f8737e794c60a761c536b72b11fac8e603f5da1a2d54aa103b8a13c0dbc10203010001300d06092a864886f70d0101040500038181005ee9be8bcbb250648d3b741290a82a1c9dc2e76a0af2f2228f1d9f9c4007529c446a70175c5a900d5141812866db46be6559e2141616483998211f4a673149fb2232a10d247663b26a9031e15f84bc1c74d141ff98a02d76f85b2c8ab2571b6469b232d8e768a7f7ca04f7abe4a775615916c07940656b58717457b42bd928a2";

    /**
     * Posted through the handler by the fetch thread, so loadUrl runs on the handler's thread; the
     * isShowing test skips loading if the dialog was dismissed or cancelled while the URL was
     * being fetched.
     */
    private class UrlLoadingStarter implements Runnable {
        private final String facebookLoginURL;

        public UrlLoadingStarter(String facebookLoginURL) {
            this.facebookLoginURL = facebookLoginURL;
        }

        @Override
        public void run() {
            if (isShowing()) {
                webView.loadUrl(facebookLoginURL);
            }
        }
    };

    /**
     * Started on a new thread by pageStarted for each page that begins with the redirect URL.
     */
    private class LoginChecker implements Runnable {
        private final String url;

        public LoginChecker(String url) {
            this.url = url;
        }

        @Override
        public void run() {

                ISocialController sc = PushPluginController.instance().getSocialController();
		// A false result from the controller dismisses the dialog without the close bookkeeping,
		// so no login type is recorded.
		if (!sc.interpretFbLoginRedirect(url)) {
		    dismiss();
		}
		// State 2 after interpretation triggers close with string 167 as a toast. Close is posted
		// to the WebView's thread because it shows a toast and touches the sessions, rather than
		// running on this worker thread.
		if (sc.getStatus().getFacebookState() == 2) {
		    webView.post(new Runnable() {

				@Override
				public void run() {
				    close(StringProvider.instance().getString((short) 167));
				}
			    });
		}
            }

    };


    /**
     * Creates a new FacebookLogin dialog
     *
     * @param activity the {@link Activity} the Dialog shall have
     *                 as owner
     * @param forcedWebView True if the web view login shall be used instead of Single Sign On
     * @param withOfflinePermission True if the dialogue shall get an offline permission
     */
    public FacebookLoginDialog(Activity activity,
	    boolean withOfflinePermission, boolean forcedWebView) {
        super(activity);
	this.forcedWebView = forcedWebView;
        // getOwnerActivity is what startSingleSignOn uses to launch the Facebook app, so the owner
        // must be set here.
        setOwnerActivity(activity);
        this.withOfflinePermission = withOfflinePermission;
        handler = new Handler();
        // Back cancels the dialog but touches outside it do not, so a stray tap does not abort a
        // login in progress.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setTitle(StringProvider.instance().getString((short) 166));
        setContentView(ResourceTranslator.getLayoutId("aq_fb_login"));
        Button cancelbutton = (Button) findViewById(ResourceTranslator.getWidgetId("but_cancel"));
        cancelbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelPressed();
                    }
                });
	cancelbutton.setText(activity.getString(android.R.string.cancel));
        loadingPane = (RelativeLayout) findViewById(ResourceTranslator.getWidgetId("loading_pane"));
        // Consuming every touch on the overlay keeps taps from reaching the page underneath while
        // it loads.
        loadingPane.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
        loadingView = (ImageView) findViewById(ResourceTranslator.getWidgetId("loading"));
        // The pane is forced invisible first so that showLoading's visibility test passes and the
        // animation actually starts.
        loadingPane.setVisibility(View.INVISIBLE);
        showLoading();
        webView = new WebView(activity);
        webView.getSettings().setBuiltInZoomControls(false);
        // The cache, saved passwords, saved form data and file access are all off, so the WebView
        // keeps no typed credentials; JavaScript stays on for the login pages.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageStarted(url);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        pageFinished(url);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                            String description, String failingUrl) {
                        // The failing URL is logged without its query or fragment, so parameters
                        // such as tokens are not written to the error stream.
                        System.err.println("*** ERROR (" + errorCode + ") for " + withoutParameters(failingUrl));
                        System.err.println("*** ERROR: " + description);
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });
        ((FrameLayout) findViewById(ResourceTranslator.getWidgetId("content_spacer")))
		.addView(webView, new FrameLayout.LayoutParams(
		    FrameLayout.LayoutParams.FILL_PARENT,
		    FrameLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Fades the loading image from 0 to 1 over 500 ms, reversing on every repeat without end. It
     * only starts when the pane is not already visible, so the showLoading call from each
     * pageStarted does not restart a running animation.
     */
    private void showLoading() {
	synchronized (loadingView) {
	    if (loadingPane.getVisibility() != View.VISIBLE) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		loadingView.setAnimation(alphaAnimation);
		alphaAnimation.startNow();
		loadingPane.setVisibility(View.VISIBLE);
	    }
	}
    }

    /**
     * GONE rather than INVISIBLE, together with clearing the animation, lets the next showLoading
     * start a fresh animation.
     */
    private void hideLoading() {
	synchronized (loadingView) {
	    loadingView.setAnimation(null);
	    loadingPane.setVisibility(View.GONE);
	}
    }

    /**
     * Back and D-pad left step back through the WebView history while there is one; otherwise
     * default dialog key handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView curView = this.webView;
        if (curView == null) {
            return false;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                && curView.canGoBack()) {
            curView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static String withoutParameters(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0 && query < end) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    protected void pageFinished(String url) {
        Log.e("valtevo", "page finished: " + withoutParameters(url));
        hideLoading();
        // Matches only when the URL is GRAPH_URL immediately followed by the
        // unsuccessful-authorization path. The failure handling is posted so that cancel runs
        // after this WebView callback has returned.
        if (url.startsWith(FacebookConstants.GRAPH_URL + AUTOHORIZE_UNSUCCESSFUL_URL)) {
            //login or permission failed
            webView.post(new Runnable() {

                        @Override
                        public void run() {
                            loginOrPermissionFailed();
                        }
                    });
        } else if (url.startsWith(REDIRECT_URL)) {
            //login redirect reached; pageStarted has handed it to a LoginChecker
        } else {
            // Any other finished page receives focus so key input reaches its form fields.
            webView.post(new Runnable() {

                        @Override
                        public void run() {
                            webView.requestFocus();
                        }
                    });
        }
    }

    /**
     * cancel rather than dismiss, so an OnCancelListener set by the owner fires as well and can
     * tell failure apart from a normal close.
     */
    protected void loginOrPermissionFailed() {
        Log.d("valtevo", "[FacebookLoginDialog] login or permission failed. Closing!");
        cancel();
    }

    /**
     * Every new page shows the overlay, and each start of a redirect URL spawns its own checker
     * thread; pageFinished later hides the overlay.
     */
    protected void pageStarted(String url) {
        Log.e("valtevo", "page started: " + withoutParameters(url));
        showLoading();
        if (url.startsWith(REDIRECT_URL)) {
            //login redirect reached
            new Thread(new LoginChecker(url)).start();
        }
    }

    /**
     * A null toastText skips the toast. Login type 2 is written to both sessions and recorded with
     * the controller before a comment waiting in CommentSession is posted, and only then is the
     * dialog dismissed.
     */
    protected void close(String toastText) {
        if (toastText != null) {
            Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();
        }

        CommentSession.setLoginType((byte) 2);
        PostSession.setLoginType((byte) 2);
        PushPluginController.instance().getSocialController().setLastLoginTypeManually((byte) 2);
        if (CommentSession.isReadyToSubmit()) {
            CommentSession.post();
        }

        dismiss();
    }

    /**
     * Clearing cache, form data, history and SSL choices on every stop means the next showing
     * starts without the previous session's pages.
     */
    @Override
    protected void onStop() {
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();
        super.onStop();
    }

    /**
     * Only state 0 starts a login: the overlay is shown and the URL is fetched off the main
     * thread. Any other state runs close(null) at once and then dismisses again 400 ms later
     * through the handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        webView.clearView();
        webView.clearCache(true);
        ISocialController sc = PushPluginController.instance().getSocialController();
        byte facebookState = sc.getStatus().getFacebookState();
        if (facebookState == 0) {
            showLoading();
            new Thread(new Runnable() {

                        @Override
                        public void run() {
                            fetchLoginUrlAndStart();
                        }
                    }).start();
        } else {
            // Not in the logged-out state: finish the login flow and close the dialog.
	    close(null);
            handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 400);
        }
    }

    /**
     * Runs on the worker thread started by onStart. When SSO is launched, the dialog is dismissed
     * because the Facebook app takes over and its result reaches the owner activity. Otherwise the
     * web login URL, built with REDIRECT_URL and the offline flag, is loaded through the handler.
     */
    protected void fetchLoginUrlAndStart() {
        ISocialController sc = PushPluginController.instance().getSocialController();
        String key = sc.fetchFacebookAppId();
        boolean doSso = false;
	// Don't try SSO if the web view is forced or the FB app is not available
        if (!forcedWebView && facebookAppAvailable()) {
            doSso = startSingleSignOn(key, sc.getLoginPermissions(true));
        }
        if (!doSso) {
            String facebookLoginURL = PushPluginController.instance().getSocialController().getFacebookLoginURL(REDIRECT_URL, withOfflinePermission);
            handler.post(new UrlLoadingStarter(facebookLoginURL));
        } else {
            dismiss();
        }
    }

    /**
     * Targets the Facebook app's ProxyAuth activity explicitly, adding scope only when permissions
     * are non-empty. Request code 527 is what the owner's onActivityResult receives. The method
     * returns false only when no such activity exists.
     */
    private boolean startSingleSignOn(String applicationId, String permissions) {
        boolean didSucceed = true;
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana",
                "com.facebook.katana.ProxyAuth");
        intent.putExtra("client_id", applicationId);
        if (permissions != null && permissions.length() > 0) {
            intent.putExtra("scope", permissions);
        }

        try {
            getOwnerActivity().startActivityForResult(intent, 527);
        } catch (ActivityNotFoundException e) {
            didSucceed = false;
        }

        return didSucceed;
    }

    /**
     * Checks if the Facebook app is installed and available for single sign on
     *
     * @return True if the Facebook app is installed on this device
     */
    public static boolean facebookAppAvailable() {
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana",
                "com.facebook.katana.ProxyAuth");
        boolean available = validateAppSignatureForIntent(ValtevoApplication.getAppContext(),
                intent);
        return available;
    }

    /**
     * Returns false when nothing resolves the intent or the package is not found. Otherwise it
     * checks every signature of the resolving package, and a single match with FB_APP_SIGNATURE is
     * enough.
     */
    private static boolean validateAppSignatureForIntent(Context activity,
            Intent intent) {
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(
                intent, 0);
        if (resolveInfo == null) {
            return false;
        }
        String packageName = resolveInfo.activityInfo.packageName;

        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        for (Signature signature : packageInfo.signatures) {
            if (signature.toCharsString().equals(FB_APP_SIGNATURE)) {
                return true;
            }
        }
        return false;
    }

    protected void cancelPressed() {
        cancel();
    }


    /**
     * Interprets the result of the single sign on process
     *
     * @param activity The Activity that has opened the FB login dialog
     * @param resultCode The result code that has been passed to the activity
     * @param data The Intent data from the activity result
     */
     public static void interpretSsoResult(Activity activity, int resultCode, Intent data) {
         // With RESULT_OK, the error is read from "error" and then from "error_type". A
         // disabled-service error, a kill-switch error or any unrecognized error shows dialog 911,
         // while an access-denied error is only logged. With no error, the token is stored. With
         // RESULT_CANCELED, only a log line is written, and any other result code is ignored.
         if (resultCode == Activity.RESULT_OK) {
             String error = data.getStringExtra("error");
             if (error == null) {
                 error = data.getStringExtra("error_type");
             }
             if (error != null) {
                 if (error.equals(SINGLE_SIGN_ON_DISABLED) || error.equals("AndroidAuthKillSwitchException")) {
                     Log.d(AndroidSettings.LOG_TAG, "[FacebookLoginDialog] Hosted auth currently disabled. Retrying dialog auth...");
                     activity.showDialog(911);
                 } else if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException")) {
                     Log.d(AndroidSettings.LOG_TAG, "[FacebookLoginDialog] Login canceled by user.");
                 } else {
                     Log.d(AndroidSettings.LOG_TAG, "[FacebookLoginDialog] Login failed: " + error);
                     activity.showDialog(911);
                 }
             } else {
                 String access_token = data.getStringExtra(TOKEN);
                 // The token arrives URL-encoded and is decoded before the controller stores it.
                 String decodedToken = URLDecoder.decode(access_token);
                 PushPluginController.instance().getSocialController().setAccessToken(decodedToken);
                 AqLog.d(FacebookLoginDialog.class, "Login Success!");
             }
         } else if (resultCode == Activity.RESULT_CANCELED) {
             if (data != null) {
                 Log.d(AndroidSettings.LOG_TAG, "Login failed: " + data.getStringExtra("error"));
             } else {
                 Log.d(AndroidSettings.LOG_TAG, "Login canceled by user.");
             }
         }
     }
}
