/*
 * Lists the spots of one event in a pull-to-refresh list and opens the editor for a new or
 * existing spot. The first load reads the local database and falls back to the network only when
 * that gives nothing. A pull-down, or a successful return from the editor, reloads from the
 * network only. GetSpotsTask shares spotList with the activity: the task replaces it in the
 * background, and onPostExecute and onItemClick then read it.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.EventSpotAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.Event;
import com.belredex.entry.Spot;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

public class SpotsManager extends BaseActivity{


    private MyApp app;
    private TextView addSpots;
    private TextView img_back;


    /**
     * -1 when the intent carries no "Event_id" extra.
     */
    private long mEventId;
    PullToRefreshListView mListView;
    private Event mEvent;
    /**
     * Replaced by each GetSpotsTask run. Item clicks index into it, so its order must match the
     * adapter's.
     */
    List<Spot> spotList;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spots_manager_layout);
        app = (MyApp) getApplication();
        mEventId = getIntent().getLongExtra("Event_id", -1);
        mEvent = (Event) getIntent().getSerializableExtra("Event");
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        addSpots = (TextView) findViewById(R.id.add_spots);
        addSpots.setOnClickListener(this);
        // The inner ListView receives item clicks. onItemClick treats row 0 as a header and
        // subtracts one from each position.
        listView = mListView.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        listView.setOnItemClickListener(this);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(this);
        img_back = (TextView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        // false asks the task to try the local database before the network.
        new GetSpotsTask().execute(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.add_spots:
                // Adding a spot sends only the Event. An item tap also sends the chosen spot as
                // "spotInfo".
                Intent intent = new Intent(SpotsManager.this, EditSpotActivity.class);
                intent.putExtra("Event", mEvent);
                startActivityForResult(intent, 500);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Position 3 maps to spotList index 2. Positions beyond the list, such as trailing
        // non-data rows, are ignored.
        if (position - 1 >= spotList.size())
            return;
        Intent intent = new Intent(SpotsManager.this, EditSpotActivity.class);
        intent.putExtra("spotInfo", spotList.get(position - 1));
        intent.putExtra("Event", mEvent);
        startActivityForResult(intent, 500);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        // Shows the current date and time, abbreviated, as the last-updated label of the pull
        // header.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // The reload is posted 100 ms later and forces a network fetch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetSpotsTask().execute(true);
            }
        }, 100);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the editor (request 500) reloads. This screen then also reports
        // RESULT_OK to its own caller, so changes propagate upward.
        if (resultCode == RESULT_OK && requestCode == 500) {
            setResult(RESULT_OK);
            new GetSpotsTask().execute(true);
        }
    }


    /**
     * The Boolean argument selects a network-only load (true) or a database-first load (false).
     * The result is the adapter to show, or null on failure.
     */
    protected class GetSpotsTask extends AsyncTask<Boolean, Void, BaseAdapter> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            // The HUD can be cancelled, with this task as its listener, so dismissing it stops the
            // load.
            mProgressHUD = ProgressHUD.show(SpotsManager.this,
                    SpotsManager.this.getResources().getString(R.string.loading),
                    true, true, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling stops the refresh indicator and the task. Because cancel is called,
            // onPostExecute will not run for this load.
            mListView.onRefreshComplete();
            cancel(true);
            mProgressHUD.dismiss();

        }


        @Override
        protected BaseAdapter doInBackground(Boolean... onlyFromNet) {
            if (onlyFromNet[0])
                return getSpotsList(mEventId);
            else {
                // When the local query returns null or an empty list, the network fetch below runs
                // instead.
                spotList = app.Api.db.QuerySpotList(mEventId, -1, "", null);
                if (spotList == null || spotList.size() == 0)
                    return getSpotsList(mEventId);
                else {
                    BaseAdapter simpleAdapter = new EventSpotAdapter(
                            getBaseContext(), spotList);
                    return simpleAdapter;
                }
            }
        }


        @Override
        protected void onPostExecute(BaseAdapter simpleAdapter) {
            // The refresh indicator and the HUD are cleared on every finished load, whether it
            // succeeded or not.
            mListView.onRefreshComplete();
            mProgressHUD.dismiss();
            // A null adapter from a failed fetch, or an empty list, leaves the old adapter in
            // place and shows the error toast. The null check comes first, so size is read only
            // when an adapter exists.
            if (simpleAdapter != null && spotList.size() != 0) {
                listView.setAdapter(simpleAdapter);
            } else {
                Toast.makeText(SpotsManager.this, getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * For example, a spot titled "Gate" whose SpotType equals BaseConfig.SpotTypeNumber
         * becomes "Gate(计数)". The map also carries LoginId under "loginId".
         */
        private HashMap<String, Object> getSpot(Spot spot) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", spot.Title + (spot.SpotType == BaseConfig.SpotTypeNumber ? "(计数)" : ""));
            map.put("loginId", spot.LoginId);
            return map;
        }


        /**
         * Fetches the event's spots through the Api and stores them in spotList before wrapping
         * them in an EventSpotAdapter. Any exception is printed and null is returned, which
         * onPostExecute reports as a load error.
         */
        public BaseAdapter getSpotsList(long eventId) {
            try {
                spotList = app.Api.GetSpotList(eventId, true);
                String[] listItemKey = new String[]{"title", "loginId"};
                int[] listItemId = new int[]{R.id.textSpotTitle, R.id.textSpotLoginId};
                BaseAdapter spotAdapter;
                spotAdapter = new EventSpotAdapter(getBaseContext(), spotList);
                return spotAdapter;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
