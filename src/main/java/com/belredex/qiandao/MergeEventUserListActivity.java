package com.belredex.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belredex.adapter.MergeUsersAdapter;
import com.belredex.entry.EventUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Several attendees match the card-scanned data ("cardEventUser"): the operator picks the one
 * ("list") to merge it into. The merge is edited in EditUserInfoActivityV2; once it is saved this
 * screen returns RESULT_OK with the saved "eventuser" (the caller then goes back to the card
 * scanner itself, so the editor is not told it came from there).
 */
public class MergeEventUserListActivity extends BaseActivity {
    private static final int REQUEST_MERGE = 200;
    private EventUser cardEventUser;
    private final List<EventUser> users = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_merge_event_user_list);
        cardEventUser = (EventUser) getIntent().getSerializableExtra("cardEventUser");
        List<EventUser> list = (List<EventUser>) getIntent().getSerializableExtra("list");
        if (list != null) {
            users.addAll(list);
        }
        findViewById(R.id.img_back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_merge_users);
        listView.setAdapter(new MergeUsersAdapter(this, users));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        EventUser user = users.get(position);
        Intent intent = new Intent(this, EditUserInfoActivityV2.class);
        intent.putExtra("mEventUser", user);
        intent.putExtra("cardEventUser", cardEventUser);
        intent.putExtra("joinId", user.JoinId);
        startActivityForResult(intent, REQUEST_MERGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MERGE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
