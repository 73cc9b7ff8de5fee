/*
 * A loading dialog in a custom style whose image animation starts when it is shown and stops when
 * it is dismissed.
 */
package com.belredex.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.belredex.qiandao.R;

public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
	}

	private ImageLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		ImageView imageView = (ImageView) findViewById(R.id.group_img_loading);
		PublicMehod.stop(imageView);
	}

	@Override
	public void show() {
		// super.show() runs first because the first show triggers onCreate, which sets the layout;
		// before that, findViewById finds no image view.
		super.show();
		ImageView imageView = (ImageView) findViewById(R.id.group_img_loading);
		PublicMehod.start(imageView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_imageloading);
	}

}
