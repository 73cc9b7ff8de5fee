/*
 * Scans the login address's subnet for printers and lets the user pick one to save as the print
 * address. On creation, ScanPrintListTask probes nearby addresses in the background. Found
 * addresses and ones added through AddPrinterActivity collect in mIpList and are drawn as tappable
 * rows by showIpListView. Tapping a row or adding an address runs PrintCheckTask. On success a
 * dialog's button stores the address under "printIPAddress" and finishes with result 100. Skip
 * cancels the scan and finishes with 200.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredex.net.PrefDef;
import com.belredex.utils.IPUtils;
import com.belredex.view.MyDialog;

import java.util.ArrayList;

/*
 * 打印机设置
 */
public class PrinterSettingsActivity extends BaseActivity {
	View pbTips;
	View tvSkip;
	View tvAddPrinter;
	ScanPrintListTask mScanPrintListTask;	
	LinearLayout llPrintAddressPannel;
	/**
	 * Addresses shown in the panel, in insertion order. onActivityResult skips an address already
	 * present, but scan results are appended exactly as returned.
	 */
	ArrayList<String> mIpList=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer_settings);
		llPrintAddressPannel=findViewById(R.id.llPrintAddressPannel);
		pbTips=findViewById(R.id.pbTips);
		findViewById(R.id.img_back).setOnClickListener(this);
		tvSkip=findViewById(R.id.tvSkip);
		tvSkip.setOnClickListener(this);
		tvAddPrinter=findViewById(R.id.tvAddPrinter);
		tvAddPrinter.setOnClickListener(this);
		// The scan starts as soon as the layout is bound, so the panel fills in without any user
		// action.
		mScanPrintListTask=new ScanPrintListTask();
		mScanPrintListTask.execute();
	}

	@Override
	public void onInventory(String tag) {
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tvAddPrinter:
			startActivityForResult(new Intent(this,AddPrinterActivity.class), 1000);
			break;
		case R.id.tvSkip:
			// A cancelled AsyncTask never reaches onPostExecute, so skipping cannot later touch
			// the views of the finished activity.
			if(mScanPrintListTask!=null&&!mScanPrintListTask.isCancelled()){
				mScanPrintListTask.cancel(true);
			}
			// Result 200 means the user skipped; showSuccessDialog finishes with 100 after saving
			// a printer.
			setResult(200, null);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 matches the startActivityForResult call in onClick; AddPrinterActivity
		// returns the address in the "ip" extra.
		if(resultCode==RESULT_OK&&requestCode==1000){
			String ip=data.getStringExtra("ip");
			// An address already in the list is neither redrawn nor re-checked.
			if(!mIpList.contains(ip)){
				mIpList.add(ip);
				showIpListView();
				new PrintCheckTask(ip).execute();
			}
		}
	}

	private class ScanPrintListTask extends AsyncTask<Void, Void, ArrayList<String>> implements DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			// The HUD is cancelable and uses this task as its cancel listener, so dismissing it
			// with back stops the scan through onCancel.
			if ((mProgressHUD == null || !mProgressHUD.isShowing()) && !isFinishing())
				mProgressHUD = ProgressHUD.show(PrinterSettingsActivity.this, getResources().getString(R.string.scanloading), true, true,
					this);
			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			this.cancel(true);
			if (!isFinishing() && mProgressHUD != null) {
				mProgressHUD.dismiss();
			}
		}

		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			// Outside WLAN mode, and when the login address cannot be split into octets, the
			// result is null; onPostExecute then leaves the panel unchanged.
			if (MyApp.getInstance().isWlanMode) {
				String address=MyApp.getInstance().LoginName;
				int[] ipArr=IPUtils.getIpAddressArrays(address);
				if(ipArr==null){
					return null;
				}
				ArrayList<String> resulList=new ArrayList<>();
				// Probes the last octet within 20 either side of the login host, clamped to
				// 1..255. For a host ending in .10 that is 1..30; for .250 it is 230..255.
				int temp=Math.max(1, ipArr[3]-20);
				int tempMax=Math.min(255, ipArr[3]+20);
				String port=IPUtils.getPort(address);
				for(;temp<=tempMax;temp++){
					StringBuffer sb=new StringBuffer("http://")
				    .append(ipArr[0]+"."+ipArr[1]+"."+ipArr[2]+"."+temp)
				    .append(":"+port+"/qd");
					String printer=MyApp.getInstance().wlanApi.scanPrint(sb.toString());
					// Only the exact string "true" counts as a printer; any other reply, including
					// null, skips the address.
					if("true".equals(printer))
						resulList.add(ipArr[0]+"."+ipArr[1]+"."+ipArr[2]+"."+temp);
				}
				return resulList;
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			mProgressHUD.dismiss();
			// Hides the inline progress view once the scan ends, whether or not anything was
			// found.
			pbTips.setVisibility(View.GONE);
			if(result!=null&&result.size()>0){
				mIpList.addAll(result);
				showIpListView();
			}
		}
		
	}
	
	/**
	 * Checks a single address against the printer endpoint and shows the success or failure dialog
	 * for it.
	 */
	private class PrintCheckTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener{
		ProgressHUD mProgressHUD;
		private String ip;
		
		public PrintCheckTask(String ip) {
			super();
			this.ip = ip;
		}

        @Override
        protected void onPreExecute() {
                if ((mProgressHUD == null || !mProgressHUD.isShowing()) && !isFinishing())
                        mProgressHUD = ProgressHUD.show(PrinterSettingsActivity.this, getResources().getString(R.string.checkIploading), true, true,
                                this);
                super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
                this.cancel(true);
                if (!isFinishing() && mProgressHUD != null) {
                        mProgressHUD.dismiss();
                }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
                if (MyApp.getInstance().isWlanMode) {
                	// The check uses the login address's port, the same port the scan used.
                	String add="http://"+ip+":"+IPUtils.getPort(MyApp.getInstance().LoginName)+"/qd";
                	String checkPrint=MyApp.getInstance().wlanApi.checkPrint(add);
                	// Only a literal "true" reply passes. Outside WLAN mode the check always
                	// fails.
                	if("true".equals(checkPrint)){
                		return true;
                	}else{
                		return false;
                	}
                }
                return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mProgressHUD.dismiss();
                pbTips.setVisibility(View.GONE);
                if(result){
                	showSuccessDialog(ip);
                }else{
                	showFailDialog(ip);
                }
        }
}


	/**
	 * Failure only informs the user; the button closes the dialog and the address stays listed so
	 * it can be tapped again.
	 */
	public void showFailDialog(String ip) {
		View view = getLayoutInflater().inflate(R.layout.tip_dialog_window, null,
				false);
		final MyDialog mAlertDialog = new MyDialog(this, 0, 0, view, R.style.dialog);
		mAlertDialog.show();
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		dialogTitle.setText("请正确配置打印机IP");
		TextView mTvCancel = (TextView) view
				.findViewById(R.id.dialog_ok);
		mTvCancel.setText("关闭");
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * Nothing is saved when this dialog appears; the address is stored and the activity finishes
	 * only when its button is tapped.
	 */
	public void showSuccessDialog(final String ip) {
		View view = getLayoutInflater().inflate(R.layout.tip_dialog_window, null,
				false);
		final MyDialog mAlertDialog = new MyDialog(this, 0, 0, view, R.style.dialog);
		mAlertDialog.show();
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		TextView mTvCancel = (TextView) view
				.findViewById(R.id.dialog_ok);
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				PrefDef.put("printIPAddress", ip);
				setResult(100,null);
				finish();
			}
		});
	}
	
	/**
	 * Clears the panel and rebuilds every row, so repeated calls after additions never duplicate
	 * rows.
	 */
	private void showIpListView(){
		if(mIpList!=null||mIpList.size()>0){
			llPrintAddressPannel.removeAllViews();
			int i=0;
			for(String ip:mIpList){
				View view=getLayoutInflater().inflate(R.layout.print_ip_item, null,false);
				TextView tvIp=(TextView) view.findViewById(R.id.tvIp);
				tvIp.setText(ip);
				// The row's tag carries its address, so the shared click listener reads the
				// address from the tapped view.
				view.setTag(ip);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String ip=(String) v.getTag();
						new PrintCheckTask(ip).execute();
					}
				});
				llPrintAddressPannel.addView(view);
				// Adds a 1-pixel divider between rows but not after the last one: three addresses
				// give three rows and two dividers.
				if(i!=mIpList.size()-1){
					ImageView iv=new ImageView(this);
					iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					iv.setBackgroundColor(getResources().getColor(R.color.text_color_light_gray));
					llPrintAddressPannel.addView(iv);
				}
				i++;
			}
		}
	}
 }
