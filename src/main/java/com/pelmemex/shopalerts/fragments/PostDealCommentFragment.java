/*
 * Lets the user write a comment on a deal, optionally with one photo taken by the camera or picked
 * from the gallery, and posts it to the server. The deal comes in through the arguments bundle
 * that newInstance fills. Once a photo is chosen it is a local file whose URI is kept in photoUri
 * and in the saved state. update keeps the buttons in step with photoUri, the text and the saving
 * flag, and runs after each change to any of them. Posting first makes sure the user has a first
 * name through CreateUserDialog. It then uploads a multipart form and, on success, hands the
 * created comment back to the host activity as its result.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.dialogs.CreateUserDialog;
import com.pelmemex.shopalerts.helpers.ImageUtils;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;
import com.squareup.okhttp.MultipartBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PostDealCommentFragment extends Fragment {

    /**
     * Request codes that tell the two photo sources apart in onActivityResult.
     */
    private static final int GALLERY_REQUEST = 1;
    private static final int CAMERA_REQUEST = 2;

    private static final int PHOTO_WIDTH = 640;
    private static final int PHOTO_HEIGHT = 640;

    private static final String ARG_DEAL = "arg_deal";
    private static final String STATE_PHOTO_URI = "state_photo_uri";

    private SAPI.Deal deal;
    /**
     * Local file URI of the photo to upload, or of the file the camera is writing to; null means
     * no photo.
     */
    private Uri photoUri;
    /**
     * True from the start of a post until it fails or is abandoned, so the post button stays
     * disabled meanwhile.
     */
    private boolean saving = false;

    /**
     * These are bound by ButterKnife.inject in onCreateView and set back to null by
     * ButterKnife.reset in onDestroyView.
     */
    @InjectView(R.id.post_button) public Button postButton;
    @InjectView(R.id.deal_comment_edit_text) public EditText dealCommentEditText;
    @InjectView(R.id.add_photo_button) public Button addPhotoButton;
    @InjectView(R.id.photo_image_view) public ImageView photoImageView;
    @InjectView(R.id.delete_photo_button) public ImageButton deletePhotoButton;

    public static PostDealCommentFragment newInstance(SAPI.Deal deal) {
        PostDealCommentFragment f = new PostDealCommentFragment();
        Bundle args = new Bundle();
        // The deal travels in the arguments bundle, which onCreateView reads back.
        args.putSerializable(ARG_DEAL, deal);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deal = (SAPI.Deal)getArguments().getSerializable(ARG_DEAL);
        // The photo, or the file the camera is writing, survives the fragment being recreated
        // while the camera app is open.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
        }
        View view = inflater.inflate(R.layout.fragment_post_deal_comment, container, false);
        ButterKnife.inject(this, view);

        dealCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluates the post button on every edit; for example, typing the first
                // character into an empty box with no photo enables it.
                update(false);
            }
        });

        // getView() is still null inside onCreateView, so the check is skipped here; the injected
        // fields are already bound.
        update(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PHOTO_URI, photoUri);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After reset the view fields are null, which is why later update calls check getView
        // first.
        ButterKnife.reset(this);
    }

    private void update(boolean skipNullCheck) {
        if (skipNullCheck || getView() != null) {
            // Enabled when not saving and there is a photo or some text; for example, no photo and
            // an empty box leave it disabled.
            postButton.setEnabled(!saving && (photoUri != null || !TextUtils.isEmpty(dealCommentEditText.getText())));
            // The add-photo button is never shown at the same time as the photo and its delete
            // button.
            addPhotoButton.setVisibility(photoUri == null ? View.VISIBLE : View.GONE);
            photoImageView.setVisibility(photoUri == null ? View.GONE : View.VISIBLE);
            deletePhotoButton.setVisibility(photoUri != null ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick(R.id.cancel_button) public void onCancel(View source) {
        Analytics.logActivityForDeal(deal, Analytics.DealActivityType.POST_DEAL_COMMENT_CANCEL, getAnalyticsExtras());
        // Finishes without setting a result, so the caller gets RESULT_CANCELED.
        getActivity().finish();
    }

    @OnClick(R.id.add_photo_button) public void onAddPhotoClicked(View source) {
        Analytics.logActivityForDeal(deal, Analytics.DealActivityType.POST_DEAL_COMMENT_TAKE_PHOTO, getAnalyticsExtras());
        showCameraChooserDialog();
    }

    @OnClick(R.id.delete_photo_button) public void onDeletePhoto(View source) {
        // Only the reference is dropped; update then hides the photo and shows the add button
        // again.
        photoUri = null;
        update(false);
    }

    @OnClick(R.id.post_button) public void onPostClicked(View source) {
        Analytics.logActivityForDeal(deal, Analytics.DealActivityType.POST_DEAL_COMMENT_POST, getAnalyticsExtras());
        postDealComment();
    }

    private void postDealComment() {
        // Same rule as the post button's enabled state. It is checked again because this method is
        // also re-entered after CreateUserDialog succeeds.
        if (photoUri == null && TextUtils.isEmpty(dealCommentEditText.getText())) return;

        postButton.setEnabled(false);
        postButton.setText("Saving...");
        saving = true;

        // With no first name, the post waits for CreateUserDialog. Success calls this method again
        // from the top, and failure turns the button back on.
        if (TextUtils.isEmpty(SharedData.getInstance().user.firstName)) {
            CreateUserDialog.show(getActivity(), new CreateUserDialog.Callback() {
                @Override
                public void onFailure() {
                    postButton.setEnabled(true);
                    postButton.setText("POST");
                    saving = false;
                }

                @Override
                public void onSuccess() {
                    postDealComment();
                }
            });
            return;
        }

        // Form fields: user_id and deal_id always, text only when typed, and image_file only when
        // there is a photo.
        MultipartBuilder mpb = new MultipartBuilder().type(MultipartBuilder.FORM);
        HttpClient.addTextPartToMultipartBuilder(mpb, "user_id", User.sharedUser().getUserId());
        HttpClient.addTextPartToMultipartBuilder(mpb, "deal_id", deal.dealId.toString());
        if (!TextUtils.isEmpty(dealCommentEditText.getText())) {
            HttpClient.addTextPartToMultipartBuilder(mpb, "text", dealCommentEditText.getText().toString());
        }
        if (photoUri != null) {
            HttpClient.addFilePartToMultipartBuilder(mpb, "image_file", new File(photoUri.getPath()));
        }

        new HttpClient().post("add_deal_comment", mpb.build())
            .execute(new HttpClient.SuccessCallback() {
                @Override
                public void onFailure(HttpClient.Result result) {
                    // The screen can be gone by the time the failure arrives, its views reset by
                    // onDestroyView; then there is nothing to show or turn back on.
                    if (getView() == null) return;
                    new ThemedAlertDialogBuilder(getActivity())
                        .setTitle("Error")
                        .setMessage("An error occurred while saving your post")
                        .setPositiveButton("OK", null)
                        .show();
                    postButton.setEnabled(true);
                    postButton.setText("POST");
                    saving = false;
                }

                @Override
                public void onSuccess(HttpClient.Result result) {
                    // getActivity is null if the screen was left before the reply; then the result
                    // is dropped.
                    Activity activity = getActivity();
                    if (activity != null) {
                        SAPI.DealComment response = SAPI.DealComment.fromJson(result.responseJson());
                        Intent i = new Intent();
                        // The parsed comment goes back under extra_deal_comment with RESULT_OK to
                        // the activity that opened this screen.
                        i.putExtra("extra_deal_comment", response);
                        activity.setResult(Activity.RESULT_OK, i);
                        activity.finish();
                    }
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // For the camera, photoUri is the file the camera wrote, so the scaling reads from and
            // writes to the same URI.
            Uri inputUri = photoUri;
            
            if (requestCode == GALLERY_REQUEST) {
                // When picking something from the gallery, copy it to local storage first
                String[] projection = {MediaStore.Images.Media.DATA};
                // The picked image is read through its file path in the DATA column, then scaled
                // into a new temp file, so the original is never overwritten. A provider that keeps
                // no local file gives no cursor, no row or no path.
                Cursor cursor = getActivity().getContentResolver().query(intent.getData(), projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                        inputUri = Uri.parse(cursor.getString(columnIndex));
                    }
                }

                // A gallery pick gets a new temp file of its own as the scaling target.
                photoUri = getTempImageUri();
                if (cursor != null) cursor.close();
            }

            // Either is null when the picked image has no file path or getTempImageUri failed;
            // then no photo is kept.
            if (inputUri != null && photoUri != null) {
                // Passes the 640 by 640 limits to ImageUtils.scaleImage with photoUri as the
                // target, then shows that file center-cropped at the same size.
                ImageUtils.scaleImage(inputUri, photoUri, PHOTO_WIDTH, PHOTO_HEIGHT);
                ShopularPicasso.with(getActivity())
                    .load(new File(photoUri.getPath()))
                    .resize(PHOTO_WIDTH, PHOTO_HEIGHT)
                    .centerCrop()
                    .into(photoImageView);
            } else {
                photoUri = null;
            }
        } else {
            // A cancelled camera or gallery also drops photoUri, including the temp file URI set
            // before the camera started, so the add button comes back.
            photoUri = null;
        }

        // update checks getView, since this result can arrive when no view is bound.
        update(false);
    }

    private void showCameraChooserDialog() {
        new ThemedAlertDialogBuilder(getActivity())
            .setItems(new String[] {"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Item 0 is "Camera" and any other item is "Gallery", following their order in
                    // the array.
                    if (which == 0) {
                        // The camera is told to write its picture into a new temp file. photoUri
                        // points at that file before launch so onActivityResult can read it and
                        // onSaveInstanceState can keep it.
                        photoUri = getTempImageUri();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        intent.putExtra("android.intent.extra.quickCapture", true);
                        startActivityForResult(intent, CAMERA_REQUEST);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, GALLERY_REQUEST);
                    }
                }
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Creates a new empty .jpg file with a unique name starting with post_upload in the app's
     * external Pictures directory and returns its file URI. It returns null if creating the file
     * throws IOException.
     */
    private Uri getTempImageUri() {
        Uri uri = null;
        try {
            File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            uri = Uri.fromFile(File.createTempFile(
                "post_upload",  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
            ));
        } catch (IOException e) {}
        return uri;
    }

    /**
     * Extras sent with each analytics event; for example, a photo and the text "nice" give
     * has_photo true, has_text true and char_count 4.
     */
    private HashMap<String, Object> getAnalyticsExtras() {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("has_photo", photoUri != null);
        extras.put("has_text", !TextUtils.isEmpty(dealCommentEditText.getText()));
        extras.put("char_count", dealCommentEditText.getText().length());
        return extras;
    }
}
