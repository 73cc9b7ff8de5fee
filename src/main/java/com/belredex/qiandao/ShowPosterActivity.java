/*
 * Shows one poster received in the launching intent and offers edit, copy, delete, save-to-device
 * and share actions on it. onCreate loads the poster image asynchronously, keeps the decoded
 * bitmap for saving, and reveals the main layout only once loading completes. Copy and delete go
 * through a confirmation popup, and they run in ShowPosterTask off the main thread, as saving
 * does. A null result from that work counts as success and closes the screen with RESULT_OK, while
 * any returned string is shown as a toast. Sharing opens a bottom popup that dims the window and
 * hands the image URL to the chosen social platform.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.belredex.entry.PosterBean;
import com.belredex.utils.Constants;
import com.belredex.utils.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShowPosterActivity extends BaseActivity {
    @Bind(R.id.image_poster_logo)
    ImageView imagePosterLogo;
    @Bind(R.id.close)
    ImageView close;
    @Bind(R.id.image_edit)
    ImageView imageEdit;
    @Bind(R.id.image_share)
    ImageView imageShow;
    @Bind(R.id.image_copy)
    ImageView imageCopy;
    @Bind(R.id.image_load)
    ImageView imageLoad;
    @Bind(R.id.image_detele)
    ImageView imageDetele;
    @Bind(R.id.mian)
    RelativeLayout mian;
    @Bind(R.id.poster_name)
    TextView posterName;
    @Bind(R.id.bottom)
    LinearLayout bottom;
    /**
     * Read from the "posterBean" intent extra in onCreate and dereferenced right away, so that
     * extra is required; every action reads its name, ID or URL.
     */
    PosterBean posterBean;
    /**
     * Holds the decoded poster only after a successful load; it stays null if loading failed or
     * was cancelled, and saveBitamapLocal passes it on as is.
     */
    Bitmap bGbitmap;
    ProgressHUD mProgressHUD;
    /**
     * The copy/delete confirmation popup, kept as a field so its button listeners can dismiss it;
     * each popupWindow call replaces it.
     */
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which throws otherwise;
        // ButterKnife.bind needs the content view in place so the IDs resolve.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_poster);
        ButterKnife.bind(this);
        posterBean = (PosterBean) getIntent().getSerializableExtra("posterBean");
        posterName.setText(posterBean.PosterName);
        // The loading HUD is dismissed in the failed, complete and cancelled callbacks, so it goes
        // away however loading ends.
        mProgressHUD = ProgressHUD.show(this, getResources().getString(R.string.loading), true, true, null);
        ImageLoader.getInstance().displayImage(getImgUrl(), imagePosterLogo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                mProgressHUD.dismiss();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                bGbitmap = bitmap;
                mProgressHUD.dismiss();
                // This is the only place the main layout is made visible, so after a failed or
                // cancelled load it keeps its layout visibility.
                mian.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                mProgressHUD.dismiss();
            }
        });

    }

    @OnClick(R.id.close)
    public void colse() {
        finish();
    }

    @OnClick({R.id.image_edit, R.id.image_detele, R.id.image_share, R.id.image_copy, R.id.image_load})
    public void doPoster(View view) {
        // All five action views route here, and the branch is chosen by comparing the view against
        // the bound fields by identity.
        super.onClick(view);
        if (view == imageEdit) {
            Intent intent = new Intent(ShowPosterActivity.this, CreateAndEidtPosterActivity.class);
            intent.putExtra("poster_data", posterBean);
            // Request code 300 is matched in onActivityResult, which closes this screen with
            // RESULT_OK after a successful edit.
            startActivityForResult(intent, 300);
        } else if (view == imageDetele) {
            popupWindow(2);
        } else if (view == imageShow) {
            showShare();
        } else if (view == imageCopy) {
            popupWindow(1);
        } else if (view == imageLoad) {
            // Saving needs no argument; the empty string only fills the varargs slot.
            new ShowPosterTask(3).execute("");
        }
    }

    /**
     * Type 1 configures the popup for copying, showing the title and an editable name field. Type
     * 2 configures it for deleting, showing only a confirmation line with the poster name. Any
     * other value leaves the layout as inflated.
     */
    private void popupWindow(final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.poster_pop_window, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView okButton = (TextView) view.findViewById(R.id.dialog_ok);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView content = (TextView) view.findViewById(R.id.txt_content);
        TextView title_1 = (TextView) view.findViewById(R.id.tv_title_1);
        final EditText edittext = (EditText) view.findViewById(R.id.pas_edt);
        edittext.setText(posterBean.PosterName);
        if (type == 1) {
            //复制海报
            title_1.setVisibility(View.GONE);
            title.setText("复制海报");
            edittext.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            // Places the cursor after the prefilled name so the user can edit from the end.
            edittext.setSelection(posterBean.PosterName.length());
        } else if (type == 2) {
            //删除海报
            edittext.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            title_1.setText("是否确定删除" + posterBean.PosterName);
            title_1.setVisibility(View.VISIBLE);
        }
        okButton.setText(R.string.queren);
        okButton.setTextColor(getResources().getColor(R.color.delete_color));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The empty check applies to both types. For delete, the hidden field still holds
                // the poster name, so the check passes unless that name is blank after trimming.
                String name = edittext.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(ShowPosterActivity.this, "不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The popup is dismissed before the task starts. For copy, the trimmed text
                // becomes the new name passed to copyPoster; for example, "  Spring  " is sent as
                // "Spring".
                popupWindow.dismiss();
                if (type == 1)
                    new ShowPosterTask(1).execute(name);
                else if (type == 2)
                    new ShowPosterTask(2).execute("");
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

        popupWindow.showAtLocation(imagePosterLogo, Gravity.CENTER, 0, 0);
    }

    private void showShare() {
        View view = LayoutInflater.from(this).inflate(R.layout.share_poster_layout, null);
        // A local popup that shadows the field, so dismissing the share popup never touches the
        // copy/delete one.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.findViewById(R.id.share_weixin).setOnClickListener(new PopuMenuItemClick(popupWindow));
        view.findViewById(R.id.share_weixinquan).setOnClickListener(new PopuMenuItemClick(popupWindow));
        view.findViewById(R.id.share_QQkongjian).setOnClickListener(new PopuMenuItemClick(popupWindow));
        view.findViewById(R.id.share_QQ).setOnClickListener(new PopuMenuItemClick(popupWindow));
        view.findViewById(R.id.cancel).setOnClickListener(new PopuMenuItemClick(popupWindow));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(ShowPosterActivity.this, 1.0f);
            }
        });
        // The window is dimmed to 0.7 before the popup shows, and the dismiss listener restores
        // 1.0, so any way the popup closes undoes the dim.
        setBackgroundAlpha(this, 0.7f);
        popupWindow.showAtLocation(mian, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shared click handler for the four share targets and the cancel item. Each click initialises
     * ShareSDK, shares to the platform matching the clicked ID, then dismisses the popup; the
     * cancel ID matches no case and only dismisses.
     */
    public class PopuMenuItemClick implements View.OnClickListener {

        PopupWindow popupWindow;

        public PopuMenuItemClick(PopupWindow popupWindow) {
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            ShareSDK.initSDK(ShowPosterActivity.this);
            switch (v.getId()) {
                // Each branch shares by the URL from getImgUrl rather than the loaded bitmap;
                // QZone also sets the text and a title link to the same URL.
                case R.id.share_QQ:
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_IMAGE);
                    sp.setTitle(posterBean.PosterName);
                    sp.setImageUrl(getImgUrl());
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.share(sp);
                    break;
                case R.id.share_QQkongjian:
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setShareType(Platform.SHARE_IMAGE);
                    shareParams.setTitle(posterBean.PosterName);
                    shareParams.setImageUrl(getImgUrl());
                    shareParams.setText(posterBean.PosterName);
                    shareParams.setTitleUrl(getImgUrl());
                    Platform platform = ShareSDK.getPlatform(QZone.NAME);
                    platform.share(shareParams);
                    break;
                case R.id.share_weixin:
                    WechatHelper.ShareParams shareParams1 = new WechatHelper.ShareParams();
                    shareParams1.setShareType(Platform.SHARE_IMAGE);
                    shareParams1.setTitle(posterBean.PosterName);
                    shareParams1.setImageUrl(getImgUrl());
                    Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                    weixin.share(shareParams1);
                    break;
                case R.id.share_weixinquan:
                    WechatMoments.ShareParams shareParams2 = new WechatMoments.ShareParams();
                    shareParams2.shareType = Platform.SHARE_IMAGE;
                    shareParams2.setTitle(posterBean.PosterName);
                    shareParams2.setImageUrl(getImgUrl());
                    Platform weixinquan = ShareSDK.getPlatform(WechatMoments.NAME);
                    weixinquan.share(shareParams2);
                    break;
            }
            popupWindow.dismiss();
        }
    }

    /**
     * A PosterUrl containing "http" anywhere is used unchanged; otherwise it is treated as a
     * relative path, so "p/1.jpg" becomes Constants.IMAGEPATH + "p/1.jpg". A null PosterUrl throws
     * here.
     */
    private String getImgUrl() {
        String url = posterBean.PosterUrl.contains("http") ? posterBean.PosterUrl : Constants.IMAGEPATH + posterBean.PosterUrl;
        return url;
    }

    /**
     * Alpha 1 clears FLAG_DIM_BEHIND and any other value sets it; the changed alpha takes effect
     * only once setAttributes applies the parameters.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Runs one poster operation off the main thread. Type 1 copies using the name in strings[0], 2
     * deletes, 3 saves the bitmap, and any other type yields the failure message. Its own HUD
     * field shadows the activity's.
     */
    private class ShowPosterTask extends AsyncTask<String, Void, String> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;
        int type;

        public ShowPosterTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Passing this as the cancel listener means backing out of the HUD only dismisses it.
            // The task is not cancelled, so onPostExecute still runs and may finish the activity.
            mProgressHUD = ProgressHUD.show(ShowPosterActivity.this, getResources().getString(R.string.doing), true, true, this);
        }

        @Override
        protected String doInBackground(String... strings) {
            if (type == 1) {
                return MyApp.getInstance().Api.copyPoster(posterBean.PosterID, strings[0]);
            } else if (type == 2) {
                return MyApp.getInstance().Api.detelePoster(posterBean.PosterID);
            } else if (type == 3) {
                return saveBitamapLocal();
            } else {
                return "失败";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            mProgressHUD.dismiss();
            // A null result counts as success, and the activity returns RESULT_OK and closes. Any
            // non-null string, such as an error text, is toasted and the screen stays open.
            if (s != null)
                Toast.makeText(ShowPosterActivity.this, s, Toast.LENGTH_SHORT).show();
            else {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * A null URL returns the missing-image message for the toast. Otherwise the extension is the
     * last three characters of PosterUrl; for example, "a/pic.png" gives "png", and a URL shorter
     * than three characters throws.
     */
    private String saveBitamapLocal() {
        if (posterBean.PosterUrl == null)
            return "图片不存在";
        return FileUtil.saveBitamapLocal(posterBean.PosterUrl.substring(posterBean.PosterUrl.length() - 3, posterBean.PosterUrl.length())
                , posterBean.PosterName, bGbitmap, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit launched with request code 300 passes RESULT_OK upward and closes
        // this screen; other results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 300) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Built during field initialisation, before onCreate uses it. The Handler is created on the
     * thread constructing the activity, and loading starts after a 500 ms delay with memory and
     * disk caching.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)  // default
            .delayBeforeLoading(500)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
            .bitmapConfig(Bitmap.Config.ARGB_8888) // default
            .handler(new Handler())
            .build();
}
