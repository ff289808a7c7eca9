/*
 * Shows one introduction picture sized to the screen width. setIcon hands the url to Universal
 * Image Loader with a large placeholder for the loading, empty-url and failed cases. When the
 * bitmap arrives, updateImageView resizes the image view so its height keeps the bitmap's aspect
 * ratio. Only the completion callback does anything; the other three are empty.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltavik.android.R;
import com.beltavik.android.util.AndroidUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class IntroductItem extends LinearLayout {

	private ImageView ivIcon;

	public IntroductItem(Context context) {
		super(context);
		initView();
	}

	public IntroductItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_introduct, this);
		ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
	}

	public void setIcon(String icon) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_default_big).showImageForEmptyUri(R.drawable.ic_default_big)
				.showImageOnFail(R.drawable.ic_default_big).build();
		ImageLoader.getInstance().displayImage(icon, ivIcon, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				updateImageView(loadedImage.getWidth(), loadedImage.getHeight());
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	/**
	 * Width is the screen width minus 10 dp converted by AndroidUtil.dip2px, and height follows
	 * bitmapHeight / bitmapWidth. For example, a 1080 px screen where 10 dp is 30 px gives 1050,
	 * and an 800x600 bitmap gives a scale of 0.75, so height is (int) 787.5 = 787.
	 */
	private void updateImageView(int bitmapWidth, int bitmapHeight) {
        int width = AndroidUtil.getScreenWidth(getContext()) - AndroidUtil.dip2px(getContext(), 10);
        float scale = ((float) bitmapHeight) / bitmapWidth;
        int height = (int) (width * scale);
        // The cast requires ivIcon's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivIcon
                .getLayoutParams();
        linearParams.height = height;
        linearParams.width = width;
        ivIcon.setLayoutParams(linearParams);
        // FIT_XY stretches the bitmap to the new bounds, which match its ratio up to the rounding
        // above.
        ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    }

}
