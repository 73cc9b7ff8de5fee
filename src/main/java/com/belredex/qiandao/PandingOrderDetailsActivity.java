/*
 * Shows one order and its joined users, loaded by GetOrderDetailTask from the Api's
 * OrderDetailByOrderId using the orderId passed in the intent. Tapping a user opens
 * UserDetailActivity with that user serialized as JSON, and a successful return (3200) reloads the
 * order. The submit button sends this single order to BatchPandingActivity; a successful return
 * (3100) passes RESULT_OK back to this screen's caller and closes it.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.PandingOrderUserAdapter;
import com.belredex.entry.ApiResponse;
import com.belredex.entry.EventUser;
import com.belredex.entry.WaitOrder;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

public class PandingOrderDetailsActivity extends BaseActivity {

    private ListView mListView;
    TextView img_back;
    private PandingOrderUserAdapter mAdapter;

    PullToRefreshListView lvUserAll;
    private MyApp app;
    /**
     * Comes from the "orderId" extra, defaulting to 0, and is used both for the API call and for
     * the batch request.
     */
    private long orderId;
    public long joinId;
    private TextView tvSelectAuditCount;
    TextView tvOrderNo;
    TextView tvContactMobile;
    private TextView tv_title;
    TextView tvContactName;
    Button submitBtn;
    /**
     * Set by bindView from the loaded order; stays 0 until a load succeeds.
     */
    int joinsCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panding_order_ui_layout);
        orderId=this.getIntent().getLongExtra("orderId",0);
        joinId=this.getIntent().getLongExtra("joinId",0);
        app=MyApp.getInstance();
        initView();
        new GetOrderDetailTask().execute();
    }

    private void initView() {
        img_back=(TextView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        submitBtn=(Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        tvOrderNo=(TextView)findViewById(R.id.tvOrderNo);
        tvContactMobile=(TextView)findViewById(R.id.tvContactMobile);
        tvContactName=(TextView)findViewById(R.id.tvContactName);
        tvSelectAuditCount=(TextView)findViewById(R.id.tvSelectAuditCount);
        tv_title=(TextView) findViewById(R.id.tv_title);

        lvUserAll=(PullToRefreshListView)findViewById(R.id.lv_user_all);
        // DISABLED shows the list with no pull gestures.
        lvUserAll.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView=lvUserAll.getRefreshableView();
        lvUserAll.setOnRefreshListener(this);
        mAdapter=new PandingOrderUserAdapter(this,null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerViewsCount = mListView.getHeaderViewsCount();
                final EventUser item = mAdapter.getItem(position - headerViewsCount);
                GotoUser(item);
            }
        });

    }

    /**
     * Null items are ignored; the user is turned into a JSON string with the Api's gson and
     * started under request 3200, so a successful return reloads the order.
     */
    private void GotoUser(EventUser user){
        if (user==null)return;
        String userstrinfo=app.Api.gson.toJson(user);
        Intent u = new Intent(this,UserDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("userinfo", userstrinfo);
        u.putExtras(bundle);
        u.putExtra("from",1) ;
        startActivityForResult(u, 3200);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.submitBtn:
                Intent  bus = new Intent(this,BatchPandingActivity.class);
                // The single order id is sent as a string, so 1024 becomes "1024", the same shape
                // as a one-item list from the list screen; joinscount is whatever the last bind
                // set.
                bus.putExtra("orderids", orderId + "");
                bus.putExtra("ordercount",1);
                bus.putExtra("joinscount",joinsCount);
                bus.putExtra("selectJoinCount", 1);
                startActivityForResult(bus, 3100);
                break;
        }
    }

    /**
     * Each label is a string resource followed by the value; the title shows a count only when it
     * is nonzero, so 3 joins give a title ending "(3)".
     */
    private void bindView(WaitOrder data){
        tvOrderNo.setText(getString(R.string.wait_orderno)+data.Order.OrderId);
        tvContactName.setText(getString(R.string.wait_order_contact)+data.Order.ContactName);
        tvContactMobile.setText(getString(R.string.wait_order_contact_mobile)+data.Order.ContactMobilePhone);
        joinsCount=data.Joins.size();
        tvSelectAuditCount.setText(joinsCount+"");
        tv_title.setText(getString(R.string.wait_audit_title) +(joinsCount!=0?"(" + joinsCount + ")":""));
        mAdapter.refresh(data.Joins);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            // Forwards success to the caller and closes this screen.
            if(requestCode==3100){
                setResult(RESULT_OK);
                finish();
            }

            if(requestCode==3200){
                new GetOrderDetailTask().execute();
            }
        }
    }



    /**
     * Shows a cancellable progress dialog while loading; cancelling the dialog cancels the task.
     */
    private class GetOrderDetailTask extends AsyncTask<Void,Void,ApiResponse<WaitOrder>>implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(PandingOrderDetailsActivity.this, getResources().getString(R.string.loading), true, false, this);
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            this.cancel(true);
            mProgressHUD.dismiss();
        }

        @Override
        protected ApiResponse<WaitOrder> doInBackground(Void... voids) {
            return app.Api.OrderDetailByOrderId(orderId);
        }

        @Override
        protected void onPostExecute(ApiResponse<WaitOrder> result) {
            super.onPostExecute(result);
            mProgressHUD.dismiss();
            // A null response is ignored with no message; a nonzero code shows the server's
            // message, and only code 0 binds the data.
            if(result==null){
                return;
            }else{
                if(result.code==0){
                    bindView(result.data);
                }else{
                    Toast.makeText(PandingOrderDetailsActivity.this,result.message,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
