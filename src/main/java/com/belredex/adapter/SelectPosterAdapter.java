/*
 * Feeds a RecyclerView of poster templates with one row per entry and no leading create tile. It
 * reuses the poster_list_item layout and hides its create and placeholder views. Images load
 * through Universal Image Loader with cached, power-of-two downsampled options. Clicks pass the
 * adapter position straight to the MyItemClickListener, and getItemData reads that same index with
 * no offset. Each holder captures the listener at creation, so the listener must be set before
 * rows are built.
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

import com.belredex.entry.PosterTemplate;
import com.belredex.qiandao.R;
import com.belredex.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class SelectPosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PosterTemplate> datas;

    private Context mContext;
    private MyItemClickListener mItemClickListener;

    DisplayImageOptions options;

    public SelectPosterAdapter(Context context) {
        mContext = context;
        datas = new ArrayList<>();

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
    public void addList(List<PosterTemplate> list, boolean isAdd) {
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

        // Positions map one-to-one onto datas; for example, position 0 is datas.get(0).
        PosterTemplate bean = datas.get(position);

        if (bean != null) {
            vholder.posterName.setText(bean.PosterName);
            // Values containing "http" are used as given; any other value is prefixed with
            // Constants.IMAGEPATH.
            String path = bean.PosterUrl.contains("http") ? bean.PosterUrl : Constants.IMAGEPATH + bean.PosterUrl;
            ImageLoader.getInstance().displayImage(path, vholder.mEventLogo, options);
        }

        // Hidden on every bind, including for a null entry, because the shared layout also holds
        // the create tile and placeholder that PosterAdapter shows.
        vholder.tvCreate.setVisibility(View.GONE);
        vholder.defaultHolder.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Zero for a null or empty list; otherwise the list size.
        return (datas == null || datas.size() == 0) ? 0 : datas.size();
    }

    public PosterTemplate getItemData(int position) {
        // Null when the list is null or empty; otherwise the entry at the given position, with no
        // offset.
        return (datas == null || datas.size() == 0) ? null : datas.get(position);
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
            tvCreate = (LinearLayout) itemView.findViewById(R.id.tv_create);
            mEventLogo = (ImageView) itemView.findViewById(R.id.event_logo);

            defaultHolder = (ImageView) itemView.findViewById(R.id.default_holder);
            posterName = (TextView) itemView.findViewById(R.id.poster_name);
        }

        @Override
        public void onClick(View v) {
            // Reads the outer adapter's datas, so clicks are ignored while the list is empty, and
            // datas must not be null at that point.
            if (null != mListener && datas.size() > 0) {
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface MyItemClickListener {
        public void onItemClick(View view, int position);
    }
}
