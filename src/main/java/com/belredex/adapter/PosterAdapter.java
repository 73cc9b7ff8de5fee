/*
 * Feeds a RecyclerView of posters in which position 0 is always a fixed create tile and positions
 * 1 to n show datas[0] to datas[n-1], each with its name and an image loaded through Universal
 * Image Loader. Item clicks go to a MyItemClickListener with the adapter position, and getItemData
 * applies the same minus-one offset to map a click back to a poster. Each holder captures the
 * listener when it is created, so holders built before setOnItemClickListener is called keep no
 * listener.
 */
package com.belredex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredex.entry.PosterBean;
import com.belredex.qiandao.R;
import com.belredex.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PosterBean> datas;

    private Context mContext;
    private MyItemClickListener mItemClickListener;

    DisplayImageOptions options;

    public PosterAdapter(Context context) {
        mContext = context;
        datas = new ArrayList<>();

        // Shared display options: memory and disk caching, power-of-two downsampling, ARGB_8888
        // bitmaps, and a Handler bound to the looper of the constructing thread.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(10)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .handler(new Handler())
                .build();
    }

    /**
     * isAdd appends to the current list; otherwise the given list replaces it by reference.
     * Neither branch notifies observers, so a redraw depends on the caller.
     */
    public void addList(List<PosterBean> list, boolean isAdd) {
        if (isAdd) {
            datas.addAll(list);
        } else {
            datas = list;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poster_list_item, parent, false);
        return new ViewHolder(itemView, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vholder = (ViewHolder) holder;

        // Create tile: the name, logo and placeholder are hidden and only the create layout is
        // shown, so the drawable set on the logo is not visible.
        if (position == 0) {
            vholder.mEventLogo.setImageResource(R.drawable.icon_mode_poster);
            vholder.posterName.setVisibility(View.GONE);
            vholder.tvCreate.setVisibility(View.VISIBLE);
            vholder.mEventLogo.setVisibility(View.GONE);
            vholder.defaultHolder.setVisibility(View.GONE);
        } else {
            // Offset by one because position 0 is the create tile; for example, position 3 shows
            // datas.get(2).
            PosterBean bean = datas.get(position - 1);

            vholder.posterName.setVisibility(View.VISIBLE);
            vholder.posterName.setText(bean.PosterName);
            vholder.tvCreate.setVisibility(View.GONE);
            vholder.mEventLogo.setVisibility(View.VISIBLE);
            vholder.defaultHolder.setVisibility(View.VISIBLE);

            if (bean != null) {
                String posterUrl = bean.PosterUrl;
                // Values containing "http" are used as given; any other value is treated as a
                // relative path and prefixed with Constants.IMAGEPATH.
                String path = bean.PosterUrl.contains("http") ? posterUrl : Constants.IMAGEPATH + posterUrl;
                ImageLoader.getInstance().displayImage(path, vholder.mEventLogo, options);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is always one more than the list: a null or empty list still yields the single
        // create tile, and three posters yield 4.
        if (datas == null || datas.size() == 0) {
            return 1;
        }
        return 1 + datas.size();
    }

    public PosterBean getItemData(int position) {
        if (datas == null || datas.size() == 0) {
            return null;
        }
        // Expects an adapter position of 1 or more, so position 1 returns datas.get(0); with no
        // data it returns null for any position.
        return datas.get(position - 1);
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView posterName;

        public LinearLayout tvCreate;
        public ImageView mEventLogo;
        public ImageView defaultHolder;
        public MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);
            mEventLogo = (ImageView) itemView.findViewById(R.id.event_logo);
            tvCreate = (LinearLayout) itemView.findViewById(R.id.tv_create);

            posterName = (TextView) itemView.findViewById(R.id.poster_name);

            defaultHolder = (ImageView) itemView.findViewById(R.id.default_holder);

        }

        @Override
        public void onClick(View v) {
            if (null != mListener) {
                // The position includes the create tile, so 0 means the create tile was tapped.
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface MyItemClickListener {
        public void onItemClick(View view, int position);
    }
}
