/*
 * Binds PostsListFragment's swipe-refresh layout, posts list and empty view from a view hierarchy
 * and clears them again. inject casts each required view to its field's type, and reset nulls all
 * three fields once the fragment's view is destroyed.
 */
package com.pelmemex.shopalerts.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class PostsListFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, PostsListFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.srlPosts, "field 'srlPosts'");
        target.srlPosts = (SwipeRefreshLayout) view;
        view = finder.findRequiredView(source, R.id.lvPosts, "field 'lvPosts'");
        target.lvPosts = (ListView) view;
        // The empty view uses the platform id and stays a plain View, since it is only given a
        // click listener and passed to setEmptyView.
        view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.emptyView = view;
    }

    public static void reset(PostsListFragment target) {
        target.srlPosts = null;
        target.lvPosts = null;
        target.emptyView = null;
    }
}
