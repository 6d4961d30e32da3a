/*
 * Shows a deal description given as an HTML string; it inflates its layout and binds its text view
 * when constructed.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;

public class DealDescriptionView extends LinearLayout implements ContentFragment.ContentView {

    @InjectView(R.id.deal_description_text_view) public TextView descriptionTextView;

    public DealDescriptionView(Context context) {
        super(context);

        inflate(context, R.layout.deal_description_view, this);
        ButterKnife.inject(this, this);
    }

    @Override
    public void setItem(Object item) {
        // The item must be a String or null; any other type throws ClassCastException.
        setDescriptionText((String) item);
    }

    public void setDescriptionText(String html) {
        // Null leaves the previously shown text in place; otherwise Html.fromHtml turns the markup
        // into styled text.
        if (html != null) {
            descriptionTextView.setText(Html.fromHtml(html));
        }
    }
}
