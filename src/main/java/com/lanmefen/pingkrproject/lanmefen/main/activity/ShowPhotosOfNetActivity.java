/*
 * Pages through remote images and shows a position counter. Each page's image loads through the
 * Universal Image Loader singleton with memory and disk caching. The URL list and starting page
 * come from the intent. The counter's total is the intent's allPages and is never recomputed,
 * because nothing here changes the list.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

import java.util.List;

/**
 * 浏览网络图片：左右翻页，显示“当前页/总页数”，点击图片关闭。
 * currentPage从0开始；超出范围时ViewPager停在最后一张
 */
public class ShowPhotosOfNetActivity extends BaseActivity {

    private ViewPager viewpager_activity_photos;
    private TextView text_activity_page;
    //总页数
    private int allPages;
    //当前页
    private int currentPage;
    //所有图片地址
    private List<String> pictureUrlList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showphotos_pager);
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha. EXACTLY scales the
        // image down to the target view size, and considerExifParams applies the photo's EXIF
        // rotation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        Intent intent = getIntent();
        allPages = intent.getIntExtra("allPages", 0);
        currentPage = intent.getIntExtra("currentPage", 0);
        // This is an unchecked cast, so the sender must put a Serializable List of Strings. A
        // missing extra leaves the field null, and getCount then throws.
        pictureUrlList = (List<String>) intent.getSerializableExtra("pictureUrlList");
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        viewpager_activity_photos = (ViewPager) findViewById(R.id.viewpager_activity_photos);
        text_activity_page = (TextView) findViewById(R.id.text_activity_page);
    }

    @Override
    public void initData() {
        // The adapter is not kept in a field, since no code here changes the list after this
        // point.
        viewpager_activity_photos.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictureUrlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ShowPhotosOfNetActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // displayImage loads asynchronously and fills the view when done, so a page can be
                // blank briefly.
                imageLoader.displayImage(pictureUrlList.get(position), imageView, options);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This must follow setAdapter, because the pager has no pages to select before that.
        viewpager_activity_photos.setCurrentItem(currentPage);
        showPage();
    }

    @Override
    public void initListener() {
        viewpager_activity_photos.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage();
            }
        });
    }

    //显示当前页/总页数
    private void showPage() {
        // getCurrentItem is zero-based, hence the +1.
        text_activity_page.setText((viewpager_activity_photos.getCurrentItem() + 1) + "/" + allPages);
    }
}
