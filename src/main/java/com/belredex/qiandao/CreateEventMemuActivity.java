/*
 * Hosts one event-creation sub-screen chosen by the idnumber extra: 1 shows the type fragment, 2
 * the cost fragment along with the passed cost, and 3 the address fragment. Any other value leaves
 * the container empty. backEventId and getCost expose the eventId and cost extras.
 */
package com.belredex.qiandao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.belredex.fragment.CreateEventAddressFragment;
import com.belredex.fragment.CreateEventCostFragment;
import com.belredex.fragment.CreateEventTypeFragment;

/**
 *创建活动所有界面判断主界面
 */
public class CreateEventMemuActivity extends FragmentActivity{

	private CreateEventTypeFragment eventtype;
	private CreateEventAddressFragment mapaddress;
	private CreateEventCostFragment eventcost;
	private int idnumber ;
	private String cost;
	private long event;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_event_memu);
		idnumber = getIntent().getIntExtra("idnumber", 0);
		if(idnumber ==1){
			loadSerach();
		}else if(idnumber == 2){
			// cost is read only for idnumber 2, so getCost returns null for the other screens.
			cost = getIntent().getStringExtra("cost");
			loadCost();
			
		}else if(idnumber == 3){
			loadMap();
		}
	}

	//返回活动id
	public long backEventId(){
		// The extra is read again on each call, and 0 is returned when it is absent.
		event = this.getIntent().getLongExtra("eventId", 0);
		return event;
	}
	
	//类型选择
	private void loadSerach(){
		if(eventtype == null){
			eventtype = new CreateEventTypeFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.event_menu_all, eventtype).commit();
	}
	//费用设置
	private void loadCost(){
		if(eventcost == null){
			eventcost = new CreateEventCostFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.event_menu_all, eventcost).commit();
	}
	//地图
	private void loadMap(){
		if(mapaddress == null){
			mapaddress = new CreateEventAddressFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.event_menu_all, mapaddress).commit();
	}
	//预报名
	private void loadApply(){
	 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is Back, which finishes the screen; returning true consumes every key, so
		// other keys do nothing here.
		if(keyCode == 4){//返回
			finish();
		}
		return true;
	}
	
	public String getCost(){
		return cost;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
