/*
 * Wires ShowPosterActivity's views and click handlers. bind looks up each required view in the
 * source by its resource ID, casts it to the field's declared type, stores it on the target and
 * attaches click listeners. The close view calls colse(), while the edit, share, copy, load and
 * delete views all call doPoster with the clicked view, which tells them apart by identity. unbind
 * clears every field that bind set.
 */
package com.belredex.qiandao;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ShowPosterActivity$$ViewBinder<T extends com.belredex.qiandao.ShowPosterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the ID is missing, so every view listed
    // here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.image_poster_logo, "field 'imagePosterLogo'");
    target.imagePosterLogo = finder.castView(view, R.id.image_poster_logo, "field 'imagePosterLogo'");
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'colse'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // does not start the action twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.colse();
        }
      });
    // The edit, share, copy, load and delete views repeat this pattern, each forwarding the
    // clicked view so doPoster can branch on it.
    view = finder.findRequiredView(source, R.id.image_edit, "field 'imageEdit' and method 'doPoster'");
    target.imageEdit = finder.castView(view, R.id.image_edit, "field 'imageEdit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doPoster(p0);
        }
      });
    // The share view is stored in the field named imageShow; doPoster compares against that field,
    // so both names must stay in step.
    view = finder.findRequiredView(source, R.id.image_share, "field 'imageShow' and method 'doPoster'");
    target.imageShow = finder.castView(view, R.id.image_share, "field 'imageShow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doPoster(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image_copy, "field 'imageCopy' and method 'doPoster'");
    target.imageCopy = finder.castView(view, R.id.image_copy, "field 'imageCopy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doPoster(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image_load, "field 'imageLoad' and method 'doPoster'");
    target.imageLoad = finder.castView(view, R.id.image_load, "field 'imageLoad'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doPoster(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image_detele, "field 'imageDetele' and method 'doPoster'");
    target.imageDetele = finder.castView(view, R.id.image_detele, "field 'imageDetele'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doPoster(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mian, "field 'mian'");
    target.mian = finder.castView(view, R.id.mian, "field 'mian'");
    view = finder.findRequiredView(source, R.id.poster_name, "field 'posterName'");
    target.posterName = finder.castView(view, R.id.poster_name, "field 'posterName'");
    view = finder.findRequiredView(source, R.id.bottom, "field 'bottom'");
    target.bottom = finder.castView(view, R.id.bottom, "field 'bottom'");
  }

  /**
   * Only the fields are cleared here; the listeners attached in bind remain on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.imagePosterLogo = null;
    target.close = null;
    target.imageEdit = null;
    target.imageShow = null;
    target.imageCopy = null;
    target.imageLoad = null;
    target.imageDetele = null;
    target.mian = null;
    target.posterName = null;
    target.bottom = null;
  }
}
