/*
 * Shows a dialog-sized screen that compares an attendee's existing details with a second record
 * passed as cardEventUser, field by field, and returns the merged record. onCreate reads both
 * records from the Intent, builds maps of sign-up field display names and field permissions from
 * data held by MyApp, and then calls renderUI. renderUI labels or hides each of the five field
 * rows and marks the existing value as chosen. Tapping a row moves the choice, subject to the
 * permission check in onViewClick. Submit copies each chosen card value into the existing record
 * and returns it with RESULT_OK under the extra "oldEventUser"; cancel closes without a result,
 * and the back key is ignored.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.ComparatorJoinField;
import com.belredex.view.AlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener, but its onClick does nothing; taps reach onViewClick and
 * closeClick through the bindings instead.
 */
public class MergeCardEventUserActivity extends Activity implements View.OnClickListener {

    /**
     * 原参会人信息
     */
    private EventUser oldEventUser;

    /**
     * 当前获取到的名片信息的参会人基本信息
     */
    private EventUser cardEventUser;

    /**
     * 报名字段
     */
    public List<JoinField> JoinFields;
    /**
     * 是否可编辑
     */
    public Map<String, EventFiledSetting> filedSettingPermissionMap;
    /**
     * 报名字段
     */
    public Map<String, String> JoinFieldsMap;

    /**
     * Value views hold the raw field text from the two records. Each old/new pair sits inside a
     * matching rl_ row.
     */
    @Bind(R.id.tv_old_realname)
    TextView tv_old_realname;
    @Bind(R.id.tv_new_realname)
    TextView tv_new_realname;

    @Bind(R.id.tv_old_mobile)
    TextView tv_old_mobile;
    @Bind(R.id.tv_new_mobile)
    TextView tv_new_mobile;

    @Bind(R.id.tv_old_company)
    TextView tv_old_company;
    @Bind(R.id.tv_new_company)
    TextView tv_new_company;

    @Bind(R.id.tv_old_pos)
    TextView tv_old_pos;
    @Bind(R.id.tv_new_pos)
    TextView tv_new_pos;

    @Bind(R.id.tv_old_email)
    TextView tv_old_email;
    @Bind(R.id.tv_new_email)
    TextView tv_new_email;

    /**
     * Tappable rows: tapping one selects that side's value for its field. A row set to GONE
     * receives no taps, so its field keeps the old value on submit.
     */
    @Bind(R.id.rl_new_pos)
    RelativeLayout rl_new_pos;
    @Bind(R.id.rl_old_pos)
    RelativeLayout rl_old_pos;

    @Bind(R.id.rl_old_realname)
    RelativeLayout rl_old_realname;
    @Bind(R.id.rl_new_realname)
    RelativeLayout rl_new_realname;

    @Bind(R.id.rl_old_mobile)
    RelativeLayout rl_old_mobile;
    @Bind(R.id.rl_new_mobile)
    RelativeLayout rl_new_mobile;

    @Bind(R.id.rl_old_company)
    RelativeLayout rl_old_company;
    @Bind(R.id.rl_new_company)
    RelativeLayout rl_new_company;

    @Bind(R.id.rl_old_email)
    RelativeLayout rl_old_email;
    @Bind(R.id.rl_new_email)
    RelativeLayout rl_new_email;


    /**
     * The selected flag of these icons is the only record of the user's choice, and submit reads
     * it from each iv_new_ icon. After renderUI, exactly one icon of each pair is selected.
     */
    @Bind(R.id.iv_old_realname)
    ImageView iv_old_realname;
    @Bind(R.id.iv_new_realname)
    ImageView iv_new_realname;

    @Bind(R.id.iv_old_mobile)
    ImageView iv_old_mobile;
    @Bind(R.id.iv_new_mobile)
    ImageView iv_new_mobile;

    @Bind(R.id.iv_old_company)
    ImageView iv_old_company;
    @Bind(R.id.iv_new_company)
    ImageView iv_new_company;

