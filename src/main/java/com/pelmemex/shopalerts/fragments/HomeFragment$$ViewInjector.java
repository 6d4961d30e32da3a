/*
 * Binds HomeFragment's four view fields to views looked up by id in the given source, and routes
 * clicks on the error toast to the fragment's refresh method. reset sets those fields back to
 * null.
 */
package com.pelmemex.shopalerts.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.PagerSlidingTabStrip;

public class HomeFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView. The string names the field it fills, and for
   * error_toast also the click method, so a failed lookup can say what it was for.
   */
  public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pstsTabs, "field 'pstsTabs'");
    target.pstsTabs = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.vp_content, "field 'vpContent'");
    target.vpContent = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.loading_toast, "field 'loadingToast'");
    target.loadingToast = view;
    view = finder.findRequiredView(source, R.id.error_toast, "field 'errorToast' and method 'refresh'");
    target.errorToast = view;
    // The anonymous listener captures target, so a click calls refresh on the same fragment that
    // was passed to inject, with the clicked view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
          target.refresh(clickedView);
        }
      });
  }

  public static void reset(HomeFragment target) {
    target.pstsTabs = null;
    target.vpContent = null;
    target.loadingToast = null;
    target.errorToast = null;
  }
}
