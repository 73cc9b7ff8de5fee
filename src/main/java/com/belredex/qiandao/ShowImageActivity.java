/*
 * Shows one image full screen, loaded with Glide from the "path" extra and scaled by centerInside
 * to fit without cropping; a tap on the image closes the activity.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belredex.common.BitmapManager;
import com.belredex.utils.Constants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ShowImageActivity extends Activity {

	private static final String TAG = "ShowImageActivity";
	BitmapManager bmpManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		// The extra must be non-null, because startsWith is called on it below.
		String url = getIntent().getStringExtra("path");

		// image paths are served from another host
		if(url.startsWith(Constants.IMAGEPATH)){
			// Only URLs starting with Constants.IMAGEPATH get here; all others load unchanged.
			url = url.replace("http://file.service-portal.example", "https://img.service-cdn.example");
		}
		Log.d("SHOW_IMAGE", "------>>>url = "+url);
		WindowManager wm = this.getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowImageActivity.this.finish();
			}
		});

		Log.d("SHOW_IMAGE", Build.VERSION.SDK_INT + "");
		RequestOptions options = new RequestOptions().centerInside().priority(Priority.HIGH);
		Uri uri=Uri.parse(url);
		Glide.with(this).load(uri).apply(options).into(imageView);
	}
    Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Response originalResponse = chain.proceed(chain.request());
			return originalResponse.newBuilder()
					.removeHeader("Pragma")
					.header("Cache-Control", String.format("max-age=%d", 60 * 60))
					.build();
		}
	};
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes, that is 100 MiB.
	 */
	public static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;
}
