// Stands for the ShareSDK WeChat helper; its share parameters carry the share type in a public field.
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public class WechatHelper {

    public static class ShareParams extends Platform.ShareParams {
        public int shareType = Platform.SHARE_TEXT;

        @Override
        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public int getShareType() {
            return shareType;
        }
    }
}
