/*
 * Opens the back camera into a preview surface. On a capture tap it takes a JPEG, which OcrTask
 * saves, uploads, sends by URL to the name-card OCR service and parses into an EventUser. The
 * camera exists only between surfaceCreated and surfaceDestroyed, and isCapturing blocks a second
 * capture until recognition ends. A failure shows a toast and restarts the preview; a result goes
 * to onCardRead. In the supplement path, the editor's RESULT_OK is passed straight back to this
 * activity's caller.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.belredex.entry.EventUser;
import com.belredex.net.HttpHelper;
import com.belredex.net.PrefDef;
import com.belredex.utils.Constants;
import com.belredex.utils.UploadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Business-card scanner: photographs a card, uploads the photo and reads it with the Tencent
 * Cloud name-card OCR. The recognised attendee goes to EditUserInfoActivityV2: as a new attendee
 * (which looks up existing ones by mobile and signs in when a spot is chosen), or with
 * "cardSupple" as data to merge into "mEventUser", returning RESULT_OK with the saved
 * "eventuser".
 */
public class CardCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "CardCaptureActivity";
    /**
     * Request code of the editor in the supplement path, checked in onActivityResult.
     */
    private static final int REQUEST_SUPPLE = 300;
    /**
     * OCR account settings; the appid and bucket appear both in the request body and in the signed
     * string.
     */
    private static final String OCR_APPID = "YOUR_OCR_APPID";
    private static final String OCR_BUCKET = "YOUR_OCR_BUCKET";
    private static final String OCR_SECRET_ID = "YOUR_OCR_SECRET_ID";
    private static final String OCR_SECRET_KEY = "YOUR_OCR_SECRET_KEY";

    private Camera mCamera;
    /**
     * Clockwise degrees, computed in surfaceCreated and applied to both the preview and the saved
     * photo.
     */
    private int mOrientation;
    /**
     * True from a capture until its recognition ends, so repeated taps never start a second
     * picture.
     */
    private boolean isCapturing;
    /**
     * Read from the starting Intent; together with a non-null mEventUser it selects the supplement
     * path in onCardRead.
     */
    private boolean cardSupple;
    private EventUser mEventUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_card_capture);
        cardSupple = getIntent().getBooleanExtra("cardSupple", false);
        mEventUser = (EventUser) getIntent().getSerializableExtra("mEventUser");
        ((SurfaceView) findViewById(R.id.card_surface)).getHolder().addCallback(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_card_capture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_card_capture:
                takePicture();
                break;
        }
    }

    private void takePicture() {
        // mCamera is null when no camera exists, opening failed, or the surface is gone.
        if (mCamera == null) {
            Toast.makeText(this, R.string.camera_init_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isCapturing) {
            return;
        }
        isCapturing = true;
        try {
            // takePicture stops the preview, which is restarted only after a failed or cancelled
            // read; only the JPEG callback is given, and it starts recognition.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    new OcrTask(data).execute();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "takePicture failed", e);
            // Releases the lock when takePicture throws, so the user can tap again.
            isCapturing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            int count = Camera.getNumberOfCameras();
            if (count <= 0) {
                return;
            }
            // Camera 0 is used when no back-facing camera is found.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            // Reloads info for the chosen id, because when no back camera exists the loop leaves
            // info describing the last camera, not camera 0.
            Camera.getCameraInfo(id, info);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
            // Sensor angle minus screen rotation, kept within 0..359; for example, sensor 90 with
            // rotation 270 gives (90-270+360)%360 = 180.
            mOrientation = (info.orientation - degrees + 360) % 360;
            mCamera = Camera.open(id);
            mCamera.setDisplayOrientation(mOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            // Makes the captured JPEG carry the same orientation as the preview.
            parameters.setRotation(mOrientation);
            // Continuous-picture focus is set only when the camera lists it.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure releases whatever was opened and leaves mCamera null, so capture taps
            // then show a toast.
            Log.e(TAG, "open camera failed", e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Nulls mCamera even when stop or release throws, so a released camera is not used again.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                Log.e(TAG, "release camera failed", e);
            }
            mCamera = null;
        }
    }

    /**
     * Tencent Cloud multi-use signature: Base64(HMAC-SHA1(secretKey, original) + original).
     */
    private static String ocrAuthorization() throws Exception {
        // With now = 1000, the expiry e is 2593000, 2592000 seconds (30 days) later; r is a random
        // integer made non-negative by Math.abs.
        long now = System.currentTimeMillis() / 1000;
        String original = "a=" + OCR_APPID + "&b=" + OCR_BUCKET + "&k=" + OCR_SECRET_ID + "&e=" + (now + 2592000)
                + "&t=" + now + "&r=" + Math.abs(new Random().nextInt()) + "&u=0&f=";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(OCR_SECRET_KEY.getBytes("UTF-8"), "HmacSHA1"));
        byte[] hmac = mac.doFinal(original.getBytes("UTF-8"));
        // The raw HMAC bytes (20 for SHA-1) come first, then the UTF-8 bytes of the signed string,
        // and the whole is Base64-encoded.
        byte[] all = new byte[hmac.length + original.getBytes("UTF-8").length];
        System.arraycopy(hmac, 0, all, 0, hmac.length);
        System.arraycopy(original.getBytes("UTF-8"), 0, all, hmac.length, all.length - hmac.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    /**
     * Fills an attendee from the OCR items ("姓名", "手机", ...); null when neither name nor mobile
     * was read.
     */
    private static EventUser parseCard(String answer, String cardPath) throws Exception {
        // Only the first result_list entry is read, and only when its code is 0; a missing list,
        // entry or data array yields null.
        JSONArray results = new JSONObject(answer).optJSONArray("result_list");
        JSONObject first = results == null ? null : results.optJSONObject(0);
        JSONArray items = first == null || first.optInt("code", -1) != 0 ? null : first.optJSONArray("data");
        if (items == null) {
            return null;
        }
        EventUser user = new EventUser();
        String phone = null;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String key = item.optString("item");
            // Blank values are skipped, so an empty mobile item cannot block a later one.
            String value = item.optString("value").trim();
            if (value.length() == 0) {
                continue;
            }
            // Later name, company, email, title, department and address items overwrite earlier
            // ones, but only the first mobile and first phone are kept; mobiles keep only digits
            // and '+', so '+86 138-0000' becomes '+861380000'.
            if ("姓名".equals(key)) user.RealName = value;
            else if ("手机".equals(key) && user.Mobile == null) user.Mobile = value.replaceAll("[^0-9+]", "");
            else if ("电话".equals(key) && phone == null) phone = value;
            else if ("公司".equals(key)) user.Company = value;
            else if ("邮箱".equals(key)) user.Email = value;
            else if ("职位".equals(key)) user.PosStatusEx = value;
            else if ("部门".equals(key)) user.DepartmentEx = value;
            else if ("地址".equals(key)) user.Address = value;
        }
        // A landline is used as Mobile only when no mobile item was read, and it is stripped the
        // same way.
        if (user.Mobile == null && phone != null) {
            user.Mobile = phone.replaceAll("[^0-9+]", "");
        }
        // Either a name or a number is enough to accept the card; with neither, the null result
        // makes the task report failure.
        if (TextUtils.isEmpty(user.RealName) && TextUtils.isEmpty(user.Mobile)) {
            return null;
        }
        // Stores the path as the upload returned it, not the full URL given to the OCR service.
        user.CardImagePath = cardPath;
        return user;
    }

    private void onCardRead(EventUser card) {
        MyApp app = MyApp.getInstance();
        Intent intent = new Intent(this, EditUserInfoActivityV2.class);
        // The supplement path needs both the flag and an existing attendee; otherwise the card
        // becomes a new attendee.
        if (cardSupple && mEventUser != null) {
            intent.putExtra("mEventUser", mEventUser);
            intent.putExtra("cardEventUser", card);
            intent.putExtra("from", getIntent().getIntExtra("from", 0));
            // The caller's joinId takes precedence; without one, the attendee's own JoinId is
            // sent.
            intent.putExtra("joinId", getIntent().getLongExtra("joinId", mEventUser.JoinId));
            // This activity stays open so it can relay the editor's result.
            startActivityForResult(intent, REQUEST_SUPPLE);
            return;
        }
        // The new attendee is bound to the event currently selected in MyApp.
        card.EventId = app.CurrentEventId;
        intent.putExtra("mEventUser", card);
        intent.putExtra("add_only", true);
        intent.putExtra("add_and_sign", app.CurrentSpotId > 0);
        intent.putExtra("is_from_CardCaptureActivity", true);
        // Finishing here means leaving the editor does not return to the camera.
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's RESULT_OK is forwarded; a cancel keeps this screen open with
        // isCapturing already cleared.
        if (requestCode == REQUEST_SUPPLE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Runs one recognition off the UI thread behind a cancellable progress dialog; any failure in
     * the chain becomes a null result.
     */
    private class OcrTask extends AsyncTask<Void, Void, EventUser> implements DialogInterface.OnCancelListener {
        private final byte[] jpeg;
        private ProgressHUD mProgressHUD;

        OcrTask(byte[] jpeg) {
            this.jpeg = jpeg;
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(CardCaptureActivity.this, getString(R.string.scr_card_reading), true, true, this);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) interrupts the background work and skips onPostExecute, so the preview
            // and flag are reset here instead.
            cancel(true);
            restartPreview();
        }

        @Override
        protected EventUser doInBackground(Void... voids) {
            try {
                // Saves the JPEG under external storage, falling back to the app's files directory
                // when that folder cannot be created.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/31QD/CardImg");
                if (!dir.exists() && !dir.mkdirs()) {
                    dir = getFilesDir();
                }
                File file = new File(dir, "card_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(jpeg);
                } finally {
                    out.close();
                }
                // The upload answer must be JSON with success true; the first data item's Path
                // names the stored image.
                String upload = UploadUtil.uploadFile(file);
                if (TextUtils.isEmpty(upload)) {
                    return null;
                }
                JSONObject jo = new JSONObject(upload);
                if (!jo.optBoolean("success")) {
                    return null;
                }
                String path = jo.getJSONArray("data").getJSONObject(0).getString("Path");
                // Paths already starting with http are used as they are; others get the image host
                // prefix so the OCR service can fetch them.
                String url = path.startsWith("http") ? path : Constants.IMAGEPATH + path;
                JSONObject body = new JSONObject();
                body.put("appid", OCR_APPID);
                body.put("bucket", OCR_BUCKET);
                body.put("ret_image", 0);
                body.put("url_list", new JSONArray().put(url));
                // A fresh signature is made for each request, and an empty answer counts as
                // failure.
                String answer = HttpHelper.postOCRNameCardOrders(PrefDef.GET_OCR_NAME_CARD, body.toString(), ocrAuthorization());
                return TextUtils.isEmpty(answer) ? null : parseCard(answer, path);
            } catch (Exception e) {
                Log.e(TAG, "card recognition failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(EventUser card) {
            // Dismisses the dialog before any other step, even when the activity is finishing.
            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
            // A finishing activity gets no toast and no navigation.
            if (isFinishing()) {
                return;
            }
            if (card == null) {
                Toast.makeText(CardCaptureActivity.this, R.string.scr_card_failed, Toast.LENGTH_SHORT).show();
                // Restarts the preview that takePicture stopped and clears the lock so the user
                // can retake.
                restartPreview();
                return;
            }
            // Cleared before navigating, because the preview is not restarted on success.
            isCapturing = false;
            onCardRead(card);
        }
    }

    /**
     * Shared by cancel and failure: it clears the capture lock even without a camera and restarts
     * the preview only if the camera still exists.
     */
    private void restartPreview() {
        isCapturing = false;
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "restart preview failed", e);
            }
        }
    }
}
