/*
 * Lets the user pick up to five fields of an event for a separate "hidden" selection, shown as two
 * flow layouts: the chosen set on top and the eligible fields below. onCreate reads the event's
 * field list, getHideFiled fills hideField from preferences or the intent, with RealName and
 * Mobile as the default, and bindview redraws both layouts after every change. Tapping a field
 * below adds it, and tapping a removable chip above drops it. Saving either stores the selection
 * locally as JSON under the current event id or uploads it through an AsyncTask, then returns
 * RESULT_OK to the caller.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.JoinField;
import com.belredex.entry.SpotStatus;
import com.belredex.qiandao.utils.SharedPreferenceUtil;
import com.belredex.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetUserHideFieldActivity extends BaseActivity{
    SpotStatus event;
    private FlowLayout definedLayout;
    private FlowLayout hideviewLayout;
    MyApp app;
    /**
     * Selected fields; starts as the "joinFieldList" extra and is the one list that every click
     * changes and both layouts redraw from.
     */
    private List<JoinField> hideField;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_field_choose_layout);
        app = MyApp.getInstance();
        definedLayout = (FlowLayout) findViewById(R.id.defined_layout);
        hideviewLayout = (FlowLayout) findViewById(R.id.hideview);
        event = (SpotStatus) getIntent().getSerializableExtra("Event");
        TextView back = ((TextView) findViewById(R.id.img_back));
        back.setOnClickListener(this);
        TextView save = (TextView) findViewById(R.id.clear);
        save.setOnClickListener(this);
        // Unchecked cast; the extra must hold a List of JoinField or be absent.
        hideField = (List<JoinField>) getIntent().getSerializableExtra("joinFieldList");
        // Without an event or its Fields, fieldList stays null and nothing is bound, so both
        // layouts stay empty.
        if (event != null && event.Fields != null) {
            fieldList = event.Fields;
            getHideFiled();
            bindview();
        }
    }

    /**
     * 获取隐藏的字段
     */
    public void getHideFiled() {
        // In mode 2 the saved selection for the current event replaces the intent extra; a missing
        // or empty string leaves hideField null, and the default below handles that.
        if (app.SIGN_MODE == 2) {
            String temp = SharedPreferenceUtil.getInstance().getString(MyApp.getInstance().CurrentEventId + "");
            hideField = (List<JoinField>) new Gson().fromJson(temp, new TypeToken<List<JoinField>>() {
            }.getType());
        }
        // Default selection is every field named RealName or Mobile, e.g. fields [RealName,
        // Mobile, Company] give [RealName, Mobile].
        if (hideField == null || hideField.size() == 0) {
            hideField = new ArrayList<>();
            for (JoinField joinField : fieldList) {
                if (joinField.FieldName.equals("RealName") || joinField.FieldName.equals("Mobile"))
                    hideField.add(joinField);
            }
        }
        // Drops chosen entries that no longer equal, by equals, any field of the current event.
        hideField.retainAll(fieldList);
    }

    /**
     * All fields of the event, taken from event.Fields in onCreate.
     */
    List<JoinField> fieldList;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.clear:
                // Mode 2 saves locally and returns the whole field list as "fieldList"; other
                // modes upload hideField and return it instead, and only after the server reports
                // success.
                if (app.SIGN_MODE == 2) {
                    Intent data=new Intent();
                    SharedPreferenceUtil.getInstance().saveString(app.CurrentEventId + "", new Gson().toJson(hideField));
                    data.putExtra("fieldList", (Serializable) fieldList);
                    setResult(RESULT_OK,data);
                    finish();
                }else{
                    new SaveEventUserSearchFieldTask().execute();
                }
                break;
        }
    }

    /**
     * Uploads the selection as JSON. A false result leaves the screen open without a message;
     * an exception is logged and reported in a toast.
     */
    public class SaveEventUserSearchFieldTask extends AsyncTask<Void, Void, Boolean> {
        private Exception error;

        public SaveEventUserSearchFieldTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Uses the same JSON form that mode 2 stores in preferences.
                String data = new Gson().toJson(hideField);
                // The API's boolean decides success directly; it reaches onPostExecute unchanged.
                return app.Api.saveCustomSearchField(data);
            } catch (Exception e) {
                error = e;
                Log.e("SetUserHideField", "saveCustomSearchField failed", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Intent intent = new Intent();
                intent.putExtra("fieldList", (Serializable) hideField);
                setResult(RESULT_OK, intent);
                finish();
            } else if (error != null) {
                Toast.makeText(SetUserHideFieldActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

     /**
      * Builds the lower list of pickable fields; each field is inflated, but only types below 4 or
      * equal to 11 are added to the layout, e.g. type 5 is skipped.
      */
     private void binFiedlView(){
        definedLayout.removeAllViews();

        int len = fieldList.size();

        for (int i = 0; i < len; i++) {
            final JoinField f = fieldList.get(i);
             final String dName=f.DisplayName;
             final String fName=f.FieldName;
             final JoinField	field =f;
             int type=f.FieldType;
                View v = LayoutInflater.from(this).inflate(
                        R.layout.user_field_flow_item, definedLayout, false);
                Button btn = (Button) v.findViewById(R.id.hot_box);
            btn.setText(dName);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Adds a field only while fewer than five are chosen, the field is not already
                    // chosen, and it is not RealName, Mobile or EventUserJoinImage. The two
                    // default fields count toward the five, so with both present three more fit.
                    // Any other tap shows the max_count toast.
                    if (hideField.size() < 5 && !hideField.contains(field) && !fName.equals("RealName")&& !fName.equals("Mobile")&& !fName.equals("EventUserJoinImage")) {
                        hideField.add(field);
                        bindview();
                        return;
                    } else {

                        Toast.makeText(SetUserHideFieldActivity.this,R.string.max_count,Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Marks fields already chosen; RealName and Mobile are always marked.
            if(hideField.contains(f)){
                btn.setSelected(true);
            }
            if(fName.equals("RealName") || fName.equals("Mobile")){
                btn.setSelected(true);
            }
            if (type < 4 || type==11) {
                definedLayout.addView(v);
            }
        }
    }
    /**
     * Redraws the chosen row, then the pick list, so both reflect the current hideField.
     */
    private void bindview(){
        bind5view();
        binFiedlView();
    }

    /**
     * RealName and Mobile get a star prefix and no click listener, so they can't be removed here.
     * Other entries use the removable item layout, and a tap removes them and redraws.
     */
    private void bind5view() {
        hideviewLayout.removeAllViews();
        for (int i=0;i<hideField.size();i++){
            final JoinField field = hideField.get(i);
            final String dName = field.DisplayName;
            final   String fName =  field.FieldName;
          if(fName.equals("RealName")){
              View v = LayoutInflater.from(this).inflate(
                      R.layout.user_field_flow_item, hideviewLayout, false);
              Button btn = (Button)v.findViewById(R.id.hot_box);
              btn.setText("*"+dName);
              btn.setSelected(true);

             hideviewLayout.addView(v);
          }else if(fName.equals("Mobile")){
              View v = LayoutInflater.from(this).inflate(
                      R.layout.user_field_flow_item, hideviewLayout, false);
              Button btn = (Button)v.findViewById(R.id.hot_box);
              btn.setText("*"+dName);
              btn.setSelected(true);
              hideviewLayout.addView(v);
          } else {
              View v = LayoutInflater.from(this).inflate(
                      R.layout.user_file_hide_flow_item, hideviewLayout, false);
              Button btn = (Button)v.findViewById(R.id.hot_box);
              btn.setText(dName);
              btn.setSelected(true);
              btn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      hideField.remove(field);
                      bindview();
                  }
              });
              hideviewLayout.addView(v);
          }
        }
    }

}
