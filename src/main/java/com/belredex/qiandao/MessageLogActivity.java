/*
 * Shows a paged, searchable list of in-app messages with a received tab and a sent tab, each
 * filtered by a spinner status. Every reload follows one path: a handler sets page and the filter
 * fields, usually clears messageList, and starts MessageTask. That task reads those shared fields
 * on a background thread, calls app.Api.getMessageList, appends the result and decides from its
 * size whether more pages exist. Tapping an unread row first runs MessageStatusTask to mark it
 * read, and a RESULT_OK return for request code 200 reloads page 1.
 */
package com.belredex.qiandao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belredex.adapter.MessageListAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.HYMessageBody;
import com.library.PullToRefreshBase;
import com.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageLogActivity extends BaseActivity {
    @Bind(R.id.img_back) TextView imgBack;
    @Bind(R.id.statEventTitle) TextView statEventTitle;
    @Bind(R.id.menuBarTextView) ImageView menuBarTextView;

    @Bind(R.id.btn_all_events) Button btnEventsAll;
    @Bind(R.id.btn_doing_events) Button btnEventsDoing;
    @Bind(R.id.btn_done_events) Button btnEventsDone;

    @Bind(R.id.filter_edit) EditText filterEdit;
    @Bind(R.id.listView) PullToRefreshListView listView;

    private MyApp app;

    public ListView mListView;
    @Bind(R.id.view) View btnView;
    @Bind(R.id.menuBarTextView_all) TextView menuBarTextViewAll;
    /**
     * page is 1-based and advances by one per pull-up; pageSize is both the request size and the
     * threshold that decides whether another page may exist.
     */
    int page = 1, pageSize = 30;
    /**
     * Single list shared by the adapter and both tasks; reloads clear it and MessageTask appends
     * to it, so it only grows between reloads.
     */
    List<HYMessageBody> messageList;
    MessageListAdapter sMessageListAdapter = null;
    @Bind(R.id.menu_ic) ImageView menuIc;
    /**
     * Layout variant handed to the adapter: 1 on the received tab, 2 on the sent tab.
     */
    private int type = 1;
    @Bind(R.id.spinner) Spinner spinner;
    private static String[] statusNames = { "全部", "已读", "未读"};
    private static String[] englishStatusNames = { "All", "Read already", "Unread"};
    private int tabType = 2;//1-发送列表，2-接收列表
    private int messageStatus = 0;//发送列表的筛选状态
    /**
     * Starts true so the first pull-up requests page 2; afterwards it is set only by MessageTask
     * from the size of the page returned.
     */
    private boolean isLoadingMore = true;
    /**
     * Search text of the most recently created MessageTask, reused when paging up so later pages
     * match the first one.
     */
    private String lastSearch = "";

    private ArrayAdapter<String> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_log);

        ButterKnife.bind(this);
        app = MyApp.getInstance();
        initUI();
    }
    private void initUI() {
        // Without isSpot the entries to the all-messages and send screens are hidden, and btnView
        // below follows the same flag.
        if (!app.isSpot){
            menuBarTextView.setVisibility(View.GONE);
            menuBarTextViewAll.setVisibility(View.GONE);
        }
        // Only two tabs are used: the doing button becomes the received tab, selected first to
        // match tabType 2, and the done button becomes the sent tab.
        btnEventsAll.setVisibility(View.GONE);
        btnEventsDone.setText(getString(R.string.message_send));
        btnEventsDone.setOnClickListener(this);
        btnEventsDoing.setOnClickListener(this);
        btnEventsDoing.setText(getString(R.string.Received));
        btnEventsDoing.setSelected(true);
        filterEdit.setHint(getString(R.string.message_searchMessage));
        btnView.setVisibility(app.isSpot?View.VISIBLE:View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        mListView = listView.getRefreshableView();
        messageList = new ArrayList<>();
        // The adapter wraps messageList itself, so later changes to that list only need
        // notifyDataSetChanged.
        sMessageListAdapter = new MessageListAdapter(this, R.layout.item_message, messageList, type);
        mListView.setAdapter(sMessageListAdapter);
        mListView.setOnItemClickListener(this);
        menuBarTextViewAll.setOnClickListener(this);
        menuBarTextView.setOnClickListener(this);

        filterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    filterEdit.setCursorVisible(true);
                }else {
                    filterEdit.setCursorVisible(false);
                }
            }
        });
        filterEdit.setCursorVisible(false);//隐藏光标
        //一开始隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(filterEdit.getWindowToken(),0);

        filterEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter starts a fresh search from page 1 with the typed text; checking
                // ACTION_DOWN keeps the key-up of the same press from starting a second task.
                // Returning false lets the EditText still handle the key.
                if (keyCode==KeyEvent.KEYCODE_ENTER&& event.getAction() == KeyEvent.ACTION_DOWN){
                    messageList.clear();
                    page = 1;
                    new MessageTask(filterEdit.getText().toString()).execute();
                }
                return false;
            }
        });
        // Labels follow the device country: CN gives the Chinese set, any other country the
        // English set; both have three entries for the received tab.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")){
            statusNames = new String[]{"全部","已读","未读"};
        } else {
            statusNames = new String[]{"All", "Read already", "Unread"};
        }
        spinnerData();
        imgBack.setOnClickListener(this);
    }

    /**
     * Rebuilds the spinner adapter from the current statusNames, so it must be called after
     * statusNames is replaced for the selected tab.
     */
    private void spinnerData(){
        adapter = new ArrayAdapter<>(this,
                R.layout.message_spinner_dropdown_item_1, statusNames);
        adapter.setDropDownViewResource(R.layout.message_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPopupBackgroundResource(R.drawable.popu_bg_menu);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as read on the received tab and as messageStatus on the
                // sent tab; for example, choosing the fourth sent label sets messageStatus to 3.
                if (tabType == 2){
                    read = position;
                }else {
                    messageStatus = position;
                }
                messageList.clear();
                // Reloads from page 1 without the search text.
                page = 1;
                // Passing an empty string also sets lastSearch to empty, so pull-up paging after
                // this drops any earlier search.
                new MessageTask("").execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        menuIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
    }

    /**
     * Spinner position used as the read filter on the received tab; it is sent with every list
     * request and reset to 0 on tab switches.
     */
    private int read;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The click position is one higher than the adapter index, so position 1 reads item 0.
        HYMessageBody message = sMessageListAdapter.getItem(position-1);
        if (message.IsRead){//已读直接进入详情，未读先标记为已读
            Intent msgIntent = new Intent(this, MessageDetailActivity.class);
            msgIntent.putExtra("MessageBodyId", message.MessageBodyId);
            msgIntent.putExtra("name", message.EventDeviceName);
            startActivityForResult(msgIntent, 200);
        }else {
            new MessageStatusTask(view, message.MessageBodyId, message.EventDeviceName).execute();
        }
    }

    /**
     * Marks one message read on the server, then updates the tapped row and the list and opens the
     * detail screen; when the call fails or returns false, it only closes the progress dialog.
     */
    private class MessageStatusTask extends AsyncTask<String, Void, Boolean>
            implements DialogInterface.OnCancelListener {

        ProgressHUD mProgressHUD;
        private View view;
        long MessageBodyId;
        String EventDeviceName;

        public MessageStatusTask(View view,long messageBodyId,String eventDeviceName) {
            this.view = view;
            MessageBodyId = messageBodyId;
            EventDeviceName = eventDeviceName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(MessageLogActivity.this, getResources().getString(R.string.loading),
                    true, true, this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Exceptions are logged and mapped to null, which onPostExecute treats like false.
                return app.Api.readMessage(MessageBodyId);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "MessageTask--->" + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean isRead) {
            mProgressHUD.dismiss();
            if (isRead != null && isRead){
                ImageView ivReadStatus = (ImageView) view.findViewById(R.id.iv_read_status);
                ivReadStatus.setVisibility(View.GONE);
                // Every entry with this id is flagged read, so a later tap on it takes the direct
                // path in onItemClick.
                for (HYMessageBody m : messageList) {
                    if (m.MessageBodyId == MessageBodyId) m.IsRead = true;
                }
                Intent msgIntent = new Intent(MessageLogActivity.this, MessageDetailActivity.class);
                msgIntent.putExtra("MessageBodyId", MessageBodyId);
                msgIntent.putExtra("name", EventDeviceName);
                startActivityForResult(msgIntent, 200);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the progress dialog only closes it; the task is not cancelled, so its
            // result is still applied.
            mProgressHUD.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The tab buttons reset paging and both filters and rebuild the spinner for the chosen
        // tab; they clear the list but start no MessageTask here.
        switch (view.getId()) {
            case R.id.btn_doing_events:
                btnEventsDoing.setSelected(true);
                btnEventsDone.setSelected(false);
                tabType = 2;
                page = 1;
                type = 1;
                read = 0;
                messageStatus=0;
                if (getResources().getConfiguration().locale.getCountry().equals("CN")){
                    statusNames = new String[]{"全部","已读","未读"};
                } else {
                    statusNames = new String[]{"All", "Read already", "Unread"};
                }
                spinnerData();
                messageList.clear();
                break;
            case R.id.btn_done_events:
                btnEventsDoing.setSelected(false);
                btnEventsDone.setSelected(true);
                tabType = 1;
                page = 1;
                read=0;
                type = 2;
                messageStatus=0;
                // The sent tab has four labels, so its messageStatus filter ranges from 0 to 3
                // while read stays 0.
                if (getResources().getConfiguration().locale.getCountry().equals("CN")){
                    statusNames = new String[]{"全部","全部未收","部分已收","全部已收"};
                } else {
                    statusNames = new String[]{"All", "None received", "Partially received", "All received"};
                }
                spinnerData();
                messageList.clear();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.menuBarTextView_all://跳转到所有
                startActivity(new Intent(this, MessageLogAllActivity.class));
                break;
            case R.id.menuBarTextView://跳转到发送站内信
                Intent sendIntent = new Intent(this, SendMessageActivity.class);
                startActivityForResult(sendIntent, 200);
                break;
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        page = 1;
        // The reload runs after a one-second delay: it ends the refresh animation first and then
        // fetches page 1 with no search text, which also clears lastSearch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                page = 1;
                messageList.clear();
                new MessageTask("").execute();
            }
        }, 1000);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        super.onPullUpToRefresh(refreshView);
        // When more pages are expected, page advances and the last search is repeated, for example
        // page 1 of "abc" followed by page 2 of "abc"; otherwise the refresh ends after one second
        // with a last-page message.
        if (isLoadingMore) {
            page++;
            new MessageTask(lastSearch).execute();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    Toast.makeText(MessageLogActivity.this, R.string.last_page, Toast.LENGTH_SHORT).show();
                }
            }, 1000);
        }
    }

    /**
     * Loads one page for the current tab and filters and appends it to messageList. The search
     * text is fixed when the task is created, and creating it records that text as lastSearch for
     * later paging.
     */
    private class MessageTask extends AsyncTask<Void, Void, List<HYMessageBody>>
            implements DialogInterface.OnCancelListener {
        String search;
        public MessageTask(String search) {
            this.search=search;
            lastSearch = search;
        }

        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(MessageLogActivity.this, getResources().getString(R.string.loading),
                    true, true, this);
        }

        @Override
        protected List<HYMessageBody> doInBackground(Void... params) {
            try {
                // page, tabType, messageStatus and read are read here on the background thread, so
                // their values at that moment decide the request.
                return app.Api.getMessageList(app.CurrentEventId, page, pageSize, tabType, messageStatus, search, read);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "MessageTask--->" + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<HYMessageBody> values) {
            mProgressHUD.dismiss();
            // A short page ends paging: with pageSize 30, a page of 30 results keeps isLoadingMore
            // true, while 12 results, none, or a failed call that returned null set it false.
            if (values == null || values.size() == 0 || values.size() < pageSize)
                isLoadingMore = false;
            else
                isLoadingMore = true;
            if (values != null)
                messageList.addAll(values);
            // sMessageListAdapter is created in initUI, so the else branch normally runs; it
            // updates the adapter's layout type for the current tab and refreshes from
            // messageList.
            if (sMessageListAdapter == null) {
                sMessageListAdapter = new MessageListAdapter(MessageLogActivity.this, R.layout.item_message, messageList, type);
                listView.setAdapter(sMessageListAdapter);
            } else {
                sMessageListAdapter.setType(type);
                sMessageListAdapter.notifyDataSetChanged();
            }
            listView.onRefreshComplete();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; only then, and only for request code 200 from the detail or send
        // screen, does the list reload from page 1, keeping the current filter text.
        if (-1 == resultCode && requestCode == 200) {
            page = 1;
            messageList.clear();
            new MessageTask(filterEdit.getText().toString()).execute();
        }
    }

    @Override
    public void onInventory(String currentRfid) {

    }
}