    @Bind(R.id.iv_old_email)
    ImageView iv_old_email;
    @Bind(R.id.iv_new_email)
    ImageView iv_new_email;

    @Bind(R.id.iv_old_pos)
    ImageView iv_old_pos;
    @Bind(R.id.iv_new_pos)
    ImageView iv_new_pos;

    @Bind(R.id.iv_close)
    ImageView iv_close;

    /**
     * Label views whose text renderUI builds from the display names in JoinFieldsMap.
     */
    @Bind(R.id.old_realname)
    TextView old_realname;
    @Bind(R.id.new_realname)
    TextView new_realname;

    @Bind(R.id.old_mobile)
    TextView old_mobile;
    @Bind(R.id.new_mobile)
    TextView new_mobile;

    @Bind(R.id.old_company)
    TextView old_company;
    @Bind(R.id.new_company)
    TextView new_company;

    @Bind(R.id.old_email)
    TextView old_email;
    @Bind(R.id.new_email)
    TextView new_email;

    @Bind(R.id.old_pos)
    TextView old_pos;
    @Bind(R.id.new_pos)
    TextView new_pos;

    /**
     * Group containers. renderUI sets one to GONE together with its two rows when its field is
     * absent from the sign-up fields.
     */
    @Bind(R.id.ll_pos_layout)
    View ll_pos_layout;
    @Bind(R.id.ll_realname_layout)
    View ll_realname_layout;
    @Bind(R.id.ll_mobile_layout)
    View ll_mobile_layout;
    @Bind(R.id.ll_email_layout)
    View ll_email_layout;
    @Bind(R.id.ll_company_layout)
    View ll_company_layout;

    @Bind(R.id.dialog_cancel)
    TextView dialog_cancel;

