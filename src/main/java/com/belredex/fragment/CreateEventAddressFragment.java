/*
 * Builds a simple form in code, inside a vertical layout: a title, three single-line text fields
 * and an OK button. Clicking OK trims the three entries, puts them into an Intent as the hosting
 * activity's result and finishes that activity. The activity that started the host then reads them
 * in onActivityResult.
 */
package com.belredex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredex.qiandao.CreateOrEditorEventActivity;
import com.belredex.qiandao.R;

/**
 * Address step of the event editor. No map SDK is available, so the address is typed in; the
 * result (code 300) carries province, city and event_address, and no coordinates (x, y).
 */
public class CreateEventAddressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, not dp.
        root.setPadding(24, 24, 24, 24);
        TextView title = new TextView(getActivity());
        title.setText(R.string.select_event_address);
        root.addView(title);
        final EditText province = addField(root, "省份");
        final EditText city = addField(root, "城市");
        final EditText address = addField(root, getString(R.string.event_release_input_address_holder));
        Button ok = new Button(getActivity());
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class set on this Intent does not route the result; setResult returns it to
                // whoever started the host activity.
                Intent data = new Intent(getActivity(), CreateOrEditorEventActivity.class);
                data.putExtra("province", province.getText().toString().trim());
                data.putExtra("city", city.getText().toString().trim());
                data.putExtra("event_address", address.getText().toString().trim());
                // Empty fields come back as empty strings, not as missing extras, because nothing
                // checks them before this call.
                getActivity().setResult(300, data);
                getActivity().finish();
            }
        });
        root.addView(ok);
        return root;
    }

    /**
     * Appends a single-line EditText with the given hint to root and returns it, so the OK handler
     * can read it.
     */
    private EditText addField(LinearLayout root, String hint) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        edit.setSingleLine(true);
        root.addView(edit);
        return edit;
    }
}
