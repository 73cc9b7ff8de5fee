/*
 * Lets the user edit one field value passed in by Intent extras and hands the edited value back to
 * the caller. The integer fieldType picks the editor: a plain text box, a multi-select list of
 * option buttons, a yes/no pair, a single-choice list, or up to four linked spinners built from a
 * JSON option tree. onCreate reads the extras and calls selectViewByFieldType with isOK false to
 * build that editor; tapping the confirm label calls it again with isOK true to read the editor
 * and pass the value to result(). Single-choice and yes/no taps call result() at once. The value
 * is returned with result code 101 and the activity finishes.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.ExtraObject;
import com.belredex.entry.LinkOption;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 详细信息 -- 类型为编辑框的 绑定界面<br>
 */
public class FieldEditActivity extends BaseActivity {

    private TextView title_name;
    private TextView img_back;
    EditText edit;

    private String fieldName;// 字段名
    private Object fieldValue;// 字段值
    /**
     * The value as first received, sent back unchanged by result() under "oldFieldValue" next to
     * the new value.
     */
    private Object oldFieldValue;
    /**
     * Selects the editor branch; it is -1 when the extra is missing, which falls to the default
     * text-box branch.
     */
    private int fieldType;
    private String fieldOptions; // 选项数据：以 | 分隔的选项，或多级联动选项的 JSON
    private String fieldDisplayName; // 名称
    /**
     * 1 or 0 from the type-6 yes/no choice; it stays 0 if nothing was chosen, and result() turns
     * "0" into "false".
     */
    private int isPadSignIn;

    private TextView ok;
    /**
     * JSON parsed into ExtraObject; when its IsOpenOtherOptions flag is set, one extra free-value
     * choice is appended after the fixed options.
     */
    private String extraObject; //扩展选项

    private ScrollView scllView;
    private LinearLayout conditionsLiear;
    /**
     * Buttons of the list currently on screen, in display order; singleSelectionBox walks it to
     * clear the others, and it is cleared whenever the list is rebuilt.
     */
    private List<Button> itemBox = new ArrayList<>();
    /**
     * Values currently checked in the multi-select editor, in the order they were checked; it is
     * seeded from fieldValue split on "|".
     */
    List<String> optionsList; //选择选项List

    private LinearLayout linkoptionsPannel; //多级联动选择布局
    private Spinner spinner1; //Spinner1
    private Spinner spinner2; //Spinner2
    private Spinner spinner3; //Spinner3
    private Spinner spinner4; //Spinner4

    /**
     * Previous cascading value split on " - "; entry n preselects spinner n+1, and it stays null
     * when fieldValue was empty.
     */
    String[] fieldOptionsArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound before selectViewByFieldType runs, because every branch of it
        // toggles their visibility.
        setContentView(R.layout.activity_field);
        scllView = (ScrollView) findViewById(R.id.scll_view);
        conditionsLiear = (LinearLayout) findViewById(R.id.conditions_liear);
        linkoptionsPannel = (LinearLayout) findViewById(R.id.linkoptions_pannel);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        spinner4 = (Spinner) findViewById(R.id.spinner4);

        title_name = (TextView) findViewById(R.id.title_name);
        img_back = (TextView) findViewById(R.id.img_back);
        edit = (EditText) findViewById(R.id.edit);
        ok = (TextView) findViewById(R.id.selectEventLabel);
        img_back.setOnClickListener(this);

        fieldName = getIntent().getStringExtra("fieldName");
        fieldValue = getIntent().getSerializableExtra("fieldValue");
        oldFieldValue = fieldValue;
        fieldType = getIntent().getIntExtra("fieldType", -1);
        fieldOptions = getIntent().getStringExtra("fieldOptions");
        fieldDisplayName = getIntent().getStringExtra("fieldDisplayName");
        extraObject = getIntent().getStringExtra("extraObject");

        title_name.setText(fieldDisplayName);
        Log.d("123", "=--------fieldOptions = " + fieldOptions);
        Log.d("123", "=--------fieldType = " + fieldType);
        Log.d("123", "=--------fieldValue = " + fieldValue);

