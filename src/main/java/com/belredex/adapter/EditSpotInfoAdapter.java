/*
 * Shows a list of join fields, each with a check button, and converts between those choices and a
 * template string in which "{Name}" marks a field as shown and "[Name]" marks it as editable. The
 * constructor reads the template into each field's selected and editabled flags. getView draws the
 * button as checked when either flag is set, and a row click toggles the button, after which
 * doSignInDisplay writes the new state back to the field. getSignInDisplayFieldName then rebuilds
 * the template from the flags. The flags live on the JoinField objects from the caller's list, so
 * the adapter and its caller share that state.
 */
package com.belredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belredex.entry.JoinField;
import com.belredex.qiandao.R;

import java.util.ArrayList;
import java.util.List;

public class EditSpotInfoAdapter extends BaseAdapter {

    private Context mContext;
    private List<JoinField> mfields;
    /**
     * When true, getCount reports zero rows, which hides the whole list while keeping the fields.
     */
    boolean hide;

    private String mSignInDisplayFieldName;
    private StringBuffer displayFielNameBuffer;
    private StringBuffer displayBuffer;

    List<JoinField> mCheckedList = new ArrayList<JoinField>();

    /**
     * Child views of one row, kept in the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        private TextView displayName;
        private Button slectBtn;
    }

    /**
     * Marks each field by substring tests on the template. For fields A and B and the template
     * "{A}[A]{B}", A becomes selected and editable and B becomes selected only. With a null
     * template the loop leaves every field's flags as they were.
     */
    public EditSpotInfoAdapter(Context context, List<JoinField> fields,
                               String signinDteailFieldName) {
        this.mContext = context;
        this.mfields = fields;
        this.displayFielNameBuffer = new StringBuffer(signinDteailFieldName==null?"":signinDteailFieldName);
        this.mSignInDisplayFieldName = signinDteailFieldName;
        for (JoinField field : fields) {
            String fn = field.FieldName;
            if(signinDteailFieldName!=null){
                if(signinDteailFieldName.contains("{"+fn+"}")){
                    field.selected = true;
                }else{
                    field.selected = false;
                }

                if(signinDteailFieldName.contains("["+fn+"]")){
                    field.editabled = true;
                }else{
                    field.editabled = false;
                }
            }

        }

    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    @Override
    public int getCount() {

        if (!hide && mfields != null) {
            return mfields.size();
        }
        return 0;
    }

    @Override
    public JoinField getItem(int position) {
        return mfields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.edit_spot_item, null);
            mViewHolder.displayName = (TextView) convertView
                    .findViewById(R.id.slect_name);

            mViewHolder.slectBtn = (Button) convertView
                    .findViewById(R.id.slect_btn);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.slectBtn.setSelected(false);
        mViewHolder.slectBtn.setBackgroundResource(R.drawable.all_checkbox);
        JoinField field = mfields.get(position);
        mViewHolder.displayName.setText(field.DisplayName);
        final String fieldDisplayName = "{"+field.DisplayName+"}";
        String fild = "{"+field.FieldName+"}";

        // The button's tags are rewritten on every bind, so after a row is recycled for another
        // position the click handler still reads the field name and position of the row now shown.
        mViewHolder.slectBtn.setTag(R.id.fieldName, field.FieldName);
        mViewHolder.slectBtn.setTag(R.id.fieldDisplayName, fieldDisplayName);
        mViewHolder.slectBtn.setTag(R.id.position, position);
        // A field that is only editable still shows as checked.
        if(field.editabled||field.selected){
            mViewHolder.slectBtn.setSelected(true);
            mViewHolder.slectBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
        }else{
            mViewHolder.slectBtn.setSelected(false);
            mViewHolder.slectBtn.setBackgroundResource(R.drawable.all_checkbox);
        }

        // The anonymous listener can only capture a final local, so the holder is copied here; the
        // listener itself is replaced on each bind.
        final ViewHolder mViewHolder_f = mViewHolder;
        // The whole row takes the click, not just the button. It flips the button's selected state
        // and background, then pushes the result into the field.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final ViewHolder mViewHolder = mViewHolder_f;
                mViewHolder.slectBtn.setSelected(!mViewHolder.slectBtn
                        .isSelected());
                if (mViewHolder.slectBtn.isSelected()) {
                    mViewHolder.slectBtn
                            .setBackgroundResource(R.drawable.all_checkbox_sel);
                } else {
                    mViewHolder.slectBtn
                            .setBackgroundResource(R.drawable.all_checkbox);
                }
                doSignInDisplay(mViewHolder.slectBtn);

            }
        });
        return convertView;
    }

    /**
     * Reads back the tags set in getView; the position tag must be an Integer or the unboxing cast
     * fails. Checking a field makes it selected, and makes it editable only if the constructor's
     * template held "[name]", so a click can never grant editability. Unchecking clears both
     * flags.
     */
    private void doSignInDisplay(Button b) {
        String fieldDisplayName = (String) b.getTag(R.id.fieldDisplayName);
        String fieldName = (String) b.getTag(R.id.fieldName);
        int position = (Integer) b.getTag(R.id.position);
        if (b.isSelected()) {
            JoinField field = mfields.get(position);
            field.selected = true;
            if(mSignInDisplayFieldName != null && mSignInDisplayFieldName.contains("["+fieldName+"]")){
                field.editabled = true;
            }else{
                field.editabled = false;
            }
        } else {

            JoinField field = mfields.get(position);

            field.selected = false;
            field.editabled = false;
        }
    }

    /**
     * Builds the template from the current flags in list order, one token per line. A field that
     * is both selected and editable yields "{A}\n[A]\n". The result is empty when no flag is set
     * and otherwise always ends with a newline.
     */
    public String getSignInDisplayFieldName() {
        StringBuffer buffer = new StringBuffer();
        for (JoinField field : mfields){
            if (field.selected) {
                buffer.append("{");
                buffer.append(field.FieldName);
                buffer.append("}\n");
            }
            if(field.editabled){
                buffer.append("[");
                buffer.append(field.FieldName);
                buffer.append("]\n");
            }
        }

        return buffer.toString();
    }

}
