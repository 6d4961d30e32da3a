/*
 * Lays out a list of SAPI.ProductImage objects as rows of COLUMNS cells. Each cell stacks an image
 * view, which holds the image's aspect ratio once its size is known, above an optional caption.
 * Tapping a cell runs the image's action through ActionDispatcher. Each call to setItem discards
 * the previous rows and builds them again from the list it is given.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.List;

/**
 * A deal's product images in rows of two, each with its caption; tapping one runs its action.
 */
public class ProductImageGridView extends LinearLayout implements ContentFragment.ContentView {

    private static final int COLUMNS = 2;

    public ProductImageGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setItem(Object item) {
        // The cast is unchecked, so a list of the wrong type fails only later, when an element is
        // read.
        List<SAPI.ProductImage> images = (List<SAPI.ProductImage>) item;
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < images.size(); i++) {
            // A new row starts at each multiple of COLUMNS. For example, 5 images give rows at i =
            // 0, 2 and 4, and the last row holds a single cell at half the width.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                // A last row with fewer images keeps its cells as wide as those above.
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // The row is never null here, because i = 0 always creates one first.
            row.addView(createCell(images.get(i)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private View createCell(final SAPI.ProductImage image) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        int padding = Utils.dpToPx(4);
        cell.setPadding(padding, padding, padding, padding);

        AspectRatioImageView imageView = new AspectRatioImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Both dimensions are needed; without them the image view measures like a plain ImageView.
        if (image.imgWidth != null && image.imgHeight != null) {
            imageView.setSize(image.imgWidth.intValue(), image.imgHeight.intValue());
        }
        if (image.imgUrl != null) {
            // The URL is passed through Utils.resolveUrl before loading. A missing URL leaves the
            // view empty, but its space is still reserved when the size is known.
            ShopularPicasso.with(getContext()).load(Utils.resolveUrl(image.imgUrl)).into(imageView);
        }
        cell.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (image.caption != null) {
            TextView captionView = new TextView(getContext());
            captionView.setText(image.caption);
            captionView.setTypeface(Fonts.AVENIR);
            captionView.setTextColor(Color.DKGRAY);
            captionView.setGravity(Gravity.CENTER);
            cell.addView(captionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        if (image.action != null) {
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This cast requires the view to have been created with an Activity as its
                    // context.
                    ActionDispatcher.from((Activity) getContext()).run(image.action);
                }
            });
        }
        return cell;
    }
}
