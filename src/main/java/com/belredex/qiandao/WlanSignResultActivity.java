/*
 * Shows the sign-in outcome for one event user passed in the starting Intent, as either a new or a
 * repeated sign-in, together with the user's name, company, position and join photo. When the user
 * has no photo, tapping the photo frame starts the camera, which writes a timestamped JPEG to
 * external storage. onActivityResult previews that file and starts ImageLoaderAsync to upload it.
 * Depending on WLAN mode and SIGN_MODE, EditUserTask or UpdateJoinFieldTask then records the image
 * on the join record. The continue button finishes the activity, or runs PrintTask when printing
 * applies.
 */
package com.belredex.qiandao;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.SigninSuccessUserDetailAdapter;
import com.belredex.api.BaseConfig;
import com.belredex.entry.EventUser;
import com.belredex.entry.Spot;
import com.belredex.utils.Constants;
import com.belredex.utils.EventConstant;
import com.belredex.utils.UploadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wlan Result
 *
 */
public class WlanSignResultActivity extends BaseActivity {
    /**
     * Request code for the camera capture; onActivityResult acts only on this code.
     */
    public static final int intent_shooting_photo = 2001;

    private RelativeLayout rlSuccess;

    private RelativeLayout rlRepeat;

    private EventUser currentUser = null;

    private TextView mBack;

    private MyApp app;

    private String SignInDisplay;

    private ImageView image;

    SigninSuccessUserDetailAdapter adapter = null;

    private String fileName;

    /**
     * Folder under the external storage root that holds captured photos; onActivityResult rebuilds
     * the same path, so both places must agree.
     */
    private String localTempImgDir = "xjTemp";

    private Button btnContinue;

    private Intent intent;

    private Spot spot;

    /**
     * True only when the spot has a non-empty PrintSetting, a SpotAction above 2, and WLAN mode is
     * on; it decides whether continue prints or closes.
     */
    boolean isNeedPrint;

