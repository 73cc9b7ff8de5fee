/*
 * Shows the result screen after a sign-in scan: the user's details rendered through the current
 * spot's display template, a notice when the sign-in was a repeat, and an optional button to
 * reopen the scanner in match mode. onCreate parses the user JSON from the intent in two forms.
 * One is a raw JSONObject, kept in userDict for direct field lookups and for onClick; the other is
 * an EventUser. It then fills the template from the event's join fields. SetPaidFieldTask posts a
 * join id and reports the server's JSON reply in a toast.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.belredex.api.BaseConfig;
import com.belredex.entry.Event;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinField;
import com.belredex.entry.Spot;
import com.belredex.helper.StringUtils;
import com.belredex.net.HttpHelper;
import com.belredex.net.HyParameter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessActivity extends BaseActivity {
    MyApp app;
    /**
     * Raw copy of the user JSON. onCreate reads field values from it, and the match button reads
     * JoinId from it.
     */
    JSONObject userDict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
        Intent it = getIntent();
        Boolean isRepeat = it.getBooleanExtra("IsRepeat", false);
        String json = it.getStringExtra("Data");
        TextView textRepeat = (TextView) findViewById(R.id.textRepeat);
        // The repeat notice is INVISIBLE rather than GONE, so it keeps its layout space when
        // hidden.
        textRepeat.setVisibility(isRepeat ? View.VISIBLE : View.INVISIBLE);
        app = (MyApp) getApplication();
        // Any failure while building the screen, including invalid JSON, is logged and leaves the
        // views as laid out.
        try {
            userDict = new JSONObject(json);
            Log.v(BaseConfig.LogKey, json);
            EventUser user = app.Api.gson.fromJson(json, EventUser.class);

            // When the map form of the extra fields is absent or empty, the JSON string in
            // ExtraFields2 is parsed into a string map so the field loop below can read it.
            if ((user.ExtraFields == null || user.ExtraFields.size() < 1) && !StringUtils.isEmpty(user.ExtraFields2)) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                user.ExtraFields = app.Api.gson.fromJson(user.ExtraFields2, type);
            }

            String display = app.Api.GetOneSpot(app.CurrentSpotId).SignInDisplay;
            // The stored template carries line breaks as the two characters backslash and n, which
            // are turned into real newlines. A null or empty template falls back to a built-in
            // three-placeholder template.
            if (display != null && display.length() != 0)
                display = display.replace("\\n", "\n");
            else
                display = "{姓名}\n{公司}\n{职位}";

            Event curEvent = app.Api.GetOneEvent(user.EventId, false);
            // Without the event, the method returns before the info text and buttons are set up.
            if (curEvent == null)
                return;
            List<JoinField> fields = curEvent.Fields;
            // An event with exactly one join category uses that category's fields instead of the
            // event-level list.
            if (curEvent.JoinCates != null && curEvent.JoinCates.size() == 1)
                fields = curEvent.JoinCates.get(0).JoinFields;

            // Fill the display template placeholders with the user's field values
            if (fields != null && fields.size() > 0) {
                for (JoinField join : fields) {
                    try {
                        String str = "";
                        // Top-level JSON keys win over ExtraFields. A field found in neither
                        // replaces its placeholder with an empty string.
                        if (userDict.has(join.FieldName)) {
                            // Field type 6 is shown as the localized yes or no string; optBoolean
                            // yields false for any value it cannot read as true.
                            if (join.FieldType == 6)
                                str = userDict.optBoolean(join.FieldName) ? getString(R.string.value_yes) : getString(R.string.value_no);
                            else
                                str = userDict.getString(join.FieldName);
                        } else if (user != null && user.ExtraFields != null && user.ExtraFields.containsKey(join.FieldName)) {
                            str = user.ExtraFields.get(join.FieldName).toString();
                        }
                        // Placeholders match on the field's DisplayName, so a field displayed as
                        // Company with value ABC turns {Company} into ABC. The per-field catch
                        // keeps one bad field from stopping the rest.
                        display = display.replace("{" + join.DisplayName + "}", str);
                    } catch (Exception e) {
                        Log.v(BaseConfig.LogKey, "数据显示转换(" + join.DisplayName + ")失败：" + e.toString());
                    }
                }
            }

            // Strip any placeholders left unfilled
            display = display.replaceAll("\\{.+?\\}", "");
            // By this point the non-greedy pattern has removed each leftover {…} on its own, so
            // "{A} and {B}" becomes " and " rather than losing the text between them.
            TextView textInfo = (TextView) findViewById(R.id.textInfo);
            textInfo.setText(display);

            Button btnMatch = (Button) findViewById(R.id.btnMatch);
            Spot curSpot = app.Api.GetOneSpot(app.CurrentSpotId);
            // The match button starts hidden. It shows only when CurrentSpotCounting is zero or
            // less and the current spot's SpotAction is 3, 4, 5 or 6; the click listener is
            // attached whenever the counting check passes.
            btnMatch.setVisibility(View.GONE);
            if (app.CurrentSpotCounting <= 0) {
                if (curSpot != null && (curSpot.SpotAction == 3 || curSpot.SpotAction == 4 || curSpot.SpotAction == 5 || curSpot.SpotAction == 6)) {
                    btnMatch.setVisibility(View.VISIBLE);
                }
                btnMatch.setOnClickListener(this);
            }

            Button btnSetPaid = (Button) findViewById(R.id.btnSetPaid);
            // The set-paid button is always hidden here.
            btnSetPaid.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.v(BaseConfig.LogKey, "加载页面错误：" + ex.toString());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSignIn: {
                finish();
                break;
            }
            // Reopens the scanner in match mode for this user's JoinId. A missing JoinId throws,
            // and the click then does nothing beyond printing the stack trace.
            case R.id.btnMatch:
                try {
                    Intent it = new Intent(this, CaptureActivity.class);
                    it.putExtra("JoinId", userDict.getInt("JoinId"));
                    it.putExtra("isMatchMode", true);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onInventory(String s) {

    }

    /**
     * Background call that posts a join id and toasts the outcome; execute it with the join id as
     * the first parameter.
     */
    protected class SetPaidFieldTask extends AsyncTask<String, Void, String> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(SuccessActivity.this, getResources().getString(R.string.loading), true, true, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            // Closing the cancelable dialog cancels the task; after cancel(true), onPostExecute is
            // skipped and onCancelled runs instead.
            cancel(true);
            mProgressHUD.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            return setPaidFieldValue(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressHUD.dismiss();
            // A null result means the request threw. Otherwise the reply is read as JSON with a
            // boolean success flag: on failure the toast shows data.error, and on success the
            // boolean data value is appended as yes or no to the success text.
            if (result == null) {
                Toast.makeText(SuccessActivity.this, getString(R.string.tips_getdataerror), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (!obj.optBoolean("success")) {
                        JSONObject objKqs = obj.getJSONObject("data");
                        Toast.makeText(SuccessActivity.this, objKqs.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        String strYesNo = obj.optBoolean("data") ? getString(R.string.value_yes) : getString(R.string.value_no);
                        Toast.makeText(SuccessActivity.this, getString(R.string.value_setpaidsuccess) + strYesNo, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON only prints the trace, so no toast appears.
                    e.printStackTrace();
                }
            }
        }

        public String setPaidFieldValue(String jid) {
            List<HyParameter> parameters = new ArrayList<HyParameter>();
            parameters.add(new HyParameter("jid", jid));
            try {
                // Returns the response body string, or null when the request throws.
                return HttpHelper.getHyData("", parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
