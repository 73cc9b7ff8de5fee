/*
 * Lets the user pick which fields a sign-up message collects and hands the chosen names back to
 * the calling screen. onCreate reads the current selection and flags from the Intent, then
 * GetEventTask fetches the server field catalog off the main thread. onPostExecute builds three
 * tag groups (default, hot and other fields), then appends tags for selected custom names found in
 * none of them. Checkbox clicks and the add/delete dialogs all edit the one shared messageList in
 * place. Confirm adds the two literal default names when their boxes are checked, settles
 * moren_count and returns both through setResult.
 */
package com.belredex.qiandao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.api.BaseConfig;
import com.belredex.entry.EventFiledBaseBean;
import com.belredex.entry.EventFiledBean;
import com.belredex.utils.KeyBoardUtils;
import com.belredex.view.FlowLayout;

import java.util.ArrayList;

public class AddEnlistMessageActivityV2 extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	private TextView back_btn,text_title,text_confirm;
	private FlowLayout hot_flowlayout,defined_layout,moren_flowlayout;
	private TextView defined_text;
	
    /**
     * Custom names, computed by filterDefinedFiled as messageList minus the three server name
     * lists.
     */
    private ArrayList<String> definedList = new ArrayList<String>();
    private ArrayList<String> morenList = new ArrayList<String>();//默认
    private ArrayList<String> hotList = new ArrayList<String>();//热门
    private ArrayList<String> otherList = new ArrayList<String>();//非热门
    
	/**
	 * The selection shared with the caller and returned on confirm. Later code calls size and
	 * contains on it with no null check, so the caller must supply the message_list extra.
	 */
	private ArrayList<String> messageList;
	
	/**
	 * -1 when the caller passed no count; bindDeflautView uses -1 to preselect optional defaults
	 * when the list is empty. Confirm sets it to 1 when a literal default is checked, or to 0 when
	 * the list is empty.
	 */
	int moren_count=-1;
	/**
	 * Written by the background task and read on the main thread by checkIsSameFiled; stays null
	 * when the request throws.
	 */
	EventFiledBean response;
	
	/**
	 * Only ADD_MESSAGE_INTENT_RESULT is passed to setResult here, so the caller must test for that
	 * code rather than RESULT_OK.
	 */
	public static int ADD_MESSAGE_INTENT_RESULT = 1001;
	public static int BACK_MESSAGE_INTENT_RESULT = 1002;
	
	private int intent_type;
	private MyApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_enlist_message_layout_v2);
		messageList=(ArrayList<String>)getIntent().getSerializableExtra("message_list");
		intent_type=getIntent().getIntExtra("intent_type",0);
		moren_count=getIntent().getIntExtra("moren_count",-1);
		 app=(MyApp)this.getApplication();
		// Views must be bound before the task starts, because onPostExecute adds children to these
		// flow layouts.
		initFindView();
		getHotDataBindView();
	}
	
	/*according other生成*/
	private void bindOtherView(ArrayList<EventFiledBaseBean> response) {
		// otherList must be refilled before filterDefinedFiled runs below, so that server field
		// names are not shown again as custom tags.
		otherList.clear();
		for(int i=0;i<response.size();i++){
			 final EventFiledBaseBean filedBaseBean=response.get(i);
			final String fieldName=filedBaseBean.Name;
			boolean isSelect=filedBaseBean.IsSelect;
			otherList.add(fieldName);
			 final View view = LayoutInflater.from(this).inflate(R.layout.hot_flow_item, hot_flowlayout, false);
			 final  CheckBox hot_box=(CheckBox)view.findViewById(R.id.hot_box);
			 final ImageView hot_image=(ImageView)view.findViewById(R.id.hot_image);
			 hot_box.setText(fieldName);
			 hot_box.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					// onClick runs after the box has already toggled itself, so isChecked reports
					// the new state.
					if(hot_box.isChecked()){
						// Adding only when absent keeps a name from appearing twice in
						// messageList.
						if(!messageList.contains(fieldName)){
							filedBaseBean.IsSelect=true;
							messageList.add(fieldName);
							hotVisiblity(true,hot_box,hot_image);	
						}
						}else{
							if(messageList.contains(fieldName)){
								filedBaseBean.IsSelect=false;
								messageList.remove(fieldName);
							}
						// Unchecking always hides the mark, whether or not the name was in the
						// list.
						hotVisiblity(false,hot_box,hot_image);
					}
				}
			});
			 
			 // The initial state follows the incoming messageList, not the bean's IsSelect flag.
			 if(messageList.contains(fieldName)){
					 hotVisiblity(true,hot_box,hot_image);
			 }
			 // Other-field tags go into defined_layout ahead of the custom tags, so custom child
			 // indexes are offset by the other count: with 3 other fields, the first custom tag is
			 // child 3.
			 defined_layout.addView(view);
		}
		
		// onPostExecute binds defaults and hot fields before this method, so morenList and hotList
		// are already filled when they are subtracted.
		filterDefinedFiled();//过滤非热门
		if(definedList.size()>0){
			for(int i=0;i<definedList.size();i++){
				final String fieldStr=definedList.get(i);
				final View  view = LayoutInflater.from(this).inflate(R.layout.zidingyi_flow_item, hot_flowlayout, false);
				final CheckBox hot_box=(CheckBox)view.findViewById(R.id.hot_box);
				ImageView hotImage=(ImageView)view.findViewById(R.id.hot_image);
				hot_box.setText(fieldStr);
				hot_box.setOnClickListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View v) {
						// The tap restyles the tag as highlighted and opens the delete dialog. The
						// index is read at click time, so it reflects any earlier removals from
						// defined_layout.
						hot_box.setTextColor(getResources().getColor(R.color.color_orange));    //设置按钮文字颜色
						hot_box.setBackgroundResource(R.drawable.bg_tag_red_filter);  
						int index=defined_layout.indexOfChild(view);//获取当前索引；
						deleteDialog(index,true,fieldStr,hot_box);	
						}
				});
				// Custom names come from messageList, so their tags always start checked.
				hotVisiblity(true,hot_box,hotImage);
				defined_layout.addView(view);
			}
		}
	}
	
	/*过滤非热门*/
	private void filterDefinedFiled() {
		  // With an empty messageList, definedList is left unchanged; it starts empty, so no
		  // custom tags appear. Example: messageList [A, H, X] with hotList [H] gives [A, X] if
		  // neither is a default or other name.
		  if(messageList.size()>0){
			  definedList.clear();
			  definedList.addAll(messageList);
			  // removeAll drops every occurrence, so duplicates in messageList are removed too.
			  definedList.removeAll(otherList);
			  definedList.removeAll(hotList);
			  definedList.removeAll(morenList);
		  }
		   
	}

	/*获取热门数据并生成view*/
	private void getHotDataBindView() {
		new GetEventTask().execute();
	}

	/*get hot data*/
	private class GetEventTask extends AsyncTask<Void, Void, EventFiledBean> {
		@Override
		protected EventFiledBean doInBackground(Void... params) {
			// An exception is only logged. response keeps its earlier value (null on first load),
			// and onPostExecute then builds nothing.
			try {
				response = app.Api.GetEventField();
			} catch (Exception e) {
				Log.v(BaseConfig.LogKey, e.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(EventFiledBean response) {
			super.onPostExecute(response);
			// Each group is optional; a missing group leaves its layout empty and its name list as
			// it was.
			if (response != null) {
				// Order matters: bindOtherView, called last, subtracts morenList and hotList,
				// which these two calls fill.
				if(response.defaultfield!=null){
					/*默认字段*/
					bindDeflautView(response.defaultfield);
				}
				if(response.hot!=null){
					bindHotView(response.hot);
				}
				if(response.other!=null){
					bindOtherView(response.other);
				}
			}
		}

	}
	
	private void bindHotView(ArrayList<EventFiledBaseBean> response) {
		// Same pattern as bindOtherView, but tags go to hot_flowlayout and no custom tags follow.
		hotList.clear();
		for(int i=0;i<response.size();i++){
			final EventFiledBaseBean filedBaseBean=response.get(i);
			final String fieldName=filedBaseBean.Name;
			boolean isSelect=filedBaseBean.IsSelect;
			hotList.add(fieldName);
			 final View view = LayoutInflater.from(this).inflate(R.layout.hot_flow_item, hot_flowlayout, false);
			 final  CheckBox hot_box=(CheckBox)view.findViewById(R.id.hot_box);
			 final ImageView hot_image=(ImageView)view.findViewById(R.id.hot_image);
			 hot_box.setText(fieldName);
			 hot_box.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					if(hot_box.isChecked()){
						if(!messageList.contains(fieldName)){
							filedBaseBean.IsSelect=true;
							messageList.add(fieldName);
							hotVisiblity(true,hot_box,hot_image);	
						}
						}else{
							if(messageList.contains(fieldName)){
								filedBaseBean.IsSelect=false;
								messageList.remove(fieldName);
							}
							hotVisiblity(false,hot_box,hot_image);
					}
				}
			});
			 
			 if(messageList.contains(fieldName)){
				 hotVisiblity(true,hot_box,hot_image);
				 }
			 hot_flowlayout.addView(view);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		
	}


	/**
	 * setChecked does not call OnClickListener, so this sync never re-runs the click handlers.
	 * INVISIBLE rather than GONE keeps room for the mark, so the tag's width does not change.
	 */
	public void hotVisiblity(boolean bo,CheckBox box,ImageView view){
		box.setChecked(bo);    
		view.setVisibility(bo?View.VISIBLE:View.INVISIBLE);
	}


	/*已经获取公司和职位的信息,默认字段*/
	private void bindDeflautView(ArrayList<EventFiledBaseBean> response) {
			// Default fields; those flagged IsMust stay fixed, and the rest toggle like hot
			// fields.
			morenList.clear();
			for(int i=0;i<response.size();i++){
				final EventFiledBaseBean filedBaseBean=response.get(i);
				final String fieldName=filedBaseBean.Name;
				boolean isSelect=filedBaseBean.IsSelect;
				final boolean IsMust=filedBaseBean.IsMust;//是否必须
				morenList.add(fieldName);
				 final View view = LayoutInflater.from(this).inflate(R.layout.defalut_flow_item, hot_flowlayout, false);
				 final  CheckBox hot_box=(CheckBox)view.findViewById(R.id.hot_box);
				 final ImageView hot_image=(ImageView)view.findViewById(R.id.hot_image);
				 hot_box.setText(fieldName);
				 hot_box.setOnClickListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View v) {
						// Required fields cannot be toggled off through a click.
						if(!IsMust){
							 if(hot_box.isChecked()){//添加
								 if(!messageList.contains(fieldName)){
									 messageList.add(fieldName);
								 }
								 // Unlike the hot and other handlers, the flag and display are
								 // updated even when the name is already present.
								 filedBaseBean.IsSelect=true;
								 hotVisiblity(true,hot_box,hot_image);	
							 }else{
								 if(messageList.contains(fieldName)){
									 messageList.remove(fieldName);
								 }
								 filedBaseBean.IsSelect=false;
								 hotVisiblity(false,hot_box,hot_image);
							 }
						}else{
							 // Toggling back undoes the automatic toggle from the click, so a
							 // required box keeps its state. Its fixed style is then reapplied.
							 hot_box.setChecked(!hot_box.isChecked());
							 hot_box.setBackgroundResource(R.drawable.push_event_tag_normal_filter);    //设置按钮背景颜色/z图;
							 hot_box.setTextColor(getResources().getColor(R.color.blue_color));    //设置按钮文字颜色
							
						}
					}
				});
				 
				// Initial state of optional defaults. An empty list is checked when moren_count is
				// -1 and unchecked when a count was supplied. Otherwise a box is checked only when
				// its name is in the list; for example [P, Q] checks Q.
				if(!IsMust){//非必须
					if(messageList.size()==0){
						if(moren_count==-1){
						   hotVisiblity(true,hot_box,hot_image);
						}else{
						   hotVisiblity(false,hot_box,hot_image);
						}
					}else if(messageList.size()==2){
						 if(messageList.get(0).equals(fieldName)||messageList.get(1).equals(fieldName)){
							 hotVisiblity(true,hot_box,hot_image);
						 }else{
						     hotVisiblity(false,hot_box,hot_image);
						 }
					}else{
						 if(messageList.contains(fieldName)){
							 hotVisiblity(true,hot_box,hot_image);
						 }else{
							 hotVisiblity(false,hot_box,hot_image);
						 }
					}
				}else{
					 // Required fields always show the select_push_item mark and their fixed
					 // style; their checked state is not set here.
					 hot_box.setBackgroundResource(R.drawable.push_event_tag_normal_filter);    //设置按钮背景颜色/z图;
					 hot_box.setTextColor(getResources().getColor(R.color.blue_color));    //设置按钮文字颜色
					 hot_image.setVisibility(View.VISIBLE);
					 hot_image.setImageResource(R.drawable.select_push_item);
				}
				moren_flowlayout.addView(view);
			}
	}
	
	/**
	 * Opened by taps on custom tags with isShowDele true: the editor and OK are hidden, and the
	 * tip and Delete are shown. index is the tag's child position in defined_layout.
	 */
	private void deleteDialog(final int index,boolean isShowDele,final String oldField, final CheckBox box){
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_defined_field_dialog,null);
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setView(layout, 0, 0, 0, 0);
		ad.setCanceledOnTouchOutside(false);
		// The dialog's views are looked up after show, once its custom content is installed.
		ad.show();
		TextView dialogMsg=(TextView)ad.findViewById(R.id.dialog_msg);
		if(isShowDele){
			dialogMsg.setText(getString(R.string.prompting));
		}else{
			dialogMsg.setText(getString(R.string.add_custom_field));
		}
		TextView dialogTips=(TextView)ad.findViewById(R.id.dialog_tishi);
		dialogTips.setVisibility(isShowDele?View.VISIBLE:View.GONE);
		// The tip text is set even when hidden.
		dialogTips.setText(getString(R.string.delete_ields)+oldField+getString(R.string.delete_not_recover));
		
		final EditText dialog_editor=(EditText)ad.findViewById(R.id.dialog_editor);
		KeyBoardUtils.openKeybord(dialog_editor,AddEnlistMessageActivityV2.this); //弹出输入法
		if(isShowDele){
			dialog_editor.setText(oldField);
		}
		dialog_editor.setVisibility(isShowDele?View.GONE:View.VISIBLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(dialog_editor, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
		final TextView okBtn=(TextView)ad.findViewById(R.id.dialog_ok);
		okBtn.setVisibility(isShowDele?View.GONE:View.VISIBLE);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order on the trimmed text: empty, then longer than 30 characters,
				// then duplicate. "  abc  " becomes "abc", with length 3.
				String addField=dialog_editor.getText().toString().trim();
				if(addField.length()==0){
					Toast.makeText(AddEnlistMessageActivityV2.this, getString(R.string.file_not_emtp), Toast.LENGTH_SHORT).show();
					return;
				}else if(addField.length()>30){//长度不能超过30个字符
					Toast.makeText(AddEnlistMessageActivityV2.this, getString(R.string.no_more_30), Toast.LENGTH_SHORT).show();
					return ;
				}else if(checkIsSameFiled(addField)){
					Toast.makeText(AddEnlistMessageActivityV2.this, getString(R.string.not_same_fields), Toast.LENGTH_SHORT).show();
					return ;
				}
				// The keyboard is hidden before dismiss, while the editor's window token is still
				// valid.
				imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(), 0);
				ad.dismiss();
				addDefinedView(addField);
			}
		});
		TextView cancelBtn=(TextView)ad.findViewById(R.id.dialog_cancel);
		cancelBtn.setTextColor(Color.BLACK);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(), 0);
				ad.dismiss();
			}
		});
		// Delete is shown only in delete mode.
		TextView deleteBtn=(TextView)ad.findViewById(R.id.dialog_delete);
		if(!isShowDele){
			deleteBtn.setVisibility(View.GONE);
		}
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(), 0);
				// Removes the name from messageList and the tag from defined_layout at the
				// captured index.
				deleteDefinedDataByIndex(oldField,index);
				ad.dismiss();
			}
		});
	}

	/**
	 * Opened from defined_text with isShowDele false and null arguments, so only the add path
	 * applies: the editor and OK are visible, and Delete is hidden.
	 */
	private void definedDialog(boolean isShowDele,final String oldField, final CheckBox box){
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_defined_field_dialog,null);
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setView(layout, 0, 0, 0, 0);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		TextView dialogMsg=(TextView)ad.findViewById(R.id.dialog_msg);
		if(isShowDele){
			dialogMsg.setText(getString(R.string.edit_filed));
		}else{
			dialogMsg.setText(getString(R.string.add_custom_field));
		}
		TextView dialogTips=(TextView)ad.findViewById(R.id.dialog_tishi);
		dialogTips.setVisibility(isShowDele?View.VISIBLE:View.GONE);
		// With a null oldField the concatenation puts "null" into the tip, which stays hidden in
		// add mode.
		dialogTips.setText(getString(R.string.delete_ields)+oldField+getString(R.string.delete_not_recover));
		
		final EditText dialog_editor=(EditText)ad.findViewById(R.id.dialog_editor);
		KeyBoardUtils.openKeybord(dialog_editor,AddEnlistMessageActivityV2.this); //弹出输入法
		if(isShowDele){
			dialog_editor.setText(oldField);
		}
		dialog_editor.setVisibility(isShowDele?View.GONE:View.VISIBLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(dialog_editor, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
		final TextView okBtn=(TextView)ad.findViewById(R.id.dialog_ok);
		okBtn.setVisibility(isShowDele?View.GONE:View.VISIBLE);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String addField=dialog_editor.getText().toString().trim();
				if(addField.length()==0){
					Toast.makeText(AddEnlistMessageActivityV2.this, getString(R.string.file_not_emtp), Toast.LENGTH_SHORT).show();
					return;
				}else if(addField.length()>30){//长度不能超过30个字符
					Toast.makeText(AddEnlistMessageActivityV2.this, getString(R.string.no_more_30), Toast.LENGTH_SHORT).show();
					return ;
				}else if(checkIsSameFiled(addField)){
					Toast.makeText(AddEnlistMessageActivityV2.this, getString(R.string.not_same_fields), Toast.LENGTH_SHORT).show();
					return ;
				}
				imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(), 0);
				ad.dismiss();
				// The new custom tag is appended at the end of defined_layout.
				addDefinedView(addField);
			}
		});
		TextView cancelBtn=(TextView)ad.findViewById(R.id.dialog_cancel);
		cancelBtn.setTextColor(Color.BLACK);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(), 0);
				ad.dismiss();
			}
		});
		TextView deleteBtn=(TextView)ad.findViewById(R.id.dialog_delete);
		if(!isShowDele){
			deleteBtn.setVisibility(View.GONE);
		}
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(dialog_editor.getWindowToken(), 0);
				deleteDefinedData(oldField);
				ad.dismiss();
			}
		});
	}
	
	private boolean checkIsSameFiled(String addField) {//与默认字段，常用字段，其他字段不能相同
		// Missing server lists are skipped. Matching is exact and case-sensitive
		// on the trimmed input.
		ArrayList<EventFiledBaseBean> defaultList=response==null?null:response.defaultfield;
		for(int i=0;defaultList!=null&&i<defaultList.size();i++){
			EventFiledBaseBean filedBaseBean=defaultList.get(i);
			if(filedBaseBean.Name.equals(addField)){
				return true;
			}
		}
		
		ArrayList<EventFiledBaseBean> hotList=response==null?null:response.hot;
		for(int i=0;hotList!=null&&i<hotList.size();i++){
			EventFiledBaseBean filedBaseBean=hotList.get(i);
			if(filedBaseBean.Name.equals(addField)){
				return true;
			}
		}
		
		ArrayList<EventFiledBaseBean> otherList=response==null?null:response.other;
		for(int i=0;otherList!=null&&i<otherList.size();i++){
			EventFiledBaseBean filedBaseBean=otherList.get(i);
			if(filedBaseBean.Name.equals(addField)){
				return true;
			}
		}
		
		// Checking messageList also rejects names already added as custom, and any currently
		// selected name.
		for(String str:messageList){//自定义
			if(str.equals(addField)){
				return true;
			}
		}
		return false;
	}

	/*编辑自定义字段*/
	private void editorDefied(String editStr,String oldStr,CheckBox box) {
		// set keeps the name's position. oldStr must be present, since set with index -1 throws.
		int indexMsg= messageList.indexOf(oldStr);
		messageList.set(indexMsg, editStr);
		box.setText(editStr);
	}

	/*添加自定义字段*/
	private void addDefinedView(final String fieldStr) {
		// A new custom name is selected at once: added to messageList and shown checked with its
		// mark visible.
		messageList.add(fieldStr);
		final View  view = LayoutInflater.from(this).inflate(R.layout.zidingyi_flow_item, hot_flowlayout, false);
		final CheckBox hot_box=(CheckBox)view.findViewById(R.id.hot_box);
		final ImageView hotImage=(ImageView)view.findViewById(R.id.hot_image);
		hotImage.setVisibility(View.VISIBLE);
		hot_box.setChecked(true);
		hot_box.setText(fieldStr);
		hot_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 hot_box.setTextColor(getResources().getColor(R.color.color_orange));    //设置按钮文字颜色
				 hot_box.setBackgroundResource(R.drawable.bg_tag_red_filter);  
				 // The index is taken at click time, as for the custom tags built in
				 // bindOtherView.
				 int index=defined_layout.indexOfChild(view);//获取当前索引；
				deleteDialog(index,true,fieldStr,hot_box);	
				}
		});
		defined_layout.addView(view);
	}
	
	
	private void deleteDefinedDataByIndex(String oldStr,int index) {
		 // Removes the first occurrence by name and ignores an absent name. The view is removed
		 // only if the index is still in range.
		 int indexMsg= messageList.indexOf(oldStr);
		 if(indexMsg!=-1){
			 messageList.remove(indexMsg);
		 }
		 
		 if(index<defined_layout.getChildCount()){
			 defined_layout.removeViewAt(index); 
		 }
	}
	private void deleteDefinedData(String msg) {
		 // The name must be present, since remove with -1 throws. The view index adds
		 // otherList.size(): messageList index 1 with 3 other fields removes child 4.
		 int index= messageList.indexOf(msg);
		 messageList.remove(index);
		 if(otherList!=null){
			 if(index+otherList.size()<defined_layout.getChildCount()){
				 defined_layout.removeViewAt(index+otherList.size()); 
			 } 
		 }
	}
	
	private void initFindView() {
		back_btn = (TextView) findViewById(R.id.back_btn);
		text_title= (TextView) findViewById(R.id.text_title);
		text_title.setText(R.string.event_must_field_title);
		text_confirm= (TextView) findViewById(R.id.text_confirm);
		text_confirm.setText(R.string.queren);
		
		defined_text=(TextView)findViewById(R.id.defined_text);
		// The back, confirm and add-custom views share this activity's onClick, which dispatches
		// on view id.
		defined_text.setOnClickListener(this);
		hot_flowlayout=(FlowLayout)findViewById(R.id.hot_flowlayout);
		
		defined_layout=(FlowLayout)findViewById(R.id.defined_layout);
		moren_flowlayout=(FlowLayout)findViewById(R.id.moren_flowlayout);
		
		back_btn.setOnClickListener(this);
		text_confirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first; then the id switch runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.defined_text:
			definedDialog(false,null,null);
			break;
			
		case R.id.text_confirm:
			// Each default tag is expected to contain hot_box. Only the two literal names are
			// added here; other optional defaults were added by their click handlers.
			for(int i=0;i<moren_flowlayout.getChildCount();i++){//遍历默认字段中的复选框
				View view=moren_flowlayout.getChildAt(i);
     			CheckBox defalutBox=(CheckBox)view.findViewById(R.id.hot_box);
     			if(defalutBox.isChecked()){//选中状态
     				if(defalutBox.getText().toString().equals("公司")){//添加公司
     					// Either literal name being checked sets moren_count to 1.
     					moren_count=1;
     					EventFiledBaseBean bean=new EventFiledBaseBean();
     					 if(!messageList.contains("公司")){
     						 messageList.add("公司");
     					 }
     				}else if(defalutBox.getText().toString().equals("职位")){//添加职位
     					 moren_count=1;
	     				 if(!messageList.contains("职位")){
	 	   						messageList.add("职位");
	 	   					 }
     				}
     			}
     		}
			
			// An empty selection reports 0, distinct from the -1 used when no count was given.
			if(messageList.size()==0){//都未选中时
				moren_count=0;
			}
			
			Intent intent = new Intent();
			// The same list object that all the handlers mutated is returned, with its current
			// order.
			intent.putExtra("message_list",messageList);
			intent.putExtra("moren_count",moren_count);
			setResult(ADD_MESSAGE_INTENT_RESULT, intent);
			finish();
			break;
		}
	}

	@Override
	public void onInventory(String msg) {
		
	}
}
