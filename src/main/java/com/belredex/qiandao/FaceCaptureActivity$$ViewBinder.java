/*
 * Binds the capture activity's view fields to their layout views by id, and clears them again.
 * `bind` looks up each required view in `source`, casts it to the field's type and assigns it to
 * `target`. The take button's view also gets a click listener that forwards to `takeBtnClick`.
 * `unbind` nulls the same twelve fields that `bind` filled, so the activity stops pointing at
 * views after teardown.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belredex.qiandao.view.CameraSurfaceView;

/**
 * `T` is bounded to `FaceCaptureActivity`, so every field assigned below must be visible to this
 * class from the same package.
 */
public class FaceCaptureActivity$$ViewBinder<T extends com.belredex.qiandao.FaceCaptureActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // `view` is reused for every lookup, so each cast must use the id it was just found with.
    View view;
    // `findRequiredView` fails if the id is absent from the layout; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.cameraSurface, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.cameraSurface, "field 'mSurfaceView'");
    view = finder.findRequiredView(source, R.id.img1, "field 'mImg1'");
    target.mImg1 = finder.castView(view, R.id.img1, "field 'mImg1'");
    view = finder.findRequiredView(source, R.id.img2, "field 'mImg2'");
    target.mImg2 = finder.castView(view, R.id.img2, "field 'mImg2'");
    view = finder.findRequiredView(source, R.id.img3, "field 'mImg3'");
    target.mImg3 = finder.castView(view, R.id.img3, "field 'mImg3'");
    // One view serves both the `mTakeBtn` field and the click handler, so the description names
    // both.
    view = finder.findRequiredView(source, R.id.takeBtn, "field 'mTakeBtn' and method 'takeBtnClick'");
    target.mTakeBtn = finder.castView(view, R.id.takeBtn, "field 'mTakeBtn'");
    // ButterKnife's debouncing listener filters rapid repeated clicks before calling `doClick`.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clickedView
      ) {
        target.takeBtnClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.verifyLayout, "field 'mVerifyLayout'");
    target.mVerifyLayout = finder.castView(view, R.id.verifyLayout, "field 'mVerifyLayout'");
    view = finder.findRequiredView(source, R.id.verifyImg, "field 'mVerifyImg'");
    target.mVerifyImg = finder.castView(view, R.id.verifyImg, "field 'mVerifyImg'");
    view = finder.findRequiredView(source, R.id.qiehuan, "field 'qiehuan'");
    target.qiehuan = finder.castView(view, R.id.qiehuan, "field 'qiehuan'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.verifyText, "field 'mVerifyText'");
    target.mVerifyText = finder.castView(view, R.id.verifyText, "field 'mVerifyText'");
    view = finder.findRequiredView(source, R.id.tvShow, "field 'tvShow'");
    target.tvShow = finder.castView(view, R.id.tvShow, "field 'tvShow'");
    view = finder.findRequiredView(source, R.id.bgFrame, "field 'mBgFrame'");
    target.mBgFrame = finder.castView(view, R.id.bgFrame, "field 'mBgFrame'");
  }

  /**
   * Clears the fields in the same set that `bind` assigned; a field added to `bind` also needs
   * clearing here.
   */
  @Override
  public void unbind(T target) {
    target.mSurfaceView = null;
    target.mImg1 = null;
    target.mImg2 = null;
    target.mImg3 = null;
    target.mTakeBtn = null;
    target.mVerifyLayout = null;
    target.mVerifyImg = null;
    target.qiehuan = null;
    target.imgBack = null;
    target.mVerifyText = null;
    target.tvShow = null;
    target.mBgFrame = null;
  }
}
