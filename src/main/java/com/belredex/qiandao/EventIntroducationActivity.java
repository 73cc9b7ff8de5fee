/*
 * Editor for a session description in a RichEditText that can hold inline images. The image button
 * opens a full-screen dialog for shooting a photo, choosing one from the album, or cancelling.
 * Those launch through PhotoAlbumUtils with request codes 2001 and 3001, and onActivityResult
 * inserts the returned image into the editor. Confirming stores the text through
 * MyApp.setEventIntro and returns the editor's pathList and tempImageMap as extras. The result
 * code is intent_photo_album, not RESULT_OK.
 */
package com.belredex.qiandao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.utils.PhotoAlbumUtils;
import com.belredex.view.RichEditText;

public class EventIntroducationActivity extends BaseActivity {

    private ImageView btn_fs;
    private TextView take_editor, selectShooting, selectFromAlbum, popu_cancel, img_back;
    private Dialog dialog_photo;
    private RichEditText contentRichEditText;
    public static final int intent_shooting_photo = 2001; // 以跳来表示是拍摄照片还是从相册选择照片
    /**
     * Also used as the result code when the edit is confirmed, so the caller must check for 3001.
     */
    public static final int intent_photo_album = 3001; // 以跳来表示是拍摄照片还是从相册选择照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_introducation_layout);
        img_back = (TextView) findViewById(R.id.img_back);
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.Session_description));
        take_editor = (TextView) findViewById(R.id.take_editor);
        take_editor.setText(getString(R.string.ok));
        take_editor.setVisibility(View.VISIBLE);
        take_editor.setOnClickListener(this);
        contentRichEditText = (RichEditText) findViewById(R.id.event_introduction_edt);
        img_back.setOnClickListener(this);
        btn_fs = (ImageView) findViewById(R.id.btn_fs);
        btn_fs.setOnClickListener(this);
    }

    /**
     * Must be called after dialog_photo has its content view, or the lookups find nothing. It runs
     * for each new dialog and routes the dialog's buttons to this activity's onClick.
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
        switch (v.getId()) {
            case R.id.btn_fs:
                // A new dialog is built on every tap and replaces the field, so later dismiss
                // calls act on the latest one.
                dialog_photo = new Dialog(this, R.style.Dialog_Fullscreen);
                dialog_photo.setContentView(R.layout.event_photo_popu_layout);
                dialogFindView();
                dialog_photo.show();
                break;
            case R.id.select_shooting:
                // The dialog is passed to the helper instead of being dismissed here.
                PhotoAlbumUtils.getPhotoFromShoot(this, dialog_photo, intent_shooting_photo);
                break;
            case R.id.select_from_album:
                PhotoAlbumUtils.getPhotoFromAlbum(this, intent_photo_album);
                dialog_photo.dismiss();
                break;
            case R.id.popu_cancel:
                dialog_photo.dismiss();
                break;
            case R.id.take_editor:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard from the editor's window before the screen closes.
                manager.hideSoftInputFromWindow(contentRichEditText.getWindowToken(), 0);
                Intent it = new Intent();
                // The text travels through MyApp, while the image list and map travel as Intent
                // extras.
                MyApp.getInstance().setEventIntro(contentRichEditText.getTextChanged());
                it.putExtra("pathList", contentRichEditText.getPathList());
                it.putExtra("tempImageMap", contentRichEditText.getTempImageMap());
                setResult(intent_photo_album, it);
                finish();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case intent_shooting_photo:
                // A cancelled camera returns quietly, with no toast, unlike the album path.
                if (resultCode != RESULT_OK) {
                    return;
                } else {
                    // The camera's output is read back from the fixed location built from the
                    // external storage directory plus PhotoAlbumUtils.localTempImgDir and
                    // fileName. The same string serves as both the Uri and the path.
                    String fileName = Environment.getExternalStorageDirectory() + "/" + PhotoAlbumUtils.localTempImgDir + "/" + PhotoAlbumUtils.fileName;
                    try {
                        contentRichEditText.addImage(Uri.parse(fileName), fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case intent_photo_album:
                if (resultCode != RESULT_OK) {
                    // Any result other than RESULT_OK from the album, cancel included, shows the
                    // failure toast.
                    Toast.makeText(this, R.string.get_phtot_failure, Toast.LENGTH_SHORT).show();
                } else {
                    // Null data leaves the editor unchanged and shows no toast.
                    if (data != null) {
                        String path;
                        try {
                            // Failures while resolving the path, such as a missing DATA column or
                            // an empty cursor, land in the catch below and show the failure toast.
                            path = getAbsoluteImagePath(data.getData());
                            contentRichEditText.addImage(data.getData(), path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, R.string.get_phtot_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

        }
    }

    /**
     * Resolves a gallery Uri to a file path by reading the MediaStore DATA column of the first
     * row. managedQuery ties the cursor's lifetime to this activity, so it is not closed here.
     * With no rows, moveToFirst fails and getString throws.
     */
    protected String getAbsoluteImagePath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri,
                proj, // Which columns to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
