/*
 * Shared base for the app's fragment activities. It applies a title passed in the launching
 * intent, reports pause and resume to SessionTracker, and cancels the app's notifications whenever
 * the activity stops. Subclasses can turn on an up button that finishes the activity. They can
 * also register their action bar menu so its action views can be hidden or shown, either at once
 * or with an alpha fade. getActionBarHeight turns the theme's action bar size into pixels.
 */
package com.pelmemex.shopalerts.activities;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelmemex.shopalerts.core.SessionTracker;
import com.facebook.Settings;

public abstract class BaseActivity extends FragmentActivity {
	public static final String EXTRA_TITLE = "title";
	
	public interface OnActionBarFadeListener {
		public void onActionBarAlphaChanged(int alpha);
	}
	
	private static final String TAG = BaseActivity.class.getSimpleName();
	
	private Menu actionBarMenu;
	private boolean finishOnUp;
	
	/**
	 * Must be called before hideActionBarItems or showActionBarItems, which only log and do
	 * nothing while the menu is null or empty.
	 */
	protected void setActionBarMenu(Menu actionBarMenu) {
		this.actionBarMenu = actionBarMenu;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title extra is optional; without it the activity keeps the title it already had.
		final String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}
		
		super.onCreate(savedInstanceState);
	}
	
	/** Shows the action bar's up button, which then finishes the activity. */
	protected void showUpButton() {
		// The flag is set even when there is no action bar, so a home item selection still
		// finishes the activity.
		finishOnUp = true;
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is only handled after showUpButton has run; otherwise every item falls through to
		// the framework.
		if (finishOnUp && item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionTracker.onActivityPause();
	}
	  
	@Override
	protected void onResume() {
	    super.onResume();
        Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
        SessionTracker.onActivityResume();
	}
  
	@Override
	protected void onStop() {
		super.onStop();
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, and it does so each time the
		// activity stops.
		notificationManager.cancelAll();
	}
	  
	protected void hideActionBarItems(boolean animated) {		
		if (actionBarMenu == null || actionBarMenu.size() == 0) {
			Log.v("TAG", "Null or empty actionBarMenu cannot be hidden");
		} 
		else {
			// Items without an action view are skipped, because only action views are faded or
			// hidden here.
			for (int i = 0; i != actionBarMenu.size(); ++i) {
				final MenuItem mi = actionBarMenu.getItem(i);
				
				if (mi.getActionView() == null) {
					continue;
				}
					
				if (animated) {
				// The fade ends at alpha 0, and the view is then set INVISIBLE so it stops
				// drawing.
				mi.getActionView().animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						mi.getActionView().setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				
				} 
				else {
                    mi.getActionView().setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	  
	protected void showActionBarItems(boolean animated) {
		if (actionBarMenu == null || actionBarMenu.size() == 0) {
			Log.v("TAG", "Null or empty actionBarMenu cannot be shown");
		} 
		else {
			for (int i = 0; i != actionBarMenu.size(); ++i) {
				final MenuItem mi = actionBarMenu.getItem(i);
				if (mi.getActionView() == null) {
					continue;
				}
				
				if (animated) {
					// Visibility is restored when the animation starts, so the fade back to full
					// alpha can be seen.
					mi.getActionView().animate().alpha(1.0f).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							mi.getActionView().setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
				} 
				else {
					mi.getActionView().setVisibility(View.VISIBLE);
					// Alpha is reset too, because an earlier animated hide leaves the view at
					// alpha 0.
					mi.getActionView().setAlpha(1.0f);
				}
			}
		}
	}
	  
	protected int getActionBarHeight() {
		int result = 0;
		final TypedValue tv = new TypedValue();
		// Returns 0 when the theme does not resolve actionBarSize; otherwise the dimension is
		// converted, e.g. 48dp at density 2.0 gives 96 pixels.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            result = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		
		return result;
	}
}
