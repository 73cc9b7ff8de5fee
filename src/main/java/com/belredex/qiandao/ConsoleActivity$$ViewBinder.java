/*
 * Connects six view fields of the console screen to the views with matching IDs. bind looks up
 * each view in the source and casts it into the target's field, and unbind clears the same fields
 * again, so the two methods must stay in step whenever a field is added or removed.
 */
package com.belredex.qiandao;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ConsoleActivity$$ViewBinder<T extends ConsoleActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for each lookup. Each field is found first and then cast
        // to its declared type, and the quoted text names that field if a lookup or cast fails.
        View view;
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
        target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
        view = finder.findRequiredView(source, R.id.statEventTitle, "field 'statEventTitle'");
        target.statEventTitle = finder.castView(view, R.id.statEventTitle, "field 'statEventTitle'");
        view = finder.findRequiredView(source, R.id.menuBarTextView, "field 'menuBarTextView'");
        target.menuBarTextView = finder.castView(view, R.id.menuBarTextView, "field 'menuBarTextView'");
        view = finder.findRequiredView(source, R.id.check_spot_top_layout, "field 'checkSpotTopLayout'");
        target.checkSpotTopLayout = finder.castView(view, R.id.check_spot_top_layout, "field 'checkSpotTopLayout'");
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'mSwipeRefreshWidget'");
        target.mSwipeRefreshWidget = finder.castView(view, R.id.swipe_refresh_widget, "field 'mSwipeRefreshWidget'");
    }

    @Override
    public void unbind(T target) {
        // Nulling each field keeps the activity from holding its views after unbinding.
        target.imgBack = null;
        target.statEventTitle = null;
        target.menuBarTextView = null;
        target.checkSpotTopLayout = null;
        target.listView = null;
        target.mSwipeRefreshWidget = null;
    }
}
