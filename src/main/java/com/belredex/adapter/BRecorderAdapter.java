/*
 * Binds a list of live entries to rows that show a title, an optional prompt to open the live, a
 * start button and a share button. The prompt opens a dialog whose confirm runs OpenLiveTask. That
 * task calls the app's API off the UI thread and, on success, asks the hosting
 * BRecorderListActivity to reload. The start button launches the streaming activity with the
 * entry's JSON. The share button shows a popup whose buttons all go through ShareMedia, which
 * reads the shared popupWindow field. Sharing and refreshing both assume mContext is a
 * BRecorderListActivity.
 */
package com.belredex.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belredex.entry.LiveBaofengInfo;
import com.belredex.qiandao.BRecorderListActivity;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.ProgressHUD;
import com.belredex.qiandao.R;
import com.belredex.utils.AppNetworkInfo;
import com.streaming.HWCodecCameraStreamingActivity;

import java.util.List;

public class BRecorderAdapter extends BaseAdapter {
    private Context mContext;
    private List<LiveBaofengInfo> mList;
    private String eventTitle;

    public BRecorderAdapter(Context mContext, List<LiveBaofengInfo> mList, String eventTitle) {
        this.mContext = mContext;
        this.mList = mList;
        this.eventTitle = eventTitle;
        // The inflater field is declared near the end of the class. It must be set here, before
        // getView runs.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public LiveBaofengInfo getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Recycled rows carry a ViewHolder in their tag, which saves repeated findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.brecorder_item, null);
            holder.brecorderName = (TextView) convertView.findViewById(R.id.brecorder_name);
            holder.informalTv = (TextView) convertView.findViewById(R.id.informal_tv);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
            holder.startBtn = (ImageView) convertView.findViewById(R.id.start_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LiveBaofengInfo liveInfo = mList.get(i);
        if (liveInfo.Title != null) {
            holder.brecorderName.setText(liveInfo.Title.trim());
        } else {
            holder.brecorderName.setText("");
        }
        // The prompt is shown for any status other than 30. It must be hidden again in the else
        // branch, because a recycled row may still be visible from an earlier binding.
        if (liveInfo.Status != 30) {
            holder.informalTv.setText("(点击开通)");
            holder.informalTv.setVisibility(View.VISIBLE);
            holder.informalTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msgOpen(liveInfo.LiveId);
                }
            });
        } else {
            holder.informalTv.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind, because a recycled row's old listeners still
        // refer to the previous row's entry.
        holder.startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HWCodecCameraStreamingActivity.class);
                startStreamingActivity(intent, liveInfo.Json);
            }
        });
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entries without a ViewUrl ignore share clicks, so no popup appears.
                if (liveInfo.ViewUrl != null) {
                    showShare(liveInfo);
                }
            }
        });
        return convertView;
    }

    /**
     * Takes the live id as its single parameter and returns null on success or an error message to
     * toast.
     */
    private class OpenLiveTask extends AsyncTask<Long, Void, String> implements DialogInterface.OnCancelListener {
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(mContext,
                    mContext.getResources().getString(R.string.loading), true, false, this);
            super.onPreExecute();
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Once cancel(true) is called, AsyncTask skips onPostExecute, so neither the list
            // refresh nor the error toast happens.
            cancel(true);
            mProgressHUD.dismiss();
        }

        @Override
        protected String doInBackground(Long... longs) {
            MyApp app = MyApp.getInstance();
            // This runs on a background thread. longs[0] is the id passed to execute in msgOpen.
            String errMsg = app.Api.openLiveBaoFengByLiveId(longs[0]);
            return errMsg;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            super.onPostExecute(errMsg);
            mProgressHUD.dismiss();
            // A null result means the live was opened, and the list reloads only when the
            // adapter's context is the list activity.
            if (errMsg == null) {
                // errMsg为null时刷新直播列表
                if (mContext != null && mContext instanceof BRecorderListActivity) {
                    ((BRecorderListActivity) mContext).updataLiveList();
                }
            } else {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void msgOpen(final long liveId) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.open_live_dialog, null);
        final Dialog build = new AlertDialog.Builder(mContext).create();
        build.setCancelable(true);
        // The custom layout is set on the window after show(), so it replaces the content the
        // AlertDialog puts in place when it is shown.
        build.show();
        build.getWindow().setContentView(linearLayout);
        final TextView open_tell = (TextView) linearLayout.findViewById(R.id.open_tell);
        open_tell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number dialled is the text shown in open_tell. Devices that AppNetworkInfo
                // reports as tablets get a toast instead of the dialer.
                if (!AppNetworkInfo.isTablet(mContext)) {
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + open_tell.getText().toString().trim()));
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "该设备不支持打电话功能!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView dialog_ok = (TextView) linearLayout.findViewById(R.id.dialog_ok);
        dialog_ok.setText(R.string.queren);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the task starts, and the task then shows its own
                // progress HUD.
                build.dismiss();
                new OpenLiveTask().execute(liveId);
            }
        });
        TextView dialog_cancel = (TextView) linearLayout.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
    }

    private void startStreamingActivity(Intent intent, String jsonStr) {
        // TextUtils.isEmpty covers both null and empty JSON, so neither can start the activity.
        if (TextUtils.isEmpty(jsonStr)) {
            Toast.makeText(mContext, "直播地址无效,请重新刷新列表!", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra("stream_json_str", jsonStr);
        mContext.startActivity(intent);
    }

    /**
     * Replaced on each showShare call, and every ShareMedia dismisses whichever popup is current.
     */
    private PopupWindow popupWindow;
    ImageView wechat_friend;
    ImageView wechat_friend_group;
    ImageView copy_address;
    ImageView colse_share;

    private void showShare(final LiveBaofengInfo liveInfo) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.share_pop_window, null);
        // The popup fills the screen and is focusable, so it takes touches until a button
        // dismisses it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView wechatFriend = (ImageView) popupView.findViewById(R.id.wechat_friend);
        ImageView wechatFriendGroup = (ImageView) popupView.findViewById(R.id.wechat_friend_group);
        ImageView copyAddress = (ImageView) popupView.findViewById(R.id.copy_address);
        ImageView closeShare = (ImageView) popupView.findViewById(R.id.colse_share);
        wechatFriend.setOnClickListener(new ShareMedia(liveInfo));
        wechatFriendGroup.setOnClickListener(new ShareMedia(liveInfo));
        copyAddress.setOnClickListener(new ShareMedia(liveInfo));
        closeShare.setOnClickListener(new ShareMedia(liveInfo));
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow是否能响应点击事件
        popupWindow.setFocusable(true);
        // A background drawable is set so that outside touches can close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The cast requires mContext to be a BRecorderListActivity, because the popup is anchored
        // to its check_spot_top_layout view.
        popupWindow.showAtLocation((View) ((BRecorderListActivity) mContext).findViewById(R.id.check_spot_top_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * One click handler serves all four popup buttons and picks the action by view id. Every
     * branch dismisses the popup first, so the close button needs no code of its own.
     */
    private class ShareMedia implements View.OnClickListener {
        private LiveBaofengInfo liveInfo;

        public ShareMedia(LiveBaofengInfo liveInfo) {
            this.liveInfo = liveInfo;
        }

        @Override
        public void onClick(View view) {
            popupWindow.dismiss();
            if (view.getId() == R.id.wechat_friend) {
                // ShareSDK.initSDK is called before getPlatform on each share. The message joins
                // the event title, the entry title and its view URL.
                ShareSDK.initSDK(mContext);
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setText("来自示例应用的活动" + eventTitle + "的直播地址" + liveInfo.Title + ": " + liveInfo.ViewUrl);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                sp.shareType = 1;
                wechat.share(sp);
            } else if (view.getId() == R.id.wechat_friend_group) {
                ShareSDK.initSDK(mContext);
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setText("来自示例应用的活动" + eventTitle + "的直播地址" + liveInfo.Title + ": " + liveInfo.ViewUrl);
                sp.shareType = 1;
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.share(sp);
            } else if (view.getId() == R.id.copy_address) {
                // The same message goes to the clipboard under the label "ShareAddress", and a
                // toast confirms the copy.
                ClipboardManager cmb = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ShareAddress", "来自示例应用的活动" + eventTitle
                        + "的直播地址" + liveInfo.Title + ": " + liveInfo.ViewUrl);
                cmb.setPrimaryClip(clip);
                Toast.makeText(mContext, "复制链接成功!", Toast.LENGTH_SHORT).show();
            } else if (view.getId() == R.id.colse_share) {

            }
        }
    }

    private LayoutInflater inflater;

    /**
     * Caches the row's views in the row's tag so getView can rebind without lookups.
     */
    class ViewHolder {
        private TextView brecorderName;
        private TextView informalTv;
        private ImageView shareBtn;
        private ImageView startBtn;
    }
}