    /**
     * Order matters here. The window width is set first, the views are bound only after
     * setContentView, and renderUI runs last because it reads both records and the maps built in
     * between.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        boolean isTablet = AppNetworkInfo.isTablet(this);
        // Width is a fraction of the display width, truncated to int. On a 1080-pixel-wide phone,
        // 1080 × 0.9 = 972 pixels; on a 1600-pixel tablet, 1600 × 0.97 = 1552.
        lp.width = (int) (display.getWidth() * (isTablet ? 0.97 : .9));
        getWindow().setAttributes(lp);
        setContentView(R.layout.merge_card_event_user_dialog);
        ButterKnife.bind(this);
        // Both records arrive as Serializable extras. Without either one there is nothing to
        // compare, so the activity closes before renderUI could dereference a null.
        oldEventUser = (EventUser) getIntent().getSerializableExtra("mEventUser");
        cardEventUser = (EventUser) getIntent().getSerializableExtra("cardEventUser");
        if (oldEventUser == null || cardEventUser == null) {
            finish();
            return;
        }
        // Any failure in parsing, lookup or sorting is caught and ignored. JoinFieldsMap then
        // stays null if the failure came before it was created, and renderUI keeps every row
        // visible.
        try {
            // MyApp.JoinCates2 holds the categories as JSON. The TypeToken gives Gson the generic
            // list type, so each element becomes a JoinCate.
            List<JoinCate> joinCatesList = MyApp.getInstance().Api.gson.fromJson(MyApp
                    .getInstance().JoinCates2, new TypeToken<List<JoinCate>>() {
            }.getType());

            if (joinCatesList != null && !joinCatesList.isEmpty()) {
                for (int i = 0; i < joinCatesList.size(); i++) {
                    // Picks the category whose id equals the existing attendee's JoinCateId; the
                    // first match wins.
                    if (joinCatesList.get(i).CateId == oldEventUser.JoinCateId) {
                        JoinFields = joinCatesList.get(i).JoinFields;
                        break;
                    }
                }

                // 未匹配到当前报名类别时使用第一个类别的字段
                if (JoinFields == null) {
                    JoinFields = joinCatesList.get(0).JoinFields;
                }
                ComparatorJoinField comparator = new ComparatorJoinField();
                // The fields are sorted with ComparatorJoinField before the map is built, although
                // the map itself does not keep this order.
                Collections.sort(JoinFields, comparator);
                JoinFieldsMap = new HashMap<>();

                for (JoinField jf : JoinFields) {
                    // Keys are field names such as "RealName" and values are display labels. A
                    // repeated FieldName keeps the display name of its later entry.
                    JoinFieldsMap.put(jf.FieldName, jf.DisplayName);
                }
            }
        } catch (Exception e) {
        }

        List<EventFiledSetting> eventFiledSettingList = MyApp.getInstance().EventFiledsPermissions;
        // Permissions are keyed by FieldName. When the list is null or empty the map stays null,
        // and onViewClick then skips every permission check.
        if (eventFiledSettingList != null && !eventFiledSettingList.isEmpty()) {
            filedSettingPermissionMap = new HashMap<>();
            for (EventFiledSetting setting : eventFiledSettingList) {
                filedSettingPermissionMap.put(setting.FieldName, setting);
            }

        }
        renderUI();
    }

    /**
     * For each of the five fields, a present display name gives the two labels the form original
     * prefix + name + ":" and card prefix + name + ":". An absent one hides both rows and the
     * group. Example: with JoinFieldsMap holding only "Mobile" → "Phone", the mobile group alone
     * is shown, its labels ending in "Phone:". When JoinFieldsMap is null, nothing is hidden and
     * no label text is set.
     */
    public void renderUI() {

        if (JoinFieldsMap != null) {
            String realNameDisplayName = JoinFieldsMap.get("RealName");
            if (realNameDisplayName != null) {
                old_realname.setText(getString(R.string.original_prix) + realNameDisplayName + ":");
                new_realname.setText(getString(R.string.card_prix) + realNameDisplayName + ":");
            } else {
                rl_old_realname.setVisibility(View.GONE);
                rl_new_realname.setVisibility(View.GONE);
                ll_realname_layout.setVisibility(View.GONE);
            }

            String mobileDisplayName = JoinFieldsMap.get("Mobile");
            if (mobileDisplayName != null) {
                old_mobile.setText(getString(R.string.original_prix) + mobileDisplayName + ":");
                new_mobile.setText(getString(R.string.card_prix) + mobileDisplayName + ":");
            } else {
                rl_old_mobile.setVisibility(View.GONE);
                rl_new_mobile.setVisibility(View.GONE);
                ll_mobile_layout.setVisibility(View.GONE);
            }
            String companyDisplayName = JoinFieldsMap.get("Company");
            if (companyDisplayName != null) {
                old_company.setText(getString(R.string.original_prix) + companyDisplayName + ":");
                new_company.setText(getString(R.string.card_prix) + companyDisplayName + ":");
            } else {
                rl_old_company.setVisibility(View.GONE);
                rl_new_company.setVisibility(View.GONE);
                ll_company_layout.setVisibility(View.GONE);
            }
            String emailDisplayName = null;
            // containsKey followed by get behaves the same as get alone here, because a key mapped
            // to null also leaves emailDisplayName null and hides the email rows.
            if (JoinFieldsMap.containsKey("Email")) {
                emailDisplayName = JoinFieldsMap.get("Email");
            }

            if (emailDisplayName != null) {
                old_email.setText(getString(R.string.original_prix) + emailDisplayName + ":");
                new_email.setText(getString(R.string.card_prix) + emailDisplayName + ":");
            } else {
                rl_old_email.setVisibility(View.GONE);
                rl_new_email.setVisibility(View.GONE);
                ll_email_layout.setVisibility(View.GONE);
            }
            String posDisplayName = JoinFieldsMap.get("PosStatusEx");

            if (posDisplayName != null) {
                old_pos.setText(getString(R.string.original_prix) + posDisplayName + ":");
                new_pos.setText(getString(R.string.card_prix) + posDisplayName + ":");
            } else {
                rl_old_pos.setVisibility(View.GONE);
                rl_new_pos.setVisibility(View.GONE);
                ll_pos_layout.setVisibility(View.GONE);
            }
        }
        // Values are filled in even for hidden fields. The old icon of each pair starts selected,
        // so a submit without any taps leaves the existing record unchanged.
        tv_old_realname.setText(oldEventUser.RealName);
        tv_new_realname.setText(cardEventUser.RealName);
        iv_old_realname.setSelected(true);
        iv_new_realname.setSelected(false);

        tv_old_mobile.setText(oldEventUser.Mobile);
        tv_new_mobile.setText(cardEventUser.Mobile);
        iv_old_mobile.setSelected(true);
        iv_new_mobile.setSelected(false);

        tv_old_company.setText(oldEventUser.Company);
        tv_new_company.setText(cardEventUser.Company);
        iv_old_company.setSelected(true);
        iv_new_company.setSelected(false);


        tv_old_email.setText(oldEventUser.Email);
        tv_new_email.setText(cardEventUser.Email);
        iv_old_email.setSelected(true);
        iv_new_email.setSelected(false);


        tv_old_pos.setText(oldEventUser.PosStatusEx);
        tv_new_pos.setText(cardEventUser.PosStatusEx);
        iv_old_pos.setSelected(true);
        iv_new_pos.setSelected(false);

    }

