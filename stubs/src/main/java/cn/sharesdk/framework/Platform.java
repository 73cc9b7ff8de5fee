// Stands for a ShareSDK platform (WeChat, QQ, ...). The vendors' apps and SDKs are not here: a share
// goes to the system share sheet (ACTION_SEND) and the listener hears ACTION_SHARE completed, or
// an error when no share target could be started.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context mContext;
    private final String mName;
    private PlatformActionListener mListener;

    protected Platform(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isClientValid() {
        // Always false here; ShareSDK reports whether the platform's client app is installed.
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {params.text, params.titleUrl, params.url,
                params.getShareType() == SHARE_IMAGE ? params.imageUrl : null}) {
            if (!TextUtils.isEmpty(part) && text.indexOf(part) < 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, mName);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(chooser);
        } catch (RuntimeException e) {
            if (mListener != null) {
                mListener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        // Reported even if the user then cancels, where ShareSDK would call onCancel.
        if (mListener != null) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("platform", mName);
            mListener.onComplete(this, ACTION_SHARE, result);
        }
    }

    public static class ShareParams {
        private int shareType = SHARE_TEXT;
        String title;
        String titleUrl;
        String text;
        String imageUrl;
        /**
         * Never read by share() here, while ShareSDK shares the local image at this path.
         */
        String imagePath;
        String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
