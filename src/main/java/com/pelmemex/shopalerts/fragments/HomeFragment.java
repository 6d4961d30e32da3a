/*
 * Shows the home screen: a tab strip over a view pager with one deals page per filter in the
 * SharedData singleton. Loading starts in refreshDataFromServer. It first sends pending favorite
 * changes through updateFavorites, then shows data from memory or the disk cache at once. It then
 * requests fresh data with the device location, and a background task parses and caches the reply.
 * update builds or refreshes the pager and may schedule a server-sent action. While resumed, the
 * fragment refreshes its pages and listens for liked-deal count broadcasts.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.SearchActivity;
import com.pelmemex.shopalerts.adapters.SmartFragmentStatePagerAdapter;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.core.SharedDataDiskCache;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.location.LocationWrapper;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.views.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * newInstance writes this key only for non-null data and onCreate reads it only when present,
     * so notifData stays null otherwise.
     */
    public static final String ARG_NOTIF_DATA = "notif_data";
    private static final String TAG = "HomeFragment";

    @InjectView(R.id.pstsTabs) PagerSlidingTabStrip pstsTabs;
    @InjectView(R.id.vp_content) ViewPager vpContent;
    @InjectView(R.id.loading_toast) View loadingToast;
    @InjectView(R.id.error_toast) View errorToast;

    /**
     * Sent as the notif_data parameter with every home data request.
     */
    private String notifData;
    /**
     * True from sending a home data request until its callback runs; refreshDataFromServer returns
     * early while it is set, so requests do not overlap.
     */
    private boolean refreshingData = false;
    /**
     * Set by update and never cleared here; it enables the search menu item.
     */
    private boolean loadedData = false;
    /**
     * True between onResume and onPause; a delayed action runs only while it is true.
     */
    private boolean isVisibleToUser = false;

    /**
     * Not cleared by ButterKnife.reset, so a recreated view reuses this adapter in configureTabs.
     */
    private SmartFragmentStatePagerAdapter pagerAdapter;
    /**
     * Taken from SharedData in update; the adapter reads page count, pages and titles from it at
     * call time.
     */
    private List<SAPI.Filter> filters;

    public static HomeFragment newInstance(String notifData) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        if (notifData != null) {
            args.putString(ARG_NOTIF_DATA, notifData);
        }
        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_NOTIF_DATA)) {
            notifData = args.getString(ARG_NOTIF_DATA);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.inject(this, v);

        // First creation loads data. On restore, whatever SharedData holds is shown without a
        // request, and fromCache true keeps any stored action from being scheduled.
        if (savedInstanceState == null) {
            refreshDataFromServer();
        } else {
            update(true);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        isVisibleToUser = true;

        // Refreshes every created page, the visible one included, on each resume.
        refreshAllFragments(true);

        // Registered here and unregistered in onPause, so like-count broadcasts arrive only while
        // resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likedDealCountUpdatedReceiver,
                new IntentFilter("SharedDataLikedDealCountChangedNotification"));

        // refreshDataFromServer clears this flag, so a set flag triggers one reload.
        if (SharedData.getInstance().getNeedsRefresh()) {
            refreshDataFromServer();
        }
    }

    @Override
    public void onPause() {
        isVisibleToUser = false;

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likedDealCountUpdatedReceiver);
        super.onPause();
    }

    /**
     * Sends the difference between the previous and current favorite retailer sets. Previous {1,2}
     * and current {2,3} give fav_ret_ids "3" and unfav_ret_ids "1". After the send, the previous
     * ids are cleared and refreshDataFromServer runs again, now past its pending-favorites check.
     */
    private void updateFavorites() {
        HashSet<Long> oldFavs = new HashSet<>(SharedData.getInstance().getPreviousFavoriteRetailerIds());
        HashSet<Long> newFavs = new HashSet<>(SharedData.getInstance().getFavoriteRetailerIds());

        HashSet<Long> unfavIds = new HashSet<>(oldFavs);
        unfavIds.removeAll(newFavs);

        HashSet<Long> favIds = new HashSet<>(newFavs);
        favIds.removeAll(oldFavs);

        // With no difference, nothing is sent; the pending state is cleared and the refresh runs
        // at once.
        if (favIds.size() > 0 || unfavIds.size() > 0) {
            new HttpClient()
                    .get("set_favorites")
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("fav_ret_ids", TextUtils.join(",", favIds))
                    .addParam("unfav_ret_ids", TextUtils.join(",", unfavIds))
                    .addParam("first_use", false)
                    .addParam("view_source", SharedData.getInstance().getFavoriteSource())
                    .execute(new HttpClient.SuccessCallback() {
                        @Override
                        public void onFailure(HttpClient.Result result) {
                            // The previous ids stay, so the next refresh (the error toast's tap)
                            // sends the changes again.
                            if (getView() != null) {
                                errorToast.setVisibility(View.VISIBLE);
                                loadingToast.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onSuccess(HttpClient.Result result) {
                            // Cleared before the view check, so the changes count as sent even if
                            // the view is gone.
                            SharedData.getInstance().setPreviousFavoriteRetailerIds(null, null);
                            if (getView() != null) {
                                refreshDataFromServer();
                            }
                        }
                    });
        } else {
            SharedData.getInstance().setPreviousFavoriteRetailerIds(null, null);
            refreshDataFromServer();
        }
    }

    /**
     * Parses and caches the home data reply off the main thread, then applies it on the main
     * thread in onPostExecute.
     */
    private class HomeDataSuccessResponseHandler extends AsyncTask<HttpClient.Result, Void, SAPI.HomeDataResponse> {
        @Override
        protected SAPI.HomeDataResponse doInBackground(HttpClient.Result... params) {
            SAPI.HomeDataResponse response = null;
            if (params != null && params.length > 0) {
                HttpClient.Result result = params[0];
                JSONObject json = result.responseJson();
                response = SAPI.HomeDataResponse.fromJson(json);
                // The raw response is logged when retailers are missing; the parsed response is
                // still cached and applied.
                if (response.retailers == null) {
                    Crashlytics.log(Log.ERROR, "HomeFragment", "Retailers is null after parsing JSON response. " +
                            "Response string: " + result.responseString());
                }
                // Cache the response for later use
                SharedDataDiskCache.cacheResponse(json);
            }
            return response;
        }

        @Override
        protected void onPostExecute(SAPI.HomeDataResponse response) {
            // response is null only when no result was passed to execute.
            if (response != null) {
                SharedData.initializeFromHomeDataResponse(response);
            }
            // The view can be destroyed before the task ends, and ButterKnife.reset then nulls
            // loadingToast.
            if (loadingToast != null) {
                loadingToast.setVisibility(View.GONE);
            }
            if (getView() != null) {
                // false marks fresh server data, which allows the server action to be scheduled.
                update(false);
            }
        }
    }

    private void refreshDataFromServer() {
        // The toasts change before the early returns, so a call during a pending request still
        // shows loading.
        errorToast.setVisibility(View.GONE);
        loadingToast.setVisibility(View.VISIBLE);
        SharedData.getInstance().setNeedsRefresh(false);
        // needsRefresh is already cleared at this point, even when this returns early.
        if (refreshingData || User.sharedUser().getUserId() == null) {
            return;
        }

        // Pending favorite changes are sent first. updateFavorites calls back into this method
        // once the server has them and they are cleared.
        if (SharedData.getInstance().getPreviousFavoriteRetailerIds() != null) {
            updateFavorites();
            return;
        }

        // The flag is set before cached data is shown, and a server request follows in every case,
        // so cached data appears first and is replaced by fresh data.
        refreshingData = true;
        if (SharedData.getInstance() != null && SharedData.getInstance().deals != null) {
            Log.v(TAG, "Loading home data from memory");
            update(true);
        } else {
            Log.v(TAG, "Trying to load home data from disk cache");
            SAPI.HomeDataResponse response = SharedDataDiskCache.getCachedResponse();
            if (response != null) {
                Log.v(TAG, "Found cached response...loading");
                SharedData.initializeFromHomeDataResponse(response);
                update(true);
            } else {
                Log.v(TAG, "No cached response...waiting for response from server");
            }
        }

        Log.v(TAG, "Sending request to load home data from server");
        // The HTTP-level cache is bypassed; offline data comes from the memory and disk caches
        // above instead.
        getHomeData(notifData, HttpClient.CachePolicy.ReloadIgnoringLocalCacheData, new HttpClient.SuccessCallback() {
            @Override
            public void onFailure(HttpClient.Result result) {
                Log.v(TAG, "Home Data request failed");
                refreshingData = false;
                // The callback can arrive after onDestroyView, when the toast fields are null.
                if (getView() != null) {
                    errorToast.setVisibility(View.VISIBLE);
                    loadingToast.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(HttpClient.Result result) {
                Log.v(TAG, "Successfully received response from home data call");
                refreshingData = false;
                if (getView() != null) {
                    // When the view is gone, the response is dropped and SharedData is not updated
                    // from it.
                    new HomeDataSuccessResponseHandler().execute(result);
                }
            }
        });
    }

    /**
     * HomeFragment$$ViewInjector attaches this to clicks on error_toast.
     */
    @OnClick(R.id.error_toast) public void refresh(View v) {
        refreshDataFromServer();
    }

    /**
     * fromCache is true for data from memory or cache. The server action is only scheduled after
     * a fresh server response (fromCache false), so a cached action is not run again.
     */
    private void update(boolean fromCache) {
        // Rebuilding the options menu lets onCreateOptionsMenu enable search now that loadedData
        // is true.
        loadedData = true;
        getActivity().invalidateOptionsMenu();
        filters = SharedData.getInstance().filters;

        // A view made again on this fragment has a pager without an adapter.
        if (vpContent.getAdapter() == null) {
            configureTabs();
        } else {
            // Since getItemPosition returns POSITION_NONE, this rebuilds every page from the new
            // filters.
            pagerAdapter.notifyDataSetChanged();
            if (pstsTabs != null) {
                pstsTabs.notifyDataSetChanged();
            }
        }

        SAPI.Action action = SharedData.getInstance().action;
        if (!fromCache && action != null) {
            // update runs on the main thread (onCreateView, the refresh path, onPostExecute), so
            // the action posts to the main looper.
            Handler handler = new Handler();
            long delay = 0;
            // The fractional part is dropped: 2.7 seconds gives 2, posted after 2000 ms. A null
            // delay means 0.
            Double delaySeconds = SharedData.getInstance().actionDelaySeconds;
            if (delaySeconds != null) {
                delay = delaySeconds.longValue();
            }
            Log.v(TAG, String.format("Scheduling action %s to be run in %d seconds",
                    action.actionType != null ? action.actionType.name() : "unknown", delay));
            // postDelayed expects milliseconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maybeRunDelayedAction(action);
                }
            }, delay * 1000);
        }
    }

    /**
     * The action is dropped unless, when the delay ends, the fragment is attached, has a view and
     * is resumed.
     */
    private void maybeRunDelayedAction(final SAPI.Action action) {
        Activity activity = getActivity();
        if (activity != null && getView() != null && isVisibleToUser) {
            ActionDispatcher.from(activity).run(action);
        }
    }

    /**
     * Runs only while the pager has no adapter; it wires the adapter, tab strip and page listener
     * once per view.
     */
    private void configureTabs() {
        if (vpContent.getAdapter() == null) {
            // A view made again takes the adapter it had: the child fragment manager still holds
            // that adapter's pages.
            pagerAdapter = pagerAdapter != null ? pagerAdapter : new SmartFragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    // filters is read when the page is created, so pages built after update use
                    // its latest list.
                    return DealsWaterfallFragment.newInstanceFromFilter(filters.get(i));
                }

                @Override
                public int getItemPosition(Object object) {
                    // Makes the pager treat every page as gone on notifyDataSetChanged, so all
                    // pages are recreated.
                    return PagerAdapter.POSITION_NONE;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    SAPI.Filter filter = filters.get(position);
                    return filter != null ? filter.title : "";
                }

                @Override
                public int getCount() {
                    // With filters not yet loaded, the pager has zero pages.
                    return filters != null ? filters.size() : 0;
                }
            };

            vpContent.setAdapter(pagerAdapter);
            // Keeping count minus one pages off screen keeps every page alive: 4 filters give a
            // limit of 3. The minimum is 1. The limit uses the count at configure time and is not
            // changed by later updates.
            int offscreenPageLimit = 1;
            if (pagerAdapter != null) {
                offscreenPageLimit = Math.max(pagerAdapter.getCount() - 1, 1);
            }
            vpContent.setOffscreenPageLimit(offscreenPageLimit);
            pstsTabs.setViewPager(vpContent);
            pstsTabs.setTypeface(Fonts.AVENIR, Typeface.NORMAL);

            // On tab selection, the page's data is refreshed and the filter's activity type, if
            // any, is logged once per session.
            pstsTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    refreshFragmentData(position);
                    SAPI.Filter filter = SharedData.getInstance().getFilter(position);
                    if (filter.activityType != null) {
                        Analytics.logOncePerSessionActivity(filter.activityType.intValue());
                    }
                    vpContent.setCurrentItem(position);
                }
            });
        }
    }

    /**
     * Builds the home data request, then waits for a location reading. Latitude, longitude and
     * accuracy are added only for a non-null location. The request executes only inside the
     * listener, and its result goes to callback.
     */
    public static void getHomeData(String notifData, HttpClient.CachePolicy cachePolicy, HttpClient.SuccessCallback callback) {
        final HttpClient httpClient = new HttpClient()
                .get("home_data")
                .cachePolicy(cachePolicy)
                .addParam("user_id", User.sharedUser().getUserId())
                .addParam("notif_data", notifData);
        LocationWrapper wrapper = new LocationWrapper(MainApplication.sharedApplication().getApplicationContext());
        wrapper.getLocation(2.0, 200.0, 20.0, new LocationWrapper.LocationWrapperListener() {
            @Override
            public void onLocationReceived(Location location) {
                if (location != null) {
                    httpClient.addParam("lat", location.getLatitude());
                    httpClient.addParam("lng", location.getLongitude());
                    httpClient.addParam("acc", location.getAccuracy());
                }

                httpClient.execute(callback);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action view, not the menu item, receives clicks, so the listener is set on
        // getActionView.
        MenuItem searchItem = menu.add("Search");
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem.setActionView(R.layout.search_action_view);

        searchItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearchPage();
            }
        });
        // Search stays disabled until update has run at least once; update rebuilds the menu.
        searchItem.setEnabled(loadedData);
    }

    public void launchSearchPage() {
        Intent i = new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(i);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the view fields; async callbacks check getView or the field for null before using
        // them.
        ButterKnife.reset(this);
    }

    /**
     * With visibleFragmentParticipates false, the current page is skipped: with 3 pages and page 1
     * showing, only pages 0 and 2 refresh.
     */
    private void refreshAllFragments(boolean visibleFragmentParticipates) {
        if (vpContent != null && vpContent.getAdapter() != null) {
            int visibleFragmentIndex = vpContent.getCurrentItem();
            PagerAdapter adapter = vpContent.getAdapter();
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                if (i != visibleFragmentIndex || visibleFragmentParticipates) {
                    refreshFragmentData(i);
                }
            }
        }
    }

    private void refreshFragmentData(int index) {
        if (pagerAdapter != null) {
            // Pages not currently created are not registered, so this returns null and they are
            // skipped. The cast holds because getItem builds only DealsWaterfallFragment pages.
            DealsWaterfallFragment fragment = (DealsWaterfallFragment) pagerAdapter.getRegisteredFragment(index);
            if (fragment != null) {
                Log.v(TAG, "Refreshing fragment: " + index);
                fragment.refreshFragmentData();
            }
        }
    }

    /**
     * A like-count change refreshes every created page except the visible one.
     */
    private BroadcastReceiver likedDealCountUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "Received a like update broadcast");
            refreshAllFragments(false);
        }
    };
}