    /**
     * Left empty so the back key cannot dismiss the screen; it closes only through cancel or
     * submit.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no record.
     */
    @OnClick(R.id.dialog_cancel)
    public void closeClick(View v) {
        finish();
    }

    /**
     * The first switch maps a tapped new-side row to its field name. Old-side rows and submit keep
     * the empty name and skip the permission check. The check also needs the permission map to
     * exist and the existing attendee's JoinId to be non-zero. The second switch then either
     * submits or moves the choice within one pair.
     */
    @OnClick({R.id.dialog_submit, R.id.rl_old_pos, R.id.rl_new_pos, R.id.rl_old_realname, R.id.rl_new_realname, R.id.rl_old_mobile,
            R.id.rl_new_mobile, R.id.rl_old_company, R.id.rl_new_company, R.id.rl_old_email, R.id.rl_new_email})
    public void onViewClick(View v) {

        // 只有选择名片上的新值时才需要校验字段编辑权限
        String filedName = "";
        switch (v.getId()) {
            case R.id.rl_new_realname:
                filedName = "RealName";
                break;
            case R.id.rl_new_mobile:
                filedName = "Mobile";
                break;
            case R.id.rl_new_company:
                filedName = "Company";
                break;
            case R.id.rl_new_email:
                filedName = "Email";
                break;
            case R.id.rl_new_pos:
                filedName = "PosStatusEx";
                break;
        }

        // Example: tapping rl_new_mobile with JoinId 12 and a "Mobile" setting whose IsEdit is
        // false shows the alert and returns, so the mobile pair stays on the old value. A field
        // with no entry in the map is allowed.
        if (!TextUtils.isEmpty(filedName) && filedSettingPermissionMap != null) {

            if (oldEventUser.JoinId != 0 && filedSettingPermissionMap != null) {
                EventFiledSetting filedSetting = filedSettingPermissionMap.get(filedName);
                if (filedSetting != null && (!filedSetting.IsDisplay || !filedSetting.IsEdit)) {
                    // The OK handler does nothing further; the return below skips the selection
                    // change in the second switch.
                    new AlertDialog(this).builder().setMsg(R.string.not_permission_msg)
                            .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
            }
        }
        switch (v.getId()) {
            case R.id.dialog_submit:
                // Only fields whose new icon is selected are overwritten, so unselected or hidden
                // fields keep their existing values. oldEventUser is the object read from the
                // Intent, changed in place before it is sent back.
                if (iv_new_realname.isSelected()) {
                    oldEventUser.RealName = cardEventUser.RealName;
                }
                if (iv_new_mobile.isSelected()) {
                    oldEventUser.Mobile = cardEventUser.Mobile;
                }
                if (iv_new_company.isSelected()) {
                    oldEventUser.Company = cardEventUser.Company;
                }
                if (iv_new_email.isSelected()) {
                    oldEventUser.Email = cardEventUser.Email;
                }
                if (iv_new_pos.isSelected()) {
                    oldEventUser.PosStatusEx = cardEventUser.PosStatusEx;
                }
                // The caller reads the merged record from the "oldEventUser" extra of its activity
                // result.
                Intent intent = new Intent();
                // 把返回数据存入Intent
                intent.putExtra("oldEventUser", oldEventUser);
                // 设置返回数据
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Each row case sets the image and the selected flag of both icons in the pair
            // together, so the image shown and the flag that submit reads always agree.
            case R.id.rl_old_realname:
                iv_old_realname.setImageResource(R.drawable.checkbox_btn);
                iv_new_realname.setImageResource(R.drawable.un_checkbox);
                iv_old_realname.setSelected(true);
                iv_new_realname.setSelected(false);
                break;
            case R.id.rl_new_realname:
                iv_old_realname.setImageResource(R.drawable.un_checkbox);
                iv_new_realname.setImageResource(R.drawable.checkbox_btn);
                iv_old_realname.setSelected(false);
                iv_new_realname.setSelected(true);
                break;

            case R.id.rl_old_mobile:
                iv_old_mobile.setImageResource(R.drawable.checkbox_btn);
                iv_new_mobile.setImageResource(R.drawable.un_checkbox);
                iv_old_mobile.setSelected(true);
                iv_new_mobile.setSelected(false);
                break;
            case R.id.rl_new_mobile:
                iv_old_mobile.setImageResource(R.drawable.un_checkbox);
                iv_new_mobile.setImageResource(R.drawable.checkbox_btn);
                iv_old_mobile.setSelected(false);
                iv_new_mobile.setSelected(true);
                break;
            case R.id.rl_old_company:
                iv_old_company.setImageResource(R.drawable.checkbox_btn);
                iv_new_company.setImageResource(R.drawable.un_checkbox);
                iv_old_company.setSelected(true);
                iv_new_company.setSelected(false);
                break;
            case R.id.rl_new_company:
                iv_old_company.setImageResource(R.drawable.un_checkbox);
                iv_new_company.setImageResource(R.drawable.checkbox_btn);
                iv_old_company.setSelected(false);
                iv_new_company.setSelected(true);
                break;
            case R.id.rl_old_email:
                iv_old_email.setImageResource(R.drawable.checkbox_btn);
                iv_new_email.setImageResource(R.drawable.un_checkbox);
                iv_old_email.setSelected(true);
                iv_new_email.setSelected(false);
                break;
            case R.id.rl_new_email:
                iv_old_email.setImageResource(R.drawable.un_checkbox);
                iv_new_email.setImageResource(R.drawable.checkbox_btn);
                iv_old_email.setSelected(false);
                iv_new_email.setSelected(true);
                break;
            case R.id.rl_old_pos:
                iv_old_pos.setImageResource(R.drawable.checkbox_btn);
                iv_new_pos.setImageResource(R.drawable.un_checkbox);
                iv_old_pos.setSelected(true);
                iv_new_pos.setSelected(false);
                break;
            case R.id.rl_new_pos:
                iv_old_pos.setImageResource(R.drawable.un_checkbox);
                iv_new_pos.setImageResource(R.drawable.checkbox_btn);
                iv_old_pos.setSelected(false);
                iv_new_pos.setSelected(true);
                break;
        }
    }


    /**
     * Required by View.OnClickListener but has no effect, since bound clicks go to onViewClick and
     * closeClick.
     */
    @Override
    public void onClick(View v) {
    }
}
