/*
 * Lets the user compose a post from a retailer, a caption and either a swipeable stock background
 * or a photo of their own, and then sends it to the server as a multipart form. onCreateView
 * builds the screen from the shared retailer and background lists. Swipes on the image change the
 * background, and a tap opens the caption dialog. Adding a photo goes through a camera-or-gallery
 * chooser; onActivityResult scales the result into a temporary file and switches to photo mode.
 * photoMode, photoUri, backgroundIndex and caption are shared by all these paths, and
 * setSaveEnabled re-checks them after each change. share collects a user name first if none is
 * known, then savePost uploads the post and finishes the host activity with the new post's
 * details.
 */
package com.pelmemex.shopalerts.fragments;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.adapters.RetailerLogoAdapter;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.dialogs.CreateUserDialog;
import com.pelmemex.shopalerts.helpers.ImageUtils;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;
import com.pelmemex.shopalerts.views.AspectRatioImageView;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UploadPostFragment extends Fragment {
    /**
     * The retailer id key is read from the host activity's intent, and all five keys are written
     * into the result intent after a successful save.
     */
    public static final String EXTRA_POST_ID        = "extra_post_id";
    public static final String EXTRA_POST_TYPE      = "extra_post_type";
    public static final String EXTRA_IMAGE_URL      = "extra_post_image_url";
    public static final String EXTRA_RETAILER_ID    = "extra_retailer_id";
    public static final String EXTRA_TEXT           = "extra_text";

    /**
     * A picked or captured photo is scaled to this 640x640 square and then displayed
     * center-cropped at the same size.
     */
    private static final int PHOTO_WIDTH = 640;
    private static final int PHOTO_HEIGHT = 640;
    /**
     * These request codes tell onActivityResult which of the two launched activities is answering.
     */
    private static final int GALLERY_REQUEST = 1;
    private static final int CAMERA_REQUEST = 2;

    private static final String TAG = "UploadPostFragment";
    private static final String STATE_PHOTO_URI = "state_photo_uri";

    /**
     * These fields are filled by ButterKnife.inject in onCreateView and set back to null in
     * onDestroyView, so they are valid only while the view exists.
     */
    @InjectView(R.id.retailer_logo_spinner)       public Spinner retailerLogoSpinner;
    @InjectView(R.id.caption_text_view)           public TextView captionTextView;
    @InjectView(R.id.comment_text_view)           public TextView commentTextView;
    @InjectView(R.id.photo_image_view)            public AspectRatioImageView photoImageView;
    @InjectView(R.id.add_photo_button)            public ImageButton addPhotoButton;
    @InjectView(R.id.cancel_photo_button)         public ImageButton cancelPhotoButton;
    @InjectView(R.id.share_button)                public Button shareButton;
    @InjectView(R.id.photo_gradient_top)          public View photoGradientTop;
    @InjectView(R.id.photo_gradient_bottom)       public View photoGradientBottom;
    @InjectView(R.id.upload_post_action_bar_ok)           public ImageButton uploadPostActionBarOkImageButton;
    @InjectView(R.id.upload_post_action_bar_cancel)       public ImageButton uploadPostActionBarCancelImageButton;
    @InjectView(R.id.upload_post_action_bar_title)        public TextView    uploadPostActionBarTitleTextView;

    /**
     * This holds the shared default background list and is set only when SharedData has both
     * lists; backgroundIndex is a position in it. caption stays empty until the caption dialog
     * confirms some text.
     */
    private List<String> backgroundImageUrls;
    private Uri photoUri;
    private GestureDetector gestureDetector;
    private boolean photoMode = false;
    private int backgroundIndex = 0;
    private String caption = "";
    private OnFragmentInteractionListener mListener;

    public static UploadPostFragment newInstance(String param1, String param2) {
        UploadPostFragment fragment = new UploadPostFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The file the camera is writing survives the fragment being recreated while the camera
        // app is open.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PHOTO_URI, photoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_post, container, false);
        // Injection must happen before any of the view fields below are touched.
        ButterKnife.inject(this, view);

        uploadPostActionBarTitleTextView.setTypeface(Fonts.AVENIR_LIGHT);
        // OR-ing the flags keeps the ones already set and adds subpixel text rendering.
        uploadPostActionBarTitleTextView.setPaintFlags(uploadPostActionBarTitleTextView.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);
        captionTextView.setTypeface(Fonts.AVENIR_LIGHT);
        captionTextView.setPaintFlags(captionTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        commentTextView.setTypeface(Fonts.AVENIR_LIGHT);
        commentTextView.setPaintFlags(commentTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        shareButton.setTypeface(Fonts.AVENIR_LIGHT);
        shareButton.setPaintFlags(shareButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        //touch listener for share button and action bar
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the touch continue to normal click handling. The listener
                // only adds a red pulse when the placeholder retailer (item id 0) is still
                // selected.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (retailerLogoSpinner.getSelectedItemId() == 0) {
                        pulseRetailerLogo();
                    }
                }
                return false;
            }
        };

        //attach touch listeners to share button and ok image button in action bar
        shareButton.setOnTouchListener(touchListener);
        uploadPostActionBarOkImageButton.setOnTouchListener(touchListener);

        // This is called before the SharedData check, so both caption views show the placeholder
        // even when the rest of the setup is skipped.
        setPlaceHolderText();

        // If either shared list is null, no gesture detector, spinner adapter or background is set
        // up, and backgroundImageUrls stays null.
        if (SharedData.getInstance().retailers != null && SharedData.getInstance().defaultBackgroundUrls != null) {
            //create a gesture detector to monitor flings and taps
            gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only horizontal flings in text mode change the background. Returning false
                    // leaves vertical or photo-mode flings unhandled.
                    if (photoMode || (Math.abs(velocityX) <= Math.abs(velocityY))) {
                        return false;
                    }

                    int nbrBackgrounds = backgroundImageUrls.size();
                    backgroundIndex += (velocityX > 0 ? 1 : -1);
                    // Adding the size before the modulo keeps the index in range in both
                    // directions. For example, with 5 backgrounds, index 0 and a leftward fling
                    // gives (-1 + 5) % 5 = 4, while index 4 and a rightward fling gives 5 % 5 = 0.
                    backgroundIndex = (backgroundIndex + nbrBackgrounds) % nbrBackgrounds;

                    ShopularPicasso.with(getActivity())
                            .load(backgroundImageUrls.get(backgroundIndex))
                            .into(photoImageView);

                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    showCaptionDialog();
                    return true;
                }
            });

            //calls the gesture detector
            photoImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The detector's answer is inverted. Events it handles, such as a fling or
                    // tap, return false and still reach the image view. Events it ignores are
                    // consumed here.
                    return !gestureDetector.onTouchEvent(motionEvent);
                }
            });

            // These are the text-mode dimensions, the same values switchToTextMode uses; photo
            // mode uses 320x320.
            photoImageView.setSize(320, 160);
            backgroundImageUrls = SharedData.getInstance().defaultBackgroundUrls;

            //choose a random background
            backgroundIndex = (int) (backgroundImageUrls.size() * Math.random());
            ShopularPicasso.with(getActivity())
                    .load(backgroundImageUrls.get(backgroundIndex))
                    .into(photoImageView);

            //initialize the retailer spinner with the shared retailers
            List<SAPI.Retailer> retailers = new ArrayList<>(SharedData.getInstance().retailers);
            SAPI.Retailer nullRetailer = new SAPI.Retailer();
            nullRetailer.name = "\0Select a retailer...";
            nullRetailer.retailerId = 0L;
            retailers.add(0, nullRetailer);
            RetailerLogoAdapter retailerLogoAdapter = new RetailerLogoAdapter(getActivity());
            retailerLogoAdapter.setRetailers(retailers);
            retailerLogoSpinner.setAdapter(retailerLogoAdapter);

            // Both callbacks re-run the save check, because a change of retailer can switch the
            // share button on or off.
            OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                    setSaveEnabled();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    setSaveEnabled();
                }
            };
            retailerLogoSpinner.setOnItemSelectedListener(itemSelectedListener);

            //if we got one, select the given retailer ID
            if (getActivity().getIntent() != null) {
                // When the extra is missing, the default of 0 matches the placeholder, which is
                // already selected at position 0.
                long retailerId = getActivity().getIntent().getLongExtra(EXTRA_RETAILER_ID, 0);
                setSelectedRetailerId(retailerId);
            }

            //evaluate whether the SAVE button should be enabled
            setSaveEnabled();

            //enable animation on group views
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RelativeLayout uploadPostsLayout = (RelativeLayout)view.findViewById(R.id.upload_posts_layout);
                // The layout's CHANGING transition is turned on so that resizes between text and
                // photo mode animate. This needs API 16 and requires the layout to already have a
                // LayoutTransition.
                uploadPostsLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this the view fields are null, which is why the upload callbacks check getView
        // before touching the UI.
        ButterKnife.reset(this);
    }

    private void showCaptionDialog() {
        //load layout for dialog
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_upload_caption, null);
        final EditText captionEditText = (EditText) view.findViewById(R.id.caption_edit_text);

        //configure edit text by defining the behavior of enter
        captionEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        captionEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        captionEditText.setMaxLines(4);
        captionEditText.setText(caption);
        // The cursor is placed at the end of the existing caption so that typing continues it.
        captionEditText.setSelection(caption.length());

        int maxLength = getResources().getInteger(R.integer.max_characters_for_text_input);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        // The array replaces every filter already on the field, leaving only the resource-defined
        // length limit.
        captionEditText.setFilters(filterArray);

        //build dialog before we add functions to the edit box
        AlertDialog dialog = new ThemedAlertDialogBuilder(getActivity())
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        caption = captionEditText.getText().toString();
                        // An empty caption puts the pencil placeholder back instead of showing
                        // blank text. With caption empty and no photo, setSaveEnabled then
                        // disables saving.
                        if (!TextUtils.isEmpty(caption)) {
                            captionTextView.setText(caption);
                            commentTextView.setText(caption);
                        } else {
                            setPlaceHolderText();
                        }
                        setSaveEnabled();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();

        //show the keyboard so the user can start typing immediately
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //save the caption when the done action fires
        captionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    caption = captionEditText.getText().toString();
                    if (!TextUtils.isEmpty(caption)) {
                        captionTextView.setText(caption);
                        commentTextView.setText(caption);
                    } else {
                        setPlaceHolderText();
                    }
                    setSaveEnabled();
                }
                // Returning false leaves the Done action to default handling. This listener does
                // not dismiss the dialog itself.
                return false;
            }
        });

        //show the dialog
        dialog.show();
    }

    private void showCameraChooserDialog() {
        new ThemedAlertDialogBuilder(getActivity())
            .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is Camera. photoUri is set before launching so the camera writes into
                    // that file and onActivityResult can find it; it is null when the temporary
                    // file could not be created.
                    if (which == 0) {
                        photoUri = getTempImageUri();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, CAMERA_REQUEST);
                    } else {
                        // A gallery pick leaves photoUri alone until the result arrives.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, GALLERY_REQUEST);
                    }
                }
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    @OnClick(R.id.add_photo_button)
    public void addPhoto(View view) {
        showCameraChooserDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode==Activity.RESULT_OK) {
            // For a camera result the input and output are the same file, so the capture is scaled
            // in place.
            Uri inputUri = photoUri;

            if (requestCode == GALLERY_REQUEST) {
                // Resolves the picked content URI to a file path through the DATA column. The path
                // is parsed as a URI without a scheme. A provider that keeps no local file gives no
                // cursor, no row or no path, and the pick is then ignored (photoUri may still hold
                // a photo cancelled before, so inputUri is cleared first).
                Cursor cursor = getActivity().getContentResolver().query(intent.getData(), new String[]{ MediaStore.Images.Media.DATA}, null, null, null);
                inputUri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                        inputUri = Uri.parse(cursor.getString(columnIndex));
                    }
                }
                // A fresh temporary file receives the scaled copy, so the picked gallery file is
                // only read.
                photoUri = getTempImageUri();
                if (cursor != null) cursor.close();
            }

            // photoUri is null when getTempImageUri failed for a gallery pick.
            if (inputUri != null && photoUri != null) {
                // The scaled file is loaded from its path rather than the URI, and then the screen
                // switches to photo mode and re-checks saving.
                ImageUtils.scaleImage(inputUri, photoUri, PHOTO_WIDTH, PHOTO_HEIGHT);
                ShopularPicasso.with(getActivity())
                        .load(new File(photoUri.getPath()))
                        .resize(PHOTO_WIDTH, PHOTO_HEIGHT)
                        .centerCrop()
                        .into(photoImageView);
                switchToPhotoMode();
                setSaveEnabled();
            }
        } else {
            // Any result other than OK clears photoUri.
            photoUri = null;
        }
    }

    @OnClick(R.id.upload_post_action_bar_ok)
    public void uploadPostActionBarOkButtonClicked(View v) {
        // The action-bar OK button runs the same path as the share button.
        share(v);
    }

    @OnClick(R.id.upload_post_action_bar_cancel)
    public void uploadPostActionBarCancelButtonClicked(View view) {
        // Leaves the screen without saving by finishing the host activity with RESULT_CANCELED.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @OnClick(R.id.cancel_photo_button)
    public void cancelPhoto(View view) {
        // photoUri is kept, but savePost reads it only while photoMode is true, so the stock
        // background is posted instead.
        switchToTextMode();
        setSaveEnabled();
    }

    @OnClick(R.id.share_button)
    public void share(View view) {
        // Both buttons are disabled while saving so the post is not sent twice. Each failure path
        // turns them back on and restores the POST label.
        shareButton.setEnabled(false);
        uploadPostActionBarOkImageButton.setEnabled(false);
        shareButton.setText("Saving...");

        // A user without a first name is sent through CreateUserDialog first, and the save
        // continues only from its onSuccess.
        if (TextUtils.isEmpty(SharedData.getInstance().user.firstName)) {
            CreateUserDialog.show(getActivity(), new CreateUserDialog.Callback() {
                @Override
                public void onFailure() {
                    uploadPostActionBarOkImageButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    shareButton.setText("POST");
                }

                @Override
                public void onSuccess() {
                    savePost();
                }
            });
        } else {
            savePost();
        }
    }

    private void pulseRetailerLogo() {
        final long time = 100;
        int from = Color.WHITE;
        int to = getResources().getColor(R.color.shopular_transparent_red);

        //animate to red, the animate back to white
        ObjectAnimator anim1 = ObjectAnimator.ofInt(retailerLogoSpinner.getSelectedView(), "backgroundColor", from, to);
        anim1.setEvaluator(new ArgbEvaluator());
        anim1.setDuration(time);
        ObjectAnimator anim2 = ObjectAnimator.ofInt(retailerLogoSpinner.getSelectedView(), "backgroundColor", to, from);
        anim2.setEvaluator(new ArgbEvaluator());
        anim2.setDuration(time);

        //set up an animation set
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(anim1).before(anim2);
        animSet.start();
    }

    private void savePost() {
        //grab the image info
        final long retailerId = retailerLogoSpinner.getSelectedItemId();
        final SAPI.PostType postType = photoMode ? SAPI.PostType.PHOTO : SAPI.PostType.TEXT;
        // In text mode the current background URL is posted in place of a photo.
        final Uri imageUri = photoMode ? photoUri : Uri.parse(backgroundImageUrls.get(backgroundIndex));

        //save to server
        String userIdStr = User.sharedUser().getUserId();   // get user ID

        //for debug, use a random user ID between 101 and 150
        if (Utils.isDebugBuild()) {
            // nextInt(50) returns 0..49, so adding 101 gives a user id from 101 to 150.
            userIdStr = Integer.toString(new Random().nextInt(50) + 101);
        }

        MultipartBuilder mpb = new MultipartBuilder().type(MultipartBuilder.FORM);

        HttpClient.addTextPartToMultipartBuilder(mpb, "user_id", userIdStr);
        HttpClient.addTextPartToMultipartBuilder(mpb, "retailer_id", String.valueOf(retailerId));
        HttpClient.addTextPartToMultipartBuilder(mpb, "post_type" , String.valueOf(postType.getValue()));
        HttpClient.addTextPartToMultipartBuilder(mpb, "text", caption);

        // A URI with no scheme (a path from the gallery's DATA column) or a file: URI is sent as a
        // file part. Anything else, such as a background URL, is sent as an image_url text part,
        // and a null URI adds no image part.
        if (imageUri != null && (imageUri.getScheme() == null || imageUri.getScheme().equals("file"))) {
            File imageFile = new File(imageUri.getPath());
            HttpClient.addFilePartToMultipartBuilder(mpb, "image_file", imageFile);
        } else if (imageUri != null) {
            // it's a backgroundImageUrl. we don't have an imageFile to attach
            HttpClient.addTextPartToMultipartBuilder(mpb, "image_url" , imageUri.toString());
        }

        RequestBody body = mpb.build();

        new HttpClient().post("save_post", body).execute(new HttpClient.SuccessCallback() {
            @Override
            public void onFailure(HttpClient.Result result) {
                // The screen can be gone by the time the answer arrives, its views reset by
                // onDestroyView; then there is nothing to show, turn back on or finish.
                if (getView() == null) return;
                new ThemedAlertDialogBuilder(getActivity())
                        .setTitle("Error")
                        .setMessage("An error occurred while saving your post")
                        .setPositiveButton("OK", null)
                        .show();

                uploadPostActionBarOkImageButton.setEnabled(true);
                shareButton.setEnabled(true);
                shareButton.setText("POST");
            }

            @Override
            public void onSuccess(HttpClient.Result result) {
                // The activity is finished only when the view still exists, for the same reason as
                // the failure check above.
                if (getView() == null) return;
                SAPI.SavePostDataResponse response = SAPI.SavePostDataResponse.fromJson(result.responseJson());

                Intent i = new Intent();
                i.putExtra(EXTRA_POST_ID, response.postId);
                // The result carries the server's new post id together with the retailer, type,
                // image URI and caption that were sent.
                i.putExtra(EXTRA_POST_TYPE, postType);
                i.putExtra(EXTRA_RETAILER_ID, retailerId);
                i.putExtra(EXTRA_IMAGE_URL, imageUri);
                i.putExtra(EXTRA_TEXT, caption);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Attaching to any
            // other activity throws a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setSelectedRetailerId(long retailerId) {
        // The search is linear and stops at the first position whose item id matches. With no
        // match, the current selection stays as it is.
        for (int i=0; i<retailerLogoSpinner.getCount(); i++) {
            if (retailerLogoSpinner.getItemIdAtPosition(i) == retailerId) {
                retailerLogoSpinner.setSelection(i);
                break;
            }
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void setPlaceHolderText() {
        // The final slash is covered by a pencil image span sized to the caption view's line
        // height, so the placeholder reads "Add Tip" followed by the icon.
        Spannable s = new SpannableStringBuilder("Add Tip  /");
        Drawable d = getActivity().getResources().getDrawable(R.drawable.pencil);
        d.setBounds(0, 0, captionTextView.getLineHeight(), captionTextView.getLineHeight());
        s.setSpan(new ImageSpan(d), s.length() - 1, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        captionTextView.setText(s, TextView.BufferType.SPANNABLE);
        commentTextView.setText(s, TextView.BufferType.SPANNABLE);
    }

    /**
     * This creates a uniquely named .jpg in the app's external pictures directory. It returns null
     * when creation throws an IOException, and callers check for that null.
     */
    private Uri getTempImageUri() {
        Uri uri = null;
        try {
            File photoDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File imageFile = File.createTempFile("post_upload", ".jpg", photoDir);
            uri = Uri.fromFile(imageFile);
        } catch (IOException ex) {
            //do nothing
        }

        return uri;
    }

    /**
     * Saving needs a retailer other than the placeholder and, in text mode, a non-empty caption.
     * For example, text mode with caption "" and a retailer chosen stays disabled. Clickable is
     * forced on every time, separately from enabled.
     */
    private void setSaveEnabled() {
        boolean enabled = true;

        //require photo or caption
        if (!photoMode && TextUtils.isEmpty(caption)) {
            enabled = false;
        }

        //require a retailer
        if (retailerLogoSpinner.getSelectedItemId() == 0) {
            enabled = false;
        }

        shareButton.setEnabled(enabled);
        shareButton.setClickable(true);
        uploadPostActionBarOkImageButton.setEnabled(enabled);
    }

    private void switchToPhotoMode() {
        // The caption moves onto the photo with gradients for contrast, the image becomes square,
        // and the add button gives way to a cancel button.
        photoMode = true;

        captionTextView.setVisibility(View.VISIBLE);
        commentTextView.setVisibility(View.INVISIBLE);
        photoImageView.setSize(320, 320);

        addPhotoButton.setVisibility(View.GONE);
        cancelPhotoButton.setVisibility(View.VISIBLE);

        photoGradientTop.setVisibility(View.VISIBLE);
        photoGradientBottom.setVisibility(View.VISIBLE);

    }

    private void switchToTextMode() {
        photoMode = false;

        captionTextView.setVisibility(View.INVISIBLE);
        commentTextView.setVisibility(View.VISIBLE);
        photoImageView.setSize(320, 160);

        addPhotoButton.setVisibility(View.VISIBLE);
        cancelPhotoButton.setVisibility(View.GONE);

        photoGradientTop.setVisibility(View.INVISIBLE);
        photoGradientBottom.setVisibility(View.INVISIBLE);

        // The background at the current backgroundIndex is reloaded, reading the shared list
        // directly, so the stock image that was showing before the photo returns.
        ShopularPicasso.with(getActivity())
                .load(SharedData.getInstance().defaultBackgroundUrls.get(backgroundIndex))
                .into(photoImageView);

    }
}
