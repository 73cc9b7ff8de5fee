// Stands for the ShareSDK entry point (Mob ShareSDK: WeChat/QQ sharing). Platforms share through
// the system share sheet here; see Platform.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {

    private static Context sContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat(sContext);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(sContext);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(sContext);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(sContext);
        }
        return null;
    }
}
