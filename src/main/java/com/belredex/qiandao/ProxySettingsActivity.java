/*
 * Shows and edits the "open_face_agent" preference, stored as "1" for on and "0" for off, through
 * a toggle button and a tappable row that flips it.
 */
package com.belredex.qiandao;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.belredex.net.PrefDef;

public class ProxySettingsActivity extends BaseActivity {
    
    View manager_wx_signin_relative,back;
    ToggleButton settingBtn;
    
    String open_face_agent = "0";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.proxy_settings_layout);
	manager_wx_signin_relative = findViewById(R.id.manager_wx_signin_relative);
	manager_wx_signin_relative.setOnClickListener(this);
	back = findViewById(R.id.img_back);
	back.setOnClickListener(this);
	
	open_face_agent = PrefDef.get("open_face_agent","0");
	settingBtn = (ToggleButton)findViewById(R.id.settingBtn);
	// Any stored value other than "0" shows the toggle as on.
	if("0".equals(open_face_agent)) {
	    settingBtn.setChecked(false);
	} else {
	    settingBtn.setChecked(true);
	}
	
	// The listener is attached after the initial setChecked, so loading the saved state does not
	// write the preference back.
	settingBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	      if(isChecked) {
		  PrefDef.put("open_face_agent","1");
	      } else {
		  PrefDef.put("open_face_agent","0");
	      }
	    }
	});
    }
    
    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch(v.getId()) {
	case R.id.img_back:
	    finish();
	    break;
	case R.id.manager_wx_signin_relative:
	    // Tapping the row flips the toggle and stores the matching value, so the row and the
	    // button stay in agreement.
	    if(settingBtn.isChecked()) {
		settingBtn.setChecked(false);
		PrefDef.put("open_face_agent","0");
	    } else {
		settingBtn.setChecked(true);
		PrefDef.put("open_face_agent","1");
	    }
	    break;
	}
    }
    @Override
    public void onInventory(String tagIds) {
	
    }

   
}
