/*
 * Binds SelectPosterActivity's back button and recycler view by id through ButterKnife, failing if
 * a required view is missing, and sets both fields back to null on unbind.
 */
package com.belredex.qiandao;

import butterknife.ButterKnife;

public class SelectPosterActivity$$ViewBinder<T extends SelectPosterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.imgBack = finder.castView(finder.findRequiredView(source, R.id.img_back, "field 'imgBack'"), R.id.img_back, "field 'imgBack'");
        target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.imgBack = null;
        target.mRecyclerView = null;
    }
}
