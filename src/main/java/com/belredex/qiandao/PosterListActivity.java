/*
 * Shows the event's posters in a two-column grid with swipe-to-refresh. onCreate binds the views,
 * sets up the grid and calls onRefresh, which after 100 ms turns the spinner on and runs
 * GetPosterTask; the task gives the fetched list to the adapter and turns the spinner off. Tapping
 * item 0 opens the poster selection screen and any other item opens that poster. A RESULT_OK
 * return for request code 200 from either screen triggers another refresh.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.adapter.PosterAdapter;
import com.belredex.entry.PosterBean;
import com.belredex.qiandao.view.GridSpacingItemDecoration;
import com.belredex.qiandao.view.PageRecyclerView;
import com.belredex.utils.SettingTools;

import java.util.List;

public class PosterListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        PageRecyclerView.OnLoadNextListener,
        PosterAdapter.MyItemClickListener {

    @Bind(R.id.swipe_container)
    SwipeRefreshLayout mSwipeContainer;
    @Bind(R.id.recycler_view)
    PageRecyclerView mRecyclerView;

    @Bind(R.id.img_back)
    TextView imgBack;

    PosterAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_poster);
        // Must come before setUpViewComponent, because the @Bind fields stay null until this runs.
        ButterKnife.bind(this);

        setUpViewComponent();
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setUpViewComponent() {
        mSwipeContainer.setOnRefreshListener(this);
        mAdapter = new PosterAdapter(this);

        // Two columns, matching the span count of 2 passed to the spacing decoration below.
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        final int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));
        mRecyclerView.setLayoutManager(gridManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setLoadMoreEnable(true);
        mRecyclerView.setLoadNextListener(this);

        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     *  获取海报数据
     */
    private class GetPosterTask extends AsyncTask<Void, Void, List<PosterBean>> {

        @Override
        protected List<PosterBean> doInBackground(Void... params) {
            // Fetched for the app's current event id; the result, possibly null, is passed to
            // onPostExecute as returned.
            List<PosterBean> posterList = null;
            MyApp app = MyApp.getInstance();
            posterList = app.Api.getMyPosterList(app.CurrentEventId);
            return posterList;
        }

        @Override
        protected void onPostExecute(List<PosterBean> posterList) {
            // A null field means the views were unbound while the request ran, so the result is
            // dropped and no view is touched.
            if(mSwipeContainer  == null){
                return;
            }
            mSwipeContainer.setRefreshing(false);
            // Returns the list to Idle, ending the Loading state set in onRefresh.
            mRecyclerView.setState(PageRecyclerView.PageRecyclerViewState.Idle);
            mAdapter.addList(posterList, false);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {

        // Posted 100 ms later on the main thread, with the same null guard as the task, since the
        // views may be unbound by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mSwipeContainer  == null){
                    return;
                }
                mSwipeContainer.setRefreshing(true);
                mRecyclerView.setState(PageRecyclerView.PageRecyclerViewState.Loading);
                new GetPosterTask().execute();
            }
        }, 100);

    }

    @Override
    public void onLoadNext() {
    }

    @Override
    public void onItemClick(View view, int position) {
        SettingTools.putLastTime();
        // Position 0 opens the poster selection screen; other positions open the poster returned
        // by the adapter for that position, and nothing happens when it returns null.
        if(position == 0){
            Intent intent = new Intent(PosterListActivity.this,SelectPosterActivity.class);
            startActivityForResult(intent,200);
        }else {
            PosterBean data = mAdapter.getItemData(position);
            if(data != null){
                Intent intent = new Intent(PosterListActivity.this,ShowPosterActivity.class);
                intent.putExtra("posterBean", data);
                startActivityForResult(intent,200);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens are started with request code 200, so an OK result from either reloads the
        // list.
        if(RESULT_OK == resultCode && requestCode == 200){
            onRefresh();
        }
    }
}
