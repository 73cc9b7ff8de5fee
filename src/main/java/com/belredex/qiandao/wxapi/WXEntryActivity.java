/*
 * Receives requests coming back from WeChat through the ShareSDK handler activity: a "get message"
 * request relaunches this app, and a "show message" request carrying an app-extend payload shows
 * its extInfo text in a short toast.
 */
package com.belredex.qiandao.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {


    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        // Builds the launch intent from the app's own package name, so WeChat hands control back
        // to the app's normal entry screen.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage message) {

        // Only app-extend payloads have extInfo; other media types and null messages are ignored.
        if (message != null && message.mediaObject != null
                && (message.mediaObject instanceof WXAppExtendObject)) {
            Toast.makeText(this, ((WXAppExtendObject) message.mediaObject).extInfo, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
