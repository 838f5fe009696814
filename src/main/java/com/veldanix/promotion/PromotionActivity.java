/*
 * Full-screen banner that shows the promotion image centred at up to 90% of the screen, with a
 * close button at its lower-left corner and a confirm button at its lower-right. The layout, the
 * views and the fade animation are looked up by resource name at run time. Tapping the image or
 * the confirm button opens the promoted app's store page. Each exit path here goes through
 * finish(), which deletes the temp image that Promotion copied for this screen.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

public class PromotionActivity extends Activity {
	
	private String tmpImagePath;
	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(getResources().getIdentifier("promotion", "layout", getPackageName()));
		
		tmpImagePath = getIntent().getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH);
		packageName = getIntent().getStringExtra(Promotion.EXTRA_PACKAGE_NAME);
		assert (tmpImagePath != null) && (packageName != null);
		
		ImageView imageView = findViewById(getResources().getIdentifier("banner_image", "id", getPackageName()));
		Display display = getWindowManager().getDefaultDisplay();
		final int screenWidth = display.getWidth();
		final int screenHeight = display.getHeight();
		// Both limits are 90% of the screen, truncated to int; e.g. a 1000x2000 px screen gives
		// limits of 900x1800.
		final int maxWidth = (int) (screenWidth * 0.9); 
		final int maxHeight = (int) (screenHeight * 0.9);
		// Banner size, also used to place the buttons
		int bannerWidth = maxWidth;
		int bannerHeight = maxHeight;
		Bitmap bmp = Utils.getBitmap(tmpImagePath);
		if (bmp != null) {
		    imageView.setImageBitmap(bmp);
		    
		    // Fits the image's aspect ratio inside the limits: with limits 900x1800 and a 600x300
		    // bitmap, scaling to full width gives a height of 450, which is under 1800, so the
		    // banner is 900x450; a taller image instead takes the full height and a narrower
		    // width. The 1.f factor keeps the division in float.
		    if ((1.f * maxWidth * bmp.getHeight() / bmp.getWidth()) < maxHeight) {
		    	bannerWidth = maxWidth;
		    	bannerHeight = (int) (1.f * maxWidth * bmp.getHeight() / bmp.getWidth());
		    } else {
		    	bannerWidth = (int) (1.f * maxHeight * bmp.getWidth() / bmp.getHeight());
		    	bannerHeight = maxHeight;
		    }
		    
		    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
			imageParams.gravity = Gravity.TOP;
			// TOP gravity plus these margins centres the banner: (1000-900)/2 = 50 left and
			// (2000-450)/2 = 775 top in the example.
			imageParams.leftMargin = (screenWidth - bannerWidth) / 2;
			imageParams.topMargin = (screenHeight - bannerHeight) / 2;
			imageView.setLayoutParams(imageParams);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openStore();
			}
		});
		
		ImageView closeButton = findViewById(getResources().getIdentifier("closeBtn", "id", getPackageName()));
		// Buttons are squares an eighth of the banner width (900/8 = 112 px by integer division).
		// BOTTOM gravity with a bottom margin equal to the banner's top gap puts this one on the
		// banner's lower-left corner. If the bitmap did not decode, the banner size stays at the
		// 90% limits and the buttons are placed against that box.
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(bannerWidth / 8, bannerWidth / 8);
		closeParams.gravity = Gravity.BOTTOM;
		closeParams.leftMargin = (screenWidth - bannerWidth) / 2;
		closeParams.bottomMargin = (screenHeight - bannerHeight) / 2;
		closeButton.setLayoutParams(closeParams);		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		
		ImageView validateButton = findViewById(getResources().getIdentifier("validateBtn", "id", getPackageName()));
		FrameLayout.LayoutParams validateParams = new FrameLayout.LayoutParams(bannerWidth / 8, bannerWidth / 8);
		// Mirrors the close button: RIGHT gravity and a right margin pin it to the banner's
		// lower-right corner.
		validateParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		validateParams.rightMargin = (screenWidth - bannerWidth) / 2;
		validateParams.bottomMargin = (screenHeight - bannerHeight) / 2;
		validateButton.setLayoutParams(validateParams);		
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openStore();
			}
		});
	}
		
	@Override
	public void finish() {
		// Runs on every finish, including the default back handling, so the copy is removed
		// however the screen closes.
		new File(tmpImagePath).delete();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with the named fade; 0 means no enter animation for
		// the screen below.
		overridePendingTransition(0, getResources().getIdentifier("fade_out", "anim", getPackageName()));
	}
	
	private void back() {
		finish();
		overridePendingTransition(0, getResources().getIdentifier("fade_out", "anim", getPackageName()));
	}
	
	private void openStore() {
		Utils.openStore(this, packageName);
		finish();
	}
}
