/*
 * Hosts one web-view fragment that fills the screen and takes all of its settings from intent
 * extras. onCreate reads every extra once and passes the values to SAWebViewFragment.newInstance.
 * The action bar shows either a custom logo view or a plain title with an up arrow, depending on
 * the application's first-use flag. The up item closes the activity, and finish plays a fade-in
 * and slide-out-right transition. The fragment reference can be read or replaced through the
 * getter and setter overridden from BaseWebViewActivity.
 */
package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.fragments.SAWebViewFragment;
import com.pelmemex.shopalerts.helpers.Utils;

public class WebViewActivity extends BaseWebViewActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * Callers put values under these keys. onCreate falls back to 0 or false for any extra that is
     * missing.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_REFRESH_ON_RESUME_BEHAVIOR = "refresh_on_resume_behavior";
    public static final String EXTRA_ZOOM_ENABLED = "zoom_enabled";
    public static final String EXTRA_NO_CACHE_UPDATE = "no_cache_update";
    /**
     * The stored key string differs from the constant's name, so callers must use the constant
     * rather than typing the key.
     */
    public static final String EXTRA_ALLOW_CACHED_WEBVIEW = "cache_wv";
    public static final String EXTRA_DISABLE_JAVASCRIPT_INTERFACE = "disable_javascript_interface";
    public static final String EXTRA_USE_DEFAULT_SCALING = "default_scaling";

    private String initialUrl;
    private int refreshOnResumeBehavior;
    private boolean zoomEnabled;
    private boolean noCacheUpdate;
    private boolean allowCachedWebView;
    private boolean disableJavascriptInterface;
    private boolean useDefaultScaling;
    /**
     * This field is set in onCreate and may later be swapped through setWebViewFragment. It stays
     * null until onCreate has run.
     */
    protected SAWebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // If no URL extra was given, this is null and is handed to the fragment unchanged.
        initialUrl = getIntent().getStringExtra(EXTRA_URL);
        refreshOnResumeBehavior =
                getIntent().getIntExtra(EXTRA_REFRESH_ON_RESUME_BEHAVIOR, 0);
        zoomEnabled = getIntent().getBooleanExtra(EXTRA_ZOOM_ENABLED, false);
        noCacheUpdate = getIntent().getBooleanExtra(EXTRA_NO_CACHE_UPDATE, false);
        allowCachedWebView = getIntent().getBooleanExtra(EXTRA_ALLOW_CACHED_WEBVIEW, false);
        disableJavascriptInterface =
                getIntent().getBooleanExtra(EXTRA_DISABLE_JAVASCRIPT_INTERFACE, false);
        useDefaultScaling = getIntent().getBooleanExtra(EXTRA_USE_DEFAULT_SCALING, false);
        // replace leaves only this fragment in flContainer. When the activity is recreated,
        // onCreate runs again and puts a new fragment, built from the same intent, in place of any
        // restored one.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The argument order is not the field order: allowCachedWebView comes before
        // noCacheUpdate. Keep it matched to newInstance's parameters, or the two flags are
        // swapped.
        webViewFragment = SAWebViewFragment.newInstance(initialUrl, refreshOnResumeBehavior,
                zoomEnabled, allowCachedWebView, noCacheUpdate, disableJavascriptInterface,
                useDefaultScaling);
        ft.replace(R.id.flContainer, webViewFragment);
        ft.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so that the custom exit animation replaces the default one
        // for this close.
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
    }

    @Override
    public void configureActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // While first-use is on, the bar shows only the custom logo view, with no title and no
            // up arrow.
            if (MainApplication.sharedApplication().shouldShowFirstUse()) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.action_bar_title_logo, null);
                // The long-press shortcut to the debug settings is attached only in debug builds.
                if (Utils.isDebugBuild()) {
                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            MainApplication.sharedApplication().showDebugSettings(WebViewActivity.this);
                            return true;
                        }
                    });
                }
                actionBar.setCustomView(v);
            } else {
                // The up arrow shown here sends android.R.id.home, which onOptionsItemSelected
                // handles.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
            }
        }
    }

    @Override
    public SAWebViewFragment getWebViewFragment() {
        return webViewFragment;
    }

    @Override
    public void setWebViewFragment(SAWebViewFragment fragment) {
        webViewFragment = fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasConsumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The activity is closed through finish so that the overridden transition plays.
                finish();
                wasConsumed = true;
                break;
            default:
                // Any other menu item is left to the base class, and its answer is returned as the
                // consumed flag.
                wasConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return wasConsumed;
    }
}
