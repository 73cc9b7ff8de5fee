/*
 * Shows the current event's poster templates in a two-column grid and opens the poster editor for
 * the template tapped. onCreate binds views through ButterKnife, puts the recycler view into its
 * Loading state, sets up the grid and starts GetPosterTask. That task fetches templates for the
 * app's CurrentEventId, returns the view to Idle and fills the adapter. Back returns RESULT_OK
 * only if an editor opened from here came back with RESULT_OK.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.adapter.SelectPosterAdapter;
import com.belredex.entry.PosterTemplate;
import com.belredex.qiandao.view.GridSpacingItemDecoration;
import com.belredex.qiandao.view.PageRecyclerView;

import java.util.List;

public class SelectPosterActivity extends BaseActivity implements SelectPosterAdapter.MyItemClickListener {

    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.recycler_view)
    PageRecyclerView mRecyclerView;
    SelectPosterAdapter mAdapter;
    /**
     * Becomes true once the editor returns RESULT_OK, and stays true; the back button then reports
     * RESULT_OK to the caller.
     */
    boolean isFromEidtActivity = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_poster);
        // Fills imgBack and mRecyclerView; both are null before this call, so it must precede any
        // use of them.
        ButterKnife.bind(this);
        mRecyclerView.setState(PageRecyclerView.PageRecyclerViewState.Loading);
        setUpViewComponent();
        new GetPosterTask().execute();
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_back:
                if (isFromEidtActivity){
                    setResult(RESULT_OK,new Intent());
                }
                finish();
                break;
        }
    }


    private void setUpViewComponent() {
        mAdapter = new SelectPosterAdapter(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        int spaceingInPixels = getResources().getDimensionPixelSize(R.dimen.space);
        // The decoration uses the same two columns as the GridLayoutManager.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spaceingInPixels, true));
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setLoadMoreEnable(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this,CreateAndEidtPosterActivity.class);
        PosterTemplate posterTemplate = mAdapter.getItemData(position);
        // PosterID is set to 0 on the chosen template before it is passed to the editor as
        // "poster_data".
        posterTemplate.PosterID = 0;
        intent.putExtra("poster_data",posterTemplate);
        startActivityForResult(intent,300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from an editor started here (request 300) sets the flag.
        if (resultCode == RESULT_OK && requestCode == 300){
            isFromEidtActivity = true;
        }
    }

    private class GetPosterTask extends AsyncTask<Void, Void, List<PosterTemplate>> {
        @Override
        protected List<PosterTemplate> doInBackground(Void... params) {
            return MyApp.getInstance().Api.getPosterTemplates(MyApp.getInstance().CurrentEventId);
        }

        @Override
        protected void onPostExecute(List<PosterTemplate> Templates) {
            // Leaves the Loading state before the fetched templates are added to the adapter and
            // the grid refreshed.
            mRecyclerView.setState(PageRecyclerView.PageRecyclerViewState.Idle);
            mAdapter.addList(Templates,false);
            mAdapter.notifyDataSetChanged();
        }
    }
}
