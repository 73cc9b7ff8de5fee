// Stands for the Tencent XG push SDK's received notification (the SDK's own spelling). No push
// service runs here, so none is ever delivered.
package com.tencent.android.tpush;

public class XGNotifaction {

    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    public XGNotifaction(String title, String content, String customContent) {
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }

    public void doNotify() {
    }

    @Override
    public String toString() {
        return "XGNotifaction [title=" + mTitle + ", content=" + mContent + ", customContent="
                + mCustomContent + "]";
    }
}
