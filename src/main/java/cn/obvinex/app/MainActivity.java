/*
 * Hosts a web app inside a full-screen WebView and keeps the native shell in step with it.
 * onCreate builds a FrameLayout root holding a swipe-refresh container that wraps the main
 * WebView, with a thin progress bar on top, then restores the saved WebView state or loads the
 * home URL. Theme state lives in darkModeOverride: page messages set it through
 * handleBridgeMessage, and applyThemeColors, the JavaScript dialogs and the offline page read it,
 * falling back to system night mode when it is null. showOfflinePage lazily adds a second WebView
 * over the content, and showSwipeContent hides it again. onDestroy tears down the dialog, the
 * pending file callback, the tracked WebViews, the offline view and the main WebView, in that
 * order.
 */
package cn.obvinex.app;

import app.web.BridgeMethodReference;
import app.web.ActivityCallback;
import app.web.CallbackHolder;
import app.web.CancelClickListener;
import app.web.ConfirmClickListener;
import app.web.DialogDismissListener;
import app.web.DownloadListener;
import app.web.DownloadRequest;
import web.EdgeToEdgeCompat;
import app.web.HideProgressAction;
import app.web.InsetsListener;
import app.web.IntentLauncher;
import app.web.MainChromeClient;
import app.web.NativeBridge;
import app.web.NegativeClickListener;
import app.web.PageWebViewClient;

import util.BoundaryListener;
import util.UrlRules;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import insets.ApiSystemBars;
import insets.ApiSystemBars30;
import insets.ApiSystemBars35;
import insets.BaseSystemBars;
import insets.InsetsInstaller;
import insets.InsetsUtil;
import insets.StatusBarSupport;

import contracts.ResultContract;
import refresh.SwipeContainer;
import compat.FeatureSupport;
import compat.ListenerAdapter;
import compat.ProviderFactory;
import compat.ProviderHolder;

import text.Strings;
import collections.Collections;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.json.JSONObject;

public final class MainActivity extends ComponentActivity {
    // Schemes that are never handed over to other apps.
    public static final Set ALLOWED_SCHEMES = UrlRules.setOf(new String[]{"about", "blob", "content", "data", "file", "intent", "javascript"});
    /**
     * Null means follow the system night mode, and TRUE or FALSE forces dark or light.
     * handleBridgeMessage sets it and showOfflinePage clears it.
     */
    public Boolean darkModeOverride;
    public String pendingUrl;
    /**
     * loadHomePage sets this to whether the offline view was visible at the moment of reloading,
     * and showOfflinePage resets it to false.
     */
    public boolean offlineShown;
    public Long pendingDownloadId;
    /**
     * Pending WebView file-chooser callback; onDestroy answers it with null before clearing it.
     */
    public ValueCallback filePathCallback;
    /**
     * Written to and read back from the saved-state bundle under the "filePicker" key.
     */
    public boolean filePickerOpen;
    /**
     * Holds at most one tracked dialog. showConfirmDialog cancels it before showing a new one, and
     * onDestroy cancels it too.
     */
    public AlertDialog currentDialog;
    public DownloadRequest pendingDownload;
    public FrameLayout root;
    public SwipeContainer swipeRefresh;
    public WebView webView;
    public ProgressBar progress;
    /**
     * Null until the first showOfflinePage call, which creates it and then reuses it on every
     * later call.
     */
    public WebView offlineView;
    /**
     * Insertion-ordered set of extra WebViews. destroyWebView only tears down members, so a view
     * is destroyed at most once through it.
     */
    public final LinkedHashSet webViews;
    public final IntentLauncher messageBridge;
    public final IntentLauncher fileChooserLauncher;
    public final IntentLauncher permissionLauncher;

