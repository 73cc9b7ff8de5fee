/*
 * Shows two grids of event type labels, "hot" and "other", and returns the tapped label to the
 * calling activity with result code 100 under the extra "event_type". The lists come from
 * SettingTools' cache under "hottype" and "othertype". If either list is missing or empty and the
 * network is up, GetEventTask fetches both through app.Api, displays them and refreshes the cache.
 * onCreateView must run first, because it sets app and the preselected label from the host
 * intent's "LableName" extra. The label equal to that value is drawn checked and orange, with its
 * image shown.
 */
package com.belredex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventTypeBean;
import com.belredex.qiandao.CreateOrEditorEventActivity;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.SettingTools;
import com.belredex.view.ContactsGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateEventTypeFragment extends Fragment implements View.OnClickListener {

    private TextView back, text_title;
    private TextView take_editor;
    /**
     * Every getView call appends its row's checkbox, recycled rows included, so the same box can
     * appear here several times.
     */
    private List<CheckBox> myCheckBox = new ArrayList<CheckBox>();
    private List<String> mHeadHotLable, mHeadOtherLable;
    private int checkNumber;
    private ListView mlistView;

    private String EventLable = "活动创业互联网运动公益户外音乐艺术";

    /**
     * Must be non-null: HotHeadBaseAdapter.getView calls equals on it for every row, so a host
     * intent without "LableName" makes binding throw.
     */
    private String CallBackEventLable;
    private MyApp app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_event_type,
                container, false);

        text_title = (TextView) v.findViewById(R.id.text_title);
        text_title.setText(R.string.eventtype);
        back = (TextView) v.findViewById(R.id.img_back);
        back.setOnClickListener(this);
        app = (MyApp) getActivity().getApplication();
        Intent lableIntent = getActivity().getIntent();
        CallBackEventLable = lableIntent.getStringExtra("LableName");

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because the adapters are attached through
        // getView(), which only returns the view once onCreateView has finished.
        SetLoadLable();
    }

    private void addHeadHotType() {
        ContactsGridView mView = (ContactsGridView) getView().findViewById(
                R.id.hot_event_gridview);
        mView.setAdapter(new HotHeadBaseAdapter(getActivity(), mHeadHotLable));
    }

    private void addHeadTypeLable() {

        ContactsGridView mContactsGridView = (ContactsGridView) getView()
                .findViewById(R.id.ohter_event_gridview);
        mContactsGridView.setAdapter(new HotHeadBaseAdapter(getActivity(),
                mHeadOtherLable));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            getActivity().finish();
        }
    }

    // 读取缓存的活动类型, 没有缓存时从网络获取
    private void SetLoadLable() {

        try {

            // Any exception while reading is only printed, leaving the lists null so the check
            // below falls through to a network load.
            mHeadHotLable = SettingTools.LoadHistoryCity("hottype");
            mHeadOtherLable = SettingTools.LoadHistoryCity("othertype");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Both lists must be non-empty for the cache to be used; if either fails, both are fetched
        // again. Without network nothing is loaded and the grids stay empty.
        if (mHeadHotLable == null || mHeadHotLable.size() == 0
                || mHeadOtherLable == null || mHeadOtherLable.size() == 0) {

            if (AppNetworkInfo.isNetworkAvailable(getActivity()))
                new GetEventTask().execute();

        } else {
            addHeadHotType();
            addHeadTypeLable();
        }
    }

    /**
     * Fetches the type lists off the main thread. doInBackground logs any failure and returns
     * null, and onPostExecute then leaves the screen unchanged.
     */
    private class GetEventTask extends AsyncTask<Void, Void, EventTypeBean> {

        @Override
        protected EventTypeBean doInBackground(Void... params) {

            EventTypeBean eventlable = null;
            try {
                eventlable = app.Api.GetEventType();
            } catch (Exception e) {

                Log.v(BaseConfig.LogKey, e.toString());
            }
            return eventlable;
        }

        @Override
        protected void onPostExecute(EventTypeBean result) {
            super.onPostExecute(result);
            if (result != null) {
                mHeadHotLable = result.hot;
                mHeadOtherLable = result.other;
                // The view can be gone if the fragment was torn down while the request ran; the
                // fetched lists are still cached.
                if (getView() != null) {
                    addHeadHotType();
                    addHeadTypeLable();
                }
                // Saving happens after display, so a write failure, which is only printed, does
                // not change what the user sees.
                try {
                    SettingTools.SaveHistoryCity(mHeadHotLable, "hottype");
                    SettingTools.SaveHistoryCity(mHeadOtherLable, "othertype");
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Binds each string to the text of a checkbox row from new_event_lable_item, reusing rows
     * through the ViewHolder tag.
     */
    private class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<String> cityList;

        public ListAdapter(Context context, List<String> cityList) {
            this.inflater = LayoutInflater.from(context);
            this.cityList = cityList;
        }


        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {

            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.new_event_lable_item, null);
                holder = new ViewHolder();
                holder.checkname = (CheckBox) convertView
                        .findViewById(R.id.check_name);
                holder.imageviewCheck = (ImageView) convertView
                        .findViewById(R.id.image_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            myCheckBox.add(holder.checkname);
            holder.checkname.setText(cityList.get(position));

            return convertView;
        }

        private class ViewHolder {
            ImageView imageviewCheck;
            CheckBox checkname;
            TextView alpha;
        }

    }

    /**
     * Binds each label to a checkbox row from event_type_item; tapping a row ends the screen with
     * that label as the result.
     */
    public class HotHeadBaseAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<String> myList;

        public HotHeadBaseAdapter(Context context, List<String> myList) {
            this.inflater = LayoutInflater.from(context);
            this.myList = myList;
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int position) {

            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_type_item, null);
                holder = new ViewHolder();
                holder.checkname = (CheckBox) convertView
                        .findViewById(R.id.check_event_lable);
                holder.compang_image = (ImageView) convertView
                        .findViewById(R.id.compang_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            myCheckBox.add(holder.checkname);
            // Rows are recycled, so both branches set the checked state, colour and image
            // visibility; otherwise a reused row would keep the previous label's highlight.
            if (CallBackEventLable.equals(myList.get(position))) {
                holder.checkname.setChecked(true);
                holder.checkname.setTextColor(getResources().getColor(
                        R.color.color_orange));
                holder.compang_image.setVisibility(View.VISIBLE);
            } else {
                holder.checkname.setChecked(false);
                holder.checkname.setTextColor(getResources().getColor(
                        R.color.one_level_text_color));
                holder.compang_image.setVisibility(View.INVISIBLE);
            }
            holder.checkname.setText(myList.get(position));

            // The anonymous listener needs a final reference, and holder itself is reassigned
            // above.
            final ViewHolder finalHolder = holder;
            holder.checkname.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalHolder.checkname.setTextColor(getResources()
                            .getColor(R.color.color_orange));
                    finalHolder.compang_image.setVisibility(View.VISIBLE);
                    // The label is read from the clicked checkbox's text, which the binding above
                    // set to myList.get(position).
                    CheckBox box = (CheckBox) v;
                    Intent intent = new Intent(getActivity(),
                            CreateOrEditorEventActivity.class);
                    intent.putExtra("event_type", box.getText().toString());
                    // Code 100 with "event_type" lets the receiver tell this reply from the fee
                    // screen's code 200.
                    getActivity().setResult(100, intent);
                    getActivity().finish();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            CheckBox checkname;
            ImageView compang_image;
        }

    }
}