        // Build-only pass: with isOK false, no branch reads input or returns a result.
        selectViewByFieldType(fieldType, false);

        // The text box is filled even when a branch hides it, so a text-type confirm without edits
        // returns the original value, trimmed.
        edit.setText(fieldValue != null ? fieldValue.toString() : "");
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The confirm label re-enters selectViewByFieldType in collect mode. Back finishes without
        // calling setResult, so no edited value reaches the caller.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.selectEventLabel:
		selectViewByFieldType(fieldType, true);
	    break;
	    case R.id.img_back:
		finish();
	    break;	
        }
	
    }

    /**
     * 结果返回
     *
     * @param object
     */
    private void result(Object object) {
        // Builds the reply extras. For type 6, a null value or the string "0" becomes "false" and
        // anything else becomes "true"; for example isPadSignIn 1 gives "1" and then "true". Other
        // types send toString(), or "" for null.
        Intent intent = new Intent();
        intent.putExtra("fieldName", fieldName);

        if (fieldType == 6)
            intent.putExtra("fieldValue", object == null || "0".equals(object.toString()) ? "false" : "true");
        else
            intent.putExtra("fieldValue", object != null ? object.toString() : "");
        intent.putExtra("fieldType", fieldType);
        intent.putExtra("oldFieldValue", oldFieldValue != null ? oldFieldValue.toString() : "");
        // The caller must match result code 101 to read these extras.
        setResult(101, intent);
        finish();
    }

    /**
     * 根据不同的类型 确定不同的页面呈现
     *
     * @param fieldType
     */
    private void selectViewByFieldType(int fieldType, boolean isOK) {

        // Each case has two modes: with isOK true it reads the current input, calls result() and
        // returns; with isOK false it only sets up the views. The parameter always carries the
        // field's own value.
        switch (fieldType) {
            case 160: // 多级联动选项

                // Any exception from parsing the option JSON or filling the spinners is caught and
                // shown as a toast, and the screen stays open.
                try {
                    switchMoreOptions(isOK);
                } catch (Exception e) {
                    Toast.makeText(this, "数据解析错误...", Toast.LENGTH_SHORT).show();
                }
                break;
            case 170:

                if (isOK) {
                    // Text-style types return the trimmed text; for example "  abc " becomes
                    // "abc".
                    result(edit.getText().toString().trim());
                    return;
                }
                edit.setVisibility(View.VISIBLE);
                scllView.setVisibility(View.GONE);
                conditionsLiear.setVisibility(View.GONE);
                linkoptionsPannel.setVisibility(View.GONE);
                break;
            case 50:
                // Types 50, 10 and 9 change no visibility while building, so the layout's default
                // visibility stands; on confirm they return the trimmed text.
                if (isOK) {
                    result(edit.getText().toString().trim());
                    return;
                }
                break;
            case 3:

                if (isOK) {
                    result(edit.getText().toString().trim());
                    return;
                }
                edit.setVisibility(View.VISIBLE);
                conditionsLiear.setVisibility(View.GONE);
                scllView.setVisibility(View.GONE);
                break;
            case 2:
                if (isOK) {
                    result(edit.getText().toString().trim());
                    return;
                }
                edit.setVisibility(View.VISIBLE);
                conditionsLiear.setVisibility(View.GONE);
                scllView.setVisibility(View.GONE);
                break;
            case 1: // 多选

                // Joins the checked values with "|" and no trailing separator; for example
                // ["A","C"] gives "A|C", and an empty list gives "".
                if (isOK) {
                    StringBuffer sb = new StringBuffer();

                    if (optionsList != null && optionsList.size() > 0) {
                        for (int i = 0; i < optionsList.size(); i++) {
                            if (i == optionsList.size() - 1)
                                sb.append(optionsList.get(i));
                            else {
                                sb.append(optionsList.get(i));
                                sb.append("|");
                            }
                        }
                    }
                    result(sb.append("").toString());
                    return;
                }
                edit.setVisibility(View.GONE);
                conditionsLiear.setVisibility(View.VISIBLE);
                scllView.setVisibility(View.VISIBLE);

                // The "|" is escaped because split takes a regular expression.
                String[] optionsStr = fieldOptions.split("\\|");
                optionsList = new ArrayList<>();

                // Pre-checks the values already saved in the field.
                if (!TextUtils.isEmpty(fieldValue.toString())) {
                    String[] valuesStr = fieldValue.toString().split("\\|");
                    for (String val : valuesStr) {
                        optionsList.add(val);
                    }
                }

                List<String> arr = new ArrayList<>();
                for (String str : optionsStr) {
                    arr.add(str);
                }

                // 开启了【其它选项】 按钮
                if (extraObject != null) {
                    Gson gson = new Gson();
                    ExtraObject obj = gson.fromJson(extraObject, ExtraObject.class);
                    if (obj != null && obj.IsOpenOtherOptions) {
                        for (String val : optionsList) {
                            if (!arr.contains(val)) {
                                obj.OtherOptionsDisplayName = val;
                            }
                        }
                        arr.add(obj.OtherOptionsDisplayName);
                    }
                }

                String[] checkBoxItems = arr.toArray(new String[arr.size()]);
                // Old rows and buttons are removed first so a rebuild does not duplicate them.
                conditionsLiear.removeAllViews();
                itemBox.clear();

                for (int i = 0; i < checkBoxItems.length; i++) {

                    if (checkBoxItems == null || checkBoxItems.length <= 0)
                        break;
                    final View inflateItem = LayoutInflater.from(this).inflate(R.layout.checbox_layout, null);
                    final String checkBoxItem = checkBoxItems[i];
                    TextView nameTv = (TextView) inflateItem.findViewById(R.id.slect_name);
                    nameTv.setText(checkBoxItem);
                    final Button slectBtn = (Button) inflateItem.findViewById(R.id.slect_btn);
                    // The tag holds the option text; doBoxData adds it to or removes it from
                    // optionsList.
                    slectBtn.setTag(checkBoxItem);

                    if (optionsList.contains(checkBoxItem)) {
                        slectBtn.setSelected(true);
                        slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
                    }
                    // 点击事件
                    slectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slectBtn.setSelected(!slectBtn.isSelected());
                            doBoxData(slectBtn);
                        }
                    });
                    // 点击事件
                    inflateItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slectBtn.setSelected(!slectBtn.isSelected());
                            doBoxData(slectBtn);
                        }
                    });

                    itemBox.add(slectBtn);
                    conditionsLiear.addView(inflateItem);
                }
                break;
            case 6: // 单选

                if (isOK) {
                    result(isPadSignIn + "");
                    return;
                }
                // The confirm label is hidden because tapping either choice returns at once.
                ok.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                conditionsLiear.setVisibility(View.VISIBLE);
                scllView.setVisibility(View.VISIBLE);

                // The two yes/no rows are built only for these three field names; for any other
                // name the list is left empty.
                if (fieldName.equals("IsPaid") || fieldName.equals("IsSignIn") || "GetPickUp".equals(fieldName)) {
                    conditionsLiear.removeAllViews();
                    itemBox.clear();
                    for (int i = 0; i < 2; i++) {
                        final View inflateItem = LayoutInflater.from(this).inflate(R.layout.checbox_layout, null);
                        final TextView nameTv = (TextView) inflateItem.findViewById(R.id.slect_name);
                        final Button slectBtn = (Button) inflateItem.findViewById(R.id.slect_btn);
                        slectBtn.setTag(i);
                        if (i == 0) {
                            nameTv.setText(getString(R.string.yes));
                            // "Yes" is preselected when fieldValue equals any of three string
                            // resources; the "no" row below does the same with its own three.
                            slectBtn.setSelected(fieldValue.equals(getString(R.string.yes)) || fieldValue.equals(getString(R.string.event_detailinfo_perice_all)) || fieldValue.equals(getString(R.string.participant_sign)));
                            // The tag is reset so the "yes" row carries 1 and the "no" row carries
                            // 0, the values copied into isPadSignIn.
                            slectBtn.setTag(1);
                            if (slectBtn.isSelected()) {
                                isPadSignIn = 1;
                                slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
                            }
                        } else {
                            nameTv.setText(getString(R.string.no));
                            slectBtn.setSelected(fieldValue.equals(getString(R.string.no)) || fieldValue.equals(getString(R.string.event_detailinfo_perice_unpay)) || fieldValue.equals(getString(R.string.nosign)));
                            slectBtn.setTag(0);
                            if (slectBtn.isSelected()) {
                                slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
                                isPadSignIn = 0;
                            }
                        }
                        // 点击事件
                        slectBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                slectBtn.setSelected(true);
                                isPadSignIn = (Integer) slectBtn.getTag();
                                singleSelectionBox(slectBtn);
                                // Returns right away; result() maps 1 to "true" and 0 to "false".
                                result(isPadSignIn + "");
                            }
                        });
                        inflateItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                slectBtn.setSelected(true);
                                isPadSignIn = (Integer) slectBtn.getTag();
                                singleSelectionBox(slectBtn);
                                result(isPadSignIn + "");
                            }
                        });
                        itemBox.add(slectBtn);
                        conditionsLiear.addView(inflateItem);
                    }
                }

                break;
            case 10:
                if (isOK) {
                    result(edit.getText().toString().trim());
                    return;
                }
                break;
            case 9:
                if (isOK) {
                    result(edit.getText().toString().trim());
                    return;
                }
                break;
            case 7:

                if (isOK) {
                    result(edit.getText().toString().trim());
                    return;
                }
                edit.setVisibility(View.VISIBLE);
                conditionsLiear.setVisibility(View.GONE);
                scllView.setVisibility(View.GONE);
                break;
            case 12:

                if (isOK) {
                    result(edit.getText().toString().trim());
                    return;
                }
                edit.setVisibility(View.VISIBLE);
                conditionsLiear.setVisibility(View.GONE);
                scllView.setVisibility(View.GONE);
                break;
            case 11: // 单项选择

                // Types 11 and 0 share the single-choice editor.
                caseSingleSelection(isOK);
                break;
            case 0:

                caseSingleSelection(isOK);
                break;

            default: // 默认完全显示为文本框

                if (isOK) {
                    result(edit.getText().toString().trim());
                    return;
                }
                edit.setVisibility(View.VISIBLE);
                conditionsLiear.setVisibility(View.GONE);
                scllView.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * 为每一级选项插入一个 --请选择-- 项
     *
     * @param datas
     */
    private void buildOptionsData(List<LinkOption> datas) {

        // 为每个List<LinkOption> 插入一个 --请选择
        LinkOption option = new LinkOption();
        option.Level = 1;
        option.IsContainChildren = false;
        option.Value = "--请选择--";
        option.Name = "--请选择--";
        option.IsSelected = false;
        datas.add(0, option);
        // The loop also visits the new placeholder at index 0; its IsContainChildren is false, so
        // it never recurses.
        for (int i = 0; i < datas.size(); i++) {
            LinkOption linkOption = datas.get(i);
            List<LinkOption> children = datas.get(i).Children;
            if (linkOption.IsContainChildren && !children.isEmpty() && children != null) {
                buildOptionsData(children);
            }
        }
    }

    /**
     * In collect mode, the visible spinners are read in order and joined with " - "; if any
     * visible spinner is still on position 0, a toast is shown and nothing is returned. Example:
     * spinner1 "Asia" and spinner2 "China" visible gives "Asia - China". In build mode it parses
     * fieldOptions, inserts the placeholders and fills spinner1, whose listener fills the deeper
     * spinners.
     */
    public void switchMoreOptions(boolean isOK) throws RuntimeException {

        if (isOK) {

            StringBuffer sb = new StringBuffer();

            if (spinner1.getVisibility() == View.VISIBLE) {
                if (spinner1.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, "选项不能为空，必填", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String spinner1String = String.valueOf(spinner1.getSelectedItem());
                    sb.append(spinner1String);
                }
            }
            if (spinner2.getVisibility() == View.VISIBLE) {

                if (spinner2.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, "选项不能为空，必填", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    sb.append(" - ");
                    String spinner2String = String.valueOf(spinner2.getSelectedItem());
                    sb.append(spinner2String);
                }
            }
            if (spinner3.getVisibility() == View.VISIBLE) {
                if (spinner3.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, "选项不能为空，必填", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    sb.append(" - ");
                    String spinner3String = String.valueOf(spinner3.getSelectedItem());
                    sb.append(spinner3String);
                }
            }
            if (spinner4.getVisibility() == View.VISIBLE) {
                if (spinner4.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, "选项不能为空，必填", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    sb.append(" - ");
                    String spinner4String = String.valueOf(spinner4.getSelectedItem());
                    sb.append(spinner4String);
                }
            }
            // fieldValue is updated before result() so the field holds the joined path.
            fieldValue = (sb.toString());
            result(fieldValue);
            return;
        }


        edit.setVisibility(View.GONE);
        conditionsLiear.setVisibility(View.GONE);
        scllView.setVisibility(View.GONE);
        linkoptionsPannel.setVisibility(View.VISIBLE);

        // Example: "Asia - China - Beijing" splits into three entries used to preselect spinners 1
        // to 3.
        if (!TextUtils.isEmpty(fieldValue.toString())) {
            fieldOptionsArray = fieldValue.toString().split(" - ");
            Log.d("123", "fieldOptions = " + Arrays.toString(fieldOptionsArray));
        }

        // Removes Children entries written as an empty string or as null, so those nodes are
        // parsed with the field absent rather than a string where Gson expects a list.
        if (fieldOptions != null && fieldOptions.contains(",\"Children\":\"\"")) {
            fieldOptions = fieldOptions.replace(",\"Children\":\"\"", "");
        }
        if (fieldOptions != null && fieldOptions.contains(",\"Children\":null")) {
            fieldOptions = fieldOptions.replace(",\"Children\":null", "");
        }
        Type type = new TypeToken<List<LinkOption>>() {
        }.getType();
        List<LinkOption> datas = new Gson().fromJson(fieldOptions, type);

        // 为所有层级的选项列表插入一个 请选择
        buildOptionsData(datas);

        // With no saved path, the last option flagged IsSelected is chosen; otherwise the last
        // option whose Value equals the first segment. If nothing matches, it stays 0, the
        // placeholder.
        int spinner1position = 0;
        for (int i = 0; i < datas.size(); i++) {
            LinkOption linkOption = datas.get(i);
            if (fieldOptionsArray == null || fieldOptionsArray.length <= 0) {
                if (linkOption.IsSelected) {
                    spinner1position = i;
                }
            } else {
                String fs = fieldOptionsArray[0];
                if (linkOption.Value.equals(fs)) {
                    spinner1position = i;
                }
            }

        }
        // ArrayAdapter shows each LinkOption through its toString(), and collect mode reads the
        // same text with String.valueOf.
        ArrayAdapter<LinkOption> adapter1 = new ArrayAdapter<LinkOption>(this, android.R.layout.simple_spinner_item, datas);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        spinner1.setSelection(spinner1position);
        // The listener gets the datas list backing adapter1, so selected positions index the same
        // list.
        spinner1.setOnItemSelectedListener(new Spinner1SelectedListener(datas));

    }


    /**
     * Fills spinner2 from the chosen node's Children, which already hold a placeholder. The
     * preselected row is the last child matching the second saved segment, or the last child
     * flagged IsSelected when fewer than two segments exist. A node without children hides
     * spinners 2 to 4.
     */
    class Spinner1SelectedListener implements AdapterView.OnItemSelectedListener {

        private List<LinkOption> datas;

        public Spinner1SelectedListener(List<LinkOption> datas) {
            this.datas = datas;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LinkOption linkOption = datas.get(position);

            Log.d("123", "------->>linkOption.IsContainChildren = " + linkOption.IsContainChildren);
            if (linkOption != null && linkOption.IsContainChildren) {

                spinner2.setVisibility(View.VISIBLE);

                int spinner2position = 0;
                for (int i = 0; i < linkOption.Children.size(); i++) {
                    LinkOption op = linkOption.Children.get(i);

                    if (fieldOptionsArray == null || fieldOptionsArray.length <= 1) {

                        if (op.IsSelected) {
                            spinner2position = i;
                        }
                    } else {
                        String fs = fieldOptionsArray[1];
                        if (op.Value.equals(fs)) {
                            spinner2position = i;
                        }
                    }

                }
                // The adapter and the next listener share the same Children list, so positions
                // match on both sides.
                ArrayAdapter<LinkOption> adapter2 = new ArrayAdapter<LinkOption>(FieldEditActivity.this, android.R.layout.simple_spinner_item, linkOption.Children);

                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(adapter2);
                spinner2.setSelection(spinner2position);
                spinner2.setOnItemSelectedListener(new Spinner2SelectedListener(linkOption.Children));
            } else {
                // The deeper spinners are hidden so collect mode skips them and the path ends at
                // this level.
                spinner2.setVisibility(View.GONE);
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Same as spinner1's listener one level down: it uses the third saved segment and hides
     * spinners 3 and 4 when the node has no children.
     */
    class Spinner2SelectedListener implements AdapterView.OnItemSelectedListener {
        private List<LinkOption> datas;

        public Spinner2SelectedListener(List<LinkOption> datas) {
            this.datas = datas;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LinkOption linkOption = datas.get(position);

            if (linkOption != null && linkOption.IsContainChildren) {

                spinner3.setVisibility(View.VISIBLE);

                int spinner3position = 0;
                for (int i = 0; i < linkOption.Children.size(); i++) {
                    LinkOption op = linkOption.Children.get(i);

                    // The third segment is used only when the saved path has more than two
                    // segments.
                    if (fieldOptionsArray == null || fieldOptionsArray.length <= 2) {

                        if (op.IsSelected) {
                            spinner3position = i;
                        }
                    } else {
                        String fs = fieldOptionsArray[2];
                        if (op.Value.equals(fs)) {
                            spinner3position = i;
                        }
                    }

                }
                ArrayAdapter<LinkOption> adapter3 = new ArrayAdapter<LinkOption>(FieldEditActivity.this, android.R.layout.simple_spinner_item, linkOption.Children);

                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner3.setAdapter(adapter3);
                spinner3.setSelection(spinner3position);
                spinner3.setOnItemSelectedListener(new Spinner3SelectedListener(linkOption.Children));
            } else {
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Fills the last level, spinner4. The fourth saved segment is used only when the saved path
     * has exactly four segments; otherwise IsSelected decides. No listener is set on spinner4
     * because there is no deeper level.
     */
    class Spinner3SelectedListener implements AdapterView.OnItemSelectedListener {
        private List<LinkOption> datas;

        public Spinner3SelectedListener(List<LinkOption> datas) {
            this.datas = datas;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LinkOption linkOption = datas.get(position);

            if (linkOption != null && linkOption.IsContainChildren) {

                spinner4.setVisibility(View.VISIBLE);

                int spinner4position = 0;

                for (int i = 0; i < linkOption.Children.size(); i++) {
                    LinkOption op = linkOption.Children.get(i);

                    if (fieldOptionsArray == null || fieldOptionsArray.length != 4) {

                        if (op.IsSelected) {
                            spinner4position = i;
                        }
                    } else {
                        String fs = fieldOptionsArray[3];
                        if (op.Value.equals(fs)) {
                            spinner4position = i;
                        }
                    }

                }
                ArrayAdapter<LinkOption> adapter4 = new ArrayAdapter<LinkOption>(FieldEditActivity.this, android.R.layout.simple_spinner_item, linkOption.Children);

                adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner4.setAdapter(adapter4);
                spinner4.setSelection(spinner4position);
            } else {
                spinner4.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * In collect mode it returns fieldValue as it is. In build mode it lists the fixed options
     * plus the optional extra choice, and tapping a row returns at once. Example: options
     * "Red|Blue" with value "Green" and other-options on gives Red, Blue, Green, with Green
     * highlighted.
     */
    private void caseSingleSelection(boolean isOK) {
        if (isOK) {
            result(fieldValue);
            return;
        }
        ok.setVisibility(View.GONE);
        edit.setVisibility(View.GONE);
        conditionsLiear.setVisibility(View.VISIBLE);
        scllView.setVisibility(View.VISIBLE);

        String[] split = fieldOptions.split("\\|");
        List<String> arr = new ArrayList<>();
        for (String str : split) {
            arr.add(str);
        }

        if (extraObject != null) {
            Gson gson = new Gson();
            ExtraObject obj = gson.fromJson(extraObject, ExtraObject.class);
            if (obj != null && obj.IsOpenOtherOptions) {
                // A non-empty saved value outside the fixed options replaces the extra choice's
                // label.
                if (fieldValue != null && !TextUtils.isEmpty(fieldValue.toString()) && !arr.contains(fieldValue.toString())) {
                    obj.OtherOptionsDisplayName = fieldValue.toString();
                }
                arr.add(obj.OtherOptionsDisplayName);
            }
        }

        String[] checkBoxItems = arr.toArray(new String[arr.size()]);
        conditionsLiear.removeAllViews();
        itemBox.clear();

        for (int i = 0; i < checkBoxItems.length; i++) {

            if (checkBoxItems == null || checkBoxItems.length <= 0)
                break;
            final View inflateItem = LayoutInflater.from(this).inflate(R.layout.checbox_layout, null);
            final String checkBoxItem = checkBoxItems[i];
            TextView nameTv = (TextView) inflateItem.findViewById(R.id.slect_name);
            nameTv.setText(checkBoxItem);
            final Button slectBtn = (Button) inflateItem.findViewById(R.id.slect_btn);
            slectBtn.setTag(checkBoxItem);

            // Only the background marks the saved choice; the button's selected state is not set
            // here.
            if (checkBoxItem.equals(fieldValue))
                slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
            // 点击事件
            slectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slectBtn.setSelected(true);
                    // The row's text becomes the new field value before it is returned.
                    fieldValue = (String) slectBtn.getTag();
                    singleSelectionBox(slectBtn);
                    result(fieldValue);
                }
            });
            // 点击事件
            inflateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slectBtn.setSelected(true);
                    fieldValue = (String) slectBtn.getTag();
                    singleSelectionBox(slectBtn);
                    result(fieldValue);
                }
            });

            itemBox.add(slectBtn);
            conditionsLiear.addView(inflateItem);
        }
    }

    /**
     * Brings the background and optionsList in line with the toggled state. Adding appends, so the
     * join order in collect mode follows check order; remove drops the first equal entry.
     */
    private void doBoxData(Button slectBtn) {
        if (slectBtn.isSelected()) {
            slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
            optionsList.add((String) slectBtn.getTag());

        } else {
            slectBtn.setBackgroundResource(R.drawable.all_checkbox);
            optionsList.remove((String) slectBtn.getTag());
        }
    }

    private void singleSelectionBox(Button slectBtn) {

        // Compares by reference to find the tapped button, then selects it and clears every other
        // button in itemBox.
        for (int a = 0; a < itemBox.size(); a++) {
            Button button = itemBox.get(a);
            if (slectBtn == button) {
                button.setSelected(true);
                button.setBackgroundResource(R.drawable.all_checkbox_sel);
            } else {
                button.setSelected(false);
                button.setBackgroundResource(R.drawable.all_checkbox);
            }
        }
    }

    @Override
    public void onInventory(String inventory) {

    }
}
