/*
 * Binds ConsoleDetailAcitivity's view fields to the views of its layout for ButterKnife. bind
 * looks up each of nine resource ids in source through the finder, casts the view it finds to the
 * field's declared type and stores it on the target. unbind sets the same nine fields back to
 * null. The quoted text passed with each id names the field, so a lookup or cast failure can say
 * which field it was for.
 */
package com.belredex.qiandao;

import butterknife.ButterKnife;

public class ConsoleDetailAcitivity$$ViewBinder<T extends  ConsoleDetailAcitivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.imgBack = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'"), R.id.img_back, "field 'imgBack'");
        target.statEventTitle = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.statEventTitle, "field 'statEventTitle'"), R.id.statEventTitle, "field 'statEventTitle'");
        target.menuBarTextView = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.menuBarTextView, "field 'menuBarTextView'"), R.id.menuBarTextView, "field 'menuBarTextView'");
        target.menuBarTextView1 = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.menuBarTextView_1, "field 'menuBarTextView1'"), R.id.menuBarTextView_1, "field 'menuBarTextView1'");
        target.checkSpotTopLayout = (android.widget.RelativeLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.check_spot_top_layout, "field 'checkSpotTopLayout'"), R.id.check_spot_top_layout, "field 'checkSpotTopLayout'");
        target.listView = (android.support.v7.widget.RecyclerView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
        // The expandable list is bound as the project's own PinnedHeaderExpandableListView, so the
        // layout must declare that class for the cast to succeed.
        target.mExpandableListView = (com.belredex.qiandao.view.PinnedHeaderExpandableListView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.expandablelist, "field 'mExpandableListView'"), R.id.expandablelist, "field 'mExpandableListView'");
        target.mSwipeRefreshWidget = (android.support.v4.widget.SwipeRefreshLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'mSwipeRefreshWidget'"), R.id.swipe_refresh_widget, "field 'mSwipeRefreshWidget'");
        target.root = (android.widget.LinearLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.root, "field 'root'"), R.id.root, "field 'root'");
    }

    @Override
    public void unbind(final T target) {
        target.imgBack = null;
        target.statEventTitle = null;
        target.menuBarTextView = null;
        target.menuBarTextView1 = null;
        target.checkSpotTopLayout = null;
        target.listView = null;
        target.mExpandableListView = null;
        target.mSwipeRefreshWidget = null;
        target.root = null;
    }
}
