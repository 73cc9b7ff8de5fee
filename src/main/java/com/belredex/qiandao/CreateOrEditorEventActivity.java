/*
 * Runs the screen for creating, copying or editing an event. onCreate picks where the form data
 * comes from by the intent type: a stored draft for a new event, a serialized EventDetails for a
 * copy, or a server fetch by event id for an edit, and then fills the views. Each row opens a
 * child screen through startActivityForResult, and onActivityResult writes the picked type, cost,
 * address, registration fields, cover or introduction back into the views and fields. Publishing
 * runs isAllowCreateNewEvent, which validates the form into mCreateNewEventBean and starts a chain
 * of AsyncTasks: cover upload, then introduction-image upload, then the create or edit call, each
 * skipped when not needed. Leaving with the back button outside edit mode saves the form as a
 * draft in the local database.
 */
package com.belredex.qiandao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belredex.api.BaseConfig;
import com.belredex.entry.EventDetails;
import com.belredex.entry.ResultBean;
import com.belredex.utils.BitmapUtils;
import com.belredex.utils.DateCompareFormatUtils;
import com.belredex.utils.EventConstant;
import com.belredex.utils.ImageLoadingDialog;
import com.belredex.utils.JudgeDate;
import com.belredex.utils.KeyBoardUtils;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.ScreenInfo;
import com.belredex.utils.UploadUtil;
import com.belredex.utils.WheelMain;
import com.belredex.view.FlowLayout;
import com.belredex.view.ObservableScrollView;
import com.belredex.view.OnScrollChangedCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks for every row, dialog button and the trailing field image go through the single onClick
 * override, with BaseActivity handling each click first.
 */
