/*
 * Shows an event's spots grouped one of three ways and lets the user tick groups of one spot type,
 * returning the ticked spot ids to the caller. onCreate reads the event id, any earlier picks and
 * the grouping tab from the intent, then starts SpotGroupListTask. The task reads tab_index,
 * builds groups in the background and hands a map keyed by spot type to bindView, which draws one
 * section per type with a checkbox row per group. ItemOnClick keeps chooseList and chooseBoxList
 * in step as rows are toggled, and tapping tv_ok merges the ticked groups' ids into the result.
 * Switching tabs clears both lists and reruns the task.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotGroup;
import com.belredex.qiandao.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SignSpotGroupActivity extends BaseActivity {

    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.tv_ok)
    TextView tvOk;
    @Bind(R.id.check_spot_top_layout)
    RelativeLayout checkSpotTopLayout;
    @Bind(R.id.btn_all_events)
    Button btnAllEvents;
    @Bind(R.id.btn_doing_events)
    Button btnDoingEvents;
    @Bind(R.id.btn_done_events)
    Button btnDoneEvents;
    @Bind(R.id.mian)
    LinearLayout mian;
    MyApp app;
    /**
     * Event whose spots are listed.
     */
    long eventId;
    /**
     * Groups currently ticked, in the order they were picked; the group at index 0 sets the spot
     * type the others must match and the type that tv_ok returns.
     */
    List<SpotGroup> chooseList = new ArrayList<>();
    /**
     * Checkbox views of the ticked rows, kept beside chooseList so earlier ticks can be undone
     * when ItemOnClick replaces the selection.
     */
    List<ImageView> chooseBoxList = new ArrayList<>();
    /**
     * Grouping mode read by SpotGroupListTask: 1 by sign-in day, 2 by address, 3 the list from
     * app.Api.getSpotGroupList.
     */
    int tab_index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_spot_group);
        ButterKnife.bind(this);
        app = MyApp.getInstance();
        // Falls back to 0 when the caller gives no eventId, and the task then queries with that
        // value.
        eventId = getIntent().getLongExtra("eventId", 0);
        /**
         * 外部传进来的数据
         */
        chooseList = (List<SpotGroup>) getIntent().getSerializableExtra("choose_grouplist");
        // The list is still created without the extra, since ItemOnClick calls size and add on it
        // with no null check.
        if (chooseList == null) {
            chooseList = new ArrayList<>();
        }
        // Defaults to 1, the time grouping.
        tab_index = getIntent().getIntExtra("choose_tab_index", 1);

        imgBack.setOnClickListener(this);
        btnAllEvents.setText(getString(R.string.spotGroup_time));
        btnDoingEvents.setText(getString(R.string.spotGroup_address));
        btnDoneEvents.setText(getString(R.string.spotGroup_customer));
        btnAllEvents.setSelected(true);
        btnDoingEvents.setSelected(false);
        btnDoneEvents.setSelected(false);
        btnAllEvents.setOnClickListener(this);
        btnDoingEvents.setOnClickListener(this);
        btnDoneEvents.setOnClickListener(this);
        // tab_index picks both the highlighted button and the grouping. Any other value keeps the
        // time button highlighted, and the task then builds no named groups, so each type shows
        // only its all-spots row.
        if (tab_index == 1) {
            btnAllEvents.setSelected(true);
            btnDoingEvents.setSelected(false);
            btnDoneEvents.setSelected(false);
        } else if (tab_index == 2) {
            btnAllEvents.setSelected(false);
            btnDoingEvents.setSelected(true);
            btnDoneEvents.setSelected(false);
        } else if (tab_index == 3) {
            btnAllEvents.setSelected(false);
            btnDoingEvents.setSelected(false);
            btnDoneEvents.setSelected(true);
        }
        // The task reads tab_index when it runs, so the value set above decides the grouping.
        new SpotGroupListTask().execute();

        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Each tab button highlights itself, sets tab_index and drops every tick, because
            // ticked groups from one grouping have no row in the next and chooseBoxList would hold
            // views that bindView is about to remove; the task then rebuilds the list.
            case R.id.btn_all_events:
                btnAllEvents.setSelected(true);
                btnDoingEvents.setSelected(false);
                btnDoneEvents.setSelected(false);
                tab_index = 1;
                if (chooseList != null) {
                    chooseList.clear();
                }
                if (chooseBoxList != null) {
                    chooseBoxList.clear();
                }
                new SpotGroupListTask().execute();
                break;
            case R.id.btn_doing_events:
                btnAllEvents.setSelected(false);
                btnDoingEvents.setSelected(true);
                btnDoneEvents.setSelected(false);
                tab_index = 2;
                if (chooseList != null) {
                    chooseList.clear();
                }
                if (chooseBoxList != null) {
                    chooseBoxList.clear();
                }
                new SpotGroupListTask().execute();
                break;
            case R.id.btn_done_events:
                btnAllEvents.setSelected(false);
                btnDoingEvents.setSelected(false);
                btnDoneEvents.setSelected(true);
                tab_index = 3;
                if (chooseList != null) {
                    chooseList.clear();
                }
                if (chooseBoxList != null) {
                    chooseBoxList.clear();
                }
                new SpotGroupListTask().execute();
                break;
            case R.id.img_back:
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.tv_ok:
                // With nothing ticked no result is set; the toast asks for a pick and the screen
                // stays open.
                if (chooseList != null && chooseList.size() > 0) {
                    Intent intent = new Intent();
                    List<Long> spotIds = new ArrayList<Long>();
                    for (SpotGroup g : chooseList) {
                        // Drops IDs already taken by an earlier group, so each spot is returned
                        // once. Groups [1,2] and [2,3] give [1,2,3]. A copy is trimmed, so the
                        // group objects that are returned below keep their own lists.
                        List<Long> ids = new ArrayList<Long>(g.SpotIdList);
                        ids.removeAll(spotIds);
                        spotIds.addAll(ids);
                    }
                    // ItemOnClick only adds a group whose SpotType equals that of
                    // chooseList.get(0), so the first group's type stands for every group ticked
                    // on this screen.
                    intent.putExtra("choose_type", chooseList.get(0).SpotType);
                    intent.putExtra("choose_list", (Serializable) spotIds);
                    // Sent back so the caller can pass it in again and reopen the same tab.
                    intent.putExtra("choose_tab_index", tab_index);
                    // Uses the same key onCreate reads, carrying each group's full list.
                    intent.putExtra("choose_grouplist", (Serializable) chooseList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(this, R.string.spotGroup_grouping_no, Toast.LENGTH_LONG).show();
                }

                break;
        }

    }

    @Override
    public void onInventory(String code) {

    }

    /**
     * Click handler for one group row; bindView attaches two instances sharing the same group and
     * box, one on the row and one on the box, so a tap on either toggles the same tick.
     */
    private class ItemOnClick implements View.OnClickListener {
        public ImageView ivBox;
        public SpotGroup spotGroup;

        public ItemOnClick(SpotGroup spotGroup, ImageView ivBox) {
            this.ivBox = ivBox;
            this.spotGroup = spotGroup;

        }

        @Override
        public void onClick(View view) {
            // Unticking removes the group and its box from both lists together, keeping the lists
            // the same length.
            if (ivBox.isSelected() == true) {
                ivBox.setSelected(false);
                // The image follows the selected state, so the box now shows the plain checkbox.
                ivBox.setImageResource(ivBox.isSelected() ? R.drawable.all_checkbox_sel : R.drawable.all_checkbox);

                if (chooseList.contains(spotGroup)) {
                    chooseList.remove(spotGroup);
                    chooseBoxList.remove(ivBox);
                }

            } else {
                ivBox.setSelected(true);
                ivBox.setImageResource(ivBox.isSelected() ? R.drawable.all_checkbox_sel : R.drawable.all_checkbox);
                // The first pick is taken as is.
                if (chooseList.size() == 0) {
                    chooseList.add(spotGroup);
                    chooseBoxList.add(ivBox);
                } else {
                    SpotGroup sg = chooseList.get(0);
                    // Picks combine only within one spot type and only among named groups. Ticking
                    // an all-spots group (GroupId 0) or an unclassified group (GroupId -1), or
                    // ticking a named group while one of those is first in the list, unticks every
                    // earlier box and keeps just the new group. For example, with named A picked,
                    // ticking B gives [A, B]; ticking the unclassified group then gives
                    // [unclassified].
                    if (sg.SpotType == spotGroup.SpotType) {//这里，要控制分组还有未分类的选择
                        if (spotGroup.GroupId == 0 || spotGroup.GroupId == -1) {
                            chooseList.clear();
                            // Each earlier box is unticked and redrawn before the lists are
                            // cleared, so no row stays shown as ticked.
                            for (ImageView box : chooseBoxList) {
                                box.setSelected(false);
                                box.setImageResource(box.isSelected() ? R.drawable.all_checkbox_sel : R.drawable.all_checkbox);
                            }
                            chooseBoxList.clear();
                            chooseList.add(spotGroup);
                            chooseBoxList.add(ivBox);
                        } else {
                            if (sg.GroupId == 0 || sg.GroupId == -1) {
                                chooseList.clear();
                                for (ImageView box : chooseBoxList) {

                                    box.setSelected(false);
                                    box.setImageResource(box.isSelected() ? R.drawable.all_checkbox_sel : R.drawable.all_checkbox);
                                }

                                chooseBoxList.clear();
                                chooseList.add(spotGroup);
                                chooseBoxList.add(ivBox);
                            } else {
                                Log.e("-----", "-------33333333333333------->" + chooseBoxList.size());
                                chooseList.add(spotGroup);
                                chooseBoxList.add(ivBox);
                            }
                        }

                    } else {
                        // A group of another spot type replaces the whole selection, so picks
                        // never mix types.
                        chooseList.clear();
                        for (ImageView box : chooseBoxList) {
                            box.setSelected(false);
                            box.setImageResource(box.isSelected() ? R.drawable.all_checkbox_sel : R.drawable.all_checkbox);
                        }
                        chooseBoxList.clear();
                        chooseList.add(spotGroup);
                        chooseBoxList.add(ivBox);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list under mian from the task's map: the map's order sets the section order,
     * each key picks a title and icon, and each group becomes a row showing its name and spot
     * count. A null map leaves the current rows in place.
     */
    private void bindView(Map<Integer, List<SpotGroup>> spotGroups) {
        if (spotGroups == null) {
            return;
        }
        Iterator<Map.Entry<Integer, List<SpotGroup>>> it1 = spotGroups.entrySet().iterator();
        // Old rows are removed first, so each run of the task replaces the list instead of adding
        // to it.
        mian.removeAllViews();
        while (it1.hasNext()) {
            Map.Entry<Integer, List<SpotGroup>> entry = it1.next();
            int key = entry.getKey();
            View view = LayoutInflater.from(this).inflate(R.layout.sign_title_layout, null);
            TextView tv_spot_title = (TextView) view.findViewById(R.id.tv_spot_title);
            LinearLayout item_mian = (LinearLayout) view.findViewById(R.id.item_mian);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_sign_icon);
            // Keys are the spot types the task buckets by; any other key keeps the inflated title
            // and icon unchanged.
            if (key == 0) {
                tv_spot_title.setText(getString(R.string.Main_Spot));
                imageView.setImageResource(R.drawable.icon_sign_type_1);
            } else if (key == 4) {
                tv_spot_title.setText(getString(R.string.Sign_Spot));
                imageView.setImageResource(R.drawable.icon_sign_type_2);
            } else if (key == 6) {
                tv_spot_title.setText(getString(R.string.Room_Spot));
                imageView.setImageResource(R.drawable.icon_sign_type_3);
            } else if (key == 5) {
                tv_spot_title.setText(getString(R.string.AirportPickUp_Spot));
                imageView.setImageResource(R.drawable.icon_sign_type_4);
            }
            List<SpotGroup> arrayList = spotGroups.get(key);
            for (int i = 0; arrayList.size() > 0 && i < arrayList.size(); i++) {
                View view1 = LayoutInflater.from(this).inflate(R.layout.sign_item_layout, null);
                TextView item_name = (TextView) view1.findViewById(R.id.item_name);
                TextView count = (TextView) view1.findViewById(R.id.count);
                ImageView box = (ImageView) view1.findViewById(R.id.iv_box);
                SpotGroup g = arrayList.get(i);
                if (g.Name != null) {
                    item_name.setText(g.Name);
                }
                // The count is the size of the group's id list, so an all-spots row shows every
                // spot of its type.
                count.setText("(" + g.SpotIdList.size() + ")");
                item_mian.addView(view1);

                // Rows for groups already in chooseList are drawn ticked and their boxes recorded,
                // so a later pick of another type can untick them; contains decides the match
                // through SpotGroup's equals.
                if (chooseList != null) {
                    if (chooseList.contains(g)) {
                        box.setSelected(true);
                        box.setImageResource(box.isSelected() ? R.drawable.all_checkbox_sel : R.drawable.all_checkbox);
                        chooseBoxList.add(box);
                    }
                }
                view1.setOnClickListener(new ItemOnClick(g, box));
                box.setOnClickListener(new ItemOnClick(g, box));
            }
            // Types with no groups get no section.
            if (arrayList.size() > 0) {
                mian.addView(view);
            }
        }
    }

    public class SpotGroupListTask extends AsyncTask<Void, Void, Map<Integer, List<SpotGroup>>> {
        @Override
        protected Map<Integer, List<SpotGroup>> doInBackground(Void... voids) {
            // Every later step works from this one list of the event's spots.
            List<Spot> allSpots = app.Api.db.QuerySpotList(eventId, -1, null, null);
            // Spot ids per type, used for the all-spots and unclassified groups. LinkedHashMap
            // keeps the insertion order 0, 4, 6, 5, and spots of any other type are left out.
            Map<Integer, List<Long>> result = new LinkedHashMap<>();
            result.put(0, new ArrayList<Long>());
            result.put(4, new ArrayList<Long>());
            result.put(6, new ArrayList<Long>());
            result.put(5, new ArrayList<Long>());
            if (allSpots != null && allSpots.size() > 0) {
                for (int i = 0; i < allSpots.size(); i++) {
                    int spotType = allSpots.get(i).SpotType;
                    if (spotType == 0) {
                        result.get(spotType).add(allSpots.get(i).SpotId);
                    } else if (spotType == 4) {
                        result.get(spotType).add(allSpots.get(i).SpotId);
                    } else if (spotType == 6) {
                        result.get(spotType).add(allSpots.get(i).SpotId);
                    } else if (spotType == 5) {
                        result.get(spotType).add(allSpots.get(i).SpotId);
                    }
                }
            }
            List<SpotGroup> resultList = new ArrayList<>();


            // Tab 1 makes one group per day that a spot's sign-in window covers, named yyyy-MM-dd
            // with the name's hash as GroupId, so a spot can sit in several day groups.
            if (tab_index == 1) {
                if (allSpots != null && allSpots.size() > 0) {
                    for (int i = 0; i < allSpots.size(); i++) {
                        Spot spot = allSpots.get(i);
                        // Spots missing either time join no day group and appear only in all-spots
                        // or unclassified.
                        if (spot.SignInStartTime == null || spot.SignInEndTime == null) {

                        } else {
                            // Keeps the text before the first T, so "abcTdef" becomes "abc".
                            spot.SignInStartTime = spot.SignInStartTime.split("T").length == 0 ? spot.SignInStartTime : spot.SignInStartTime.split("T")[0];
                            spot.SignInEndTime = spot.SignInEndTime.split("T").length == 0 ? spot.SignInEndTime : spot.SignInEndTime.split("T")[0];
                            Log.d("FFFFFF", "开始时间：" + spot.SignInStartTime);
                            Log.d("FFFFFF", "结束时间：" + spot.SignInEndTime);

                            if (!TextUtils.isEmpty(spot.SignInStartTime)) {
                                try {
                                    // The loop makes one group per day counted by daysBetween,
                                    // starting from the start day, and none when the count is 0 or
                                    // less. A ParseException skips this spot.
                                    int offset = TimeUtils.daysBetween(spot.SignInStartTime, spot.SignInEndTime);

                                    for (int j = 0; j < offset; j++) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(TimeUtils.toDate(spot.SignInStartTime));
                                        cal.add(Calendar.DATE, j);

                                        String y = cal.get(Calendar.YEAR) + "";

                                        // Calendar months count from 0, so 1 is added and months 0
                                        // to 8 get a leading zero: 8 gives 09, 9 gives 10.
                                        String m = cal.get(Calendar.MONTH) < 9 ? "0" + (cal.get(Calendar.MONTH) + 1) : cal.get(Calendar.MONTH) + 1 + "";
                                        String d = cal.get(Calendar.DAY_OF_MONTH) < 10 ?
                                                "0" + cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.DAY_OF_MONTH) + "";
                                        Log.d("FFFFFF", "分组名称：" + y + "-" + m + "-" + d);
                                        String groupName = y + "-" + m + "-" + d;
                                        SpotGroup group = new SpotGroup();
                                        group.GroupId = groupName.hashCode();
                                        group.Name = groupName;
                                        group.EventId = spot.EventId;
                                        group.SpotType = spot.SpotType;
                                        group.SpotIdList = new ArrayList<Long>();
                                        // When an equal group already exists, that group takes
                                        // this spot instead of a new one being added; equality is
                                        // SpotGroup's equals.
                                        if (resultList.contains(group)) {
                                            resultList.get(resultList.indexOf(group)).SpotIdList.add(spot.SpotId);
                                        } else {
                                            group.SpotIdList.add(spot.SpotId);
                                            resultList.add(group);
                                        }
                                    }
                                    Log.d("FFFFFF", "offset：" + offset);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else if (tab_index == 2) {

                // Tab 2 groups spots by exact address text, with the address hash as GroupId;
                // spots with no address join no named group.
                if (allSpots != null && allSpots.size() > 0) {
                    for (int i = 0; i < allSpots.size(); i++) {
                        Spot spot = allSpots.get(i);
                        if (!TextUtils.isEmpty(spot.Address)) {

                            SpotGroup group = new SpotGroup();
                            group.GroupId = spot.Address.hashCode();
                            group.Name = spot.Address;
                            group.EventId = spot.EventId;
                            group.SpotType = spot.SpotType;
                            group.SpotIdList = new ArrayList<Long>();
                            if (resultList.contains(group)) {
                                resultList.get(resultList.indexOf(group)).SpotIdList.add(spot.SpotId);
                            } else {
                                group.SpotIdList.add(spot.SpotId);
                                resultList.add(group);
                            }
                        }
                    }
                }

            } else if (tab_index == 3) {
                // Tab 3 takes ready-made groups from app.Api and builds none.
                resultList = app.Api.getSpotGroupList();
            }

            // Sorting by Name before bucketing leaves each type's groups in name order, which
            // becomes the row order.
            Collections.sort(resultList, new Comparator<SpotGroup>() {
                @Override
                public int compare(SpotGroup g1, SpotGroup g2) {
                    return g1.Name.compareTo(g2.Name);
                }
            });


            // Buckets the groups by spot type in the same key order as result; groups of other
            // types are dropped.
            Map<Integer, List<SpotGroup>> listMap = new LinkedHashMap<>();
            listMap.put(0, new ArrayList<SpotGroup>());
            listMap.put(4, new ArrayList<SpotGroup>());
            listMap.put(6, new ArrayList<SpotGroup>());
            listMap.put(5, new ArrayList<SpotGroup>());
            for (int i = 0; i < resultList.size(); i++) {
                int spotType = resultList.get(i).SpotType;
                if (spotType == 0) {
                    listMap.get(spotType).add(resultList.get(i));
                } else if (spotType == 4) {
                    listMap.get(spotType).add(resultList.get(i));
                } else if (spotType == 6) {
                    listMap.get(spotType).add(resultList.get(i));
                } else if (spotType == 5) {
                    listMap.get(spotType).add(resultList.get(i));
                }
            }

            for (Map.Entry<Integer, List<SpotGroup>> entry : listMap.entrySet()) {
                List<SpotGroup> g = entry.getValue();
                // When the type has spots, a group with GroupId 0 holding all of them goes first.
                // Its ids are a copy because the list in result is cut down below.
                if (result.get(entry.getKey()).size() > 0) {
                    SpotGroup group = new SpotGroup();
                    group.GroupId = 0;
                    group.SpotType = entry.getKey();
                    List<Long> longList = new ArrayList<>();

                    longList.addAll(result.get(entry.getKey()));

                    group.SpotIdList = longList;
                    group.Name = getString(R.string.All_Of_Spot);
                    group.EventId = app.CurrentEventId;
                    g.add(0, group);
                }

                // With at least one named group, ids found in any of them are removed from the
                // type's list, and what remains becomes the unclassified group (GroupId -1) at the
                // end; the loop starts at 1 to skip the all-spots group. Example: spots 1, 2, 3
                // with A [1] and B [2] give all [1, 2, 3], A, B, unclassified [3].
                if (g.size() > 1) {
                    List<Long> group = result.get(entry.getKey());
                    for (int i = 1; i < g.size(); i++) {
                        result.get(entry.getKey()).removeAll(g.get(i).SpotIdList);
                    }
                    if (result.get(entry.getKey()).size() > 0) {

                        SpotGroup g2 = new SpotGroup();
                        g2.GroupId = -1;
                        g2.SpotIdList = result.get(entry.getKey());
                        g2.SpotType = entry.getKey();
                        g2.Name = getString(R.string.unclassified);
                        g2.EventId = app.CurrentEventId;
                        g.add(g2);
                    }
                }


                Log.d("AAAAAA", "签到点类型:" + entry.getKey() + "   签到点下的分组数据:" + new Gson().toJson(entry.getValue()));
            }
            return listMap;
        }

        @Override
        protected void onPostExecute(Map<Integer, List<SpotGroup>> spotGroups) {
            super.onPostExecute(spotGroups);
            bindView(spotGroups);
        }
    }

}
