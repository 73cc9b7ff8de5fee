/*
 * Lists the buses for the spot given by the "spotId" extra and lets the user pick one or add a new
 * one. GetBusListInfoTask loads the list into the adapter. Picking a bus stores it on the app
 * object and in shared preferences under the spot id, then returns it with RESULT_OK. Adding
 * launches AddBusActivity with request code 100, and a RESULT_OK from it reloads the list.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belredex.adapter.BusManagerApater;
import com.belredex.entry.BusInfoBean;
import com.belredex.utils.SharedPreferencesHelper;

import java.util.List;

public class BusManagerActivity extends BaseActivity{
    private MyApp app;
    private BusManagerApater mBusApater;
    private long spotId;
    private TextView imgBack;
    private ListView mListView;
    private TextView mAddBus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_manager_mian);
        initUIElement();
        initListener();
        // initData runs last because the task it starts needs the views to be found and must read
        // spotId after it has been set.
        initData();
    }

    private void initData() {
        // A missing extra gives -1, which is passed unchanged to GetBusList.
        spotId = getIntent().getLongExtra("spotId",-1);
        new GetBusListInfoTask().execute();
    }

    private void initUIElement() {
          app = MyApp.getInstance();
          imgBack = (TextView) findViewById(R.id.img_back);
          mListView = (ListView) findViewById(R.id.listView);
          mAddBus = (TextView) findViewById(R.id.add_bus);
    }

    private void initListener() {
             mListView.setOnItemClickListener(this);
             mAddBus.setOnClickListener(this);
             imgBack.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // mBusApater exists only after a non-empty list has loaded, which is also the only time
        // the list has rows to click.
        BusInfoBean bus = mBusApater.getItem(position);
        app.CurrentBusBean = bus;
        // The key is the spot id as text, so spot 42 stores under "42" and each spot remembers its
        // own last chosen bus.
        SharedPreferencesHelper.getInstance().putMap(spotId + "", bus);
        // The intent is only handed back as result data through setResult, so AddBusActivity is
        // not started here.
        Intent intent = new Intent(this,AddBusActivity.class);
        intent.putExtra("busInfo",bus);
        setResult(RESULT_OK,intent);
        BusManagerActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.add_bus:
                Intent intent = new Intent(BusManagerActivity.this, AddBusActivity.class);
                intent.putExtra("spotId", spotId);
                startActivityForResult(intent, 100);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen (request 100) reloads the list.
        if (resultCode == RESULT_OK && requestCode == 100){
            new GetBusListInfoTask().execute();
        }
    }

    public class GetBusListInfoTask extends AsyncTask<Void,Void,List<BusInfoBean>> implements DialogInterface.OnCancelListener{
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(BusManagerActivity.this, getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            mProgressHUD.dismiss();
        }

        @Override
        protected List<BusInfoBean> doInBackground(Void... arg0) {
            List<BusInfoBean> result = app.Api.GetBusList(spotId);
            return result;
        };
        @Override
        protected void onPostExecute(List<BusInfoBean> result) {
            super.onPostExecute(result);
            mProgressHUD.dismiss();
            // A null or empty result keeps the previous adapter, so an earlier list stays visible.
            if(result != null && result.size() >0){
                mBusApater = new BusManagerApater(BusManagerActivity.this,result);
                mListView.setAdapter(mBusApater);
            }
        }
    }

}
