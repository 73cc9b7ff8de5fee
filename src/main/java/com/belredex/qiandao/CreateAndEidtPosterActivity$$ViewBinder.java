/*
 * Copies the activity's eight layout views into its fields when bound and clears them again when
 * unbound, so the activity can use them between ButterKnife.bind and unbind. Each view is looked
 * up by id in the source and then cast to the field's declared type.
 */
package com.belredex.qiandao;

import android.view.View;

import butterknife.ButterKnife;

public class CreateAndEidtPosterActivity$$ViewBinder<T extends CreateAndEidtPosterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_iknow, "field 'tvIknow'");
    target.tvIknow = finder.castView(view, R.id.tv_iknow, "field 'tvIknow'");
    view = finder.findRequiredView(source, R.id.operating_tips_relative, "field 'operatingTipsRelative'");
    target.operatingTipsRelative = finder.castView(view, R.id.operating_tips_relative, "field 'operatingTipsRelative'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // The view with id tv_notice fills the field named save. The quoted text is only the label
    // ButterKnife puts in the error it raises when a required view is missing.
    view = finder.findRequiredView(source, R.id.tv_notice, "field 'save'");
    target.save = finder.castView(view, R.id.tv_notice, "field 'save'");
    view = finder.findRequiredView(source, R.id.poster_frame, "field 'posterFrame'");
    target.posterFrame = finder.castView(view, R.id.poster_frame, "field 'posterFrame'");
    view = finder.findRequiredView(source, R.id.poster_bg_image, "field 'posterBgImage'");
    target.posterBgImage = finder.castView(view, R.id.poster_bg_image, "field 'posterBgImage'");
    view = finder.findRequiredView(source, R.id.scroll, "field 'scroll'");
    target.scroll = finder.castView(view, R.id.scroll, "field 'scroll'");
    view = finder.findRequiredView(source, R.id.lieaner, "field 'lieaner'");
    target.lieaner = finder.castView(view, R.id.lieaner, "field 'lieaner'");
  }

  /**
   * Nulls each field that bind fills, so the activity stops holding its views. Any field added to
   * bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.tvIknow = null;
    target.operatingTipsRelative = null;
    target.imgBack = null;
    target.save = null;
    target.posterFrame = null;
    target.posterBgImage = null;
    target.scroll = null;
    target.lieaner = null;
  }
}
