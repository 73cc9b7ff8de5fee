/*
 * Shows an event's overall sign-in summary and its device list, and opens StatisticsActivity for
 * time or spot breakdowns. onCreate reads the event id from the intent and starts two background
 * tasks. UpdateStatusTask fetches a SpotStatus that UpdateSpotStatus writes into the counters and
 * the round progress bar. ConsoleTask downloads the event's devices, stores them in the local
 * database and lists them. The time and spot rows each start StatisticsActivity with the matching
 * type and this event id.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.adapter.StatisticsMainAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.HYSignInEventDevice;
import com.belredex.entry.SpotStatus;
import com.belredex.view.RoundProgressBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsMainActivity extends BaseActivity {
    private RoundProgressBar rpbStatistics;
    private TextView imgBack;
    private ListView listview;
    private MyApp app;
    private LinearLayout llTime;
    private LinearLayout llSpot;
    private TextView tvSignAll;
    private TextView tvUnsignNo;
    private TextView tvSignedNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_main_layout);
        app = (MyApp) getApplication();
        rpbStatistics = (RoundProgressBar) findViewById(R.id.statChartView);
        rpbStatistics.setProgress(90);
        TextView  tvName  = (TextView) findViewById(R.id.tv_name);
        // The title shows the name held in the application's equipmentEditName after a fixed
        // label.
        tvName.setText(getString(R.string.management_offlineEquipment)+"("+app.equipmentEditName+")");
        imgBack = (TextView) findViewById(R.id.img_back);
        listview = (ListView) findViewById(R.id.lisview);
        llTime = (LinearLayout) findViewById(R.id.ll_time_statistics);
        llSpot = (LinearLayout) findViewById(R.id.ll_spot_statistics);
        tvSignAll = (TextView) findViewById(R.id.tv_sign_all);
        tvUnsignNo = (TextView) findViewById(R.id.tv_unsign_no);
        tvSignedNo = (TextView) findViewById(R.id.tv_signed_no);
        imgBack.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llSpot.setOnClickListener(this);

        // Read before the tasks start, since both use it in the background; it is 0 when the extra
        // is missing.
        eventId = getIntent().getLongExtra("eventid", 0);

        try {
            // AsyncTask.execute runs tasks one at a time on the default serial executor, so the
            // status request finishes before the device download begins.
            new UpdateStatusTask().execute();
            new ConsoleTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One intent is built for every click but started only for the two statistics rows; the
        // back button just finishes.
        Intent intent = new Intent();
        intent.setClass(getBaseContext(),StatisticsActivity.class);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_time_statistics:
                intent.putExtra("type","time");
                intent.putExtra("eventid",eventId);
                startActivity(intent);
                break;
            case R.id.ll_spot_statistics:
                intent.putExtra("type","spot");
                intent.putExtra("eventid",eventId);
                startActivity(intent);
                break;

        }
    }

    /**
     * The signed count is AllSignInCount, the unsigned count is AllUserCount minus it, and the
     * total shown is EventJoinUserCount. For example, 120 users with 45 signed shows 45 signed, 75
     * unsigned, and the bar at 45 of 120.
     */
    private void UpdateSpotStatus(SpotStatus result) {
        tvSignedNo.setText(result.AllSignInCount + "");
        int i = result.AllUserCount - result.AllSignInCount;
        tvUnsignNo.setText(i + "");
        tvSignAll.setText(result.EventJoinUserCount + "");
        rpbStatistics.setMax(result.AllUserCount);
        rpbStatistics.setProgress(result.AllSignInCount);
    }

    @Override
    public void onInventory(String s) {

    }

    /**
     * Nothing in this class assigns spotId, so the status request always receives 0 for it.
     */
    private long spotId;
    private long eventId;

    private class UpdateStatusTask extends AsyncTask<Void, Void, SpotStatus> {
        @Override
        protected SpotStatus doInBackground(Void... unused) {
            SpotStatus result = null;
            try {
                result = app.Api.GetSpotStatusV2(eventId, spotId, 0, app.spotType, "", null);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(SpotStatus result) {
            // A failed request, where the exception is logged and null is returned, leaves the
            // counters unchanged.
            if (result == null)
                return;

            UpdateSpotStatus(result);
        }
    }

    private class ConsoleTask extends AsyncTask<Void, Void, List<HYSignInEventDevice>> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Passing this task as the cancel listener lets the user close the cancelable loading
            // dialog.
            mProgressHUD = ProgressHUD.show(StatisticsMainActivity.this, getResources().getString(R.string.loading), true, true, this);
        }

        @Override
        protected List<HYSignInEventDevice> doInBackground(Void... unused) {
            try {
                String console = app.Api.getConsoleSheBeiData(eventId, 1,5000);
                // An empty response ends with null, so onPostExecute only closes the dialog.
                if (TextUtils.isEmpty(console))
                    return null;
                JSONObject jsonObject = new JSONObject(console);
                // getInt throws when "Total" is missing or not numeric, which sends the response
                // to the catch and gives a null result.
                jsonObject.getInt("Total");
                JSONArray jsonArray = jsonObject.getJSONArray("List");
                // The "List" array is re-serialised and parsed by Gson into device entries, which
                // are saved locally before being returned.
                List<HYSignInEventDevice> deviceList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<HYSignInEventDevice>>(){}.getType());
                app.Api.db.saveEventDevice(deviceList);
                return deviceList;
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "ConsoleTask--->" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<HYSignInEventDevice> result) {
            // The dialog closes on every outcome; the list adapter is set only when devices
            // arrived.
            mProgressHUD.dismiss();
            if (result == null)
                return;
            StatisticsMainAdapter statisticsMainAdapter = new StatisticsMainAdapter(StatisticsMainActivity.this,result);
            listview.setAdapter(statisticsMainAdapter);


        }

        @Override
        public void onCancel(DialogInterface arg0) {
            // Only the dialog is dismissed. The background request keeps running, and
            // onPostExecute still fills the list when it finishes.
            mProgressHUD.dismiss();
        }
    }
}
