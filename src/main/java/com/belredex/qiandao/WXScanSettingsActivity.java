/*
 * Loads sign-in entries from the server and lets the user switch the feature on or off and pick
 * one entry, reloading the list after each successful save. WXSignInListTask fetches a WxSignBean
 * filtered by a search word, then sets the toggle, the visibility of three panels and a fresh
 * adapter. SaveWXSignInListTask sends either the on/off switch (id 0 with open 1 or 0) or a chosen
 * entry id with open 1. Pressing Enter in the filter field reruns the load with the trimmed text,
 * and a successful save reloads using the current filter text. Each task shows its own progress
 * dialog in onPreExecute and dismisses it in onPostExecute.
 */
package com.belredex.qiandao;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.belredex.adapter.WxSignListAdapter;
import com.belredex.entry.WxSign;
import com.belredex.entry.WxSignBean;
import com.belredex.entry.WxSignIn;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

public class WXScanSettingsActivity extends BaseActivity implements WxSignListAdapter.onClickListener {
    private View wxDiv;
    private ToggleButton mToggleButton;
    private View wxSearchPannel;
    private View wxtips;
    private EditText filterEdit;
    private ListView mListView;
    PullToRefreshListView listView;
    WxSignListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wx_scan_setting_layout);
        super.onCreate(savedInstanceState);
        wxDiv = findViewById(R.id.wxDiv);
        wxSearchPannel = findViewById(R.id.wxSearchPannel);
        wxtips = findViewById(R.id.wxtips);
        findViewById(R.id.img_back).setOnClickListener(this);
        mToggleButton = (ToggleButton) findViewById(R.id.settingBtn);
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only real presses save. setChecked calls from the load result or from the revert
                // after a failed save change the state without a network call.
                if (!compoundButton.isPressed()) {
                    return;
                } else {
                    // Id 0 marks the feature switch itself rather than an entry; checked sends 1
                    // and unchecked sends 0.
                    new SaveWXSignInListTask(0, b ? 1 : 0).execute();
                }
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pull-to-refresh is turned off, so the widget acts as a plain list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = listView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        filterEdit = (EditText) findViewById(R.id.filter_edit);
        filterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    filterEdit.setCursorVisible(true);
                } else {
                    filterEdit.setCursorVisible(false);
                }
            }
        });
        filterEdit.setCursorVisible(false);
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
        filterEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN gives one search per Enter press. Returning false
                // lets the key event continue to the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String searchWord = filterEdit.getText().toString().trim();
                    new WXSignInListTask(searchWord).execute();
                }
                return false;
            }
        });
        // The first load uses an empty filter.
        new WXSignInListTask("").execute();
    }

    @Override
    public void onInventory(String barcode) {

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The adapter exists only after the first successful load, so clicks before then do
        // nothing.
        if (mAdapter == null) {
            return;
        }
        // The list position is shifted down by one to map onto adapter items. onItemBtnClick uses
        // its tag index without this shift.
        final WxSignIn info = mAdapter.getItem(position - 1);
        // Picking the entry that is already chosen makes no call.
        if (info == null || info.IsChose) {
            return;
        }
        new SaveWXSignInListTask(info.WXSignId, 1).execute();
    }

    @Override
    public void onItemBtnClick(View v) {
        if (mAdapter == null) {
            return;
        }

        // The tag is unboxed to int, so the button must carry an Integer tag holding the adapter
        // index.
        final int index = (int) v.getTag();
        final WxSignIn info = mAdapter.getItem(index);
        if (info == null || info.IsChose) {
            return;
        }
        new SaveWXSignInListTask(info.WXSignId, 1).execute();
    }

    /**
     * Sends one save request: entry id 0 with open 1 or 0 switches the feature, and any other id
     * selects that entry.
     */
    class SaveWXSignInListTask extends AsyncTask<Void, Void, Boolean>
            implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        long connectWxSingInId;
        int open;

        public SaveWXSignInListTask(long connectWxSingInId,int open) {
            this.connectWxSingInId = connectWxSingInId;
            this.open = open;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return MyApp.getInstance().Api.SaveWXSignIn(connectWxSingInId, open);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancels with interruption and closes the dialog unless the activity is finishing.
            cancel(true);
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isFinishing() && mProgressHUD == null) {
                mProgressHUD = ProgressHUD.show(WXScanSettingsActivity.this, "保存中!!", true, false, null);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            // On success the list is reloaded with the current filter, so the toggle and the
            // chosen entry reflect the server. An entry save that fails changes nothing on screen.
            if (result) {
                String searchWord = filterEdit.getText().toString().trim();
                new WXSignInListTask(searchWord).execute();
            }else if (connectWxSingInId == 0) {
                // On a failed toggle save the toggle is flipped back. This call is not a press, so the listener
                // ignores it.
                mToggleButton.setChecked(!mToggleButton.isChecked());
            }
        }
    }

    /**
     * Loads the entry list for a search word; an empty word is sent as-is.
     */
    class WXSignInListTask extends AsyncTask<Void, Void, WxSignBean>
            implements DialogInterface.OnCancelListener {
        String searchWord;
        ProgressHUD mProgressHUD;

        public WXSignInListTask(String searchWord) {
            this.searchWord = searchWord;
        }

        @Override
        protected WxSignBean doInBackground(Void... params) {
            return MyApp.getInstance().Api.getWxSignList(searchWord);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is shown only if this task has none showing.
            if (!isFinishing() && (mProgressHUD == null || !mProgressHUD.isShowing())) {
                mProgressHUD = ProgressHUD.show(WXScanSettingsActivity.this, "加载中...", true, false, null);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(WxSignBean result) {
            if (!isFinishing() && mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            // A null result, a failure flag or missing data leaves the screen as it was.
            if (result == null) {
                return;
            }
            if (!result.success) {
                return;
            }
            WxSign wxSign = result.data;
            if (wxSign == null) {
                return;
            }
            // The listener ignores this change because it is not a press, so loading never
            // triggers a save.
            mToggleButton.setChecked(wxSign.IsOpen);
            wxDiv.setVisibility(wxSign.IsOpen ? View.VISIBLE : View.GONE);
            wxSearchPannel.setVisibility(wxSign.IsOpen ? View.VISIBLE : View.GONE);
            wxtips.setVisibility(wxSign.IsOpen ? View.VISIBLE : View.GONE);
            // A new adapter is built on every load, so the click callback is attached again each
            // time.
            mAdapter = new WxSignListAdapter(WXScanSettingsActivity.this, wxSign.list);
            mListView.setAdapter(mAdapter);
            mAdapter.setOnClickListener(WXScanSettingsActivity.this);
        }
    }
}
