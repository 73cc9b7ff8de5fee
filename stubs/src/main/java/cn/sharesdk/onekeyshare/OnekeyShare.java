// Stands for ShareSDK's one-key share sheet: a list of the platforms; the chosen one gets the
// content (after the customize hook) and reports the share to the callback, or onCancel when the
// sheet is dismissed.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ", "QQ空间"};

    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mImageUrl;
    private String mImagePath;
    private String mUrl;
    private String mSite;
    private ShareContentCustomizeCallback mCustomizeCallback;
    private PlatformActionListener mCallback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setSite(String site) {
        mSite = site;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        ShareSDK.initSDK(context);
        new AlertDialog.Builder(context)
                .setTitle(mSite)
                .setItems(LABELS, (dialog, which) -> share(ShareSDK.getPlatform(PLATFORMS[which])))
                .setOnCancelListener(dialog -> {
                    if (mCallback != null) {
                        mCallback.onCancel(null, Platform.ACTION_SHARE);
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(mTitle);
        params.setTitleUrl(mTitleUrl);
        params.setText(mText);
        params.setImageUrl(mImageUrl);
        params.setImagePath(mImagePath);
        params.setUrl(mUrl);
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, params);
        }
        platform.setPlatformActionListener(mCallback);
        platform.share(params);
    }
}
