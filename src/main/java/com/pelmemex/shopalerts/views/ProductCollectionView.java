/*
 * Shows two products of a collection side by side as one list item. setItem receives a
 * ProductPair, and each slot gets its product's image (loaded through Fresco at the view's
 * measured size), an HTML title with del and strike support, and a click handler. A click resolves
 * an action in a fixed order: the product's own action, then a copy of the pair's template with
 * tracking data, then a new web view action together with an analytics event. The action is then
 * handed to ActionDispatcher. currentPair is shared state that the click handlers read again when
 * tapped.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.DataStore;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.DisplayUtils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.AnalyticsTracker;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class ProductCollectionView extends LinearLayout implements SectionFragmentBase.ItemView {

    /**
     * Either product may be null, which hides that slot; position is the index of product1, and
     * product2 is reported as position + 1.
     */
    public static class ProductPair {
        public SAPI.ProductInfo product1;
        public SAPI.ProductInfo product2;
        public SAPI.Action actionTemplate;
        public int position;
        public String collectionName;
        public Long retailerId;
        public Long collectionId;
        public Long dealId;
        public String sourceName;
    }

    @BindView(R.id.rlProduct1)
    RelativeLayout rlProduct1;
    @BindView(R.id.rlProduct2)
    RelativeLayout rlProduct2;
    @BindView(R.id.ivProduct1)
    WidthDependentSquareImageView ivProduct1;
    @BindView(R.id.ivProduct2)
    WidthDependentSquareImageView ivProduct2;
    @BindView(R.id.tvProduct1)
    CustomFontTextView tvProduct1;
    @BindView(R.id.tvProduct2)
    CustomFontTextView tvProduct2;

    /**
     * Replaced on every setItem, and the click listeners read it at tap time, so after a rebind
     * they use the newer pair's template, ids and names.
     */
    ProductPair currentPair;

    public ProductCollectionView(Context context) {
        super(context);
        // The layout is inflated into this view, then the @BindView fields are filled through
        // ProductCollectionView_ViewBinding; they are null until that call.
        inflate(context, R.layout.product_collection_view, this);
        ButterKnife.bind(this,this);
    }

    @Override
    public void setItem(Object item) {
        // Throws ClassCastException for anything other than a ProductPair.
        setProductCollectionPair((ProductPair)item);
    }

    private void setProductCollectionPair(ProductPair pair) {
        currentPair = pair;

        bindProduct(pair.product1, rlProduct1, ivProduct1, tvProduct1, pair.position);
        // Example: pair.position 4 reports positions 4 and 5 to the tracking and analytics code.
        bindProduct(pair.product2, rlProduct2, ivProduct2, tvProduct2, pair.position + 1);
    }

    private void bindProduct(final SAPI.ProductInfo product, RelativeLayout rlProduct,
                             final WidthDependentSquareImageView ivProduct, TextView tvProduct,
                             final int position) {
        if (product != null) {
            // Looked up when the slot is bound and captured by the listener; it is used only in
            // the fallback branch, to title the web view action.
            final SAPI.RetailerInfo retailer = DataStore.getInstance().getRetailer(currentPair.retailerId);
            // Made visible again because a reused view may have hidden this slot for an earlier
            // pair.
            rlProduct.setVisibility(VISIBLE);
            // Posted so that it runs later on the UI thread, by which time the view normally has a
            // layout size; before that, getWidth and getHeight can be 0.
            ivProduct.post(new Runnable() {
                @Override
                public void run() {
                    ImageRequest request =
                            ImageRequestBuilder.newBuilderWithSource(Uri.parse(product.imageUrl))
                                    .setResizeOptions(new ResizeOptions(
                                            ivProduct.getWidth(),
                                            ivProduct.getHeight()
                                    ))
                                    .build();

                    // The previous controller is passed in so that Fresco can reuse it when the
                    // view is rebound.
                    PipelineDraweeController controller =
                            (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                                    .setOldController(ivProduct.getController())
                                    .setImageRequest(request)
                                    .build();

                    ivProduct.setController(controller);
                }
            });
            setHtmlText(tvProduct, product.title);

            rlProduct.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SAPI.Action action;

                    // The product's own action is used unchanged and logs no analytics event here.
                    if (product.action != null) {
                        action = product.action;
                    } else if (currentPair.actionTemplate != null) {
                        // Deep copied so that the tracking values written for this product do not
                        // change the template that both slots and later clicks share.
                        action = (SAPI.Action) DisplayUtils.deepCopy(currentPair.actionTemplate);
                        DisplayUtils.applyTrackingParams(
                                action,
                                product.retailerId,
                                null,
                                product.id,
                                currentPair.collectionId,
                                position
                        );
                        // The product id is added to the copy's tracking JSON as well as being
                        // passed to applyTrackingParams.
                        attachProductId(action.trackingExtras, product);
                    } else {
                        action = new SAPI.Action();
                        action.url = product.url;
                        action.type = SAPI.ActionType.NAV_TO_WEBVIEW;
                        action.title = retailer.name;
                        action.sourceName = currentPair.sourceName;
                        action.showRetailerHeader = true;
                        action.retailerId = product.retailerId;
                        action.openExternally = false;

                        // The analytics event is logged only in this fallback branch.
                        Map<String, Object> params = new HashMap<>();
                        params.put("product_collection_name", currentPair.collectionName);
                        params.put("product_collection_id", currentPair.collectionId);
                        params.put("retailer_id", product.retailerId);
                        params.put("image_position", position);
                        params.put("deal_id", currentPair.dealId);
                        AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.PRODUCT_IMAGE_CLICKED, params);
                    }
                    // The context must be an Activity, or this cast throws.
                    ActionDispatcher.from((Activity) getContext()).run(action);
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the empty slot still takes up its layout space.
            rlProduct.setVisibility(INVISIBLE);
        }
    }

    /**
     * Does nothing when extra is null; a null json is treated as {}, and sa_product_id is added or
     * overwritten, so {"a":1} with product id 42 gains "sa_product_id":42.
     */
    private void attachProductId(SAPI.TrackingExtras extra, SAPI.ProductInfo productInfo) {
        if (extra != null) {
            if (extra.json == null) {
                extra.json = "{}";
            }
            try {
                JSONObject existingJson = new JSONObject(extra.json);
                existingJson.put("sa_product_id", productInfo.id);
                extra.json = existingJson.toString();
            } catch (JSONException e) {
                // A parse failure leaves extra.json unchanged and is only logged at debug level.
                Log.d("ProductCollectionView", e.getMessage());
            }
        }
    }

    private void setHtmlText(TextView tv, String text) {
        // A null or empty title becomes an empty string, so no stale text from a reused view
        // remains.
        tv.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text, null, new StrikethroughTagHandler()));
    }

    /**
     * Tag handler for Html.fromHtml that turns text between del or strike tags into a
     * StrikethroughSpan.
     */
    private static class StrikethroughTagHandler implements Html.TagHandler {
        private Object findLastSpan(Spanned text, Class<?> kind) {
            Object[] spans = text.getSpans(0, text.length(), kind);
            // Returns null when the text has no span of that kind, otherwise the last element that
            // getSpans returns.
            if (spans.length == 0) return null;
            return spans[spans.length - 1];
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("del") || tag.equalsIgnoreCase("strike")) {
                int len = output.length();
                if (opening) {
                    // An opening tag leaves a zero-length marker at the current end of the output,
                    // recording where the struck text begins.
                    output.setSpan(new StrikethroughSpan(), len, len, Spanned.SPAN_MARK_MARK);
                } else {
                    // A closing tag swaps the marker for a real span up to the current end: for
                    // <del>$10</del> the marker sits at 0, len is 3, and the text 0..3 is struck.
                    Object mark = findLastSpan(output, StrikethroughSpan.class);
                    int where = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    // An empty pair such as <del></del> gives where == len, so the marker is
                    // removed and no span is added.
                    if (where != len) {
                        output.setSpan(new StrikethroughSpan(), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }
}
