/*
 * Hosts a WebView inside a fragment that can be shown full screen or as a dialog. Its behaviour is
 * read from the arguments in `onCreate`. Each `onCreateView` builds a new WebView and then loads
 * content in one of two ways. Either it loads the URL directly, or it hands loading to a
 * `CachedWebViewFragmentManager`, which then serves later refreshes as well. The host activity
 * must implement `ActivityHostingWebViewFragment`; it is handed this fragment on every resume and
 * receives menu and reset calls. Pages can call back through a JavaScript bridge unless the
 * arguments disable it. The spinner, the error view and the refresh-on-resume rule are all driven
 * from the lifecycle methods.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.core.SessionTracker;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.networking.CachedWebViewFragmentManager;
import com.pelmemex.shopalerts.networking.NetworkRequestService;
import com.pelmemex.shopalerts.networking.WebViewJSInterface;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SAWebViewFragment extends DialogFragment {

    /**
     * Values for `refreshOnResumeBehavior`: never refresh on resume, always refresh, or refresh
     * only when the session ID changed since the last resume.
     */
    public static final int REFRESH_ON_RESUME_BEHAVIOR_NEVER = 0;
    public static final int REFRESH_ON_RESUME_BEHAVIOR_ALWAYS = 1;
    public static final int REFRESH_ON_RESUME_BEHAVIOR_ONLY_ON_APP_OPEN = 3;
    private static final String TAG = "SAWebViewFragment";
    public static final String ARG_URL = "url";
    public static final String ARG_REFRESH_ON_RESUME_BEHAVIOR = "refresh_on_resume_behavior";
    public static final String ARG_ZOOM_ENABLED = "zoom_enabled";
    public static final String ARG_ALLOW_CACHED_WEBVIEW = "cache_wv";
    public static final String ARG_NO_CACHE_UPDATE = "no_cache_update";
    public static final String ARG_DISABLE_JAVASCRIPT_INTERFACE = "disable_javascript_interface";
    public static final String ARG_USE_DEFAULT_SCALING = "default_scaling";
    private static final long AUTO_REFRESH_ON_RESUME_MAX_MILLIS = 60 * 60 * 1000; // 60 minutes

    @InjectView(R.id.rl_network_error_view)
    RelativeLayout rlNetworkErrorView;
    @InjectView(R.id.v_webview_placeholder)
    View vWebViewPlaceholder;
    @InjectView(R.id.ll_webview_container)
    LinearLayout llWebViewContainer;
    @InjectView(R.id.rl_progress_spinner)
    RelativeLayout rlProgressSpinner;
    @InjectView(R.id.btnTryAgain)
    Button btnTryAgain;
    @InjectViews({R.id.loading_circle0, R.id.loading_circle1, R.id.loading_circle2})
    List<View> loadingCircles;
    private WebViewJSInterface javaScriptInterface;

    private String initialUrl;
    private int refreshOnResumeBehavior;
    private boolean zoomEnabled;
    private boolean allowCachedWebView;
    private boolean noCacheUpdate;
    private boolean disableJavascriptInterface;
    private boolean useDefaultScaling;
    private boolean isLoading;
    private long startMillis;
    private long lastLoadTimestamp;
    private String sessionIdAsOfLastResume;
    /**
     * Set only on the cached path; when it is null, `refresh` falls back to reloading the WebView.
     */
    private WebViewFragmentManager manager;
    /**
     * Set by `renderHtml` and cleared in `onPageFinished`; while true, back presses are not taken
     * by the WebView.
     */
    private boolean clearHistoryWhenLoadFinished;
    private WebView _webView;
    /**
     * Set on the direct-load path and by `renderHtml`.
     */
    private boolean initialLoadOccurred;
    // Runs the loading circles of the current view; its posts are removed with the view.
    private final Handler progressHandler = new Handler();

    private ActivityHostingWebViewFragment listener;

    /**
     * Callbacks the host activity must provide; `onAttach` rejects any activity that does not
     * implement them.
     */
    public interface ActivityHostingWebViewFragment {
        public boolean onCreateOptionsMenuHelper(Menu menu);
        public void onResetState();
        public void setWebViewFragment(SAWebViewFragment fragment);
        public void setPromptOnBack(String title, String message, String exitButtonLabel, String stayButtonLabel, String jsCallback);
        public void setRefreshOnBack();
        public void removePromptOnBack();
        public void removeActionBarOptions();
        public void setActionBarOptions(String jsCallback, JSONArray items);
        public void handleCameraUpload(String imageId, String jsCallback, String uploadUrl);
    }

    /**
     * Factory method for creating a new instance of SAWebViewFragment
     * @param initialUrl The url to initially load when the web view is first created.
     * @param refreshOnResumeBehavior Should pull the bulk of possible values from
     * SAWebViewFragment. Some constants you can use are: REFRESH_ON_RESUME_BEHAVIOR_ALWAYS,
     * REFRESH_ON_RESUME_BEHAVIOR_NEVER, etc.
     * @param zoomEnabled Should provide a zoom control in the web view which you can interact with.
     * @param allowCachedWebView Should allow caching for this particular web view.
     * @param disableJavaScriptInterface Should disable the javascript interface between JS in the WV
     * and Native code.
     */
    public static SAWebViewFragment newInstance(String initialUrl, int refreshOnResumeBehavior,
                                                boolean zoomEnabled, boolean allowCachedWebView, boolean noCacheUpdate,
                                                boolean disableJavaScriptInterface, boolean useDefaultScaling) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, initialUrl);
        args.putInt(ARG_REFRESH_ON_RESUME_BEHAVIOR, refreshOnResumeBehavior);
        args.putBoolean(ARG_ZOOM_ENABLED, zoomEnabled);
        args.putBoolean(ARG_ALLOW_CACHED_WEBVIEW, allowCachedWebView);
        args.putBoolean(ARG_NO_CACHE_UPDATE, noCacheUpdate);
        args.putBoolean(ARG_DISABLE_JAVASCRIPT_INTERFACE, disableJavaScriptInterface);
        args.putBoolean(ARG_USE_DEFAULT_SCALING, useDefaultScaling);
        // All options go through the arguments bundle, so a recreated fragment reads the same
        // settings in `onCreate`.
        return newInstance(args);
    }

    /**
     * Helper for creating the fragment from a bundle of arguments.
     */
    private static SAWebViewFragment newInstance(Bundle args) {
        SAWebViewFragment wvFragment = new SAWebViewFragment();
        wvFragment.setArguments(args);
        return wvFragment;
    }

    public String getInitialUrl() {
        return initialUrl;
    }

    /**
     * Interface that `CachedWebViewFragmentManager` satisfies; when the cached path is taken, this
     * fragment calls `initialLoad` once, `refresh` on demand, and `onWebViewFragmentResume` on
     * every resume.
     */
    public interface WebViewFragmentManager {
        public boolean handlePcUrl(String url, HashMap<String, String> urlParams);
        public void refresh();
        public void initialLoad();
        public void onLoadFailed();
        public void onJsReady();
        public void onWebViewFragmentResume();
    }

    public boolean hasInitialLoadOccurred() {
        return initialLoadOccurred;
    }

    public void setInitialLoadOccurred() {
        initialLoadOccurred = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the callback interface fails at attach time with a `ClassCastException`,
        // not later at first use.
        if (activity instanceof ActivityHostingWebViewFragment) {
            listener = (ActivityHostingWebViewFragment) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement SAWebViewFragment.ActivityHostingWebViewFragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is retained, so fields such as `sessionIdAsOfLastResume` and
        // `initialLoadOccurred` outlive a recreated activity, while the WebView itself is rebuilt
        // with each view.
        setRetainInstance(true);
        initialUrl = getArguments().getString(ARG_URL);
        refreshOnResumeBehavior = getArguments().getInt(ARG_REFRESH_ON_RESUME_BEHAVIOR, REFRESH_ON_RESUME_BEHAVIOR_NEVER);
        zoomEnabled = getArguments().getBoolean(ARG_ZOOM_ENABLED, false);
        allowCachedWebView = getArguments().getBoolean(ARG_ALLOW_CACHED_WEBVIEW, false);
        noCacheUpdate = getArguments().getBoolean(ARG_NO_CACHE_UPDATE, false);
        disableJavascriptInterface = getArguments().getBoolean(ARG_DISABLE_JAVASCRIPT_INTERFACE, false);
        useDefaultScaling = getArguments().getBoolean(ARG_USE_DEFAULT_SCALING, false);
        CookieManager.getInstance().setAcceptCookie(true);
        // Only the full-screen form contributes to the options menu; the dialog form adds no menu
        // items.
        setHasOptionsMenu(!getShowsDialog());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // Binding happens before any of the injected fields are used below.
        ButterKnife.inject(this, view);

        MainApplication.sharedApplication().updateCookies();

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        // The WebView is created in code and inserted at index 0 of the container, taking the
        // layout params of the placeholder view from the layout.
        final WebView webview = new WebView(getActivity());
        _webView = webview;

        webview.setLayoutParams(vWebViewPlaceholder.getLayoutParams());
        webview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        llWebViewContainer.addView(_webView, 0);

        removeBackground(webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setHorizontalScrollBarEnabled(false);
        disableOverScroll(webview);

        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDatabasePath(Utils.localStorageDatabasePath());
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The bridge is exposed to page scripts under the name "AirgramAndroid"; `onDestroyView`
        // removes it by the same name.
        if (!disableJavascriptInterface) {
            javaScriptInterface = new WebViewJSInterface(this);
            webview.addJavascriptInterface(javaScriptInterface, "AirgramAndroid");
        }
        // The User-Agent is applied through the settings here, which is why the direct load below
        // strips it from its header map.
        webview.getSettings().setUserAgentString(Utils.getCommonHttpHeaders().get("User-Agent"));

        setWebviewClientAndChromeClient();

        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webview.setHapticFeedbackEnabled(false);

        // Start time for the first-use round-trip measure reported in `onPageFinished`.
        startMillis = System.currentTimeMillis();

        if (allowCachedWebView) {
            Log.v(TAG, "Loading cached web view");
            CachedWebViewFragmentManager cachedWebViewManager = new CachedWebViewFragmentManager(this, initialUrl);
            // With `noCacheUpdate`, the cached manager is told not to update its cache.
            if (noCacheUpdate) {
                cachedWebViewManager.setMode(CachedWebViewFragmentManager.MODE_DISABLE_CACHE_UPDATE);
            }
            manager = cachedWebViewManager;
            manager.initialLoad();
        } else {
            Log.v(TAG, "Making call to server to load url for web view");
            // The common headers are sent with the direct load, except User-Agent and
            // Accept-Encoding.
            HashMap<String, String> httpHeaders = Utils.getCommonHttpHeaders();
            httpHeaders.remove("User-Agent");
            httpHeaders.remove("Accept-Encoding");
            webview.loadUrl(initialUrl, httpHeaders);
            setInitialLoadOccurred();
        }

        webview.getSettings().setSupportZoom(zoomEnabled);
        webview.getSettings().setBuiltInZoomControls(zoomEnabled);

        setUpProgress();
        return view;
    }

    @Override
    public void onPause() {
        // `pauseTimers` affects the JavaScript timers of every WebView in the process, and
        // `onResume` turns them back on.
        super.onPause();
        if (_webView != null) {
            _webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_webView != null) {
            _webView.resumeTimers();
        }

        if (listener != null) {
            listener.setWebViewFragment(this);
        }

        // The first resume has no stored session ID and so counts as an app open; after that, only
        // a change of session ID does.
        boolean appJustOpened = true;
        if (sessionIdAsOfLastResume != null && sessionIdAsOfLastResume.equals(SessionTracker.currentSessionID())) {
            appJustOpened = false;
        }

        sessionIdAsOfLastResume = SessionTracker.currentSessionID();
        Log.d(TAG, "Session ID as of last resume: " + sessionIdAsOfLastResume);

        if (manager != null) {
            boolean shouldRefresh = false;
            if (refreshOnResumeBehavior == REFRESH_ON_RESUME_BEHAVIOR_ALWAYS) {
                shouldRefresh = true;
            } else if (refreshOnResumeBehavior == REFRESH_ON_RESUME_BEHAVIOR_ONLY_ON_APP_OPEN) {
                shouldRefresh = appJustOpened;
            }

            if (shouldRefresh) {
                manager.refresh();
            }
            // The manager is told of every resume, whether or not a refresh was triggered.
            manager.onWebViewFragmentResume();
        }

        setDimensions(this.getShowsDialog());
        // The page is told it appeared, with a literal true or false argument, e.g.
        // "pc_view_did_appear(false)" on a resume within the same session.
        evalJS(String.format("pc_view_did_appear(%s)", appJustOpened ? "true" : "false"));
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending loading-circle callbacks before the views they touch are released.
        progressHandler.removeCallbacksAndMessages(null);
        if (_webView != null) {
            _webView.removeJavascriptInterface("AirgramAndroid");
            llWebViewContainer.removeView(_webView);
            // The WebView is detached from its container before `destroy`, and the field is nulled
            // so later calls such as `maybeHandleBackPressed` see no WebView.
            _webView.destroy();
            _webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Returns true only when the WebView took the back press by going back in its history; the
     * caller handles the press otherwise.
     */
    public boolean maybeHandleBackPressed() {
        boolean didInterceptBackPress = false;
        if (_webView != null && _webView.canGoBack() && clearHistoryWhenLoadFinished == false) {
            didInterceptBackPress = true;
            _webView.goBack();
        }
        return didInterceptBackPress;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        listener.onCreateOptionsMenuHelper(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful result carrying `refresh_on_resume` set to true triggers a
            // refresh, and only on the cached path.
            boolean shouldRefresh = data.getBooleanExtra("refresh_on_resume", false);
            if (shouldRefresh && manager != null) {
                manager.refresh();
            }
        }
    }

    private void setWebviewClientAndChromeClient() {
        if (_webView != null) {
            _webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The bridge is for the app's own server pages: a bridged view hands a link to
                    // any other host to the browser instead of loading it.
                    Uri uri = Uri.parse(url);
                    if (!disableJavascriptInterface && !Utils.getServerBaseUri().getHost().equalsIgnoreCase(uri.getHost())) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "No app opens " + url, e);
                        }
                        // Returning true keeps the WebView from loading the URL, even when no app
                        // could open it.
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Clearing again after the load ends makes the page from `renderHtml` the
                    // first entry in the history, so back cannot return past it.
                    if (clearHistoryWhenLoadFinished) {
                        clearHistoryWhenLoadFinished = false;
                        view.clearHistory();
                    }

                    hideLoadingCircles();

                    Uri uri = Uri.parse(url);
                    // Finishing the first-use page reports the time since the view was created,
                    // e.g. a view created at 1000 ms and finished at 3500 ms reports roundtrip_ms
                    // "2500".
                    if (uri.getPath() != null && uri.getPath().contains("shopalerts/app/first_use_wv")) {
                        long durationMillis = System.currentTimeMillis() - startMillis;
                        HashMap<String, String> preUserParams = Utils.stringMap(
                                "pre_user_activity_type", "7",
                                "roundtrip_ms", String.format("%d", durationMillis),
                                "device_id", Utils.getInstallGuid()
                        );

                        NetworkRequestService.sendRequest(Utils.absoluteServerUrl("shopalerts/app/record_pre_user_activity", preUserParams));
                    }
                }
            });

            _webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
        }
    }

    /**
     * In the dialog form, the window width is capped at about 2.5 inches of the screen, e.g.
     * densityDpi 320 gives 800 px, limited to a 720 px wide screen, so 720.
     */
    public void setDimensions(boolean partialScreen) {
        DisplayMetrics dm = Utils.getDisplayMetrics();
        int realPixelWidth;
        if (partialScreen) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            double approxWidthInches = 2.5;
            layoutParams.width = Math.min(dm.widthPixels, (int) Math.round(dm.densityDpi * approxWidthInches));
            getDialog().getWindow().setAttributes(layoutParams);
            realPixelWidth = layoutParams.width;
        } else {
            realPixelWidth = dm.widthPixels;
        }

        if (_webView != null) {
            // Before KitKat, unless default scaling was requested, the page is scaled so that a
            // 320 px wide layout fills the real width, e.g. 720 px gives round(72000 / 320) = 225
            // percent. Otherwise the wide viewport is used.
            if (!useDefaultScaling && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
                int initialScale = Math.round(100.0f*realPixelWidth / 320);
                _webView.setInitialScale(initialScale);
            } else {
                _webView.getSettings().setUseWideViewPort(true);
            }
            _webView.getSettings().setLoadWithOverviewMode(true);
        }
    }

    /**
     * Over-scroll is turned off only on tablets.
     */
    private void disableOverScroll(WebView webview) {
        if (Utils.isTablet()) {
            webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

    }

    /**
     * Clears both the background colour and the drawable so the layout behind the WebView shows
     * through; the drawable call differs by API level.
     */
    private void removeBackground(WebView webview) {
        webview.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            webview.setBackgroundDrawable(null);
        } else {
            webview.setBackground(null);
        }
        webview.setBackgroundResource(0);
    }

    /**
     * Does nothing once the view is gone. In full-screen form the host resets its state first. The
     * history is cleared now and again in `onPageFinished`.
     */
    public void renderHtml(String html, String baseUrl) {
        WebView webview = _webView;
        if (webview==null)
            return;

        if (getShowsDialog() == false) {
            listener.onResetState();
        }
        webview.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF8", null);
        webview.clearHistory();
        clearHistoryWhenLoadFinished = true;
        setInitialLoadOccurred();
    }

    /**
     * Runs the script by loading it as a "javascript:" URL in the current WebView.
     */
    public void evalJS(String js) {
        try {
            _webView.loadUrl("javascript:" + js);
        } catch (NullPointerException npe) {
            Log.w(TAG, "NPE occurred in loadUrl(...)", npe);
        }

    }

    public void refresh(View v) {
        refresh();
    }

    /**
     * Shows the spinner and hides the error view before loading, so a failed attempt starts from
     * the loading state.
     */
    public void refresh() {
        showLoadingCircles();
        hideNetworkError();
        if (manager != null) {
            manager.refresh();
        } else if (_webView != null) {
            _webView.reload();
        }
    }

    /**
     * These four toggles do nothing when the fragment has no view.
     */
    public void showNetworkError() {
        if (getView() != null) {
            rlNetworkErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNetworkError() {
        if (getView() != null) {
            rlNetworkErrorView.setVisibility(View.GONE);
        }
    }

    public void showLoadingCircles() {
        if (getView() != null) {
            rlProgressSpinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingCircles() {
        if (getView() != null) {
            rlProgressSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Every 300 ms one circle gets the white drawable and the rest the plain one, moving along the
     * list. With three circles, `idx` runs 0, 1, 2, 0. The runnable reposts itself until
     * `onDestroyView` clears the handler.
     */
    private void setUpProgress() {
        progressHandler.postDelayed(new Runnable() {

            private int idx = 0;

            @Override
            public void run() {
                for (int i = 0; i < loadingCircles.size(); i++) {
                    View circle = loadingCircles.get(i);
                    circle.setBackgroundResource(i == idx ? R.drawable.loading_circle_white : R.drawable.loading_circle);
                }
                idx = (idx + 1) % loadingCircles.size();

                progressHandler.postDelayed(this, 300);
            }
        }, 300);
    }

    /**
     * A value of 10000 hides the spinner; any other value shows it.
     */
    public void setCustomProgress(int progress) {
        if (progress == 10000) {
            rlProgressSpinner.setVisibility(View.GONE);
        } else {
            rlProgressSpinner.setVisibility(View.VISIBLE);
        }
    }

}