    /**
     * fileName is saved because the activity can be recreated while the camera is open; without
     * it, onActivityResult would build a path ending in "null".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
        }
        // Must be set before resultSuccess, which reads the IsRepeat flag and the user data from
        // it.
        intent = getIntent();

        setContentView(R.layout.check_wlan_result_layout);

        // spot is dereferenced when isNeedPrint is computed, so the caller must supply the spot
        // extra.
        spot = (Spot) intent.getSerializableExtra("spot");
        // resultSuccess assigns app, which the isNeedPrint test below reads, so it must run first.
        resultSuccess();
        btnContinue = (Button) findViewById(R.id.btn_continue);
        isNeedPrint = (!TextUtils.isEmpty(spot.PrintSetting)
                && spot.SpotAction > 2 && app.isWlanMode);
        if (isNeedPrint) btnContinue.setText("打印");
        btnContinue.setOnClickListener(this);
    }

    private void initView() {
        image = (ImageView) findViewById(R.id.image);

        FrameLayout addImageLayout = (FrameLayout) findViewById(R.id.frame_add_image);

        TextView addImageTv = (TextView) findViewById(R.id.add_image_tv);
        ImageView addImageIv = (ImageView) findViewById(R.id.add_image_iv);
        // Only an empty join image makes the frame tappable for capture; otherwise the hint views
        // are hidden and the stored image is shown.
        if(TextUtils.isEmpty(currentUser.EventUserJoinImage)) {
            addImageLayout.setOnClickListener(this);
        } else {
            addImageTv.setVisibility(View.GONE);
            addImageIv.setVisibility(View.GONE);
            // Values containing /Uploads/Files are prefixed with IMAGEPATH; any other value is
            // prefixed with LOCALIMAGEPATH.
            if (!currentUser.EventUserJoinImage.contains("/Uploads/Files")) {
                String url = Constants.LOCALIMAGEPATH + currentUser.EventUserJoinImage;
                ImageLoader.getInstance().displayImage(url, image);
            } else {
                String url = Constants.IMAGEPATH + currentUser.EventUserJoinImage;
                ImageLoader.getInstance().displayImage(url, image);
            }
        }

        rlRepeat = (RelativeLayout) findViewById(R.id.rl_repeat);
        rlSuccess = (RelativeLayout) findViewById(R.id.rl_success);

        mBack = (TextView)findViewById(R.id.img_back);
        mBack.setOnClickListener(this);

        TextView event_Name = (TextView)findViewById(R.id.event_name);
        event_Name.setText(app.CurrentEventTitle);

        TextView name = (TextView)findViewById(R.id.name);
        // Each text is set only when non-null, so a missing value leaves the layout's default
        // text.
        if(null != currentUser.RealName)
            name.setText(currentUser.RealName);

        TextView compang = (TextView)findViewById(R.id.compang);
        if(null != currentUser.Company)
            compang.setText(currentUser.Company);

        TextView position = (TextView)findViewById(R.id.position);
        if(null != currentUser.PosStatusEx)
            position.setText(currentUser.PosStatusEx);
    }

    /**
     * Takes the user from the serializable Data extra, falling back to the parcelable userevent
     * extra when Data is absent. It then builds the views and shows either the repeat panel or the
     * success panel.
     */
    private void resultSuccess() {
        app = (MyApp)getApplication();
        SignInDisplay = app.SignInDisplay;

        boolean IsRepeat = intent.getBooleanExtra("IsRepeat", false);

        currentUser = (EventUser) intent.getSerializableExtra("Data");

        if(null != currentUser) {
            currentUser = (EventUser) intent.getSerializableExtra("Data");
        }else{
            currentUser = (EventUser) getIntent().getParcelableExtra("userevent");
        }

        // initView dereferences currentUser, so one of the two extras must be present.
        initView();

        if (IsRepeat){
            rlRepeat.setVisibility(View.VISIBLE);
            rlSuccess.setVisibility(View.GONE);

        }else{
            rlRepeat.setVisibility(View.GONE);
            rlSuccess.setVisibility(View.VISIBLE);

        }

        // Records this user's name on the shared MyApp object as the last signed-in user.
        app.lastSignUser = currentUser.RealName;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch(view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.frame_add_image:
                // Capture needs mounted external storage; otherwise a toast is shown and nothing
                // starts.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        // 在SD卡下新建xjTemp的文件夹，用来保存拍摄完成后的图片
                        File fileDir = new File(Environment
                                .getExternalStorageDirectory()
                                + "/"
                                + localTempImgDir);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }

                        // With EXTRA_OUTPUT set, the camera writes the full image to that file, so
                        // onActivityResult finds it again from fileName rather than from the
                        // result intent.
                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // 以当前时间作为图片的文件名字
                        fileName = String.valueOf(System.currentTimeMillis())
                                + ".jpg";

                        Uri imageUri = Uri.fromFile(new File(fileDir, fileName));
                        intent1.putExtra("orientation", 0);
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                        startActivityForResult(intent1, intent_shooting_photo);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.no_path, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_pathcard, Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.btn_continue:
                // When printing, the screen closes only after PrintTask reports success.
                if(isNeedPrint){
                    new PrintTask().execute();
                }else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    String pathData;
    String path;

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        switch (requestCode) {
            case intent_shooting_photo:
                // -1 is RESULT_OK; a cancelled capture leaves the preview as it was and uploads
                // nothing.
                if (resultCode == -1) {

                    pathData = Environment.getExternalStorageDirectory()
                            + "/" + localTempImgDir;
                    // Rebuilds the file the camera was told to write, e.g. <storage
                    // root>/xjTemp/<millis>.jpg.
                    path = Environment.getExternalStorageDirectory()
                            + "/" + localTempImgDir+"/"+fileName;

                    String url = Constants.LOCALIMAGEPATH + path;
                    // The local file is previewed at once with the rounded, delayed options, while
                    // ImageLoaderAsync uploads it in the background.
                    ImageLoader.getInstance().displayImage(url,image,options);
                    new ImageLoaderAsync().execute();
                }
                break;
        }
    }


