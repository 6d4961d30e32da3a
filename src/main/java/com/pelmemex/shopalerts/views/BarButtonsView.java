/*
 * Draws a horizontal bar of equal-width, tappable text buttons, one for each non-null SAPI.Button,
 * with thin vertical separators between them. setItem, the ContentView entry point, rebuilds every
 * child on each call. Tapping a button hands its action to ActionDispatcher, which needs the
 * view's context to be an Activity.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.ArrayList;

public class BarButtonsView extends LinearLayout implements ContentFragment.ContentView {
    public BarButtonsView(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        // These list-style layout params suit placing the bar as a row inside a list-based parent.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.link_bar_item_background);
    }

    /**
     * Sets the bar buttons shown by this view
     */
    @Override
    public void setItem(Object item) {
        // Any other item type is ignored. The cast is unchecked, so the element types are not
        // verified here.
        if (item instanceof ArrayList) {
            setBarButtonItems((ArrayList<SAPI.Button>) item);
        }
    }

    private void setBarButtonItems(ArrayList<SAPI.Button> buttons) {
        // Clearing first stops a second call from adding a new set of buttons after the old ones.
        removeAllViews();

        if (buttons == null) {
            return;
        }

        for (int i = 0; i < buttons.size(); i++) {
            final SAPI.Button button = buttons.get(i);

            if (button == null) {
                continue;
            }

            LinearLayout centerLayout = new LinearLayout(getContext());
            centerLayout.setGravity(Gravity.CENTER);
            // Zero width with weight 1 gives each cell an equal share of the bar. For example,
            // three buttons each take a third.
            centerLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            centerLayout.setPadding(0, Utils.dpToPx(7), 0, Utils.dpToPx(7));

            CustomFontTextView text = new CustomFontTextView(getContext());
            text.setText(button.title);
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); // set width to wrap content
            text.setTypeface(Fonts.AVENIR);
            text.setTextSize(14.0f);
            text.setTextColor(getResources().getColor(R.color.shopular_text_gray));
            // A zero id means no drawable, so an empty or unrecognised icon name shows text only.
            int iconResId = 0;
            if (!TextUtils.isEmpty(button.icon)) {
                if (button.icon.equalsIgnoreCase("map")) {
                    iconResId = R.drawable.ic_action_map;
                } else if (button.icon.equalsIgnoreCase("info")) {
                    iconResId = R.drawable.ic_action_info;
                } else if (button.icon.equalsIgnoreCase("dropped_pin")) {
                    iconResId = R.drawable.ic_action_dropped_pin;
                } else if (button.icon.equalsIgnoreCase("paper")) {
                    iconResId = R.drawable.ic_action_fineprint;
                }
            }
            // The two pixels of padding between icon and text apply only when an icon was found.
            text.setCompoundDrawablePadding(iconResId != 0 ? 2 : 0);
            text.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            centerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Actions without a type are ignored. The Activity cast throws if the view was
                    // created with some other context.
                    if (button.action != null && button.action.actionType != null) {
                        ActionDispatcher.from((Activity) getContext()).run(button.action);
                    }
                }
            });
            centerLayout.setOnTouchListener(Utils.simplePressedBackgroundOnTouchListener(centerLayout));
            centerLayout.addView(text);

            addView(centerLayout);

            // if we're not on the last one
            if (i != buttons.size() - 1) {
                // display vertical separator
                View separator = new View(getContext());
                separator.setLayoutParams(new LayoutParams(Utils.dpToPx(1), LayoutParams.MATCH_PARENT));
                separator.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                addView(separator);
            }
        }
    }
}
