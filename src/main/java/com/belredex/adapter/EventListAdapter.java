/*
 * Binds each Event to a row inflated from the layout id given at construction, filling in a
 * date-and-address line, the join count, the title and a logo. Rows are reused through
 * convertView, but their views are looked up again on every bind. The logo is loaded
 * asynchronously by Universal Image Loader with memory and disk caching. Each row's tag is set to
 * its Event so listeners can get the item back from the view.
 */
package com.belredex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.common.BitmapManager;
import com.belredex.entry.Event;
import com.belredex.qiandao.R;
import com.belredex.utils.Constants;
import com.belredex.utils.TimesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class EventListAdapter extends ArrayAdapter<Event> {
    private Context context;
    private int mResource;
    private LayoutInflater mInflater;
    private List<Event> mList;
    private BitmapManager bmpManager;

    /**
     * Decodes the shope_logo drawable once, as the default bitmap for the BitmapManager.
     */
    public EventListAdapter(Context context, int resource, List<Event> list) {
        super(context, resource, list);
        this.context = context;
        this.mResource = resource;
        this.mList = list;
        mInflater = LayoutInflater.from(this.context);
        Bitmap bmpDef = BitmapFactory.decodeResource(context.getResources(), R.drawable.shope_logo);
        bmpManager = new BitmapManager(bmpDef);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event e = mList.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);

        }
        // With no start date, the info line is the address behind fixed tab padding, or empty if
        // there is no address. With a start date, it is the formatted start time, followed by two
        // spaces and the address when one exists. Every branch assigns info, so a recycled row
        // never keeps old text.
        String info = "";
        if (TextUtils.isEmpty(e.DateFrom)) {
            if (!TextUtils.isEmpty(e.Address)) {
                info = "    \t\t\t\t\t" + e.Address;
            }
        } else {
            if (!TextUtils.isEmpty(e.Address)) {
                info = TimesUtils.formatMillis2Time(e.DateFromMillisecond) + "  " + e.Address;
            } else {
                info = TimesUtils.formatMillis2Time(e.DateFromMillisecond);
            }
        }
        TextView tvInfo = (TextView) convertView.findViewById(R.id.textEventInfo);
        tvInfo.setText(info);

        //报名人数显示
        TextView tvJoinCount = (TextView) convertView.findViewById(R.id.textEventJoinCount);

        // Both branches show the count followed by 人, zero included.
        if (e.JoinCount > 0) {
            tvJoinCount.setText(e.JoinCount + "人");
        } else {
            tvJoinCount.setText(e.JoinCount + "人");
        }

        //会议标题显示
        TextView tvTitle = (TextView) convertView.findViewById(R.id.textEventTitle);
        tvTitle.setText(e.Title);


        ImageView imgEventLogo = (ImageView) convertView.findViewById(R.id.imageEventLogo);

        // A logo starting with "http" is used as it is, and any other non-empty value is treated
        // as a path under Constants.IMAGEPATH. An empty logo leaves the URL empty.
        String imgUrl = "";
        if (!TextUtils.isEmpty(e.Logo)) {
            if (e.Logo.startsWith("http")) {
                imgUrl = e.Logo;
            } else {
                imgUrl = Constants.IMAGEPATH + e.Logo;
            }
        }
        Log.d("123", "----->>>imgUrl = " + imgUrl);
        // Rounds the corners by 10 pixels and decodes as RGB_565, which uses two bytes per pixel
        // and no alpha, to cut memory use.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, imgEventLogo, options);

        convertView.setTag(e);

        return convertView;
    }
}
