/*
 * Shows the current event's messages in a pull-to-refresh list, 30 at a time, filtered by a
 * receipt-status spinner and a search box. Every load goes through MessageTask, which fetches one
 * page off the main thread using the shared page, pageSize, read and search values. It appends
 * that page to messageList, the list the adapter draws from. A spinner choice, Enter in the search
 * box, pull-down and a successful return from the send screen all reset page to 1 and clear the
 * list first; pull-up moves to the next page and repeats the last search. isLoadingMore, set from
 * each page's size, decides whether pull-up fetches or only reports the last page.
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

public class MessageLogAllActivity extends BaseActivity {

    private MyApp app;
    public ListView mListView;
    @Bind(R.id.filter_edit)
    EditText filterEdit;
    @Bind(R.id.img_back)
    TextView imgBack;

    @Bind(R.id.listView)
    PullToRefreshListView listView;
    @Bind(R.id.spinner)
    Spinner spinner;

    MessageListAdapter sMessageListAdapter = null;
    List<HYMessageBody> messageList;

    /**
     * Page number starting at 1, shared with MessageTask: pull-up raises it, every fresh load
     * resets it to 1, and a cancelled load lowers it again.
     */
    int page = 1;
    int pageSize = 30;
    /**
     * Set after each load: true only when the last page came back full (30 rows), so pull-up knows
     * whether another page may exist.
     */
    private boolean isLoadingMore = true;
    /**
     * Spinner position 0 to 3, sent as the receipt-status filter.
     */
    private int read;
    /**
     * Search text of the most recent MessageTask, reused by pull-up so later pages keep the same
     * filter.
     */
    private String lastSearch = "";


    private static String[] name = {"全部", "全部未收", "部分已收", "全部已收"};
    private ArrayAdapter<String> adapter;

    @Bind(R.id.statEventTitle)
    TextView statEventTitle;
    @Bind(R.id.menuBarTextView_all)
    TextView menuBarTextViewAll;
    @Bind(R.id.menuBarTextView)
    ImageView menuBarTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_log_all);
        // Must follow setContentView, because the bound views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);
        app = MyApp.getInstance();
        initUI();
    }

    private void initUI() {
        // When isSpot is false the button that opens the send screen is hidden, so no message can
        // be composed from here.
        if (!app.isSpot) {
            menuBarTextView.setVisibility(View.GONE);
        }

        filterEdit.setHint(getString(R.string.message_searchMessage));
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新或加载数据监听


        // Pull-down and pull-up events arrive in this activity's onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setOnRefreshListener(this);

        mListView = listView.getRefreshableView();

        // messageList belongs to this activity and is handed to the adapter by reference; later
        // loads change it in place and then notify the adapter.
        messageList = new ArrayList<>();
        sMessageListAdapter = new MessageListAdapter(MessageLogAllActivity.this,
                R.layout.item_message, messageList, 3);
        mListView.setAdapter(sMessageListAdapter);

        // Both label sets keep the same order, so a spinner position means the same status in
        // either language.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {

            name = new String[]{"全部", "全部未收", "部分已收", "全部已收"};
        } else {
            name = new String[]{"All", "None received", "Partially received", "All received"};
        }

        adapter = new ArrayAdapter<String>(this, R.layout.message_spinner_dropdown_item_1, name);

        adapter.setDropDownViewResource(R.layout.message_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        spinner.setPopupBackgroundResource(R.drawable.popu_bg_menu);


        // The spinner reports its initial selection of position 0 once it is laid out, which
        // triggers the screen's first load.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                read = position;// 接收状态筛选：0全部、1全部未收、2部分已收、3全部已收
                page = 1;
                messageList.clear();
                new MessageTask("").execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imgBack.setOnClickListener(this);
        menuBarTextView.setOnClickListener(this);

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
        // The screen starts with the keyboard hidden and the cursor off until the search box gains
        // focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏输入法
        imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);

        filterEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN runs one search per Enter press rather than two;
                // returning false leaves the key to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    messageList.clear();
                    page = 1;
                    messageList.clear();
                    new MessageTask(filterEdit.getText().toString()).execute();
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);


        Intent intent = new Intent();
        intent.setClass(this, MessageDetailActivity.class);
        // Subtracts one so list row 1 maps to adapter item 0, treating the first row of the
        // refreshable list as not being a message.
        intent.putExtra("MessageBodyId", sMessageListAdapter.getItem(position - 1).MessageBodyId);
        intent.putExtra("name", sMessageListAdapter.getItem(position - 1).EventDeviceName);
        startActivity(intent);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        page = 1;
        // Waits one second, ends the pull indicator, then reloads page 1 without a filter, which
        // also resets lastSearch to empty.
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
        // When the last page was short, no request is made; after one second the indicator stops
        // and a last-page toast is shown.
        if (isLoadingMore) {
            page++;
            new MessageTask(lastSearch).execute();
        } else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    Toast.makeText(MessageLogAllActivity.this, R.string.last_page,
                            Toast.LENGTH_SHORT).show();
                }
            }, 1000);
    }

    @Override
    public void onInventory(String s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {

                // 300 is the request code used when opening SendMessageActivity, so a successful
                // send reloads from page 1 with the current search text.
                case 300:
                    page = 1;
                    messageList.clear();
                    new MessageTask(filterEdit.getText().toString()).execute();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgBack) {
            finish();
        } else if (v == menuBarTextView) {

            startActivityForResult(new Intent(this, SendMessageActivity.class),300);
        }
    }
    //读取会议信息列表
    private class MessageTask extends AsyncTask<Void, Void, List<HYMessageBody>>
            implements DialogInterface.OnCancelListener {


        String search = "";
        ProgressHUD mProgressHUD;

        public MessageTask(String search) {
            this.search = search;
            // Recorded at construction, before execute, so a following pull-up repeats this
            // search.
            lastSearch = search;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling the dialog cancels the task, so it adds no rows after a later reload; a
            // cancelled later page is requested again on the next pull-up.
            mProgressHUD = ProgressHUD.show(MessageLogAllActivity.this, getResources().getString(R.string.loading), true, true, this);

        }

        @Override
        protected List<HYMessageBody> doInBackground(Void... params) {
            try {
                // page, read and pageSize are read when the background work runs, not when the
                // task was created. Any exception is logged and turned into null, which
                // onPostExecute treats as having no further pages.
                return app.Api.getMessageList(app.CurrentEventId, page, pageSize, 0, read, search, 0);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, "MessageTask--->" + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<HYMessageBody> messageBodies) {
            mProgressHUD.dismiss();
            // A full page of 30 keeps pull-up enabled; 12 rows, no rows or a failed request (null)
            // turn it off.
            if (messageBodies == null || messageBodies.size() == 0
                    || messageBodies.size() < pageSize)
                isLoadingMore = false;

            else
                isLoadingMore = true;

            // Appends rather than replaces; callers that want a fresh list clear messageList
            // before starting the task.
            if (messageBodies != null)
                messageList.addAll(messageBodies);

            // messageList is the adapter's backing list, so notifying it is enough to show the
            // appended rows.
            if (sMessageListAdapter == null) {
                sMessageListAdapter = new MessageListAdapter(MessageLogAllActivity.this,
                        R.layout.item_message, messageList, 3);
                listView.setAdapter(sMessageListAdapter);
            } else {
                sMessageListAdapter.notifyDataSetChanged();
            }

            // Stops the refresh indicator whichever pull started the load.
            listView.onRefreshComplete();

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            // Undoes the increment made by pull-up, never going below page 1.
            if (page > 1) page--;
            listView.onRefreshComplete();
            mProgressHUD.dismiss();
        }
    }

}
