/*
 * Lets the user edit a poster template that arrives in the intent extra "poster_data", then save
 * it as an image, upload it and share it. onCreate reads the screen density and width and shows a
 * one-time tips overlay. initUi then scales the background to the screen width and lays text, QR
 * code and avatar views over it, at positions scaled from the template's coordinates. Taps open
 * either a shared popup whose behavior depends on a type code, or an avatar popup that picks and
 * crops a photo. Saving takes a snapshot of posterFrame, and SavePosterTask writes it locally,
 * uploads it, stores the returned path in poster, calls the save API and then offers sharing.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.belredex.entry.PosterBean;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.crop.Crop;
import com.belredex.qiandao.utils.CircleTransform;
import com.belredex.qiandao.utils.DevicesUtils;
import com.belredex.qiandao.utils.FontUtils;
import com.belredex.utils.BitmapUtil;
import com.belredex.utils.Constants;
import com.belredex.utils.FileUtil;
import com.belredex.utils.UploadUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAndEidtPosterActivity extends BaseActivity {
    @Bind(R.id.tv_iknow)
    TextView tvIknow;
    @Bind(R.id.operating_tips_relative)
    FrameLayout operatingTipsRelative;
    /**
     * 屏幕密度
     */
    float density;
    /**
     * 屏幕宽度
     */
    int with;
    /**
     * 按背景图宽高比例和屏幕宽度算出的海报高度
     */
    int deviceHeight;
    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.tv_notice)
    TextView save;

    @Bind(R.id.poster_frame)
    FrameLayout posterFrame;
    @Bind(R.id.poster_bg_image)
    ImageView posterBgImage;
    /**
     * Loading dialog shared by initUi and both save tasks. Each new show replaces this reference,
     * so a later dismiss acts only on the dialog shown most recently.
     */
    ProgressHUD mProgressHUD;
    @Bind(R.id.scroll)
    ScrollView scroll;

    /**
     * Template being edited. It is changed in place by the popups and the upload tasks, and it is
     * sent whole to savePosterTemplates.
     */
    PosterBean poster;
    @Bind(R.id.lieaner)
    LinearLayout lieaner;
    /**
     * Stays true until a poster has been saved successfully. While it is true, back asks for
     * confirmation; after that, back returns RESULT_OK at once.
     */
    private boolean isShowBackPopu = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_and_edit_poster);
        // Views must be bound before isOneEnter and initUi run, because both touch the bound
        // fields.
        ButterKnife.bind(this);
        // Every later step reads poster and its Background, so this extra has to be present when
        // the activity starts.
        poster = (PosterBean) getIntent().getSerializableExtra("poster_data");
        density = DevicesUtils.getDensity(this);
        with = DevicesUtils.getWidth(this);
        // density and with must already be set here, because initUi scales every size and margin
        // from them.
        isOneEnter();
        initUi();
        initLinstener();
    }

    private void initLinstener() {
        imgBack.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                // Before a successful save, back goes through the type 2 exit confirmation; after
                // one, it finishes directly with RESULT_OK.
                if (isShowBackPopu) {
                    popupWindow(2, null, null);
                } else {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                break;
            case R.id.tv_notice:
                popupWindow(3, null, null);
                break;
        }
    }

    /**
     * 是否显示第一次点击的提示
     */
    private void isOneEnter() {
        // The tips overlay shows on each launch until the user taps tv_iknow, which stores "1"
        // under is_one_enter and hides it for later launches.
        if (PrefDef.get("is_one_enter", "0").equals("1")) {
            operatingTipsRelative.setVisibility(View.GONE);
        } else {
            operatingTipsRelative.setVisibility(View.VISIBLE);
        }
        tvIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operatingTipsRelative.setVisibility(View.GONE);
                PrefDef.put("is_one_enter", "1");
            }
        });
    }

    /**
     * 初始化海报界面,高度按背景图比例计算
     */
    private void initUi() {
        mProgressHUD = ProgressHUD.show(this, getResources().getString(R.string.loading), true, true, null);
        // A relative image path gets Constants.IMAGEPATH as its prefix; a path containing "http"
        // is used as it stands.
        String purl = Constants.IMAGEPATH + poster.Background.BackgroundImage;
        if (poster.Background.BackgroundImage.contains("http")) {
            purl = poster.Background.BackgroundImage;
        }
        // Keeps the template's aspect ratio at screen width. For example, a 1080 px screen and a
        // 750 x 1334 background give 1080 * 1334 / 750 = 1920.96, truncated to 1920 px.
        deviceHeight = (int) (with * poster.Background.Position.H / poster.Background.Position.W);
        // The same height goes to lieaner, posterFrame and the background image, so all overlays
        // share one box of that height.
        FrameLayout.LayoutParams linerparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        linerparams.height=deviceHeight;
        lieaner.setLayoutParams(linerparams);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParams.height = deviceHeight;
        posterFrame.setLayoutParams(frameParams);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bgParams.height = deviceHeight;
        posterBgImage.setLayoutParams(bgParams);

        // The loading dialog is dismissed here, once the background image has loaded into
        // posterBgImage.
        Picasso.with(this).load(purl).into(posterBgImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                mProgressHUD.dismiss();
            }

            @Override
            public void onError() {

            }
        });
        // The loop condition checks for a null FontElement list, so a template without texts skips
        // this step.
        for (int i = 0; poster.FontElement != null && i < poster.FontElement.size(); i++) {
            //修改文字的Ui
            final PosterBean.FontElement f = poster.FontElement.get(i);
            final TextView textView = new TextView(this);
            textView.setText(f.Content);//设置文字内容,单行显示
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            //设置颜色
            textView.setTextColor(Color.parseColor(f.FontColor));
            // Scales the template font size to this screen, using the background's template width,
            // the density and the screen width.
            int textSize = DevicesUtils.getTextSize((int) f.FontSize, (int) poster.Background.Position.W, density, with);
            textView.setTextSize(textSize); //文字大小
            textView.setTypeface(Typeface.defaultFromStyle(FontUtils.getFontStyle(f.FontStyle)));
            //需要动态计算文字想显示的高度
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            //这个是显示文字,显示的左边距
            int left = 0;
            //计算文字的上边距,左对齐时还要按文字长度计算左边距,否则水平居中显示
            int top = DevicesUtils.getMarrginTop(textSize, (int) f.Position.Y, (int) poster.Background.Position.H, density, deviceHeight, (int) getResources().getDimension(R.dimen.item_height), DevicesUtils.getStatusBarHeight(this));
            // Without font padding, the top of the glyphs sits closer to the computed top margin.
            textView.setIncludeFontPadding(false);
            // Left alignment needs the rendered text width, measured with this view's paint, so
            // the text size and typeface must be set before this point. Any other Align value
            // centers the text horizontally and leaves left at 0. Both left and top are then
            // multiplied by density to get pixel margins.
            if (f.Align.equals("left")) {
                left = DevicesUtils.getTextMarrginLeft((int) textView.getPaint().measureText(f.Content), (int) f.Position.X, (int) poster.Background.Position.W, density, with);
            } else {
                parms.gravity = Gravity.CENTER_HORIZONTAL;
            }
            //设置文字的间距
            parms.setMargins((int) (left * density), (int) (top * density), 0, 0);
            //给文字设置宽高
            textView.setLayoutParams(parms);
            //对每种文字进行监听
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens popup type 0 with this view and its FontElement, so an edit updates
                    // both the screen and the template.
                    popupWindow(0, textView, f);
                }
            });
            posterFrame.addView(textView);
            // Posting defers the scroll until the added views have been laid out, so fullScroll
            // can reach the bottom. One post is queued for each text element.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        //如果有二维码图片地址的显示二维码图片地址
        if (poster.ImgElement.QRUrl != null && !"null".equals(poster.ImgElement.QRUrl)) {
            //二维码的位置
            imageViewQR = new ImageView(this);
            // The QR view is built only when QRUrl is non-null and is not the literal text "null".
            // Its size and margins come from DevicesUtils and are multiplied by density to get
            // pixels.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            //二维码的左边距和上边距
            int qleft = 0;
            int qTop = 0;
            //通过二维码信息来获取二维码的大小
            qrWidth = DevicesUtils.getViewWith((int) poster.ImgElement.Position.W, (int) poster.Background.Position.W, density, with);
            // Height scales against deviceHeight and the background's template height, while width
            // scales against the screen width and the background's template width.
            qrHeight = DevicesUtils.getViewHeight((int) poster.ImgElement.Position.H, (int) poster.Background.Position.H, density, deviceHeight);
            imageParams.width = (int) (qrWidth * density);
            imageParams.height = (int) (qrHeight * density);
            // Both margin helpers also receive the QR size along with the template position.
            qTop = DevicesUtils.getImageMarrginTop((int) poster.ImgElement.Position.Y, (int) poster.Background.Position.H, density, deviceHeight, qrHeight);
            qleft = DevicesUtils.getImageMarrginLeft((int) poster.ImgElement.Position.X, (int) poster.Background.Position.W, density, with, qrWidth);
            //设置二维码的间距
            imageParams.setMargins((int) (qleft * density), (int) (qTop * density), 0, 0);

            //给二维码设置宽高
            imageViewQR.setLayoutParams(imageParams);
            //加载二维码
            Bitmap bm = BitmapUtil.createQRImage(poster.ImgElement.QRUrl, qrWidth, qrHeight);
            imageViewQR.setImageBitmap(bm);
            //二维码点击监听
            imageViewQR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the QR code opens popup type 1, which rebuilds QRUrl from the code
                    // the user enters.
                    popupWindow(1, null, null);
                }
            });
            posterFrame.addView(imageViewQR);
        }
        //用户图片
        if (!TextUtils.isEmpty(poster.UserIcon.ImgUrl)) {
            // The avatar is placed only when UserIcon.ImgUrl is non-empty, using the same size and
            // margin scaling as the QR code.
            imageViewUser = new ImageView(this);
            final FrameLayout.LayoutParams imageParamsUser = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int qleftUser = 0;
            int qTopUser = 0;
            //通过头像信息来获取头像的大小
            int userWidth = DevicesUtils.getViewWith((int) poster.UserIcon.Position.W, (int) poster.Background.Position.W, density, with);
            int userHeight = DevicesUtils.getViewHeight((int) poster.UserIcon.Position.H, (int) poster.Background.Position.H, density, deviceHeight);
            imageParamsUser.width = (int) (userWidth * density);
            imageParamsUser.height = (int) (userHeight * density);
            qTopUser = DevicesUtils.getImageMarrginTop((int) poster.UserIcon.Position.Y, (int) poster.Background.Position.H, density, deviceHeight, userHeight);
            qleftUser = DevicesUtils.getImageMarrginLeft((int) poster.UserIcon.Position.X, (int) poster.Background.Position.W, density, with, userWidth);
            //设置头像的间距
            imageParamsUser.setMargins((int) (qleftUser * density), (int) (qTopUser * density), 0, 0);
            //给头像设置宽高
            imageViewUser.setLayoutParams(imageParamsUser);
            String url = Constants.IMAGEPATH + poster.UserIcon.ImgUrl;
            if (poster.UserIcon.ImgUrl.contains("http")) {
                url = poster.UserIcon.ImgUrl;
            }
            // Uses the same prefix rule for the URL as the background, and passes the downloaded
            // image through CircleTransform.
            Picasso.with(this).load(url)
                    .transform(new CircleTransform())
                    .into(imageViewUser);
            //头像点击监听
            imageViewUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the avatar's pixel size to the popup, so the picker can request an
                    // image of that size.
                    imagePopupWindow(imageParamsUser.width, imageParamsUser.height);
                }
            });
            posterFrame.addView(imageViewUser);
        }
        // lieaner becomes visible only after every overlay has been added to posterFrame.
        lieaner.setVisibility(View.VISIBLE);
    }

    /**
     * 选择图片的逻辑啊
     */
    PopupWindow imagePopupWindow;

    /**
     * Bottom popup for the avatar with three choices: pick a new image, delete the current one, or
     * cancel.
     */
    private void imagePopupWindow(final int with, final int height) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.poster_image_pop_window, null);
        imagePopupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        TextView titletv = (TextView) rootView.findViewById(R.id.tv_title);
        titletv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePopupWindow.dismiss();
                // Starts picking an image. onActivityResult then reads outwith and outheight from
                // the result for the crop size, and falls back to 300 when they are absent.
                Crop.pickImage(CreateAndEidtPosterActivity.this,with,height);
            }
        });
        TextView deleteBtn = (TextView) rootView.findViewById(R.id.delte);
        TextView cancleBtn = (TextView) rootView.findViewById(R.id.cancel);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePopupWindow.dismiss();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the URL and zeroes the size in the template, so the saved data carries no
                // avatar. The view is only hidden, not removed from posterFrame.
                poster.UserIcon.ImgUrl = "";
                poster.UserIcon.Position.W = 0;
                poster.UserIcon.Position.H = 0;
                imageViewUser.setVisibility(View.GONE);
                imagePopupWindow.dismiss();
            }
        });
        imagePopupWindow.showAtLocation(posterFrame, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 对文字进行监听,并且弹出来,一个弹出框,每种类型,有个内部逻辑判断
     */
    PopupWindow popupWindow;
    /**
     * Base of the QR link. Type 1 appends the current event id, then "?c=" and the entered code.
     */
    public String qrUrl = "http://event.example/";
    ImageView imageViewUser, imageViewQR;
    public int qrWidth;
    public int qrHeight;

    /**
     * Builds a new confirm popup on each call. The type selects the title and the input: 0 edits a
     * text element, 1 edits the QR code, 2 confirms leaving, and 3 names and saves the poster.
     * textView and f are read only for type 0 and must be non-null then.
     */
    private void popupWindow(final int type, final TextView textView, final PosterBean.FontElement f) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.poster_pop_window, null);
        popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        TextView okBtn = (TextView) rootView.findViewById(R.id.dialog_ok);
        final EditText txt = (EditText) rootView.findViewById(R.id.pas_edt);
        TextView titletv = (TextView) rootView.findViewById(R.id.tv_title);
        TextView txt_content = (TextView) rootView.findViewById(R.id.txt_content);
        titletv.setVisibility(View.GONE);
        txt_content.setVisibility(View.GONE);
        TextView titletv_1 = (TextView) rootView.findViewById(R.id.tv_title_1);
        titletv_1.setVisibility(View.VISIBLE);

        if (type == 0) {
            titletv_1.setText(getString(R.string.Enter_Text));
            txt.setText(textView.getText().toString());
            txt.setSelection(textView.length());
            txt.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            titletv_1.setText(R.string.poster_qr_string);
            txt.setVisibility(View.VISIBLE);
            txt.setHint(getString(R.string.ect_name_call));
            //回填二维码地址中 c= 后面的内容
            String[] parts = poster.ImgElement.QRUrl.split("c=");
            // Refills the code after "c=". For a link ending "42?c=abc", split gives ["...42?",
            // "abc"], so abc is shown. With no "c=", or more than one, the input starts empty.
            if (parts.length == 2) {
                txt.setText(parts[1]);
                txt.setSelection(parts[1].length());
            }
        } else if (type == 2) {
            titletv_1.setText(getString(R.string.WhetherToExitEditing));
            txt.setVisibility(View.GONE);
        } else if (type == 3) {
            titletv_1.setText(getString(R.string.Enter_Poster_Name));
            txt.setText(poster.PosterName);
            txt.setSelection(poster.PosterName.length());
            txt.setVisibility(View.VISIBLE);
        }
        okBtn.setText(R.string.queren);
        okBtn.setTextColor(this.getResources().getColor(R.color.delete_color));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = txt.getText().toString().trim();
                // Types 0, 1 and 3 reject an input that is empty after trimming, show a toast and
                // keep the popup open.
                if (type == 0 || type == 1 || type == 3) {
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(CreateAndEidtPosterActivity.this, R.string.Can_Not_Empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (type == 0) {
                    f.Content = result;
                    textView.setText(txt.getText().toString().trim());
                    popupWindow.dismiss();
                } else if (type == 1) {
                    // For event 42 and code abc, the link becomes qrUrl + "42?c=abc", which type 1
                    // later splits back on "c=".
                    String qrUrlT = qrUrl + MyApp.getInstance().CurrentEventId + "?c=" + result;
                    poster.ImgElement.QRUrl = qrUrlT;
                    // Regenerates the QR bitmap at the view's current pixel width and height.
                    Bitmap bm = BitmapUtil.createQRImage(qrUrlT, imageViewQR.getWidth(), imageViewQR.getHeight());
                    imageViewQR.setImageBitmap(bm);
                    popupWindow.dismiss();
                } else if (type == 2) {
                    //直接退出
                    popupWindow.dismiss();
                    // Leaving through the confirmation also returns RESULT_OK, whether or not a
                    // save happened.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else if (type == 3) {
                    popupWindow.dismiss();
                    //先保存图片到本地,然后请求接口
                    posterFrame.setDrawingCacheEnabled(true);
                    // The snapshot comes from the drawing cache. If that returns null,
                    // loadBitmapFromView draws the frame into a new bitmap instead.
                    posterFrame.buildDrawingCache();
                    // PosterName is set before the task starts, so savePosterTemplates sends the
                    // new name.
                    poster.PosterName = result;
                    Bitmap bp = posterFrame.getDrawingCache();
                    if (bp == null) {
                        bp = loadBitmapFromView(posterFrame, false);
                    }
                    // The task receives the entered name, which it passes to
                    // FileUtil.saveBitamapLocal, and the snapshot.
                    new SavePosterTask(result, bp).execute();
                }
            }
        });
        TextView cancleBtn = (TextView) rootView.findViewById(R.id.dialog_cancel);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(posterFrame, Gravity.CENTER, 0, 0);
    }

    /**
     * Saves, uploads and registers the poster off the UI thread. A null or empty result means
     * success; any other string is an error message to show the user.
     */
    private class SavePosterTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {
        String content;
        Bitmap bitmap;

        public SavePosterTask(String content, Bitmap b) {
            this.content = content;
            this.bitmap = b;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This task is passed as the cancel listener, so cancelling only dismisses the dialog
            // while the task keeps running.
            mProgressHUD = ProgressHUD.show(CreateAndEidtPosterActivity.this, getResources().getString(R.string.doing), true, true, this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String saveResult = FileUtil.saveBitamapLocal("png", content, bitmap,CreateAndEidtPosterActivity.this);
            // Only the exact text "下载完成" counts as a successful local save. Any other text
            // returned by saveBitamapLocal becomes the error message.
            if (saveResult.equals("下载完成")) {
                // Uploads the file at FileUtil.file. jsonUploadFile then stores the returned path
                // in poster.PosterUrl before savePosterTemplates sends poster, so a failed upload
                // stops before the API call.
                String uploadResult = UploadUtil.uploadFile(new File(FileUtil.file.getPath()));
                String jsonResult = jsonUploadFile(uploadResult);
                if (jsonResult != null) {
                    return jsonResult;
                }
                // The API result is passed on unchanged. onPostExecute treats a null or empty
                // string as success.
                return MyApp.getInstance().Api.savePosterTemplates(poster);
            } else {
                return saveResult;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mProgressHUD.dismiss();
            // Releases the drawing cache that was built for the snapshot.
            posterFrame.destroyDrawingCache();
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(CreateAndEidtPosterActivity.this, s, Toast.LENGTH_SHORT).show();
            } else {
                // After a successful save, back leaves without the confirmation popup, and the
                // share sheet opens.
                isShowBackPopu = false;
                showShare();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * Bottom share sheet. Each button shares the uploaded poster by URL, and the window is dimmed
     * to 0.7 alpha until the sheet closes.
     */
    private void showShare() {
        View shareView = LayoutInflater.from(this).inflate(R.layout.share_poster_layout, null);
        final PopupWindow popupWindow = new PopupWindow(shareView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView shareTitle = (TextView) shareView.findViewById(R.id.share_title);
        shareTitle.setText(getString(R.string.Save_ALbum_And_Shanre));
        //获取分享菜单按钮项来进行逻辑处理
        View share_weixin = shareView.findViewById(R.id.share_weixin);
        View share_weixinquan = shareView.findViewById(R.id.share_weixinquan);
        View share_QQkongjian = shareView.findViewById(R.id.share_QQkongjian);
        View share_QQ = shareView.findViewById(R.id.share_QQ);
        View cancelview = shareView.findViewById(R.id.cancel);
        share_weixin.setOnClickListener(new PopuMenuItemClick(popupWindow));
        share_weixinquan.setOnClickListener(new PopuMenuItemClick(popupWindow));
        share_QQkongjian.setOnClickListener(new PopuMenuItemClick(popupWindow));
        share_QQ.setOnClickListener(new PopuMenuItemClick(popupWindow));
        cancelview.setOnClickListener(new PopuMenuItemClick(popupWindow));
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity however the sheet is closed, whether by a button or by
                // dismissal.
                setBackgroundAlpha(CreateAndEidtPosterActivity.this, 1.0f);
            }
        });
        setBackgroundAlpha(this, 0.7f);
        popupWindow.showAtLocation(posterFrame, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 四个分享按钮的事件,都是分享这张海报图片
     */
    public class PopuMenuItemClick implements View.OnClickListener {

        PopupWindow popupWindow;

        public PopuMenuItemClick(PopupWindow popupWindow) {
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            // ShareSDK is initialized on each tap, before any platform is fetched.
            ShareSDK.initSDK(CreateAndEidtPosterActivity.this);

            switch (v.getId()) {
                case R.id.share_weixin:
                    // Each platform case shares the uploaded image by URL with PosterName as the
                    // title. The QZone case also fills in text and a title URL.
                    WechatHelper.ShareParams wechatFriend = new WechatHelper.ShareParams();
                    wechatFriend.setShareType(Platform.SHARE_IMAGE);
                    wechatFriend.setTitle(poster.PosterName);
                    wechatFriend.setImageUrl(getImgUrl());
                    Platform weChatFriend = ShareSDK.getPlatform(Wechat.NAME);
                    weChatFriend.share(wechatFriend);
                    break;
                case R.id.share_weixinquan:
                    WechatMoments.ShareParams wechatMoments = new WechatMoments.ShareParams();
                    wechatMoments.shareType = Platform.SHARE_IMAGE;
                    wechatMoments.setTitle(poster.PosterName);
                    wechatMoments.setImageUrl(getImgUrl());
                    Platform weChatMoment = ShareSDK.getPlatform(WechatMoments.NAME);
                    weChatMoment.share(wechatMoments);
                    break;
                case R.id.share_QQ:
                    Platform.ShareParams qqFriend = new Platform.ShareParams();
                    qqFriend.setShareType(Platform.SHARE_IMAGE);
                    qqFriend.setTitle(poster.PosterName);
                    qqFriend.setImageUrl(getImgUrl());
                    Platform qqFriendPlat = ShareSDK.getPlatform(QQ.NAME);
                    qqFriendPlat.share(qqFriend);
                    break;
                case R.id.share_QQkongjian:
                    Platform.ShareParams qqZone = new Platform.ShareParams();
                    qqZone.setShareType(Platform.SHARE_IMAGE);
                    qqZone.setTitle(poster.PosterName);
                    qqZone.setImageUrl(getImgUrl());
                    qqZone.setText(poster.PosterName);
                    qqZone.setTitleUrl(getImgUrl());
                    Platform qqZonePlat = ShareSDK.getPlatform(QZone.NAME);
                    qqZonePlat.share(qqZone);
                    break;
                // Cancel shares nothing and only reaches the dismiss below.
                case R.id.cancel:
                    break;
            }
            popupWindow.dismiss();
        }
    }

    //设置页面背景透明度
    public static void setBackgroundAlpha(Activity context, float alpha) {
        // Sets the window alpha and toggles FLAG_DIM_BEHIND: exactly 1f clears the dim, and any
        // other value adds it. setAttributes applies the change.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

    private String getImgUrl() {
        // Uses the same prefix rule as the other images. PosterUrl is filled by jsonUploadFile
        // after the upload.
        String url = Constants.IMAGEPATH + poster.PosterUrl;
        if (poster.PosterUrl.contains("http")) {
            url = poster.PosterUrl;
        }
        return url;
    }

    /**
     * Returns null on success, after storing data[0].Path in poster.PosterUrl. For
     * {"success":true,"data":[{"Path":"a.png"}]}, PosterUrl becomes "a.png". A null response,
     * success false, or JSON with missing keys returns the generic edit error instead.
     */
    private String jsonUploadFile(String s) {
        if (s == null) {
            return getString(R.string.edit_user_editerror);
        }
        try {
            JSONObject json = new JSONObject(s);
            if (json.getBoolean("success")) {
                String url = json.getJSONArray("data").getJSONObject(0).getString("Path");
                poster.PosterUrl = url;
                return null;
            } else {
                return getString(R.string.edit_user_editerror);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return getString(R.string.edit_user_editerror);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a picked image to the system crop action. The crop is square, its output size
        // comes from outwith and outheight (default 300), and the cropped bitmap is asked for in
        // the result's data.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            //设置数据源
            intent.setDataAndType(data.getData(),"image/*");//设置类型
            intent.putExtra("crop", "true");
            //设置宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            //设置图片的宽高
            intent.putExtra("outputX",data.getIntExtra("outwith",300));
            intent.putExtra("outputY",data.getIntExtra("outheight",300));
            //设置是否返回图片数据
            intent.putExtra("return-data", true);
            //关闭人脸识别
            intent.putExtra("noFaceDetection",true);
            // Request code 111 marks the crop result, which the branch below handles.
            startActivityForResult(intent, 111);
        } else if (requestCode == 111) {
            // Every result for request 111 goes to handleCrop, which does nothing on a plain
            // cancel.
            handleCrop(resultCode, data);
        }
    }

    /**
     * 裁剪之后，先保存图片到本地，再上传图片，并把返回的地址保存进数据
     *
     * @param resultCode
     * @param result
     */
    private void handleCrop(int resultCode, Intent result) {
        // Starts the upload only when a result intent is present. A crop error shows its message
        // as a toast.
        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                Bitmap b = result.getParcelableExtra("data");
                // The file name is the current time in whole seconds, so two crops saved within
                // the same second get the same name.
                new SaveUserIconTask(System.currentTimeMillis() / 1000 + "", b).execute();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same save-and-upload path as SavePosterTask, but for the cropped avatar. It
     * stores the returned path in poster.UserIcon.ImgUrl and calls no save API.
     */
    private class SaveUserIconTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {
        String content;
        Bitmap bitmap;

        public SaveUserIconTask(String content, Bitmap b) {
            this.content = content;
            this.bitmap = b;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(CreateAndEidtPosterActivity.this, getResources().getString(R.string.doing), true, true, this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String saveResult = FileUtil.saveBitamapLocal("png", content, bitmap,CreateAndEidtPosterActivity.this);
            if (saveResult.equals("下载完成")) {
                String uploadResult = UploadUtil.uploadFile(new File(FileUtil.file.getPath()));
                if (uploadResult == null) {
                    return getString(R.string.edit_user_editerror);
                }
                try {
                    JSONObject json = new JSONObject(uploadResult);
                    if (json.getBoolean("success")) {
                        String url = json.getJSONArray("data").getJSONObject(0).getString("Path");
                        poster.UserIcon.ImgUrl = url;
                    } else {
                        return getString(R.string.edit_user_editerror);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return getString(R.string.edit_user_editerror);
                }
            } else {
                return saveResult;
            }
            // Reaching this point means the upload succeeded, so null tells onPostExecute to show
            // the new image.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressHUD.dismiss();
            if (!TextUtils.isEmpty(result)) {
                Toast.makeText(CreateAndEidtPosterActivity.this, result, Toast.LENGTH_SHORT).show();
            } else {
                // Shows the local cropped bitmap, passed through toRoundCorner, rather than the
                // uploaded copy.
                imageViewUser.setImageBitmap(BitmapUtil.toRoundCorner(bitmap));
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * Fallback snapshot that draws the view into an RGB_565 bitmap of its current size, so the
     * result has no alpha. A view with zero width or height makes Bitmap.createBitmap throw
     * IllegalArgumentException, and a null view returns null.
     */
    public static Bitmap loadBitmapFromView(View v, boolean isScreenshoot) {
        if (v == null) {
            return null;
        }
        final int width = v.getWidth();
        final int height = v.getHeight();
        //利用bitmap生成画布
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        //利用画布去画view
        Canvas tempCanvas = new Canvas(tempBitmap);
        //按view的滚动位置平移画布
        tempCanvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(tempCanvas);
        return tempBitmap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back key event, so repeats from a held key fall through. It uses
        // the same rule as the img_back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isShowBackPopu) {
                popupWindow(2, null, null);
            } else {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
