/*
 * A list row that shows a cash-back image loaded with Fresco. setItem casts its item to
 * SAPI.CashBackRow. When the row has a URL and both dimensions, the image view gets the row's
 * aspect ratio and a request resized to the laid-out view; otherwise the image is cleared and
 * hidden. In both cases the whole row runs the row's action when tapped.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.models.SAPI;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class CashBackImageRowView extends FrameLayout implements SectionFragmentBase.ItemView {

    @BindView(R.id.ivCashBackImageRow)
    SimpleDraweeView ivCashBackImageRow;

    public CashBackImageRowView(Context context) {
        super(context);
        inflate(context, R.layout.cash_back_image_row_view, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setItem(Object item) {
        setImage((SAPI.CashBackRow) item);
    }

    private void setImage(final SAPI.CashBackRow row) {
        // Both dimensions are needed to compute the aspect ratio, so a row missing either one is
        // treated like a row with no image.
        if (TextUtils.isEmpty(row.imageUrl) || row.imageWidth == null || row.imageHeight == null) {
            // Clearing the URI keeps a view that is bound again from still showing an earlier
            // image.
            ivCashBackImageRow.setImageURI((String) null);
            ivCashBackImageRow.setVisibility(GONE);
        } else {
            ivCashBackImageRow.setVisibility(VISIBLE);
            // The float cast avoids integer division: 300 wide by 200 high gives 1.5, where int
            // division would give 1.
            final float aspectRatio = ((float) row.imageWidth) / row.imageHeight;
            ivCashBackImageRow.setAspectRatio(aspectRatio);
            // Resize to the view's measured size once it has been laid out
            ivCashBackImageRow.post(new Runnable() {
                @Override
                public void run() {
                    // Decoding at the laid-out width and height keeps the bitmap no larger than
                    // the view shows it.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(row.imageUrl))
                            .setResizeOptions(new ResizeOptions(ivCashBackImageRow.getWidth(), ivCashBackImageRow.getHeight()))
                            .build();
                    // Passing the old controller lets Fresco reuse it rather than build a fresh
                    // one on each bind.
                    PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setOldController(ivCashBackImageRow.getController())
                            .setImageRequest(request)
                            .build();
                    ivCashBackImageRow.setController(controller);
                }
            });
        }
        // Set outside the if, so a row with no image still responds to taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDispatcher.from((Activity) getContext()).run(row.action);
            }
        });
    }
}
