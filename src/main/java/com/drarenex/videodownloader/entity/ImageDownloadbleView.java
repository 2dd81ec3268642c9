package com.drarenex.videodownloader.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageDownloadbleView extends ImageView{

	private String mUrl;
	
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public ImageDownloadbleView(Context context) {
		super(context);
	}

	public ImageDownloadbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageDownloadbleView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ImageDownloadbleView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * Can be called from any thread because the bitmap is posted to the view. When the view is
	 * not attached yet, the post waits until it is.
	 */
	public void setBitmapImage(Bitmap bitmap) {
		post(new ImageRunnable(bitmap));
	}
	
	class ImageRunnable implements Runnable {

		private Bitmap mBitmap;

		public ImageRunnable(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		@Override
		public void run() {
			// A null bitmap clears the image but leaves the visibility unchanged.
			if(mBitmap != null) {
				setVisibility(View.VISIBLE);
			}
			setImageBitmap(mBitmap);
		}
	}

}
