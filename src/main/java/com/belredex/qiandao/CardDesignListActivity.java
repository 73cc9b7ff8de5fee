/*
 * Lets the user pick a card design from the "cardDesignList" extra and returns its DesignId with
 * result code 2000. A list of exactly one design is returned without any choice. Otherwise each
 * design's cover image is a page in a ViewPager, loaded from the local network server in WLAN mode
 * or from the remote image host otherwise. Page changes update the title and the "n/total" label,
 * and touches on the surrounding panel are forwarded to the pager.
 */
package com.belredex.qiandao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belredex.entry.ChestCardDesign;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.transformer.AlphaPageTransformer;
import com.belredex.qiandao.transformer.ScaleInTransformer;

import java.util.ArrayList;
import java.util.List;

public class CardDesignListActivity extends FragmentActivity {
    ViewPager viewPager;

    View pannel;

    List<ChestCardDesign> chestCardDesignList;

    ArrayList<Fragment> fragments;

    private FragmentPagerAdapter pagerada;

    FragmentManager fragmentManager;

    private TextView tv_cardName;
    private TextView tv_index;
    private ImageView ivClose;
    private Button btnPrint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing decor padding and forcing MATCH_PARENT on both axes makes the window fill the
        // screen before the content is inflated.
        Window mWindow = getWindow();
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_design_list);

        ButterKnife.bind(this);

        setUpViewComponent();
    }

    private void setUpViewComponent() {
        chestCardDesignList = (List<ChestCardDesign>) this.getIntent().getSerializableExtra("cardDesignList");
        // With no "cardDesignList" extra, or an empty one, the screen finishes without a result.
        if(chestCardDesignList == null || chestCardDesignList.isEmpty()){
            //发生错误啦！
            this.finish();
            return;
        }
        Log.d("123", "length=" + chestCardDesignList.size());

        // With one design there is nothing to choose, so its id is returned at once with the same
        // result code the print button uses.
        if(chestCardDesignList.size() ==1){
            long designId = chestCardDesignList.get(0).DesignId;
            Intent intent = new Intent();
            intent.putExtra("DesignId",designId);
            setResult(2000,intent);
            finish();
        }

        pannel = findViewById(R.id.pannel);

        viewPager = (ViewPager) this.findViewById(R.id.vp_show_industry_list);

        tv_cardName = (TextView) this.findViewById(R.id.tv_cardName);
        tv_index = (TextView) this.findViewById(R.id.tv_index);

        // Setting the offscreen limit to the list size keeps every page alive, so covers are not
        // reloaded while swiping back and forth.
        viewPager.setOffscreenPageLimit(chestCardDesignList.size());
        int dimension = this.getResources().getDimensionPixelSize(R.dimen.page_margin);
        viewPager.setPageMargin(dimension);

        if (viewPager != null) {
            viewPager.removeAllViews();
        }

        btnPrint = findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page index equals list index because the adapter builds one page per entry in
                // list order.
                int currentItem = viewPager.getCurrentItem();
                long designId = chestCardDesignList.get(currentItem).DesignId;
                Intent intent = new Intent();
                intent.putExtra("DesignId",designId);
                setResult(2000,intent);
                finish();
            }
        });


        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter();
        viewPager.setAdapter(adapter);
        // AlphaPageTransformer wraps ScaleInTransformer, so both effects apply as pages scroll.
        // true reverses the drawing order of the pages.
        viewPager.setPageTransformer(true, new AlphaPageTransformer(new ScaleInTransformer()));

        // A freshly set adapter starts at page 0, so three designs show the first title and "1/3".
        int currentItem = viewPager.getCurrentItem();

        tv_cardName.setText(chestCardDesignList.get(currentItem).Title);
        tv_index.setText((currentItem + 1) + "/" + chestCardDesignList.size());

        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardDesignListActivity.this.finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tv_cardName.setText(chestCardDesignList.get(position).Title);
                // The label is one-based: position 2 of 5 shows "3/5".
                tv_index.setText((position + 1) + "/" + chestCardDesignList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

       // Swipes that land on the panel outside the pager are passed to the pager, so they still
       // change the page.
       pannel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return viewPager.dispatchTouchEvent(event);
                    }
                }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    class MyFragmentPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(CardDesignListActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // centerCrop is a Glide transformation on the loaded bitmap, applied separately from
            // the ImageView's FIT_CENTER scale type.
            RequestOptions options = new RequestOptions().centerCrop()
                    .priority(Priority.HIGH);
            Uri uri;
            // In WLAN mode the URL is built from the login name, the cover path and the current
            // event id. Otherwise the cover path is appended to a fixed image host.
            if (MyApp.getInstance().isWlanMode) {
                uri = Uri.parse(String.format(WlanPrefDef.GET_CARD_DESIGN_IMAGE_URL, MyApp.getInstance().LoginName) +
                        "?path=" + chestCardDesignList.get(position).CoverPath + "&eid=" + MyApp.getInstance().CurrentEventId);
            } else {
                uri = Uri.parse("https://img.eventapp.example" + chestCardDesignList.get(position).CoverPath);
            }

            Glide.with(CardDesignListActivity.this)
                    .load(uri)
                    .apply(options)
                    .into(iv);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages instead of throwing.
            if (chestCardDesignList != null && !chestCardDesignList.isEmpty()) {
                return chestCardDesignList.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


    }


}
