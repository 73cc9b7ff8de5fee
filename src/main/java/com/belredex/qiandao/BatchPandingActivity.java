/*
 * Lets the user approve or reject a batch of orders in one step. The launching intent supplies
 * either explicit order ids or a keyword and field filter, plus counts to display. When the passed
 * order count is zero, AuditStatic asks the server for statistics on the same selection and
 * refreshes the counts. onClick keeps auditStatus and the two checkbox images in step, and refuses
 * to submit until a choice is made. SubmitAudit then sends the ids or the filter with the status
 * and remark; on a zero response code the caller gets RESULT_OK and the screen closes.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.entry.ApiResponse;
import com.belredex.entry.AuditOrderStatistics;

public class BatchPandingActivity extends BaseActivity{
    private String orderids;
    private int ordercount;
    private int joinscount;
    private int selectJoinCount;
    private TextView tvAuditCount;
    private TextView tvSelectedCount;
    private TextView tvOrderCount;
    /**
     * 0 means no choice yet. The yes row sets 10 and the no row sets 5, and the submit branch
     * checks for 0 before sending anything.
     */
    private int auditStatus = 0;
    private ImageView cbNo;
    private ImageView cbYes;
    private View rlNoLayout;
    private View rlYesLayout;
    private EditText etRemark;
    private Button submitBtn;
    /**
     * These defaults are overwritten in onCreate by getStringExtra, which yields null when the
     * extra is absent.
     */
    private String keyword = "";
    private String fieldName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panding_batch_ui_layout);
        orderids = getIntent().getStringExtra("orderids");
        // Missing counts default to 0, and a 0 ordercount is what makes initView request
        // statistics from the server.
        ordercount = getIntent().getIntExtra("ordercount",0);
        joinscount = getIntent().getIntExtra("joinscount",0);
        selectJoinCount = getIntent().getIntExtra("selectJoinCount",0);
        keyword = getIntent().getStringExtra("keyword");
        fieldName = getIntent().getStringExtra("fieldName");
        initView();
    }

    TextView img_back;

    private void initView(){
        img_back = (TextView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tvAuditCount = (TextView) findViewById(R.id.tvAuditCount);
        tvSelectedCount  = (TextView) findViewById(R.id.tvSelectedCount);
        tvOrderCount = (TextView) findViewById(R.id.tvOrderCount);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        rlYesLayout = findViewById(R.id.rlYesLayout);
        rlYesLayout.setOnClickListener(this);
        rlNoLayout = findViewById(R.id.rlNoLayout);
        rlNoLayout.setOnClickListener(this);
        cbNo = (ImageView) findViewById(R.id.cbNo);
        cbYes = (ImageView) findViewById(R.id.cbYes);
        etRemark = (EditText) findViewById(R.id.etRemark);
        // Each int is concatenated with "" so setText receives text; passing a bare int would be
        // treated as a string resource id.
        tvOrderCount.setText(ordercount+"");
        tvAuditCount.setText(joinscount +"");
        tvSelectedCount.setText(selectJoinCount+ "");
        // Only a zero order count triggers the lookup. AuditStatic later overwrites tvOrderCount
        // and tvAuditCount, while tvSelectedCount keeps the value passed in.
        if(ordercount == 0) {
            new AuditStatic(orderids,fieldName,keyword).execute();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.rlYesLayout:
                // The chosen row gets checkbox_btn and the other row gets all_checkbox, so exactly
                // one option appears selected.
                auditStatus = 10;
                cbYes.setImageResource(R.drawable.checkbox_btn);
                cbNo.setImageResource(R.drawable.all_checkbox);
                break;
            case R.id.rlNoLayout:
                auditStatus = 5;
                cbYes.setImageResource(R.drawable.all_checkbox);
                cbNo.setImageResource(R.drawable.checkbox_btn);
                break;
            case R.id.submitBtn:
                // Submitting with no option picked only shows a hint; no request is made.
                if(auditStatus ==0){
                    Toast.makeText(this,R.string.audit_info,Toast.LENGTH_SHORT).show();
                }else{
                    String remark = etRemark.getText().toString();
                    // Non-empty ids take precedence and the filter is sent empty; otherwise ids
                    // are sent as "" and the field name and keyword select the orders. For
                    // example, orderids null or "" sends the filter, and "1,2" sends only the ids.
                    if(!TextUtils.isEmpty(orderids))
                    new SubmitAudit(orderids,"","",auditStatus,remark).execute();
                    else
                     new SubmitAudit("",fieldName,keyword,auditStatus,remark).execute();
                }

                break;
        }
    }

    /**
     * Fetches order statistics off the UI thread behind a cancellable progress dialog, and acts as
     * that dialog's cancel listener.
     */
    protected class AuditStatic extends AsyncTask<Void,Void,ApiResponse<AuditOrderStatistics>>
            implements DialogInterface.OnCancelListener{
        ProgressHUD mProgressHUD;

        private String orderids;
        private String keyword;
        private String FieldName;

        public AuditStatic(String orderIds,String FieldName,String keyword){
            this.FieldName = FieldName;
            this.keyword = keyword;
            this.orderids = orderIds;
        }

        @Override
        protected void onPreExecute() {
            // Passing this as the cancel listener routes a dialog cancel to onCancel, which stops
            // the task.
            mProgressHUD = ProgressHUD.show(BatchPandingActivity.this, getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        protected ApiResponse<AuditOrderStatistics> doInBackground(Void... params) {
            // The API takes keyword before field name, which is the reverse of this constructor's
            // argument order.
            ApiResponse<AuditOrderStatistics> resp = MyApp.getInstance().Api.getAuditOrderStat(orderids,keyword,FieldName);
            return resp;
        }

        @Override
        protected void onPostExecute(ApiResponse<AuditOrderStatistics> result) {
            // The dialog is dismissed only while the activity is not finishing.
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            // A null response or missing data leaves the counts that came from the intent.
            if (result == null || result.data == null) {
                return;
            }
            tvOrderCount.setText(result.data.OrderCount + "");
            tvAuditCount.setText(result.data.AuditJoinCount+"");
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancelled AsyncTask does not run onPostExecute, so the dialog has to be dismissed
            // here.
            cancel(true);
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
        }
    }

    /**
     * Sends the audit decision off the UI thread behind the same kind of cancellable progress
     * dialog.
     */
    protected class SubmitAudit extends  AsyncTask<Void,Void,ApiResponse<Boolean>>
            implements  DialogInterface.OnCancelListener{
        ProgressHUD mProgressHUD;

        private String orderids;
        private int auditStatus;
        private String keyword;
        private String FieldName;
        private String remark;

        public SubmitAudit(String orderids,String FieldName,String keyword, int auditStatus,String remark){
            this.FieldName = FieldName;
            this.keyword = keyword;
            this.orderids = orderids;
            this.auditStatus = auditStatus;
            this.remark = remark;
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(BatchPandingActivity.this, getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        protected ApiResponse<Boolean> doInBackground(Void... params) {
            // Arguments go in the API's order: ids, status, remark, keyword, field name.
            ApiResponse<Boolean>  resp = MyApp.getInstance().Api.auditOrders(orderids,auditStatus,remark,keyword,FieldName);

            return resp;
        }

        @Override
        protected void onPostExecute(ApiResponse<Boolean> result) {
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            // A null response shows a generic failure toast and keeps the screen open, so the user
            // can submit again.
            if(result == null){
                Toast.makeText(BatchPandingActivity.this,"提交失败...",Toast.LENGTH_SHORT).show();
            }else {
                // A non-zero code shows the server's message. Only code 0 reports RESULT_OK and
                // closes.
                if(result.code !=0){
                    Toast.makeText(BatchPandingActivity.this, result.message,Toast.LENGTH_SHORT).show();
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
        }
    }
}
