package com.pelmemex.shopalerts.activities;

import android.graphics.Color;
import android.os.Bundle;

import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the image at EXTRA_IMAGE_URL (absolute or relative to the server) full screen, zoomable.
 */
public class ImageActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_URL = "extra_image_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The PhotoView is the whole content view. It stays black until the image arrives and
		// shows black around it when zoomed out.
		PhotoView photoView = new PhotoView(this);
		photoView.setBackgroundColor(Color.BLACK);
		setContentView(photoView);

		// The image loads asynchronously, so the empty view is shown first.
		ShopularPicasso.with(this)
				.load(Utils.resolveUrl(getIntent().getStringExtra(EXTRA_IMAGE_URL)))
				.into(photoView);

		showUpButton();
	}
}
