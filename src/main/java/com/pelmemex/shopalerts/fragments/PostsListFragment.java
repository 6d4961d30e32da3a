/*
 * Shows a pageable, refreshable list of posts, optionally for one retailer, and opens the post
 * composer. posts backs the adapter, currentPostIds records the ids that came from the server, and
 * beforeId and afterId are cursors taken from responses. The endless-scroll listener calls
 * loadPreviousPosts and a pull-down calls loadLatestPosts; both go through loadPosts to the
 * post_data request, whose response updates SharedData and is merged by didLoadPosts. The compose
 * item and empty view stay inactive until the first successful load, and a post made in
 * UploadPostActivity is inserted at the top from its result.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.UploadPostActivity;
import com.pelmemex.shopalerts.adapters.PostsAdapter;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.EndlessScrollListener;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.networking.HttpClient;

import java.util.ArrayList;
import java.util.HashSet;

public class PostsListFragment extends Fragment {

    private final static String ARG_RETAILER_ID = "RETAILER_ID";
    private final static String TAG = "PostsListFragment";

    /**
     * Request code that onActivityResult matches to recognise the composer's result.
     */
    private final static int CREATE_POST_REQUEST = 0x539;

    private PostsAdapter adapter;

    /**
     * Cursors sent by the loaders, beforeId as before_id and afterId as after_id; both start null
     * and are only replaced by non-null values from a response.
     */
    private Long beforeId = null;
    private Long afterId = null;

    /**
     * Ids of posts inserted from server responses; used to skip repeats and to tell server posts
     * from locally built ones.
     */
    private HashSet<Long> currentPostIds;
    private ArrayList<SAPI.Post> posts;

    private Long retailerId;
    /**
     * Set by the first successful load and never cleared; it gates the empty view and the compose
     * item.
     */
    private boolean loadedData = false;

    @InjectView(R.id.srlPosts) SwipeRefreshLayout srlPosts;
    @InjectView(R.id.lvPosts) ListView lvPosts;
    @InjectView(android.R.id.empty) View emptyView;

    /**
     * A null retailerId leaves the key out, so the field stays null and the composer gets no
     * retailer extra.
     */
    public static PostsListFragment newInstance(Long retailerId) {
        PostsListFragment f = new PostsListFragment();
        Bundle bundle = new Bundle();
        if (retailerId != null) {
            bundle.putLong(ARG_RETAILER_ID, retailerId);
        }
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are made once per fragment, not per view, so loaded posts are kept
        // when the view is rebuilt.
        posts = new ArrayList<SAPI.Post>();
        adapter = new PostsAdapter(getActivity(), posts, this);
        currentPostIds = new HashSet<Long>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_RETAILER_ID)) {
                retailerId = bundle.getLong(ARG_RETAILER_ID);
            }
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posts_list, container, false);
        ButterKnife.inject(this, view);

        lvPosts.setAdapter(adapter);
        // Runs on every view creation; on the first one afterId is null, and currentPostIds keeps
        // a repeated page from being inserted twice.
        loadPreviousPosts();
        lvPosts.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadPreviousPosts();
            }
        });

        srlPosts.setColorSchemeResources(R.color.shopular_dark_red, R.color.shopular_red,
                R.color.shopular_light_red, R.color.shopular_red);
        srlPosts.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLatestPosts();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostComposer();
            }
        });
        // The empty view is attached only after data has loaded, so it is not shown while the
        // first request is still pending.
        if (loadedData) {
            lvPosts.setEmptyView(emptyView);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem itemCompose = menu.add("Compose");
        itemCompose.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        itemCompose.setIcon(R.drawable.compose_btn);
        itemCompose.setActionView(R.layout.compose_post_action_view);
        // Consumes the item's own click; taps are handled by the action view's listener instead.
        itemCompose.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) { return true; }
        });
        itemCompose.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logActivity(Analytics.ActivityType.POSTS_NEW_POST_CLICKED, null);
                showPostComposer();
            }
        });
        // Composing is blocked until data has loaded; didLoadPosts rebuilds the menu to turn it
        // on. The action view takes the taps, so it is turned off as well.
        itemCompose.setEnabled(loadedData);
        itemCompose.getActionView().setEnabled(loadedData);
    }

    private void showPostComposer() {
        // The retailer extra lets the composer post for the same retailer when the list is
        // filtered.
        Intent i = new Intent(getActivity(), UploadPostActivity.class);
        if (retailerId != null) {
            i.putExtra("extra_retailer_id", retailerId);
        }
        // The transition override must follow the start call to apply to this launch.
        startActivityForResult(i, CREATE_POST_REQUEST);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CREATE_POST_REQUEST && resultCode == Activity.RESULT_OK &&
                data != null) {
            SAPI.Post postPosted = new SAPI.Post();
            // Builds a local copy of the new post at the top without a reload. Its id is not added
            // to currentPostIds, so the next load of newer posts drops it for the server copy.
            postPosted.userId = Long.parseLong(User.sharedUser().getUserId());
            // Missing extras default to 0 for the ids.
            postPosted.postId = data.getLongExtra("extra_post_id", 0);
            postPosted.userFirstName = SharedData.getInstance().user.firstName;
            postPosted.postType = (SAPI.PostType) data.getSerializableExtra("extra_post_type");
            postPosted.retailerId = data.getLongExtra("extra_retailer_id", 0);
            postPosted.imgUrl = data.getParcelableExtra("extra_post_image_url").toString();

            // Sizes are set locally: 640 by 640 for a photo post and 640 by 320 for any other
            // type.
            postPosted.imgWidth = 640L;
            postPosted.imgHeight = postPosted.postType == SAPI.PostType.PHOTO ? 640L : 320L;
            postPosted.text = data.getStringExtra("extra_text");
            postPosted.liked = false;
            postPosted.likes = 0L;
            postPosted.flagged = false;
            postPosted.comments = new ArrayList<SAPI.PostComment>();
            postPosted.createdMs = System.currentTimeMillis();

            // Inserting through the adapter puts the post at the top of posts and refreshes the
            // list.
            adapter.insert(postPosted, 0);
        }
    }

    /**
     * Public so other code can trigger a refresh; it sends the stored beforeId and no after_id.
     */
    public void loadLatestPosts() {
        loadPosts(beforeId, null);
    }

    /**
     * Sends the stored afterId and no before_id; the merge appends the page after the post with
     * that id.
     */
    private void loadPreviousPosts() {
        loadPosts(null, afterId);
    }

    /**
     * The parameters shadow the cursor fields; whichever is null is still passed to addParam.
     */
    private void loadPosts(Long beforeId, Long afterId) {
        new HttpClient().get("post_data")
                .addParam("user_id", User.sharedUser().getUserId())
                .addParam("retailer_id", retailerId)
                .addParam("before_id", beforeId)
                .addParam("after_id", afterId)
                .execute(new HttpClient.SuccessCallback() {
                    @Override
                    public void onFailure(HttpClient.Result result) {
                        // A failed request only stops the refresh spinner; cursors and list stay
                        // as they were.
                        Log.v(TAG, "Request failed");
                        onEndRefresh();
                    }

                    @Override
                    public void onSuccess(HttpClient.Result result) {
                        SAPI.PostDataResponse postData = SAPI.PostDataResponse.fromJson(result.responseJson());
                        // SharedData is updated from the response before merging, so the shared
                        // data is current when the list changes.
                        SharedData.initializeFromPostDataResponse(postData);
                        didLoadPosts(postData);
                    }
                });
    }

    /**
     * Merges a response into the list: server beforeId drops locally built posts, an insert point
     * is chosen, unseen typed posts are inserted in order, then the cursors move.
     */
    private void didLoadPosts(SAPI.PostDataResponse postData) {
        if (postData == null || postData.posts == null) {
            onEndRefresh();
            return;
        }
        loadedData = true;
        // The view may have been destroyed before the response arrived, so the empty view is
        // attached only while it is bound.
        if (emptyView != null) {
            lvPosts.setEmptyView(emptyView);
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Rebuilding the menu runs onCreateOptionsMenu again, which now enables the compose
            // item.
            getActivity().invalidateOptionsMenu();
        }

        // newer posts drop those that were not loaded from the server, such as locally composed ones
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            // The loop runs from the end, so a removal only shifts items that were already
            // checked.
            SAPI.Post post = adapter.getItem(i);
            if (postData.beforeId != null && !currentPostIds.contains(post.postId)) {
                adapter.remove(post);
            }
        }

        int insertIndex = 0;
        // With neither cursor in the response nothing is inserted. Example: list ids 9, 8, 7,
        // afterId 7, response afterId 4 with posts 6, 5, 4 gives insert index 3, the list 9, 8, 7,
        // 6, 5, 4, and afterId 4.
        if (postData.beforeId != null) {
            insertIndex = 0;
        } else if (postData.afterId != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Compares with the afterId field, still the previous cursor; if no post matches,
                // the insert index stays 0.
                if (adapter.getItem(i).postId.equals(afterId)) {
                    insertIndex = i + 1;
                    break;
                }
            }
        } else {
            onEndRefresh();
            return;
        }

        // Posts are inserted at consecutive indexes, so the response order is kept; ones without a
        // type are skipped and not recorded.
        for (SAPI.Post post : postData.posts) {
            if (!currentPostIds.contains(post.postId)) {
            if (post.postType != null) {
                currentPostIds.add(post.postId);
                adapter.insert(post, insertIndex);
                insertIndex++;
            }
            }
        }

        // A missing cursor in the response keeps the old one, so a page without it does not reset
        // paging.
        beforeId = postData.beforeId != null ? postData.beforeId : beforeId;
        afterId = postData.afterId != null ? postData.afterId : afterId;

        onEndRefresh();
    }

    /**
     * Does nothing when the view has been reset or no refresh is showing, so response callbacks
     * can call it at any time.
     */
    public void onEndRefresh() {
        if (srlPosts != null && srlPosts.isRefreshing()) {
            srlPosts.setRefreshing(false);
        }
    }

}
