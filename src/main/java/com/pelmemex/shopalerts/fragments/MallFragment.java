/*
 * Shows one mall's page: a child deals waterfall with that mall's deals, topped by a header built
 * from the mall's image, its bar buttons and, when there are no deals, a notice. newInstance puts
 * the mall into the arguments in serialized form, and onCreate reads it back. onStart uses the
 * mall for a page-view event, and onCreateView uses it to fetch deals from SharedData and to build
 * the header.
 */
package com.pelmemex.shopalerts.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.views.AspectRatioImageView;
import com.pelmemex.shopalerts.views.BarButtonsView;

import java.util.ArrayList;
import java.util.HashMap;

public class MallFragment extends Fragment {
    private static final String ARG_MALL = "mall";

    private static final String TAG = "MallFragment";

    private FrameLayout frContainer;
    private SAPI.Mall mall;

    /**
     * Callers use this factory so that onCreate finds the mall under ARG_MALL; a null mall is
     * accepted and replaced by an empty one in onCreate.
     */
    public static MallFragment newInstance(SAPI.Mall mall) {
        MallFragment fragment = new MallFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MALL, mall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        HashMap<String, Object> extras = new HashMap<>();
        // extras stays empty only when mall is null, which onCreate's fallback prevents once it
        // has run.
        if (mall != null)
            extras.put("mall_id", mall.mallId);
        Analytics.logActivity(Analytics.ActivityType.MALL_PAGE_VIEW, extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        mall = (SAPI.Mall) getArguments().getSerializable(ARG_MALL);
        if (mall == null) {
            // The fallback gives onStart and onCreateView a mall to work with even when none was
            // passed.
            mall = new SAPI.Mall();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frContainer = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frContainer.setLayoutParams(lp);
        // The container needs this id before the transaction below, because replace targets the
        // container by its id.
        frContainer.setId(R.id.mall_fragment_view);
        ArrayList<SAPI.Deal> deals = SharedData.getInstance().getDealsForMall(mall);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        DealsWaterfallFragment fragment = DealsWaterfallFragment.newInstanceFromDeals(deals);

        // A null or empty deal list forces the no-deals notice into the header.
        boolean noDeals = (deals == null || deals.size() == 0);
        // The header is handed to the child fragment before the transaction is committed.
        fragment.setHeaderView(createMallHeader(mall, noDeals));
        // replace removes any child fragment already in this container before adding the new one.
        ft.replace(frContainer.getId(), fragment).commit();

        return frContainer;
    }

    /**
     * Returns null only for a null mall. Otherwise it returns a vertical LinearLayout, which stays
     * empty when there is no usable image, there are no buttons and forceHeader is false.
     */
    private View createMallHeader(SAPI.Mall mall, boolean forceHeader) {
        LinearLayout llHeader = null;

        if(mall == null)
            return llHeader;

        boolean hasButtons = mall.buttons != null && mall.buttons.size() > 0;
        // The image size arrives as strings, and the URL and both size fields must be present
        // before parsing.
        boolean hasMallImage = !TextUtils.isEmpty(mall.imgUrl) && mall.imgHeight != null && mall.imgWidth != null;
        int imgWidth = 0;
        int imgHeight = 0;
        if (hasMallImage) {
            try {
                // For example, "640" and "320" give a 640x320 image, while a non-numeric value
                // throws and drops the image.
                imgWidth = Integer.parseInt(mall.imgWidth);
                imgHeight = Integer.parseInt(mall.imgHeight);
            } catch (NumberFormatException e) {
                hasMallImage = false;
            }
        }
        // A zero or negative size also drops the image, so the resize below always gets positive
        // dimensions.
        hasMallImage = hasMallImage && (imgWidth > 0 && imgHeight > 0);

        llHeader = new LinearLayout(getActivity());
        llHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llHeader.setOrientation(LinearLayout.VERTICAL);

        if (hasMallImage) {
            AspectRatioImageView iv = new AspectRatioImageView(getActivity());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setSize(imgWidth, imgHeight);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is loaded from the resolved URL and resized and center-cropped to exactly
            // the declared width and height.
            ShopularPicasso.with(getActivity()).load(Utils.resolveUrl(mall.imgUrl)).resize(imgWidth, imgHeight).centerCrop().into(iv);
            llHeader.addView(iv);
        }
        if (hasButtons) {
            BarButtonsView barButtonsView = new BarButtonsView(getActivity());
            barButtonsView.setItem(mall.buttons);
            llHeader.addView(barButtonsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The notice reads "There are currently no deals at", then on a new line the mall name and
        // a period, or "this mall." when the name is empty.
        if (forceHeader) {
            TextView noDealsTextView = new TextView(getActivity());
            noDealsTextView.setPadding(Utils.dpToPx(20), Utils.dpToPx(25), Utils.dpToPx(20), Utils.dpToPx(20));
            StringBuilder builder = new StringBuilder();
            builder.append("There are currently no deals at\n");
            if (!TextUtils.isEmpty(mall.name)) {
                builder.append(mall.name).append(".");
            } else {
                builder.append("this mall.");
            }
            noDealsTextView.setText(builder.toString());
            noDealsTextView.setGravity(Gravity.CENTER);
            noDealsTextView.setTextColor(Color.DKGRAY);
            noDealsTextView.setTextSize(18);
            noDealsTextView.setTypeface(Fonts.AVENIR_LIGHT);
            noDealsTextView.setPaintFlags(noDealsTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            LinearLayout.LayoutParams noDealsLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llHeader.addView(noDealsTextView, noDealsLP);
        }

        return llHeader;
    }
}
