/*
 * Lets the user enter an event fee and keeps it to at most two decimal places while typing. On
 * confirm it pads the fee to two decimals and returns it to the calling activity with result code
 * 200 under the extra "event_cost", or sends "免费" when the field is empty. The field is prefilled
 * from the host's getCost(), so the host must be a CreateEventMemuActivity. The InputMethodManager
 * captured in onAttach serves hideKeyboard, which runs before leaving, before opening the
 * agreement, and on background taps.
 */
package com.belredex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredex.qiandao.CollectingAgreementActivity;
import com.belredex.qiandao.CreateEventMemuActivity;
import com.belredex.qiandao.CreateOrEditorEventActivity;
import com.belredex.qiandao.R;

public class CreateEventCostFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in onAttach, which runs before onCreateView, so it is ready by the time any click can
     * reach hideKeyboard.
     */
    private InputMethodManager manager;
    private EditText edit_cost;
    private RelativeLayout relative_cost_view;
    private CheckBox check_box_ok;
    private Button btn_cost_ok;
    private TextView back, text_title, xiangjian_service_xy;
    /**
     * Confirm control: its click formats the fee, sets the result and finishes the activity.
     */
    private TextView take_editor;//完成
    /**
     * Sent as the "url" extra when the agreement link is tapped.
     */
    public static final String mURL = "http://www.events-app.example/Agreement/MoneyContent";


    /**
     * Fee previously stored by the host activity; a non-empty value prefills the field and ticks
     * the checkbox.
     */
    private String cost;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        manager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_event_cost,
                container, false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        cost = ((CreateEventMemuActivity) getActivity()).getCost();
        text_title = (TextView) v.findViewById(R.id.text_title);//费用标题
        text_title.setText(R.string.event_cost);
        back = (TextView) v.findViewById(R.id.img_back);//返回
        back.setOnClickListener(this);
        take_editor = (TextView) v.findViewById(R.id.take_editor);
        take_editor.setVisibility(View.VISIBLE);
        take_editor.setText(getString(R.string.ok));
        take_editor.setOnClickListener(this);
        edit_cost = (EditText) v.findViewById(R.id.edit_cost);
        // The watcher runs on every edit, including the programmatic setText calls made here and
        // in the prefill below.
        edit_cost.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    take_editor.setTextColor(Color.WHITE);
                    take_editor.setClickable(true);
                    take_editor.setEnabled(true);
                } else {
                    // 小数点后最多保留两位
                    if (s.toString().contains(".")) {
                        // Counts the digits after the first dot. For "12.345" that is 6 - 1 - 2 =
                        // 3, over the limit, so the text is cut to index 2 + 3 and becomes
                        // "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            // setText fires onTextChanged again, but the trimmed text has exactly
                            // two decimals, so it stops there. setSelection puts the cursor back
                            // at the end, where typing left it.
                            edit_cost.setText(s);
                            edit_cost.setSelection(s.length());
                        }
                    }

                    // Both branches do the same thing, so the confirm control stays white and
                    // enabled whether or not the box is ticked.
                    if (check_box_ok.isChecked()) {
                        take_editor.setTextColor(Color.WHITE);
                        take_editor.setClickable(true);
                        take_editor.setEnabled(true);

                    } else {
                        take_editor.setTextColor(Color.WHITE);
                        take_editor.setClickable(true);
                        take_editor.setEnabled(true);
                    }
                }

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // Must be looked up before the prefill below, because setText(cost) fires the watcher,
        // which reads check_box_ok.
        check_box_ok = (CheckBox) v.findViewById(R.id.check_box_ok);
        check_box_ok.setOnClickListener(this);

        btn_cost_ok = (Button) v.findViewById(R.id.btn_cost_ok);
        btn_cost_ok.setOnClickListener(this);
        xiangjian_service_xy = (TextView) v
                .findViewById(R.id.xiangjian_service_xy);
        xiangjian_service_xy.setOnClickListener(this);
        relative_cost_view = (RelativeLayout) v
                .findViewById(R.id.relative_cost_view);
        relative_cost_view.setOnClickListener(this);
        // With no stored fee the field starts empty and the checkbox keeps its layout state.
        if (TextUtils.isEmpty(cost)) {

        } else {
            check_box_ok.setChecked(true);
            check_box_ok.setEnabled(true);
            check_box_ok.setClickable(true);
            edit_cost.setText(cost);
            edit_cost.setSelection(edit_cost.length());

        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void hideKeyboard() {
        // Skipped when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, and when no
        // view has focus, since hiding needs the focused view's window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == back) {
            hideKeyboard();
            getActivity().finish();


        } else if (v == check_box_ok) {
            // As in the text watcher, every branch leaves the confirm control white, clickable and
            // enabled.
            if (check_box_ok.isChecked()) {
                take_editor.setTextColor(Color.WHITE);
                take_editor.setClickable(true);
                take_editor.setEnabled(true);
            } else {
                if (TextUtils.isEmpty(edit_cost.getText().toString())) {
                    take_editor.setTextColor(Color.WHITE);
                    take_editor.setClickable(true);
                    take_editor.setEnabled(true);
                } else {
                    take_editor.setTextColor(Color.WHITE);
                    take_editor.setClickable(true);
                    take_editor.setEnabled(true);

                }
            }
        } else if (v == take_editor) {
            hideKeyboard();
            Intent eventIntent = new Intent(getActivity(),
                    CreateOrEditorEventActivity.class);
            if (TextUtils.isEmpty(edit_cost.getText().toString())) {
                eventIntent.putExtra("event_cost", "免费");
            } else {

                // 补齐为两位小数
                if (edit_cost.getText().toString().contains(".")) {

                    // The number of digits after the dot decides the padding. "12.34" or longer is
                    // sent as typed; "12." has zero and gets "00"; "12.5" has one and gets "0",
                    // giving "12.50".
                    if ((edit_cost.getText().toString().length() - 1)
                            - edit_cost.getText().toString()
                            .indexOf(".") >= 2) {

                        eventIntent.putExtra("event_cost", edit_cost.getText()
                                .toString());

                    } else {
                        if (((edit_cost.getText().toString().length() - 1)
                                - edit_cost.getText().toString()
                                .indexOf(".")) == 0) {
                            eventIntent.putExtra("event_cost", edit_cost
                                    .getText().toString()
                                    + "00");

                        } else {
                            eventIntent.putExtra("event_cost", edit_cost
                                    .getText().toString()
                                    + "0");
                        }
                    }
                } else {
                    // No dot at all, so "12" becomes "12.00".
                    eventIntent.putExtra("event_cost", edit_cost.getText()
                            .toString() + ".00");
                }
            }

            // The receiver tells this reply apart by code 200 and reads the fee from "event_cost";
            // the class named in the intent does not decide where a result is delivered.
            getActivity().setResult(200, eventIntent);
            getActivity().finish();
        } else if (v == xiangjian_service_xy) {
            hideKeyboard();
            Intent xyintent = new Intent(getActivity(),
                    CollectingAgreementActivity.class);
            // The agreement screen reads its title and page address from these two extras.
            xyintent.putExtra("titleName", "示例代收款协议");
            xyintent.putExtra("url", mURL);
            startActivity(xyintent);
        } else if (v == relative_cost_view) {
            // Tapping the background only dismisses the keyboard.
            hideKeyboard();
        }

    }


}
