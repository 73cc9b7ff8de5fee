// Stands for the WeChat SDK message that WeChat hands to the app (through ShareSDK).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