    /**
     * All three launchers are created during construction, because androidx requires
     * activity-result registration before the activity reaches STARTED.
     */
    public MainActivity() {
        this.webViews = new LinkedHashSet();
        // Points at handleBridgeMessage so that page messages reach it. createWebView reads this
        // object's allowedOriginRules and documentStartScript.
        this.messageBridge = new IntentLauncher(new BridgeMethodReference(1, this, MainActivity.class, "handleBridgeMessage", "handleBridgeMessage(Lorg/json/JSONObject;)V"));
        this.fileChooserLauncher = registerForActivityResult(new ResultContract(1), new ActivityCallback(2, this));
        this.permissionLauncher = registerForActivityResult(new ResultContract(0), new ActivityCallback(3, this));
    }

    /**
     * Multiplies by the display density and rounds. For example, 24 dp at density 2.75 gives 66.0,
     * which becomes 66 px, and at density 1.5 it gives 36 px. The NaN check exists because
     * Math.round(NaN) would quietly return 0.
     */
    public final int dpToPx(int intValue) {
        float f = intValue * getResources().getDisplayMetrics().density;
        if (Float.isNaN(f)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(f);
    }

    /**
     * Only UI_MODE_NIGHT_YES counts as dark, so an undefined night mode is treated as light.
     */
    public final boolean isDarkMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public final void loadHomePage() {
        View view = this.offlineView;
        // isShown also needs every ancestor to be visible, so this reflects whether the offline
        // page is actually on screen.
        this.offlineShown = view != null && view.isShown();
        // Progress 0 makes the bar visible without animating, as traced in setProgressValue.
        setProgressValue(0);
        WebView webView = this.webView;
        webView.loadUrl("http://203.0.113.10/?from=app");
    }

    // Bit 4 of defaultsMask forces alertOnly to false, bit 8 drops the input field.
    public static void showConfirmDialog(MainActivity activity, String message, JsResult jsResult, boolean alertOnly, EditText editText, int defaultsMask) {
        if ((defaultsMask & 4) != 0) {
            alertOnly = false;
        }
        if ((defaultsMask & 8) != 0) {
            editText = null;
        }
        // A finishing or destroyed activity cannot show a dialog, so the else branch cancels the
        // JsResult to release the page's waiting dialog call.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // The previous dialog is cancelled before the reference is replaced, so only one
            // dialog is ever tracked.
            Dialog current = activity.currentDialog;
            if (current != null) {
                current.cancel();
            }

            Boolean override = activity.darkModeOverride;
            boolean darkMode;
            if (override != null) {
                darkMode = override.booleanValue();
            } else {
                darkMode = activity.isDarkMode();
            }

            int themeRes = darkMode ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeRes)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new ConfirmClickListener(jsResult, editText))
                    .setOnCancelListener(new CancelClickListener(jsResult));

            // Alert-only dialogs offer just OK, while confirm and prompt dialogs also get Cancel.
            if (!alertOnly) {
                builder.setNegativeButton(android.R.string.cancel, new NegativeClickListener(jsResult));
            }

            // A prompt's input field is wrapped in a FrameLayout so it can be padded 24 dp on each
            // side.
            if (editText != null) {
                FrameLayout layout = new FrameLayout(builder.getContext());
                layout.setPadding(activity.dpToPx(24), 0, activity.dpToPx(24), 0);
                layout.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                builder.setView(layout);
            }

