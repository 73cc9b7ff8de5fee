/*
 * Lets the user pick an event picture, either from a list of default pictures or from a photo
 * taken with the camera or chosen from the gallery, and hands the choice back to the caller
 * through setResult. A default picture returns its list position with result code 2001. A custom
 * picture returns select_photo -1 and a file path with result code 2002. The camera writes to a
 * file in a temp folder on external storage; fileName is kept in the saved state so the path can
 * still be rebuilt if the activity is recreated before the camera returns. The picker dialog is
 * built anew on each tap of the custom row, and its buttons are wired through onClick.
 */
package com.belredex.qiandao;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.adapter.DefaultEventPhotoAdapter;

import java.io.File;

public class CreateEventForPhotoActivity extends BaseActivity {

    private TextView textTitle;
    private TextView textConfirm;
    private TextView backbtn;
    private ListView defaultList;
    private DefaultEventPhotoAdapter defaultEventPhotoAdapter;
    private RelativeLayout user_defined_photo; //自定义活动照片选择
    private TextView selct_defined; //默认活动的字体标识
    private Dialog dialog_photo;
    private TextView selectShooting;//拍摄
    private TextView selectFromAlbum; //从相册选择
    private TextView popu_cancel;  //取消

    private String fileName;
    private String localTempImgDir = "xjTemp";
    /**
     * Position of the current default picture, or -1 when none was passed; a negative value marks
     * the custom row.
     */
    private int select_photo;

    /*相册回传标志*/
    public static final int intent_photo_album = 3001;
    /**
     * 2001 is both the camera request code and the result code sent back when a default picture is
     * chosen.
     */
    public static final int intent_shooting_photo = 2001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_event_photo_layout);
        select_photo = getIntent().getIntExtra("select_photo", -1);
        // Restores the camera file name so the path can be rebuilt in onActivityResult after
        // recreation.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
        }
        initFindView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    private void initFindView() {
        backbtn = (TextView) findViewById(R.id.back_btn);
        backbtn.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getString(R.string.eventRelease_imagetitle));
        textConfirm = (TextView) findViewById(R.id.text_confirm);
        textConfirm.setVisibility(View.GONE);
        selct_defined = (TextView) findViewById(R.id.selct_defined);
        // A negative select_photo means the current picture is not one of the defaults, so the
        // custom marker is shown.
        if (select_photo < 0) {
            selct_defined.setVisibility(View.VISIBLE);
        }

        user_defined_photo = (RelativeLayout) findViewById(R.id.user_defined_photo);
        user_defined_photo.setOnClickListener(this);

        defaultList = (ListView) findViewById(R.id.default_list);

        defaultEventPhotoAdapter = new DefaultEventPhotoAdapter(this, select_photo);
        defaultList.setAdapter(defaultEventPhotoAdapter);
        defaultList.setOnItemClickListener(this);

    }

    /**
     * Must run after dialog_photo's content view is set, because the buttons are looked up inside
     * the dialog.
     */
    public void dialogFindView() {
        selectShooting = (TextView) dialog_photo.findViewById(R.id.select_shooting);
        selectFromAlbum = (TextView) dialog_photo.findViewById(R.id.select_from_album);
        popu_cancel = (TextView) dialog_photo.findViewById(R.id.popu_cancel);

        selectShooting.setOnClickListener(this);
        selectFromAlbum.setOnClickListener(this);
        popu_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backbtn) {
            finish();
        } else if (v == user_defined_photo) {
            // A new dialog is made on each tap, and dialogFindView points the button fields at it,
            // so onClick can match them.
            dialog_photo = new Dialog(this, R.style.Dialog_Fullscreen);
            dialog_photo.setContentView(R.layout.event_photo_popu_layout);
            dialogFindView();
            dialog_photo.show();
        } else if (v == popu_cancel) { //取消
            dialog_photo.dismiss();
        } else if (v == selectShooting) {
            // The camera is started only when external storage is mounted, because the photo is
            // written there.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File targetDir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
                    if (!targetDir.exists())
                        targetDir.mkdirs();

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file is named with the current time in milliseconds plus .jpg, and the
                    // same name rebuilds the path when the camera returns.
                    fileName = System.currentTimeMillis() + ".jpg";
                    Uri uri = Uri.fromFile(new File(targetDir, fileName));
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent,
                            CreateEventForPhotoActivity.intent_shooting_photo);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.no_path, Toast.LENGTH_LONG)
                            .show();
                    dialog_photo.dismiss();
                }

            } else {
                Toast.makeText(this, R.string.no_pathcard, Toast.LENGTH_LONG).show();
                dialog_photo.dismiss();
            }
            // The dialog is dismissed whichever branch was taken.
            dialog_photo.dismiss();

        } else if (v == selectFromAlbum) {

            Intent intent;
            // Below API 19 a generic image content request is used; from API 19 on the media store
            // picker is used.
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }

            startActivityForResult(intent,
                    CreateEventForPhotoActivity.intent_photo_album);
            dialog_photo.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Intent carryBack = new Intent();
        // The tapped position in the default list is returned as select_photo.
        carryBack.putExtra("select_photo", position);
        setResult(CreateEventForPhotoActivity.intent_shooting_photo, carryBack);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CreateEventForPhotoActivity.intent_photo_album:

                // A cancelled or failed gallery pick shows a failure toast, while a cancelled
                // camera shot returns silently.
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, R.string.get_phtot_failure, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (data != null) {
                    Uri selectedImage = data.getData();
                    sendPicByUri(selectedImage);
                }
                break;
            case CreateEventForPhotoActivity.intent_shooting_photo:

                if (resultCode != RESULT_OK) {
                    return;
                }
                // The path is rebuilt from the temp folder and the saved fileName, matching the
                // URI given to the camera.
                String path = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + fileName;
                Intent carryBack = new Intent();
                carryBack.putExtra("select_photo", -1);
                carryBack.putExtra("path", path);
                setResult(2002, carryBack);
                finish();
                break;
            default:
                break;
        }
    }

    private void sendPicByUri(Uri selectedImage) {
        // The picked URI is queried for its DATA column; a missing column or an empty cursor
        // leaves picPath null, which shows the not-found toast.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);

        String selectpic = getResources().getString(R.string.cant_find_pictures);

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picPath = null;
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picPath = cursor.getString(columnIndex);
            }
            cursor.close();

            // The literal text "null" is treated as a missing path as well.
            if (picPath == null || picPath.equals("null")) {
                Toast toast = Toast.makeText(this, selectpic,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            Intent carryBack = new Intent();
            carryBack.putExtra("select_photo", -1);
            carryBack.putExtra("path", picPath);
            setResult(2002, carryBack);
            finish();

        } else {
            // With no cursor, the URI's path is taken as a file path and must exist on disk.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, selectpic,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            Intent carryBack = new Intent();
            carryBack.putExtra("select_photo", -1);
            carryBack.putExtra("path", selectedImage.getPath());
            setResult(2002, carryBack);
            finish();


        }
    }
}