    /**
     * Preview options for the captured photo: nothing cached in memory or on disk, a 1000 ms delay
     * before loading, and a 10 px corner radius.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)  // default
            .delayBeforeLoading(1000)
            .cacheInMemory(false) // default
            .cacheOnDisk(false) // default
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
            .bitmapConfig(Bitmap.Config.ARGB_8888) // default
            .displayer(new RoundedBitmapDisplayer(10))
            .handler(new Handler())
            .build();

    @Override
    public void onInventory(String tagID) {

    }

    /**
     * Asks the WLAN API to print for the current event, join id and spot. An empty or null reply
     * counts as success and closes the screen; any other text is shown as the message and the
     * screen stays open.
     */
    private class PrintTask extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
          return app.wlanApi.getPrint(
                    app.CurrentEventId, currentUser.JoinId, app.CurrentSpotId);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(TextUtils.isEmpty(s)){
                Toast.makeText(WlanSignResultActivity.this, "打印成功", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(WlanSignResultActivity.this, s, Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Writes one field value onto the current user's join record through MyApp's Api, showing a
     * progress dialog for the duration of the call.
     */
    public class UpdateJoinFieldTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
        String field;
        String value;
        ProgressHUD mProgressHUD;

        UpdateJoinFieldTask(String Field, String Value) {
            this.field = Field;
            this.value = Value;
        }

        @Override
        protected Void doInBackground(Void... params) {

            boolean IsSpot = MyApp.getInstance().isSpot;
            long EventUserSpotActionId = MyApp.getInstance().CurrentSpotId;
            long EventId = MyApp.getInstance().CurrentEventId;

            // String concatenation turns the numeric JoinId into the text form passed to the API.
            String strJoinId = "" + currentUser.JoinId;

            MyApp.getInstance().Api
                    .updateJoinFieldValue(IsSpot, strJoinId,EventId,field,value,EventUserSpotActionId);

            return null;
        }
        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(WlanSignResultActivity.this, "正在更新信息", true, false,this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void stringResult)
        {
            super.onPostExecute(stringResult);

            if(mProgressHUD != null)
                mProgressHUD.dismiss();
        }

        /**
         * Cancelling the dialog cancels the task, interrupting the background call if it is
         * running, and closes the dialog.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            if(mProgressHUD != null)
                mProgressHUD.dismiss();
        }
    }

    /**
     * Stores loadPath as the join image on the current user's record, so loadPath must be set
     * before execute, as ImageLoaderAsync does.
     */
    private class EditUserTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(WlanSignResultActivity.this, getResources().getString(R.string.loading), true,true, this);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean b = false;
            // In WLAN mode the uploaded file is set on the join record through the LAN server, as
            // SignPadActivity does. Exceptions outside WLAN mode are logged and reported as false.
            if (app.isWlanMode) {
                b = app.wlanApi.editGuest(currentUser.JoinId, "EventUserJoinImage",
                        app.CurrentSpotId, loadPath).error == null;
            } else {
                try {
                    b = app.Api.batchEditEventUserJoin(currentUser.JoinId,
                            loadPath);
                } catch (Exception e) {
                    Log.v(BaseConfig.LogKey, e.toString());
                }
            }
            return b;
        }

        /**
         * Any false result, including a caught exception outside WLAN mode, shows the
         * upload-failure toast.
         */
        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            mProgressHUD.dismiss();
            if (!s) {
                Toast.makeText(WlanSignResultActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling only closes the dialog; the background edit is not cancelled.
            mProgressHUD.dismiss();
        }
    }

    String image_head_path;
    String loadPath;

    /**
     * Uploads the captured file at path, or passes its path on, and hands the result to the
     * recording step. The string means different things by mode: in WLAN mode it is the path
     * returned by uploadFile2, with SIGN_MODE 1 it is a JSON reply, and otherwise it is the local
     * path itself.
     */
    private class ImageLoaderAsync extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String status = "";
            try {
                if(app.isWlanMode){
                    status = UploadUtil.uploadFile2(new File(path),app.CurrentEventId);
                    return status;
                }else{
                    switch (app.SIGN_MODE){
                        case 1:
                            status = UploadUtil.uploadFile(new File(path));
                            return status;
                        default:
                            status = path;
                            return status;
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                Toast.makeText(WlanSignResultActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if(app.isWlanMode){
                // In WLAN mode the reply is used as-is as the image path, both for the preview and
                // for the join record.
                image_head_path = EventConstant.imagePath + s;
                ImageLoader.getInstance().displayImage(image_head_path, image);
                loadPath = s;
                new EditUserTask().execute();
            }else{
                switch (app.SIGN_MODE){
                    case 1:
                        try {
                            // SIGN_MODE 1 expects {success, data:[{Path}]}. Only the first data
                            // element's Path is used, and a reply with success false records
                            // nothing and shows no message.
                            JSONObject jsonObject = new JSONObject(s);
                            boolean success = jsonObject.getBoolean("success");
                            if(success){
                                JSONArray data = jsonObject.getJSONArray("data");
                                JSONObject jsonObject1 = data.getJSONObject(0);
                                loadPath = jsonObject1.getString("Path");
                                image_head_path = EventConstant.imagePath + loadPath;
                                new EditUserTask().execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Other modes store the local file path itself in the EventUserJoinImage
                        // field.
                        new UpdateJoinFieldTask("EventUserJoinImage", s).execute();
                        break;
                }
            }


        }
    }

}
