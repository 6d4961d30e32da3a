/*
 * Shows a list of SAPI.Post items as cards, with one layout per post type, and handles the actions
 * on each card. getView reuses a recycled row's ViewHolder or inflates a new photo or text layout
 * and styles its text once. populatePostCard then fills every field and rebinds the click
 * listeners for the current post. A like is toggled locally and sent to the server without waiting
 * for a reply. Flagging asks for confirmation, calls the server and removes the post once a result
 * arrives. Tapping a card opens a PostDetailFragment dialog, and closing that dialog refreshes the
 * list.
 */
package com.pelmemex.shopalerts.adapters;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.fragments.PostDetailFragment;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.views.AspectRatioImageView;
import com.pelmemex.shopalerts.views.RetailerLogoView;

import java.util.ArrayList;

public class PostsAdapter extends ArrayAdapter<SAPI.Post> {
    private final static String TAG = "PostsAdapter";

    private final LayoutInflater inflater;
    private Context context;
    /**
     * launchDetailView calls getActivity on this fragment, so it must still be attached when a
     * card is tapped.
     */
    private Fragment hostingFragment;

    public PostsAdapter(Context context, ArrayList<SAPI.Post> posts, Fragment hostingFragment) {
        super(context, 0, posts);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.hostingFragment = hostingFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        ViewHolder viewHolder = null;
        // The list only passes back a recycled view of the same view type, so the holder stored in
        // its tag matches the layout needed for this post.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Only the PHOTO type gets the photo layout. Every other post type uses the text
            // layout.
            if (itemType == SAPI.PostType.PHOTO.ordinal()) {
                convertView = inflater.inflate(R.layout.post_card_photo, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.post_card_text, parent, false);
            }
            viewHolder = new ViewHolder(convertView);
            // Typeface and subpixel text are set only at inflation. A recycled view keeps them, so
            // populatePostCard never sets them again.
            viewHolder.tvUserName.setTypeface(Fonts.AVENIR_LIGHT);
            viewHolder.tvUserName.setPaintFlags(viewHolder.tvUserName.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            viewHolder.tvNumberComments.setTypeface(Fonts.AVENIR_LIGHT);
            viewHolder.tvNumberComments.setPaintFlags(viewHolder.tvNumberComments.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            viewHolder.tvNumberLikes.setTypeface(Fonts.AVENIR_LIGHT);
            viewHolder.tvNumberLikes.setPaintFlags(viewHolder.tvNumberLikes.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            viewHolder.tvText.setTypeface(Fonts.AVENIR_LIGHT);
            viewHolder.tvText.setPaintFlags(viewHolder.tvText.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            viewHolder.tvPostAge.setTypeface(Fonts.AVENIR_LIGHT);
            viewHolder.tvPostAge.setPaintFlags(viewHolder.tvPostAge.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            convertView.setTag(viewHolder);
        }
        final SAPI.Post post = getItem(position);
        populatePostCard(viewHolder, post);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per PostType constant. getItemViewType returns an ordinal, which
        // always falls in the range 0 to count minus 1, as the adapter contract requires.
        return SAPI.PostType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        SAPI.Post post = getItem(position);
        // postType must be non-null here, or this call throws.
        return post.postType.ordinal();
    }

    /**
     * Holds the card's child views so that a recycled row skips repeated lookups. The constructor
     * fills the fields through ButterKnife.inject.
     */
    static class ViewHolder {
        @InjectView(R.id.rlPostCardContainer)
        RelativeLayout rlPostCardContainer;
        @InjectView(R.id.tvNumberLikes)
        TextView tvNumberLikes;
        @InjectView(R.id.tvNumberComments)
        TextView tvNumberComments;
        @InjectView(R.id.tvText)
        TextView tvText;
        @InjectView(R.id.tvUserName)
        TextView tvUserName;
        @InjectView(R.id.tvPostAge)
        TextView tvPostAge;
        @InjectView(R.id.ivRetailerPhoto)
        RetailerLogoView ivRetailerPhoto;
        @InjectView(R.id.ivPostPhoto)
        AspectRatioImageView ivPostPhoto;
        @InjectView(R.id.rlLike)
        RelativeLayout rlLikes;
        @InjectView(R.id.btnLike)
        ImageView btnLike;
        @InjectView(R.id.btnComment)
        ImageView btnComment;
        @InjectView(R.id.btnMore)
        ImageView btnMore;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private void populatePostCard(final ViewHolder viewHolder, final SAPI.Post post) {
        // A missing post or holder leaves the card as it was.
        if (viewHolder == null || post == null) {
            return;
        }
        viewHolder.ivRetailerPhoto.setRetailer(SharedData.getInstance().getRetailerById(post.retailerId), 30);
        viewHolder.tvUserName.setText(formatUserName(post.userFirstName));
        viewHolder.btnLike.setActivated(post.liked);
        viewHolder.tvText.setText(post.text);
        // The comment count comes from the size of the comments list. A null list shows an empty
        // label, not zero.
        viewHolder.tvNumberComments.setText(post.comments != null ? Utils.formattedCount(Long.valueOf(post.comments.size())) : "");
        viewHolder.tvNumberLikes.setText(Utils.formattedCount(post.likes));
        // Shown again on a recycled card whose previous post was unliked down to zero.
        viewHolder.tvNumberLikes.setVisibility(View.VISIBLE);
        // A post with no creation time shows an empty age label.
        viewHolder.tvPostAge.setText(post.createdMs != null ? Utils.formattedAgeFromNow(post.createdMs) : "");
        if (!TextUtils.isEmpty(post.imgUrl)) {
            // The sized path needs both dimensions present and above zero. Otherwise the image
            // loads at its natural size.
            if (post.imgWidth != null && post.imgHeight != null && post.imgWidth > 0 && post.imgHeight > 0) {
                viewHolder.ivPostPhoto.setSize(post.imgWidth.intValue(), post.imgHeight.intValue());
                Uri imageUri = Uri.parse(post.imgUrl);
                // Scheme-less paths are treated as local files
                if (imageUri.getScheme() == null) {
                    // A plain path such as /sdcard/p.jpg has no scheme, so it gets the file scheme
                    // before loading.
                    imageUri = imageUri.buildUpon().scheme("file").build();
                }
                // The image is decoded at the post's stated size and center-cropped to fill it.
                ShopularPicasso.with(getContext())
                        .load(imageUri)
                        .resize(post.imgWidth.intValue(), post.imgHeight.intValue())
                        .centerCrop()
                        .into(viewHolder.ivPostPhoto);
            } else {
                ShopularPicasso.with(getContext())
                        .load(post.imgUrl)
                        .into(viewHolder.ivPostPhoto);
            }
        } else {
            // With no image, any pending load for this recycled view is cancelled, so a previous
            // post's photo cannot arrive later, and the view is then cleared.
            viewHolder.ivPostPhoto.setSize(1, 1);
            ShopularPicasso.with(getContext())
                    .cancelRequest(viewHolder.ivPostPhoto);
            viewHolder.ivPostPhoto.setImageDrawable(null);
        }
        // The listeners are rebound on every bind so that they capture the current post. Without
        // this, a recycled card would act on the post it showed before.
        viewHolder.rlPostCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDetailView(post);
            }
        });
        viewHolder.rlLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLikeButtonPress(viewHolder, post);
            }
        });
        viewHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoreButtonPress(viewHolder, post);
            }
        });
    }

    /**
     * Names over 16 characters are cut to 14 characters plus an ellipsis. A 20-character name
     * becomes 17 characters, while a 16-character name is kept whole. A null name is returned as
     * null.
     */
    private String formatUserName(String userName) {
        if (userName != null && userName.length() > 16) {
            return userName.substring(0, 14) + "...";
        } else {
            return userName;
        }
    }

    private void handleLikeButtonPress(final ViewHolder viewHolder, final SAPI.Post post) {
        if (post != null) {
            // The like state is changed and shown at once. execute is called without a callback,
            // so the local state stays as it is whatever the server answers.
            post.liked = !post.liked;
            // Example: 5 likes, not liked, becomes liked with 6. Unliking from 0 gives max(0, -1),
            // which is 0.
            post.likes = post.liked ? ++post.likes : Math.max(0, post.likes - 1);
            viewHolder.btnLike.setActivated(post.liked);
            // INVISIBLE hides the count at zero but keeps its space, so the card layout does not
            // shift.
            viewHolder.tvNumberLikes.setVisibility(post.likes > 0 ? View.VISIBLE : View.INVISIBLE);
            String action = post.liked ? "like_post" : "unlike_post";
            HttpClient httpClient = new HttpClient();
            httpClient.get(action)
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("post_id", post.postId)
                    .execute();
            viewHolder.tvNumberLikes.setText(Utils.formattedCount(post.likes));
        }
    }

    private void handleMoreButtonPress(final ViewHolder viewHolder, final SAPI.Post post) {
        showMorePopup(viewHolder.btnMore, post);
    }

    /**
     * Remembers which post opened the popup. Only menu_flag is handled, and other items report
     * that they were not consumed.
     */
    private class MorePopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        private SAPI.Post clickedPost;

        public MorePopupMenuClickListener(SAPI.Post clickedPost) {
            this.clickedPost = clickedPost;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean wasConsumed;
            switch (item.getItemId()) {
                case R.id.menu_flag:
                    showFlagConfirmation(clickedPost);
                    wasConsumed = true;
                    break;
                default:
                    wasConsumed = false;
                    break;
            }
            return wasConsumed;
        }
    }

    private void showMorePopup(View v, SAPI.Post clickedPost) {
        PopupMenu popup = new PopupMenu(this.context, v);
        popup.getMenuInflater().inflate(R.menu.post_card_more_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new MorePopupMenuClickListener(clickedPost));
        popup.show();
    }

    /**
     * Nothing is sent to the server unless the user confirms. Cancel, or dismissing the cancelable
     * dialog, does nothing.
     */
    private void showFlagConfirmation(final SAPI.Post post) {
        new AlertDialog.Builder(this.context)
                .setTitle(R.string.flag_post_dialog_title)
                .setMessage(R.string.flag_post_dialog_message)
                .setPositiveButton(R.string.flag_post_dialog_confirmation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpClient httpClient = new HttpClient();
                        httpClient.get("flag_post")
                                .addParam("user_id", User.sharedUser().getUserId())
                                .addParam("post_id", post.postId)
                                .execute(new HttpClient.ResultCallback() {
                                    @Override
                                    public void onResult(HttpClient.Result result) {
                                        // The post is removed in the callback whatever the result
                                        // holds. ArrayAdapter.remove also notifies the list.
                                        PostsAdapter.this.remove(post);
                                    }
                                });
                    }
                })
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void launchDetailView(SAPI.Post post) {
        FragmentTransaction ft = hostingFragment.getActivity().getFragmentManager().beginTransaction();
        // Any detail dialog still under this tag is removed in the same transaction, so at most
        // one is shown at a time.
        Fragment prev = hostingFragment.getActivity().getFragmentManager().findFragmentByTag("DetailFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back close the dialog by popping this transaction.
        ft.addToBackStack(null);

        final PostDetailFragment dialogFragment = PostDetailFragment.newInstance(post);
        dialogFragment.setOnPostDetailFragmentDismissListener(new PostDetailFragment.OnPostDetailFragmentDismissListener() {
            @Override
            public void onPostDetailFragmentDismissed() {
                // Redraws all cards so that they reflect the current state of their post objects
                // after the detail view closes.
                notifyDataSetChanged();
            }
        });
        dialogFragment.show(ft, "DetailFragment");
    }
}
