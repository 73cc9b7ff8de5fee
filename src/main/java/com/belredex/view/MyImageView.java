/*
 * Shows images from a URL through Universal Image Loader, with a resource image as placeholder,
 * failure and fallback image. Every load goes through setImage(String, DisplayImageOptions), which
 * takes a stretched path or a rounded path depending on mCircle. The other overloads only build
 * options, and reload repeats the last URL. mCircle is set only by setImage(String, boolean) and
 * stays set, so later setImage(String) calls also take the rounded path, where their options are
 * ignored.
 */
package com.belredex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.belredex.qiandao.R;
import com.belredex.utils.BitmapUtil;
import com.belredex.utils.URLUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 自定义ImageView
 * 可快速实现圆角矩形，圆形
 * 可快速实现图片的显示
 * 不支持居中图片裁切、与图片平铺等显示处理，默认拉伸图铺满
 */
public class MyImageView extends ImageView {

	/**
	 * Placeholder resource, read from attribute index 0 of the circleImg styleable with
	 * icon_head_default as the default; the one-argument constructor leaves it 0.
	 */
	private int mResid;
	private String mUrl;

	private Context mcontext;

	private boolean mCircle = false;

	private ScaleType mScaleType = ScaleType.FIT_XY;

	private ImageViewAware mImageViewAware;

	private int mHashCode;

	public MyImageView(Context context) {
		super(context);
		mcontext = context;
		mImageViewAware = new ImageViewAware(this);
		mHashCode = mImageViewAware.hashCode();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		TypedArray imgAttrs = context.obtainStyledAttributes(attrs, R.styleable.circleImg);
		mResid = imgAttrs.getResourceId(0, R.drawable.icon_head_default);
		imgAttrs.recycle();
		mImageViewAware = new ImageViewAware(this);
		mHashCode = mImageViewAware.hashCode();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setImage(String url) {
		// Rounds corners with a 10-pixel radius, uses RGB_565 (two bytes per pixel, no alpha), and
		// caches in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(mResid)
				.showImageOnLoading(mResid)
				.showImageOnFail(mResid).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10)).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		setImage(url, options);
	}

	public void setImage(String url, boolean circle) {
		mCircle = circle;

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(mResid).showImageOnLoading(mResid).showImageOnFail(mResid).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		setImage(url, options);
	}

	/**
	 * 设置网络图片加载
	 * @param url
	 * @param options
	 */
	public void setImage(String url, DisplayImageOptions options) {
		mUrl = url;
		if (!mCircle) {
			this.setScaleType(ScaleType.FIT_XY);
			if (TextUtils.isEmpty(url) || URLUtil.isValidateImgUrl(url) || mUrl.startsWith("drawable://") || TextUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, mImageViewAware, options);
			} else {
				this.setImageResource(mResid);
			}
		} else {
			// Layout params with explicit sizes are needed, since the placeholder bitmap is built
			// at their width and height.
			Bitmap bitmap = BitmapUtil.convertNinePatchDrawableToBitmap(mResid, getResources(), getLayoutParams().width, getLayoutParams().height);
			bitmap = BitmapUtil.toRoundCorner(bitmap);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(null, bitmap);
			if (TextUtils.isEmpty(url) || !URLUtil.isValidateImgUrl(url)) {
				setImageBitmap(bitmap);
				return;
			} else {

				// Corner radius is the smaller layout side, e.g. 120 by 80 gives 80. The rounded
				// placeholder drawable stands in while loading, for an empty URI and on failure.
				DisplayImageOptions avaRoundoptions = new DisplayImageOptions.Builder().showImageForEmptyUri(bitmapDrawable).showImageOnLoading(bitmapDrawable).showImageOnFail(bitmapDrawable).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(getLayoutParams().width > getLayoutParams().height ? getLayoutParams().height : getLayoutParams().width)).build();
				ImageLoader.getInstance().displayImage(url, mImageViewAware, avaRoundoptions);
			}
		}
		if (!TextUtils.isEmpty(url)) {
			MemoryCacheUtils.generateKey(url, ImageSizeUtils.defineTargetSizeForView(mImageViewAware, getMaxImageSize()));
		}
	}

	public void reload() {
		setImage(mUrl);
	}

	@Override protected void onDraw(Canvas canvas) {
		// A drawing error is caught and the placeholder resource is set instead, so the view is
		// not left broken.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			this.setImageResource(mResid);
			e.printStackTrace();
		}
	}

	/**
	 * 以屏幕尺寸作为图片的最大尺寸。
	 */
	public ImageSize getMaxImageSize() {
		// Screen pixel size from the application context, used as the upper bound when sizing the
		// target for the cache key.
		DisplayMetrics displayMetrics = mcontext.getApplicationContext().getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		return new ImageSize(width, height);
	}
}