            AlertDialog alertDialog = builder.show();
            // The dialog is stored only after show succeeds, and the dismiss listener receives
            // both the activity and this exact dialog instance.
            activity.currentDialog = alertDialog;
            alertDialog.setOnDismissListener(new DialogDismissListener(activity, alertDialog));
        } else {
            jsResult.cancel();
        }
    }

    public static final void showOfflinePage(MainActivity activity) {
        // The override is cleared, so the offline page and the shell colours fall back to the
        // system night mode.
        activity.offlineShown = false;
        activity.darkModeOverride = null;
        SwipeContainer swipeContainer = activity.swipeRefresh;
        swipeContainer.setRefreshing(false);
        // INVISIBLE keeps the swipe container laid out behind the offline page, and the refresh
        // spinner is stopped first.
        swipeContainer.setVisibility(View.INVISIBLE);
        activity.hideProgress();

        WebView webView = activity.offlineView;
        if (webView == null) {
            webView = new WebView(activity);
            // JavaScript stays on for the offline page, but file and content URL access are turned
            // off for this view.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            webView.setWebViewClient(new PageWebViewClient(activity, 1));
            webView.addJavascriptInterface(new NativeBridge(activity), "ObviNexNative");

            // The root holds the swipe container at index 0 and the progress bar at index 1.
            // Inserting at 1 places the offline page between them, so the progress bar stays drawn
            // on top.
            activity.root.addView(webView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            activity.offlineView = webView;
            // The page is loaded only when the view is created, and later calls just make it
            // visible again.
            webView.loadUrl("https://offline.obvinex.invalid/offline.html");
        }

        webView.setVisibility(View.VISIBLE);
        // The new view is visible at this point, so applyThemeColors also pushes the theme into
        // the offline page.
        activity.applyThemeColors();
    }

    /**
     * Dark mode gives a background of rgb(11,12,16) and an accent of rgb(132,167,255). Light mode
     * gives rgb(245,245,247) and rgb(49,103,223). The accent tints the progress bar and the
     * refresh spinner.
     */
    public final void applyThemeColors() {
        Boolean override = this.darkModeOverride;
        boolean darkMode;
        if (override != null) {
            darkMode = override.booleanValue();
        } else {
            darkMode = this.isDarkMode();
        }

        int bgColor;
        if (darkMode) {
            bgColor = Color.rgb(11, 12, 16);
        } else {
            bgColor = Color.rgb(245, 245, 247);
        }

        int accentColor;
        int red = darkMode ? 132 : 49;
        int green = darkMode ? 167 : 103;
        int blue = darkMode ? 255 : 223;
        accentColor = Color.rgb(red, green, blue);

        FrameLayout frameLayout = this.root;
        frameLayout.setBackgroundColor(bgColor);
        WebView webView = this.webView;
        webView.setBackgroundColor(bgColor);
        WebView offlineView = this.offlineView;
        if (offlineView != null) {
            offlineView.setBackgroundColor(bgColor);
            if (offlineView.isShown()) {
                // The offline page gets the system night mode from isDarkMode, not the override
                // used for the native colours.
                applyWebTheme(offlineView, this.isDarkMode());
            }
        }

        ProgressBar progressBar = this.progress;
        progressBar.setProgressTintList(ColorStateList.valueOf(accentColor));

        SwipeContainer swipeContainer = this.swipeRefresh;
        swipeContainer.setColorSchemeColors(accentColor);

        swipeContainer.setProgressBackgroundColorSchemeColor(bgColor);

        Window window = getWindow();
        int sdkVersion = Build.VERSION.SDK_INT;
        BaseSystemBars systemBars;
        // A system-bar helper is chosen by API level (35, 30, 26, or older). Light bars are
        // requested in the light theme so the bar icons are drawn dark.
        if (sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            systemBars = new ApiSystemBars35(window);
        } else if (sdkVersion >= Build.VERSION_CODES.R) {
            systemBars = new ApiSystemBars30(window);
        } else if (sdkVersion >= Build.VERSION_CODES.O) {
            systemBars = new ApiSystemBars(window);
        } else {
            systemBars = new BaseSystemBars(window);
        }
        boolean light = !darkMode;
        systemBars.setLightStatusBars(light);
        systemBars.setLightNavigationBars(light);
    }

    /**
     * Builds the main WebView with storage, cookies and multiple windows enabled, and appends an
     * app token to the default user agent. When the platform supports it, it registers a page
     * message listener and a document-start script, using the bridge's origin rules. It attaches
     * the page, chrome and download clients last.
     */
    public final WebView createWebView() {
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String userAgentString = settings.getUserAgentString();
        settings.setUserAgentString(userAgentString + " ObviNexApp/1.0");
        settings.setSupportMultipleWindows(true);
        CookieManager.getInstance().setAcceptCookie(true);
        IntentLauncher bridge = this.messageBridge;
        // Registers the page message listener and, where available, the document start script.
        if (UrlRules.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            ActivityCallback messageListener = new ActivityCallback(4, bridge);
            // Both checks must pass. If UrlRules reports the feature but FeatureSupport does not,
            // an UnsupportedOperationException escapes to the caller, which is onCreate for the
            // main view.
            if (!FeatureSupport.WEB_MESSAGE_LISTENER.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            ProviderFactory factory = ProviderHolder.factory;
            WebViewProviderBoundaryInterface provider = factory.createWebView(webView);
            // The same origin-rule set limits both the message listener and the injected script to
            // matching frames.
            Set<String> originRules = bridge.allowedOriginRules;
            String[] listenerRules = originRules.toArray(new String[0]);
            ListenerAdapter adapter = new ListenerAdapter(messageListener);
            provider.addWebMessageListener("ObviNexNativePort", listenerRules, new BoundaryListener(adapter));
            // The document-start script is only attempted inside the message-listener branch, so
            // it is never added without the listener.
            if (UrlRules.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
                if (!FeatureSupport.DOCUMENT_START_SCRIPT.isSupported()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                WebViewProviderBoundaryInterface scriptProvider = factory.createWebView(webView);
                String[] scriptRules = originRules.toArray(new String[0]);
                ScriptHandlerBoundaryInterface scriptHandler = UrlRules.castToBoundary(ScriptHandlerBoundaryInterface.class,
                        scriptProvider.addDocumentStartJavaScript(bridge.documentStartScript, scriptRules));
            }
        }
        webView.setWebViewClient(new PageWebViewClient(this, 0));
        webView.setWebChromeClient(new MainChromeClient(this));
        webView.setDownloadListener(new DownloadListener(this));
        return webView;
    }

    /**
     * Views that are not in webViews are left untouched, because remove returns false for them.
     */
    public final void destroyWebView(WebView webView) {
        if (this.webViews.remove(webView)) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    public final void showSwipeContent() {
        WebView webView = this.offlineView;
        if (webView != null) {
            // GONE drops the offline page from layout but keeps it for reuse by showOfflinePage.
            webView.setVisibility(View.GONE);
        }

        this.swipeRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the main page has a web URI, the offline view is not showing, the
     * page is scrolled to the top, and the path does not contain "/games/". For example, /news at
     * scrollY 0 gives true, while /games/x, or /news scrolled down, gives false.
     */
    public final boolean canNavigateBack() {
        WebView webView = this.webView;
        String url = webView.getUrl();
        Uri uri = null;
        if (url != null) {
            uri = Uri.parse(url);
        }
        // Uri.parse yields a non-null Uri for any string, so a null result here only comes from a
        // null URL.
        if (uri == null) {
            return false;
        }

        View view = this.offlineView;
        if (view != null && view.isShown()) {
            return false;
        }
        if (!UrlRules.isWebUri(uri)) {
            return false;
        }

        if (webView.getScrollY() != 0) {
            return false;
        }
        String path = uri.getPath();
        String pathOrEmpty = "";
        if (path != null) {
            pathOrEmpty = path;
        }
        // A negative index means "/games/" was not found anywhere in the path, searching from 0
        // with the final flag passed as true.
        int gamesIndex = Strings.indexOf(pathOrEmpty, "/games/", 0, true);
        return gamesIndex < 0;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies colours for a possible night-mode change, then reapplies insets to the root.
        applyThemeColors();
        FrameLayout frameLayout = this.root;
        InsetsUtil.applyInsets(frameLayout);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Window window = getWindow();
        int sdkVersion = Build.VERSION.SDK_INT;
        // Each branch lays content out behind the system bars. Before API 30 this is done with the
        // legacy layout-stable, hide-navigation and fullscreen flags.
        if (sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            StatusBarSupport.applyApi35(window);
        } else if (sdkVersion >= Build.VERSION_CODES.R) {
            StatusBarSupport.applyApi30(window);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Before API 26, light navigation-bar icons are unavailable, so a solid bar in the dark
        // background colour is used instead of a transparent one.
        getWindow().setNavigationBarColor(sdkVersion >= Build.VERSION_CODES.O ? Color.TRANSPARENT : Color.rgb(11, 12, 16));
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            EdgeToEdgeCompat.disableNavContrast(getWindow());
        }

        FrameLayout frameLayout = new FrameLayout(this);
        this.root = frameLayout;
        SwipeContainer swipeContainer = new SwipeContainer(this);
        this.swipeRefresh = swipeContainer;

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);

        // The track is transparent, and the white clip layer is revealed from the left in
        // proportion to progress. The layer ids let ProgressBar find both layers, and the accent
        // tint from applyThemeColors colours the white.
        ColorDrawable bgDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable progressDrawable = new ColorDrawable(Color.WHITE);
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, clipDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);

        progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // A minimum height of 0 lets the 2 dp layout height set below take effect.
        progressBar.setMinimumHeight(0);
        progressBar.setMax(100);
        this.progress = progressBar;

        frameLayout.addView(swipeContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the swipe container so it draws above the page, as a 2 dp strip at the top.
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(2), Gravity.TOP));
        WebView webView = createWebView();
        this.webView = webView;
        swipeContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        swipeContainer.setOnChildScrollUpCallback(new ActivityCallback(0, this));
        swipeContainer.setOnRefreshListener(new ActivityCallback(1, this));

        InsetsListener listener = new InsetsListener();
        // The insets listener is installed before setContentView, and insets are requested again
        // right after.
        InsetsInstaller.install(frameLayout, listener);

        setContentView(frameLayout);
        InsetsUtil.applyInsets(frameLayout);
        applyThemeColors();
        CallbackHolder backCallback = new CallbackHolder(this);
        // Passing this activity as the owner ties the back callback to the activity lifecycle.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        this.filePickerOpen = bundle != null && bundle.getBoolean("filePicker");

        Bundle webState = bundle != null ? bundle.getBundle("webView") : null;
        if (webState != null) {
            // restoreState returns null on failure, which falls through to a fresh load. A
            // successful restore returns early, so the home URL is not loaded on top of it.
            if (webView.restoreState(webState) != null) {
                return;
            }
        }

        webView.loadUrl("http://203.0.113.10/?from=app");
    }

    @Override
    public final void onDestroy() {
        Dialog dialog = this.currentDialog;
        if (dialog != null) {
            dialog.cancel();
        }

        ValueCallback valueCallback = this.filePathCallback;
        if (valueCallback != null) {
            // The pending chooser is answered with null so the page's file request is completed
            // rather than left waiting.
            valueCallback.onReceiveValue(null);
        }
        this.filePathCallback = null;

        // The loop iterates over a copy, because destroyWebView removes entries from webViews
        // during the loop.
        Iterator it = Collections.copyOf(this.webViews).iterator();
        while (it.hasNext()) {
            destroyWebView((WebView) it.next());
        }

        WebView webView = this.offlineView;
        if (webView != null) {
            FrameLayout frameLayout = this.root;
            // The offline view is detached and its JavaScript interface removed before destroy.
            frameLayout.removeView(webView);
            webView.removeJavascriptInterface("ObviNexNative");
            webView.destroy();
        }

        // The main view is detached from its parent before destroy, and super.onDestroy runs last.
        this.swipeRefresh.removeView(this.webView);

        this.webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        WebView webView = this.webView;
        webView.onPause();
        // Cookies are written to persistent storage whenever the activity pauses.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        WebView webView = this.webView;
        webView.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        Bundle webState = new Bundle();
        WebView webView = this.webView;

        if (webView.saveState(webState) != null) {
            bundle.putBundle("webView", webState);
        }

        bundle.putBoolean("filePicker", this.filePickerOpen);
    }

    public final void setProgressValue(int value) {
        ProgressBar progressBar = this.progress;

        // Cancelling a running fade also stops its end action, so a fade started by hideProgress
        // cannot hide the bar after new progress arrives.
        progressBar.animate().cancel();
        progressBar.setAlpha(1.0f);

        // Progress animates only when the bar was already visible and the value is above 0. For
        // example, a first call with 0 jumps straight to the value, while a later call with 40
        // slides to it.
        progressBar.setProgress(value, progressBar.getVisibility() == View.VISIBLE && value > 0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        ProgressBar progressBar = this.progress;

        // Calling this when the bar is already hidden does nothing.
        if (progressBar.getVisibility() != View.VISIBLE) {
            return;
        }
        progressBar.setProgress(100, true);
        // Fills the bar to 100, fades it out over 180 ms, and runs HideProgressAction when the
        // fade ends.
        progressBar.animate().alpha(0.0f).setDuration(180).withEndAction(new HideProgressAction(this, 0)).start();
    }

    public final void startDownload(DownloadRequest downloadRequest) {
        try {
            // The file goes to the public Downloads directory under the request's file name.
            DownloadManager.Request request = downloadRequest.baseRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadRequest.fileName);
            DownloadManager downloadManager = getSystemService(DownloadManager.class);
            // A missing DownloadManager, a negative enqueue id, or any RuntimeException thrown
            // along the way all show the "unavailable" toast.
            if (downloadManager != null && downloadManager.enqueue(request) >= 0) {
                showToast(R.string.download_queued);
            } else {
                showToast(R.string.download_unavailable);
            }
        } catch (RuntimeException e) {
            showToast(R.string.download_unavailable);
        }
    }

    public static final void openExternalUri(MainActivity activity, Uri uri) {
        String scheme = uri.getScheme();
        // A null or empty scheme ends the method without doing anything.
        if (scheme != null && scheme.length() != 0) {
            String lowerCase = scheme.toLowerCase(Locale.ROOT);

            // Schemes are lowercased first, so "HTTPS" becomes "https" and is launched, while
            // "Intent" becomes "intent", which is in the set and is ignored.
            if (!ALLOWED_SCHEMES.contains(lowerCase)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
                // For URIs that UrlRules matches, a selector limits resolution to apps in the
                // app-browser category.
                if (UrlRules.isAppBrowser(uri)) {
                    Intent appBrowserIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER);
                    intent.setSelector(appBrowserIntent);
                }
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    activity.showToast(R.string.open_unavailable);
                }
            }
        }
    }

    public final void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    // A page message {"type":"theme","theme":"dark"|"light"} sets the app's theme; any other theme
    // value follows the system night mode again, and other types are ignored.
    public final void handleBridgeMessage(JSONObject message) {
        // optString returns an empty string for a missing key, so a message without "type" returns
        // here. For example, {"type":"theme"} with no theme gives an empty string and therefore
        // null, which restores the system night mode.
        if (!"theme".equals(message.optString("type"))) {
            return;
        }
        String theme = message.optString("theme");
        this.darkModeOverride = "dark".equals(theme) ? Boolean.TRUE : "light".equals(theme) ? Boolean.FALSE : null;
        applyThemeColors();
    }

    public static void applyWebTheme(WebView webView, boolean dark) {
        // Only one of the two fixed literals is ever spliced into the script, and its result is
        // ignored because the callback is null.
        webView.evaluateJavascript("document.documentElement.dataset.theme = '" + (dark ? "dark" : "light") + "';", null);
    }
}
