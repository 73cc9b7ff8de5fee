/*
 * Loads an event's scan logs and shows them in an expandable list, grouped either by date ("time")
 * or by spot name ("spot"). The intent supplies the event id and the starting grouping, and the
 * radio tabs switch the grouping later. Every load runs UpdateScanlogTask. It syncs users, spots
 * and scan logs into the local database, groups the local logs into an insertion-ordered map, and
 * hands that map to onPostExecute, which builds or refreshes the single adapter. The field type is
 * shared state: onCreate or onCheckedChanged set it before a task starts, and both the background
 * grouping and the adapter read it.
 */
package com.belredex.qiandao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belredex.adapter.ExpandableListViewAdapter;
import com.belredex.entry.ScanLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatisticsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tab;
    private RadioButton rbTime;
    private RadioButton rbSpot;
    private ExpandableListView lvTime;
    private TextView tvBack;
    private MyApp app;
    /**
     * Event id from the intent. 0 means none was passed, and the background task then uses the
     * application's current event instead.
     */
    private long eventId;
    private TextView tvTitle;
    /**
     * Grouping mode, "time" or "spot". It is also passed to the adapter so groups render for the
     * matching mode.
     */
    String type;
    /**
     * Created on the first finished load and reused afterwards, so later loads only replace its
     * data.
     */
    ExpandableListViewAdapter listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_layout);
        app = (MyApp) getApplication();
        tab = (RadioGroup) findViewById(R.id.tab);
        rbTime = (RadioButton) findViewById(R.id.tab_time_statistics);
        rbSpot = (RadioButton) findViewById(R.id.tab_spot_statistics);
        // The listener is registered before setChecked below, so selecting the starting tab can
        // reach onCheckedChanged, which also sets type and starts a load.
        tab.setOnCheckedChangeListener(this);
        lvTime = (ExpandableListView) findViewById(R.id.lv_time_statistics);
        lvTime.setGroupIndicator(null);
        tvBack = (TextView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.statEventTitle);
        tvBack.setOnClickListener(this);

        eventId = getIntent().getLongExtra("eventid", 0);
        type = getIntent().getStringExtra("type");
        // Any type other than "spot", including a missing extra, opens on the time tab.
        if ("spot".equals(type)) {
            tvTitle.setText(getString(R.string.management_spot));
            rbSpot.setChecked(true);
        } else {
            tvTitle.setText(getString(R.string.management_time));
            rbTime.setChecked(true);
        }
        new UpdateScanlogTask().execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onInventory(String s) {

    }

    /**
     * Background load that runs for every grouping change. Its result maps a group key, either a
     * date or a spot name, to that group's logs.
     */
    private class UpdateScanlogTask extends AsyncTask<Void, Void, Map<String, List<ScanLog>>> {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(StatisticsActivity.this, getResources().getString(R.string.loading), true, true, null);
        }

        @Override
        protected Map<String, List<ScanLog>> doInBackground(Void... unused) {
            Map<String, List<ScanLog>> map = null;

            // Fall back to the current event when none was passed in
            long eventId = 0;
            if (StatisticsActivity.this.eventId == 0) {
                eventId = app.CurrentEventId;
            } else {
                eventId = StatisticsActivity.this.eventId;
            }
            // When the local database holds no users for the event, its user rows are cleared and
            // the full list is fetched online before logs are synced.
            if (app.Api.db.getUserListCountV2(eventId) <= 0) {

                app.Api.db.ClearAllEventUserV2(eventId);
                app.Api.SearchUserList_Online(eventId, -1, "", 0, 0, true, null);
            }
            app.Api.GetSpotList(eventId, true);
            // Spots and scan logs are synced before the local queries below, so the grouping reads
            // the freshly stored records.
            app.Api.SynScanLogToLocal(eventId, 0, 0);
            // LinkedHashMap keeps groups in the order their first log appears in the query result.
            // For example, logs dated A, B, A give group A (first and third log) followed by group
            // B.
            map = new LinkedHashMap<>();
            // Only "time" groups by date; any other value, null included, takes the spot branch.
            if ("time".equals(type)) {
                // Group scan logs by date
                List<ScanLog> scanLogs = app.Api.db.getScanLogList(eventId);
                if (scanLogs != null) {
                    for (int i = 0; i < scanLogs.size(); i++) {
                        String key = scanLogs.get(i).GroupDate;
                        List<ScanLog> s = map.get(key);
                        if (s == null) {
                            s = new ArrayList<>();
                            map.put(key, s);
                        }
                        s.add(scanLogs.get(i));
                    }
                }
            } else {
                // Group scan logs by spot name
                List<ScanLog> scanLogs = app.Api.db.getScanLogListBy(eventId);
                if (scanLogs != null) {
                    for (int i = 0; i < scanLogs.size(); i++) {
                        String key = scanLogs.get(i).SpotName;
                        List<ScanLog> s = map.get(key);
                        if (s == null) {
                            s = new ArrayList<>();
                            map.put(key, s);
                        }
                        s.add(scanLogs.get(i));
                    }
                }
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, List<ScanLog>> mapLog) {
            super.onPostExecute(mapLog);
            mProgressHUD.dismiss();
            if(mapLog == null) {
                return;
            }
            List<List<ScanLog>> data = new ArrayList<>();
            final List<String> groupKeys = new ArrayList<>();
            final List<Integer> signCounts = new ArrayList<>();
            Set<Map.Entry<String, List<ScanLog>>> entries = mapLog.entrySet();
            Iterator<Map.Entry<String, List<ScanLog>>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<ScanLog>> next = iterator.next();
                // Each group holds at least one log, because a list is created only right before
                // its first add. The sign count is looked up by the SpotId of that first log, in
                // either grouping mode.
                long spotId = next.getValue().get(0).SpotId;
                Log.d("123", "spotid = " + spotId);
                int signCount = app.Api.db.getSignCountBySpotId(spotId);
                Log.d("123", "signCount = " + signCount);
                signCounts.add(signCount);
                groupKeys.add(next.getKey());
                data.add(next.getValue());
            }

            // Once created, the adapter stays attached across tab switches; setData followed by
            // notifyDataSetChanged redraws it with the new groups.
            if (listViewAdapter == null) {
                listViewAdapter = new ExpandableListViewAdapter(StatisticsActivity.this, groupKeys, data, type, signCounts);
                lvTime.setAdapter(listViewAdapter);
            } else {
                listViewAdapter.setData(groupKeys, data, type, signCounts);
                listViewAdapter.notifyDataSetChanged();
            }
            // Every group is expanded after the data is set, so all logs show without tapping the
            // headers.
            for (int i = 0; i < groupKeys.size(); i++) {
                lvTime.expandGroup(i);
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        // Each tab sets type, passes it to an existing adapter at once, and starts a fresh load
        // grouped by the new mode; other ids are ignored.
        switch (checkedId) {
            case R.id.tab_time_statistics:
                tvTitle.setText(getString(R.string.management_time));
                type = "time";
                if (listViewAdapter != null) {
                    listViewAdapter.setType(type);
                }
                new UpdateScanlogTask().execute();
                break;
            case R.id.tab_spot_statistics:
                type = "spot";
                if (listViewAdapter != null) {
                    listViewAdapter.setType(type);
                }
                tvTitle.setText(getString(R.string.management_spot));
                new UpdateScanlogTask().execute();
                break;

            default:
                break;
        }
    }
}