public class CreateOrEditorEventActivity extends BaseActivity{
	private MyApp app;
	/**
	 * A result code of 2001 returns a built-in cover index, and 2002 returns a custom image path.
	 */
	static public int ADD_COVER_PHOTO=2000;//点击封面按钮requestcode
	/**
	 * Request code for the registration-field editor; result 1001 brings a new field list and
	 * moren_count, while 1002 only redraws.
	 */
	static public int ADD_MESSAGE_INTENT=1000;
	private RelativeLayout mCostRela;
	private RelativeLayout mApplyMessageRelative;
	/**
	 * Location of the event, set from the address picker or a loaded event; province and city are
	 * blanked whenever the address text is empty at publish or draft time.
	 */
	private String mCity,mProvince,address;
	/**
	 * Coordinates stay 0.0 until a loaded event or the address picker supplies them; clearing the
	 * address text leaves them as they were.
	 */
	private double mLatitude=0.0,mLongitude=0.0;
	/**
	 * Request code for the introduction editor; only result 3001 is handled.
	 */
	static public int INENT_INTRODUCTION=3000;
	/**
	 * Field names from EventConstant.defaultDate, shown only when mMessageList is empty and
	 * moren_count is not 0.
	 */
	private ArrayList<String> mDefaultList=new ArrayList<String>();
	/**
	 * Registration fields beyond name and phone, which initApplyOptions shows first; it may become
	 * the same list object as the loaded event's EventFieldName (see deleteDefaultData), and it is
	 * sent as the event's field list.
	 */
	private ArrayList<String> mMessageList=new ArrayList<String>();
	/**
	 * Event the form reads from and writes to, shared by all the async tasks; for a new event
	 * isAllowCreateNewEvent replaces it with an empty EventDetails before filling it.
	 */
	private EventDetails mCreateNewEventBean;
	private Dialog loadPhotoDialog,mDialogPhoto;
	private WheelMain mWheelMain;
	/**
	 * Id of the event to fetch in edit mode; 0 when the intent has no eventId.
	 */
	long eventId;
	private String logo;
	/**
	 * Introduction text, taken from the app-level store after the introduction editor returns and
	 * rewritten with uploaded image paths before publishing.
	 */
	CharSequence  editorCharSequence;
	private Dialog mCreateDialog;
	private TextView mSwitchBgText;
	private TextView mSelectShooting,mSelectFromAlbum,mPopuCancel;
	private LinearLayout mApplyOptions;
	private TextView mMessageCount;
	private Dialog mDialog,mLoadPhotoDialog;
	private TextView mReleaseXJ;
	/**
	 * -1 until set; 0 when the event's field list is null or has exactly two names, meaning only
	 * name and phone; it is round-tripped through the field editor.
	 */
	int moren_count=-1;
	/**
	 * End time in epoch seconds, parsed at publish time.
	 */
	private long IntDateTo;
	/**
	 * Read from the intent extra, 0 when absent; any positive value means edit or copy mode, while
	 * only EventConstant.EVENT_EDIT switches on edit-only behaviour such as the save label and
	 * skipping the draft.
	 */
	private int INTENT_TYPE;
	/**
	 * Display height in pixels, the scroll distance over which onNewScroll maps the offset to
	 * 0..255.
	 */
	private int HEIGHT;
	/**
	 * Order matters here: INTENT_TYPE is read before initFindView, which uses it for the button
	 * label, and views are found before any data is bound to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_or_editor_event_layout);
		INTENT_TYPE=getIntent().getIntExtra("intent_type", 0);
		
		WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        HEIGHT=wm.getDefaultDisplay().getHeight();
        createDefaultData();
		initFindView();
		app=(MyApp) getApplication();
		// A positive intent type means edit or copy. Otherwise a saved draft is restored if the
		// local database holds one, or the form starts from the default field list.
		if(INTENT_TYPE>0){
			getEditorData();
		}else{
		mCreateNewEventBean=	app.Api.db.getEventRelease();
		if(mCreateNewEventBean!=null){
		    // The image map is created only for a non-empty summary; otherwise it stays null when
		    // it is handed to GetImageAddress and to the introduction editor.
		    if(!TextUtils.isEmpty(mCreateNewEventBean.Summary)){
		        tempImageMap=new HashMap<String, String>();
		    }
		    // Runs even for an empty summary, and sets pathList and the introduction text when it
		    // finishes.
		    new GetImageAddress().execute();
			mCity=mCreateNewEventBean.getCity();
			mProvince=mCreateNewEventBean.getProvince();
			mLatitude=mCreateNewEventBean.getLatitude();
			mLongitude=mCreateNewEventBean.getLongitude();
			// Must run before initApplyOptions so the chips show the draft's extra fields without
			// the built-in ones.
			deleteDefaultData(mCreateNewEventBean);
			initApplyOptions();
			// Only positive stored times are shown; bindView sets the times only in edit mode.
			if(mCreateNewEventBean.getIntDateFrom()>0){
				mStartTimeEdit.setText(DateCompareFormatUtils.getStrTime(""+mCreateNewEventBean.getIntDateFrom()));
			}
			if(mCreateNewEventBean.getIntDateTo()>0){
				mEndTimeEdit.setText(DateCompareFormatUtils.getStrTime(""+mCreateNewEventBean.getIntDateTo()));
			}
			bindView();

		}else{
			// With no draft, mMessageList is seeded from EventConstant.default2Date so the chips
			// show those fields.
			createDefault1Data();
			initApplyOptions();
		   }
		}
	}
	/**
	 * Copies EventConstant.defaultDate into mDefaultList; a second call would append duplicates.
	 */
	private void createDefaultData() {
	     for(int i=0;i< EventConstant.defaultDate.length;i++){
        	mDefaultList.add(EventConstant.defaultDate[i]);
        }
    }
	/**
	 * Appends the EventConstant.default2Date entries to mMessageList, which happens only when no
	 * draft exists.
	 */
	private void createDefault1Data() {
        for(int i=0;i< EventConstant.default2Date.length;i++){
            mMessageList.add(EventConstant.default2Date[i]);
        }
    }
	// Strips the built-in fields from the event's field list; only name and phone means the default set
	private void deleteDefaultData(EventDetails mEventDetails){
	   // With no field list, the event is treated as the default name-and-phone set and
	   // mMessageList is kept as it is.
	   if(mEventDetails.EventFieldName==null){
	       moren_count=0;
	       return;
	   }
		// Exactly two names is read as the default set, and mMessageList is left untouched.
		if(mEventDetails.EventFieldName.size()==2){
		    moren_count=0;
		}else{
		    // Each built-in name is removed once by value, directly from the event's own list;
		    // moren_count keeps its earlier value on this path.
		    for(int i=0;i< EventConstant.defaultDate1.length;i++){
		    	mEventDetails.EventFieldName.remove(EventConstant.defaultDate1[i]);
		    }
		    // mMessageList now aliases the event's list, so later edits to one show in the other.
		    mMessageList=mEventDetails.EventFieldName;
		}
	}
	/**
	 * A copy takes the full event from the intent and binds at once; an edit fetches it by eventId
	 * in GetEventTask, which binds when it returns.
	 */
	private void getEditorData() {
		eventId=getIntent().getLongExtra("eventId", 0);
		is_copy=getIntent().getBooleanExtra("is_copy", false);
		if(is_copy){
			mCreateNewEventBean=(EventDetails) getIntent().getSerializableExtra("EventDetails");
	           if(mCreateNewEventBean!=null){
	                mCity=mCreateNewEventBean.getCity();
	                mProvince=mCreateNewEventBean.getProvince();
	                mLatitude=mCreateNewEventBean.getLatitude();
	                mLongitude=mCreateNewEventBean.getLongitude();
	                deleteDefaultData(mCreateNewEventBean);
	                initApplyOptions();
	                bindView();
	           }
		}else{
			new GetEventTask().execute();
		}
	}
	/**
	 * Rebuilds the field chips. With a non-empty list it shows name, phone and each entry, and the
	 * count is size plus 2, so three extras give 5. With an empty list, moren_count 0 shows only
	 * name and phone with a count of 2; any other value shows mDefaultList with its size as the
	 * count. A trailing image whose clicks go to onClick is appended last in every case.
	 */
	private void initApplyOptions() {
		// Cleared first so repeated calls after each editor result don't stack chips.
		mAddMessageLayout.removeAllViews();
		if(mMessageList.size()>0){
			mMessageCount.setText(String.format(getString(R.string.event_release_input_joinfield_selected),mMessageList.size()+2));
			TextView textView = (TextView) LayoutInflater.from(
					CreateOrEditorEventActivity.this).inflate(
					R.layout.mandatory_message_text, mAddMessageLayout, false);
			textView.setText(getString(R.string.name));
			mAddMessageLayout.addView(textView);
			
			TextView textView1 = (TextView) LayoutInflater.from(
	                CreateOrEditorEventActivity.this).inflate(
	                R.layout.mandatory_message_text, mAddMessageLayout, false);
			textView1.setText(getString(R.string.Phone));
	        mAddMessageLayout.addView(textView1);
			
			for(int i=0;i<mMessageList.size();i++){
				TextView textView2 = (TextView) LayoutInflater.from(
						CreateOrEditorEventActivity.this).inflate(
						R.layout.mandatory_message_text, mAddMessageLayout, false);
				textView2.setText(mMessageList.get(i));
				mAddMessageLayout.addView(textView2);
			}
		}else{
		    if(moren_count==0){
		        mMessageCount.setText(String.format(getString(R.string.event_release_input_joinfield_selected),2));
	            TextView textView = (TextView) LayoutInflater.from(
	                    CreateOrEditorEventActivity.this).inflate(
	                    R.layout.mandatory_message_text, mAddMessageLayout, false);
	            textView.setText(getString(R.string.name));
	            mAddMessageLayout.addView(textView);
	            
	            TextView textView1 = (TextView) LayoutInflater.from(
	                    CreateOrEditorEventActivity.this).inflate(
	                    R.layout.mandatory_message_text, mAddMessageLayout, false);
	            textView1.setText(getString(R.string.Phone));
	            mAddMessageLayout.addView(textView1);
		    }else{
		        mMessageCount.setText(String.format(getString(R.string.event_release_input_joinfield_selected),mDefaultList.size()));
    		    for(int i=0;i<mDefaultList.size();i++){
    				TextView textView2 = (TextView) LayoutInflater.from(
    						CreateOrEditorEventActivity.this).inflate(
    						R.layout.mandatory_message_text, mAddMessageLayout, false);
    				textView2.setText(mDefaultList.get(i));
    				mAddMessageLayout.addView(textView2);
    			}
		    }
		}
		ImageView mImageView=(ImageView) LayoutInflater.from(
				CreateOrEditorEventActivity.this).inflate(
    				R.layout.mandatory_message_image, mAddMessageLayout, false);
		mImageView.setOnClickListener(this);
		mAddMessageLayout.addView(mImageView);
	}
	/**
	 * Copies mCreateNewEventBean, which must be non-null, into the views; the times and the
	 * introduction load only when INTENT_TYPE equals EVENT_EDIT.
	 */
	private void bindView() {
		if(INTENT_TYPE==EventConstant.EVENT_EDIT){
			mStartTimeEdit.setText(DateCompareFormatUtils.getStrTime(""+mCreateNewEventBean.getIntDateFrom()));
			mEndTimeEdit.setText(DateCompareFormatUtils.getStrTime(""+mCreateNewEventBean.getIntDateTo()));
            if(!TextUtils.isEmpty(mCreateNewEventBean.Summary)){
                tempImageMap=new HashMap<String, String>();
            }
			new GetImageAddress().execute();
		}
		mTitleEdit.setText(mCreateNewEventBean.getTitle());
		
		mEventTypeText.setText(mCreateNewEventBean.EventType);
		// A price of 0 shows the R.string.second_filter_1 text, which the cost row and publishing
		// read back as 0.
		if(mCreateNewEventBean.getPrice()==0){
			mCostText.setText(getString(R.string.second_filter_1));
		}else{
			mCostText.setText(mCreateNewEventBean.getPrice()+"");
		}
		mAddressText.setText(mCreateNewEventBean.getAddress());
		
		// A logo that matches a built-in cover gives its index; a negative result means a remote
		// image, which is remembered in definedPath so publishing can tell it hasn't changed and
		// skip the re-upload.
		SELECT_COVER_PHOTO = EventConstant
				.getLocalPhotoIndex(mCreateNewEventBean.getLogo());
		if (SELECT_COVER_PHOTO >= 0) {
			mCoverImageView
					.setImageResource(EventConstant.defalutBigPhoto[SELECT_COVER_PHOTO]);
		} else {
			definedPath = mCreateNewEventBean.getLogo();
			// Disk caching only, decoded as RGB_565 and stretched to the view size.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false)       
					.cacheOnDisc(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();
			ImageLoader.getInstance().displayImage(
					mCreateNewEventBean.getLogo(), mCoverImageView, options);
		}
	}
	private Bitmap mBitmap;
	/**
	 * Index into EventConstant.defalutBigPhoto and bigPath; a negative value means a custom image
	 * at definedPath. It starts at 0, matching the cover that initFindView shows.
	 */
	public int SELECT_COVER_PHOTO=0;
	private EditText mTitleEdit, mIntroductionEdit;
	private ToggleButton mReleaseToggleButton;
	private ImageView mSetImage, mCoverImageView;
	private  RelativeLayout mEventTitle,mStartTimeRela,mEndTimeRalative,mEventTypeRelative,mAddressRelative,mEventIntroduction;
	private TextView mReleaseEventBtn, mBackBtn, mTextTitle, mWorkOk, mCancel,
			mTxttime, mEventTypeText, mCostText,
			mAddressText, mStartTimeEdit, mEndTimeEdit;
	private ObservableScrollView mCreateScrollview;
	private FlowLayout mAddMessageLayout;
	/**
	 * Image bookkeeping for the introduction, filled by GetImageAddress or the introduction editor
	 * and passed to the multi-file upload; it is null until one of these sets it.
	 */
	private HashMap<String, String> tempImageMap;
	/**
	 * Forwards only the vertical offset of the scroll view.
	 */
	private OnScrollChangedCallback mOnScrollChangedListener = new OnScrollChangedCallback() {
		public void onScroll(int l, int t) {
			onNewScroll(t);
		}
	};

	// Shows the solid title bar once the scroll offset passes a threshold of the screen height
	private void onNewScroll(int t) {
		int maxHeight=HEIGHT;
		int minHeight=0;
		// For example, HEIGHT 1920 and t 460 give 460/1920*255 = 61, which is over 60, so the
		// solid bar shows; t 450 gives 59 and keeps the drawable background. The threshold is
		// about 23.5% of the screen height.
		int value=(int) (((float) Math.min(Math.max(t, minHeight), maxHeight)
				/ maxHeight * 255));
		if(value>60){
			// The title wording follows the mode, and any positive intent type says edit.
			if(INTENT_TYPE>0){
				mTextTitle.setText(getString(R.string.edit_event));
			}else{
				mTextTitle.setText(R.string.create_event);
			}
			mEventTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
			mTextTitle.setVisibility(View.VISIBLE);
			mTextTitle.setTextColor(getResources().getColor(R.color.white));
			mReleaseEventBtn.setTextColor(getResources().getColor(R.color.white));
		}else{
			mTextTitle.setVisibility(View.GONE);
			mEventTitle.setBackgroundResource(R.drawable.title_bg);
			mReleaseEventBtn.setTextColor(getResources().getColor(R.color.white));
			mReleaseEventBtn.setBackgroundResource(R.drawable.event_btn_1);
		}
	}
	/**
	 * Finds the views and wires their clicks; it reads INTENT_TYPE, so that must be set first.
	 */
	private void initFindView() {
		mCreateScrollview = (ObservableScrollView) findViewById(R.id.create_scrollview);
		mCreateScrollview.setOnScrollChangedCallback(mOnScrollChangedListener);

		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mSetImage = (ImageView) findViewById(R.id.set_image);
		mCoverImageView = (ImageView) findViewById(R.id.cover_imageView);
		// Shows the first built-in cover until data says otherwise, in line with
		// SELECT_COVER_PHOTO starting at 0.
		mCoverImageView.setImageResource(EventConstant.defalutBigPhoto[0]);
		mEventTitle = (RelativeLayout) findViewById(R.id.profile_title);

		mStartTimeRela = (RelativeLayout) findViewById(R.id.start_time_rela);
		mEndTimeRalative = (RelativeLayout) findViewById(R.id.end_time_ralative);
		mEventTypeRelative = (RelativeLayout) findViewById(R.id.event_type);
		mCostRela = (RelativeLayout) findViewById(R.id.cost_rela);
		mAddressRelative = (RelativeLayout) findViewById(R.id.address_rela);
		mApplyMessageRelative = (RelativeLayout) findViewById(R.id.apply_message);
		mApplyOptions = (LinearLayout) findViewById(R.id.apply_options);

		mBackBtn.setOnClickListener(this);
		mStartTimeRela.setOnClickListener(this);
		mEndTimeRalative.setOnClickListener(this);
		mEventTypeRelative.setOnClickListener(this);
		mCostRela.setOnClickListener(this);
		mAddressRelative.setOnClickListener(this);
		mApplyMessageRelative.setOnClickListener(this);
		mApplyOptions.setOnClickListener(this);
		mReleaseEventBtn = (TextView) findViewById(R.id.release_event_btn);
		mReleaseEventBtn.setOnClickListener(this);
		
		// Only edit mode relabels the publish button as save.
		if(INTENT_TYPE==EventConstant.EVENT_EDIT){
			mReleaseEventBtn.setText(getString(R.string.save));
		}
		mSwitchBgText = (TextView) findViewById(R.id.switch_bg_text);
		mSwitchBgText.setOnClickListener(this);
		mEventTypeText = (TextView) findViewById(R.id.event_type_text);
		mCostText = (TextView) findViewById(R.id.cost_text);
		mAddressText = (TextView) findViewById(R.id.address_text);
		mMessageCount = (TextView) findViewById(R.id.message_count);
		mReleaseXJ = (TextView) findViewById(R.id.release_xj);
		mStartTimeEdit = (TextView) findViewById(R.id.start_time_edit);
		mEndTimeEdit = (TextView) findViewById(R.id.end_time_edit);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTitleEdit = (EditText) findViewById(R.id.title_edit);
		// Tapping the title scrolls the view so its top edge sits 200 pixels above the bottom of
		// the cover image.
		mTitleEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCreateScrollview.scrollTo(0, mCoverImageView.getHeight() - 200);
			}
		});
		mIntroductionEdit = (EditText) findViewById(R.id.introduction_edit);
		mIntroductionEdit.setOnClickListener(this);
		mAddMessageLayout = (FlowLayout) findViewById(R.id.addtag_layout);
		mEventIntroduction=(RelativeLayout) findViewById(R.id.event_introduction);
		mEventIntroduction.setOnClickListener(this);
		mReleaseToggleButton = (ToggleButton) findViewById(R.id.release_toggleButton);
		// Asks the input method to hide the keyboard for the title field's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
	}

	private long intDateFrom;
	
	/**
	 * Request codes 100, 200 and 300 are sent, but onActivityResult tells those results apart by
	 * result code.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.back_btn:
			KeyBoardUtils.closeKeybord(this.mTitleEdit, this);
			// Edit mode leaves without a draft, while every other intent type saves the current
			// form as the draft; either way the screen finishes without setting a result.
			if(INTENT_TYPE!=EventConstant.EVENT_EDIT){
				insertDraft();
			}
			finish();
			break;
		case R.id.start_time_rela:
			// timeNumber tells the shared OK button which field to fill: 1 is the start and 2 is
			// the end.
			timeNumber = 1;
			showTimeDialog(timeNumber);
			break;
		case R.id.end_time_ralative:
			timeNumber = 2;
			showTimeDialog(timeNumber);
			break;
		case R.id.event_type:
			intent = new Intent(this, CreateEventMemuActivity.class);
			intent.putExtra("idnumber", 1);
			// The placeholder label is sent as an empty string.
			intent.putExtra("LableName", mEventTypeText.getText().toString()
					.equals(getString(R.string.select_event_type)) ? "" : mEventTypeText
					.getText().toString());
			startActivityForResult(intent, 100);
			break;
		case R.id.cost_rela:
			intent = new Intent(this, CreateEventMemuActivity.class);
			intent.putExtra("idnumber", 2);
			// The R.string.second_filter_1 label is not a number, so it is left out and the menu
			// gets no cost extra.
			if(!mCostText.getText().toString().trim().equals(getString(R.string.second_filter_1))){
				intent.putExtra("cost", mCostText.getText().toString().trim());
			}
			startActivityForResult(intent, 200);
			break;
		case R.id.address_rela:
			// Reuses the photo popup layout as a two-choice address menu, and dialogFindView
			// relabels its rows.
			mDialogPhoto = new Dialog(this, R.style.Dialog_Fullscreen);
			mDialogPhoto.setContentView(R.layout.event_photo_popu_layout);
			dialogFindView();
			mDialogPhoto.show();
			break;
		case R.id.apply_message:
		// The field editor gets the current list, moren_count and mode, and returns them with
		// result 1001.
		case R.id.add_messgae_image:
			 intent=new Intent(this, AddEnlistMessageActivityV2.class);
			 intent.putExtra("message_list", mMessageList);
			 intent.putExtra("moren_count", moren_count);
			 intent.putExtra("intent_type", INTENT_TYPE);
		     startActivityForResult(intent, ADD_MESSAGE_INTENT);
			break;
		// Tapping the options area clears the address text, and publishing then blanks province
		// and city too.
		case R.id.apply_options:
			mAddressText.setText("");
			break;
		case R.id.release_event_btn:
			isAllowCreateNewEvent();
			break;

		case R.id.popu_cancel:
			mDialogPhoto.dismiss();
			break;
		// The select_shooting row clears the address; dialogFindView gives it the
		// address-placeholder label.
		case R.id.select_shooting:
			mAddressText.setText("");
			mDialogPhoto.dismiss();
			break;
		case R.id.select_from_album:
			mDialogPhoto.dismiss();
			intent = new Intent(this, CreateEventMemuActivity.class);
			intent.putExtra("idnumber", 3);
			startActivityForResult(intent, 300);
			break;
		case R.id.switch_bg_text:
			intent = new Intent(this, CreateEventForPhotoActivity.class);
			intent.putExtra("select_photo", SELECT_COVER_PHOTO);
			startActivityForResult(intent, ADD_COVER_PHOTO);
			break;
		case R.id.time_cancel:
			mDialog.dismiss();
			break;
		// No order check happens here; publishing compares the end against the start.
		case R.id.time_work_ok:
			if(timeNumber==1){
				mStartTimeEdit.setText(mWheelMain.getTime());
			}else{
				mEndTimeEdit.setText(mWheelMain.getTime());
			}
			mDialog.dismiss();
			break;
		case R.id.introduction_edit:
		case R.id.event_introduction:
		    intent = new Intent(this,
                    EventIntroducationActivity.class);
		    // The editor receives the current image paths and map and hands back changes with
		    // result 3001.
		    intent.putExtra("pathList", pathList);
		    intent.putExtra("tempImageMap", tempImageMap);
            startActivityForResult(intent, INENT_INTRODUCTION);
		    break;
		}
	}

	/**
	 * Must run after mDialogPhoto has its content view, since it looks up the rows inside the
	 * dialog.
	 */
	private void dialogFindView() {
		mSelectShooting = (TextView) mDialogPhoto
				.findViewById(R.id.select_shooting);
		mSelectFromAlbum = (TextView) mDialogPhoto
				.findViewById(R.id.select_from_album);
		mPopuCancel = (TextView) mDialogPhoto.findViewById(R.id.popu_cancel);
		mSelectShooting.setText(getString(R.string.event_release_input_address_holder));
		mSelectFromAlbum.setText(getString(R.string.select_event_address));
		mSelectShooting.setOnClickListener(this);
		mSelectFromAlbum.setOnClickListener(this);
		mPopuCancel.setOnClickListener(this);
	}

	/**
	 * Result codes 100, 200 and 300 are tested before any request code, so they win for whichever
	 * child sent them; each of those branches reads extras from data and expects it to be
	 * non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
			mEventTypeText.setText(data.getStringExtra("event_type"));
		} else if (resultCode == 200) {
			mCostText.setText(data.getStringExtra("event_cost"));
		} else if (resultCode == 300) {
			mProvince = data.getStringExtra("province");
			mCity = data.getStringExtra("city");
			// Latitude comes in extra x and longitude in y, each 0 when absent.
			mLatitude = data.getDoubleExtra("x", 0);
			mLongitude = data.getDoubleExtra("y", 0);
			mAddressText.setText(data.getStringExtra("event_address"));
		}else if(requestCode == ADD_MESSAGE_INTENT){
			// 1001 replaces the list and moren_count (-1 if missing), while 1002 only redraws the
			// chips.
			if(resultCode==1001){
				mMessageList=(ArrayList<String>) data.getSerializableExtra("message_list");
			    moren_count=data.getIntExtra("moren_count", -1);
				initApplyOptions();
			}else if(resultCode==1002){
				initApplyOptions();
			}
		}else if(requestCode==ADD_COVER_PHOTO){
			if (resultCode == 2001) {
				// Takes a built-in cover index from the chooser; a missing extra gives -1.
				SELECT_COVER_PHOTO = data.getIntExtra("select_photo", -1);
				mCoverImageView
						.setImageResource(EventConstant.defalutBigPhoto[SELECT_COVER_PHOTO]);
			} else if(resultCode == 2002){
				WindowManager wm = (WindowManager) CreateOrEditorEventActivity.this
						.getSystemService(Context.WINDOW_SERVICE);
				// definedPath takes the new local file even if decoding fails and the old image
				// stays on screen. Publishing uploads it only when SELECT_COVER_PHOTO is negative.
				SELECT_COVER_PHOTO = data.getIntExtra("select_photo", -1);
				definedPath = data.getStringExtra("path");

				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();

				// Decoded with BitmapUtils.getimage using the display width and 400.
				mBitmap = BitmapUtils.getimage(definedPath, width, 400);
				if (mBitmap != null) {
					mCoverImageView.setImageBitmap(mBitmap);
				}
			}
		}else if(requestCode==INENT_INTRODUCTION){
		    if(resultCode==3001){
		        // The introduction text itself comes from the app-level store, not the intent, and
		        // an empty text clears the field.
		        pathList=data.getCharSequenceArrayListExtra("pathList");
		        tempImageMap=(HashMap<String, String>) data.getSerializableExtra("tempImageMap");
		        editorCharSequence=app.getEventIntro();
		        if(!TextUtils.isEmpty(editorCharSequence)){
		        	mIntroductionEdit.setText(editorCharSequence);
		        }else{
		        	mIntroductionEdit.setText("");
		        }
		    }
		}
	}

	/**
	 * Validates the form into mCreateNewEventBean, stopping with a toast at the first missing or
	 * bad value, then starts the first upload or API task. In edit mode the loaded bean is reused,
	 * so fields not set here keep their loaded values.
	 */
	private void isAllowCreateNewEvent() {
	    if(INTENT_TYPE<=0){
	        mCreateNewEventBean = new EventDetails();
	    }
		String title = mTitleEdit.getText().toString().trim();
		boolean isTitle = title.length() == 0;
		if (isTitle) {
			Toast.makeText(this, R.string.title_not_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (!(title.length() > 2)) {
			Toast.makeText(this, getString(R.string.title_not_empty_3), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		mCreateNewEventBean.setTitle(title);

		String timeBegin = mStartTimeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(timeBegin)) {
			Toast.makeText(this, R.string.event_release_tip_time_choose_timebegin,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Times use "yyyy-MM-dd HH:mm" in the device time zone and are stored as epoch seconds; a
		// parse failure leaves the previous field value, which is 0 before any success.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			intDateFrom=sdf.parse(timeBegin).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mCreateNewEventBean.setIntDateFrom(intDateFrom);

		String timeEnd = mEndTimeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(timeEnd)) {
			Toast.makeText(this, R.string.event_release_tip_time_choose_timeend,
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			IntDateTo=sdf.parse(timeEnd).getTime() / 1000;
		// DateCompareFormatUtils.compateTime decides whether the end is acceptable against the
		// start; when it returns false, nothing is sent.
		if(!DateCompareFormatUtils.compateTime(IntDateTo,intDateFrom)){
			Toast.makeText(this, getString(R.string.event_release_tip_time_endToCurrent),
					Toast.LENGTH_SHORT).show();
			return;
		}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mCreateNewEventBean.setIntDateTo(IntDateTo);
		String Summary=mIntroductionEdit.getText().toString()
				.trim();
		mCreateNewEventBean.Summary=Summary;
		String eventType = mEventTypeText.getText().toString().trim();
		if(TextUtils.isEmpty(eventType)){
			Toast.makeText(this, R.string.event_release_tip_activitytype,
					Toast.LENGTH_SHORT).show();
			return;
		}
		mCreateNewEventBean.EventType=eventType;
		String cost =mCostText.getText().toString().trim();
		double price=0;
			// Empty text or the R.string.second_filter_1 label means 0, and text that isn't a
			// number also stays 0: "12.5" gives 12.5, while "abc" gives 0.
			if(!(TextUtils.isEmpty(cost))&&!(cost.equals(getString(R.string.second_filter_1))))
				try {
					price = Double.valueOf(cost);
				} catch (Exception e) {
					e.fillInStackTrace();
				}
		
		mCreateNewEventBean.setPrice(price);
	
		address = mAddressText.getText().toString().trim();
		// An empty address also clears province and city in the activity, though the coordinates
		// are kept.
		if(TextUtils.isEmpty(address)){
			mProvince="";
			mCity="";
			address="";
		};
		
		mCreateNewEventBean.setProvince(mProvince);
		mCreateNewEventBean.setCity(mCity);
		mCreateNewEventBean.setAddress(address);
		mCreateNewEventBean.setLatitude(mLatitude);
		mCreateNewEventBean.setLongitude(mLongitude);
		// The toggle is inverted, so checked means public.
		mCreateNewEventBean.IsPrivate = !mReleaseToggleButton.isChecked();
		// The same list object is sent, not a copy.
		mCreateNewEventBean.EventFieldName=mMessageList;
		// A negative index means a custom cover. If definedPath equals the bean's logo, the image
		// is already on the server and only the introduction images, if any, are uploaded;
		// otherwise the local file goes up first.
		if(SELECT_COVER_PHOTO<0){
    		if(TextUtils.isEmpty(definedPath)){
    			Toast.makeText(CreateOrEditorEventActivity.this, R.string.image_path_not_found, Toast.LENGTH_SHORT)
    					.show();
    			return;
    		}
    		if(mCreateNewEventBean!=null&&definedPath.equals(mCreateNewEventBean.getLogo())){
    			if(pathList!=null&&pathList.size()>0){
    			    new EditorImageLoaderAsync().execute();
    			}else if(INTENT_TYPE==EventConstant.EVENT_EDIT){
    				new CreateNewEvent().execute();
    			}else{
    				new CreateNewEvent().execute();
    			}
    		}else{
    			new ImageLoaderAsync().execute();
    		}
		}else{
			// For a built-in cover, the logo is the matching EventConstant.bigPath entry and no
			// cover upload is needed.
			logo = EventConstant.bigPath[SELECT_COVER_PHOTO];
			mCreateNewEventBean.setLogo(logo);
			if(pathList!=null&&pathList.size()>0){
			    new EditorImageLoaderAsync().execute();
			}else{
			    String Summary1=mIntroductionEdit.getText().toString()
	                    .trim();
			    mCreateNewEventBean.Summary=Summary1;
			    if(INTENT_TYPE==EventConstant.EVENT_EDIT){
                    new CreateNewEvent().execute();
                }else{
                    new CreateNewEvent().execute();
                }
			}
		}
	}

	/**
	 * Saves the form as shown in the views, not mCreateNewEventBean, replacing the stored draft
	 * that onCreate restores for a new event.
	 */
	private void insertDraft() {
		EventDetails draft=new EventDetails();
		draft.setTitle(mTitleEdit.getText().toString().trim());
		String startTime=mStartTimeEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(startTime)){
			Date date=null;
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        try {
				date=sdf.parse(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			draft.setIntDateFrom(date.getTime() / 1000);
		}
		
		String endTime=mEndTimeEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(endTime)){
			Date date1 = null;
	        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        try {
                date1 = sdf1.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
	        draft.setIntDateTo(date1.getTime() / 1000);
		}
		draft.setEventType(mEventTypeText.getText().toString().trim());
		String cost =mCostText.getText().toString().trim();
		double price=0;
		if(!(TextUtils.isEmpty(cost))&&!(cost.equals(getString(R.string.second_filter_1))))
			try {
				price = Double.valueOf(cost);
			} catch (Exception e) {
				e.fillInStackTrace();
			}
		draft.setPrice(price);
		address = mAddressText.getText().toString().trim();
		if(TextUtils.isEmpty(address)){
			mProvince="";
			mCity="";
			address="";
		};
		draft.setProvince(mProvince);
		draft.setCity(mCity);
		draft.setAddress(address);
		draft.setLatitude(mLatitude);
		draft.setLongitude(mLongitude);
		draft.IsPrivate=!mReleaseToggleButton.isChecked();
		// A custom cover saves definedPath as it is, which may be a local file or a remote URL.
		if(SELECT_COVER_PHOTO<0){
			draft.setLogo(definedPath);
		}else{
			draft.setLogo(EventConstant.bigPath[SELECT_COVER_PHOTO]);
		}
		draft.Summary=mIntroductionEdit.getText().toString().trim();
		// Phone and name are appended to mMessageList itself so the draft's field list is
		// complete; with no extras it has exactly two names, which deleteDefaultData reads as the
		// default set on restore.
		mMessageList.add(getString(R.string.Phone));
		mMessageList.add(getString(R.string.name));
		draft.EventFieldName=mMessageList;
		app.Api.db.clearEventRelease();
		app.Api.db.saveEventReleaseToTable(draft);
	}
	/**
	 * Location of the custom cover: a local file from the cover chooser, or the remote logo of a
	 * loaded event.
	 */
	private String definedPath;
    /**
     * Local introduction image paths; a non-empty list makes publishing upload them before the API
     * call.
     */
    private ArrayList<CharSequence> pathList;
    /**
     * Filled by EventConstant.getImageAddress in the background and appended to the introduction
     * field on the UI thread.
     */
    LinkedList<Object> linkedList = new LinkedList<Object>();
	/**
	 * Builds a new time picker dialog on each call, replacing the mDialog and mWheelMain that the
	 * cancel and OK handlers use. It starts from the field's text, or from
	 * PublicMehod.NewApplyManagerTime() when that is empty; text that isn't a valid "yyyy-MM-dd
	 * HH:mm" date leaves the calendar at the current time.
	 */
	private void showTimeDialog(int timeNumber) {
		mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		String date="";
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		mTxttime = (TextView) timepickerview.findViewById(R.id.txt_time);
		if(timeNumber==1){
			mTxttime.setText(getResources().getText(R.string.start_time));
			if(TextUtils.isEmpty(mStartTimeEdit.getText().toString())){
				date=PublicMehod.NewApplyManagerTime();
			}else{
				date=mStartTimeEdit.getText().toString();
			}
		}else{
			mTxttime.setText(getResources().getText(R.string.stop_time));
			if(TextUtils.isEmpty(mEndTimeEdit.getText().toString())){
				date=PublicMehod.NewApplyManagerTime();
			}else{
				date=mEndTimeEdit.getText().toString();
			}
		}
		mCancel = (TextView) timepickerview.findViewById(R.id.time_cancel);
		mCancel.setOnClickListener(this);
		mWorkOk = (TextView) timepickerview.findViewById(R.id.time_work_ok);
		mWorkOk.setOnClickListener(this);
		ScreenInfo screenInfo = new ScreenInfo(this);
		mWheelMain = new WheelMain(timepickerview);
		mWheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(date, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is 0, and it is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		mWheelMain.initDateTimePicker(year, month, day, hour, minute,this);
		mDialog.setContentView(timepickerview);
		mDialog.show();
	}

    /**
     * Turns the stored Summary into introduction content: the background work fills tempImageMap
     * and linkedList and returns the image path list, then the UI thread appends each piece to the
     * field and shares the text with the app for the introduction editor.
     */
    private class GetImageAddress extends
		AsyncTask<Void, Void, ArrayList<CharSequence>> {

        @Override
        protected ArrayList<CharSequence> doInBackground(Void... params) {
            return EventConstant.getImageAddress(
                    mCreateNewEventBean.Summary,
                    CreateOrEditorEventActivity.this, mIntroductionEdit,
                    tempImageMap, linkedList);
        }
        @Override
        protected void onPostExecute(ArrayList<CharSequence> result) {
            pathList=result;
            for(Object o:linkedList){
                mIntroductionEdit.getText().append((CharSequence)o);
            }
            app.setEventIntro(mIntroductionEdit.getText());
            super.onPostExecute(result);
        }
    }
	
	/**
	 * Uploads the custom cover at definedPath behind a loading dialog, then sets the bean's logo
	 * and continues the publish chain.
	 */
	private class ImageLoaderAsync extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadPhotoDialog = new ImageLoadingDialog(CreateOrEditorEventActivity.this);
			loadPhotoDialog.setCanceledOnTouchOutside(false);
			loadPhotoDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any exception becomes null, which onPostExecute reports as a failed upload.
				String jsonString = UploadUtil.uploadFile(new File(definedPath));
				return jsonString;

			} catch (Exception e) {
				loadPhotoDialog.dismiss();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadPhotoDialog.dismiss();
			if (result == null) {
				Toast.makeText(CreateOrEditorEventActivity.this, R.string.image_upload_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				// The expected reply is success true with a data array whose first item has a
				// Path; the logo becomes EventConstant.imagePath plus that Path. A missing key
				// throws JSONException, which is only logged.
				if (object.getBoolean("success")) {
					JSONArray jsonArray = object.getJSONArray("data");

					String path = jsonArray.getJSONObject(0).getString("Path");
					String image_path=EventConstant.imagePath+path;
					mCreateNewEventBean.setLogo(image_path);
					// Continues to the introduction upload when there are local images, and
					// otherwise goes straight to the API call.
					if(pathList!=null&&pathList.size()>0){
						new EditorImageLoaderAsync().execute();
					}else if(INTENT_TYPE==EventConstant.EVENT_EDIT){
						new CreateNewEvent().execute();
					}else{
						new CreateNewEvent().execute();
					}
					

				} else {
					Toast.makeText(CreateOrEditorEventActivity.this, R.string.image_upload_failed,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loadPhotoDialog.dismiss();
			}
		}
	}

    /**
     * Uploads every introduction image in pathList together with tempImageMap, then rewrites the
     * introduction text and publishes; it shows no progress dialog of its own.
     */
    private class EditorImageLoaderAsync extends
            AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString = UploadUtil.uploadMultiFileSync(pathList,
                    tempImageMap);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(CreateOrEditorEventActivity.this, R.string.image_upload_failed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                if (object.getBoolean("success")) {
                    JSONArray jsonArray = object.getJSONArray("data");

                    String path;
                    String name;
                    editorCharSequence = mIntroductionEdit
                            .getText().toString().trim();
                    // Replace local image names in the summary with their uploaded paths
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        path = jsonObject.getString("Path");
                        name = jsonObject.getString("Name");
                        // Every occurrence of each returned Name is replaced by its Path: with
                        // Name img1 and Path p1, "see img1, img1" becomes "see p1, p1".
                        editorCharSequence = editorCharSequence.toString()
                                .replace(name, path);
                    }
                    // The summary sent is the rewritten field text, taken fresh from the view
                    // rather than from the earlier Summary value.
                    mCreateNewEventBean.Summary = editorCharSequence.toString();
                    new CreateNewEvent().execute();
                } else {
                    Toast.makeText(CreateOrEditorEventActivity.this, R.string.image_upload_failed,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(CreateOrEditorEventActivity.this, R.string.image_upload_failed,
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * Sends mCreateNewEventBean to the server; on success it returns result 201 with the event id
	 * and finishes.
	 */
	private class CreateNewEvent extends
			AsyncTask<Void, Void, ResultBean> implements DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    // The HUD is cancellable with this task as its listener; cancelling only hides it
		    // while the request carries on.
		    mProgressHUD=ProgressHUD.show(CreateOrEditorEventActivity.this, getResources().getString(R.string.loading), true, true, this);
		
		}

		@Override
		protected ResultBean doInBackground(Void... params) {
			
			ResultBean bean = null;
			try {
				// Any exception is logged and yields null, which onPostExecute drops without a
				// message.
				bean = app.Api.CreateEventDataBean(mCreateNewEventBean,
						app.UserId, CreateOrEditorEventActivity.this);
			} catch (Exception e) {
				Log.v(BaseConfig.LogKey, e.toString());
			}
			return bean;
		}

		@Override
		protected void onPostExecute(ResultBean result) {
			super.onPostExecute(result);
			mProgressHUD.dismiss();
			if (result == null) {
				return;
			}
			if (result.success) {
                String str;
				// Any positive intent type shows the edit message.
				if (INTENT_TYPE > 0) {
					str = getString(R.string.edit_success);
				} else {
					str = getString(R.string.release_success);
				}
				Toast.makeText(CreateOrEditorEventActivity.this, str, Toast.LENGTH_SHORT)
						.show();
				Intent edit_Intent = new Intent();
				edit_Intent.putExtra("eventid", mCreateNewEventBean.getEventId());
				// Result 201 with the eventid extra tells the caller which event changed.
				setResult(201, edit_Intent);
				finish();
			} else {
				Toast.makeText(CreateOrEditorEventActivity.this, result.error, Toast.LENGTH_SHORT)
						.show();
			}
		}
		@Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        
        }
	}

	/**
	 * Fetches the event by eventId for edit mode and binds it; a null result, including when the
	 * fetch throws, closes the screen.
	 */
	private class GetEventTask extends AsyncTask<Void, Void, EventDetails> {
	    
		@Override
		protected EventDetails doInBackground(Void... params) {
			try {
				// Written to the shared field from the background thread; on an exception the
				// field keeps its earlier value, which is null in this path.
				mCreateNewEventBean = app.Api.getEventDataBean(eventId);
			} catch (Exception e) {
				Log.v(BaseConfig.LogKey, e.toString());
			}
			return mCreateNewEventBean;
		}
		@Override
		protected void onPostExecute(EventDetails result) {
			super.onPostExecute(result);
			if(result!=null){
				mCity=result.getCity();
				mProvince=result.getProvince();
				mLatitude=result.getLatitude();
				mLongitude=result.getLongitude();
				deleteDefaultData(result);
				initApplyOptions();
				bindView();
			}else{
				finish();
			}
		}
	}
	/**
	 * Set from the is_copy intent extra and only consulted in getEditorData.
	 */
	boolean is_copy;
	/**
	 * Selects which time field the picker's OK button fills: 1 for the start, anything else for
	 * the end.
	 */
	private int timeNumber;
}
