/*
 * Shows local photo files one per page, each decoded at reduced size to about the screen, and lets
 * the user delete the page being shown. The path list from the intent is copied, so deleting
 * changes only this activity's list. After each deletion the remaining paths go out through
 * LocalBroadcastManager, the adapter rebuilds its pages, and the counter is redrawn. allPages
 * starts as the intent's value and is reset from the list size after a deletion.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

import java.util.ArrayList;

/**
 * 浏览选中的本地照片：左右翻页，显示“当前页/总页数”，点击图片关闭。
 * 删除当前照片后发送SHOW_BROADCAST广播（pictureurllisted：剩下的照片），删完关闭
 */
public class ShowPhotosOfNativeActivity extends BaseActivity {

    private ViewPager viewpager_activity_photos;
    private TextView text_activity_page;
    private Button button_activity_delete;
    /**
     * Kept in a field so deletePhoto can call notifyDataSetChanged on it.
     */
    private PagerAdapter pagerAdapter;
    //总页数
    private int allPages;
    //当前页
    private int currentPage;
    //所有照片路径（复制一份，删除时不改动调用者的列表）
    private ArrayList<String> pictureUrlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showphotos_pager);
        Intent intent = getIntent();
        // allPages is taken as given and not compared with the list size until the first deletion.
        allPages = intent.getIntExtra("allPages", 0);
        currentPage = intent.getIntExtra("currentPage", 0);
        // getStringArrayListExtra returns null when the extra is missing, and the ArrayList copy
        // constructor then throws. Callers must therefore always send pictureUrlList.
        pictureUrlList = new ArrayList<String>(intent.getStringArrayListExtra("pictureUrlList"));
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        viewpager_activity_photos = (ViewPager) findViewById(R.id.viewpager_activity_photos);
        text_activity_page = (TextView) findViewById(R.id.text_activity_page);
        button_activity_delete = (Button) findViewById(R.id.button_activity_delete);
        // The layout is shared with ShowPhotosOfNetActivity, which never touches this button; only
        // this screen shows it.
        button_activity_delete.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        pagerAdapter = new PagerAdapter() {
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
                ImageView imageView = new ImageView(ShowPhotosOfNativeActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Each page is decoded on the main thread as it is built. A path that cannot be
                // decoded gives a null bitmap and an empty page.
                imageView.setImageBitmap(decodeSampledBitmap(pictureUrlList.get(position)));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // 删除后重建所有页
            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every page be destroyed and rebuilt on notifyDataSetChanged,
                // so pages after the removed one load their new paths.
                return POSITION_NONE;
            }
        };
        viewpager_activity_photos.setAdapter(pagerAdapter);
        // ViewPager clamps an out-of-range item, and showPage reads getCurrentItem afterwards, so
        // the counter shows where the pager actually landed.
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
        button_activity_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto();
            }
        });
    }

    //删除当前照片，把剩下的照片通知发布页面
    private void deletePhoto() {
        // Removes the page being shown. Example: with 3 photos, deleting index 2 leaves 2, and
        // after notifyDataSetChanged the pager shows index 1, so the counter reads 2/2.
        pictureUrlList.remove(viewpager_activity_photos.getCurrentItem());
        allPages = pictureUrlList.size();
        Intent intent = new Intent("android.intent.action.SHOW_BROADCAST");
        intent.putStringArrayListExtra("pictureurllisted", new ArrayList<String>(pictureUrlList));
        // Only receivers registered with LocalBroadcastManager in this app get the remaining
        // paths.
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        pagerAdapter.notifyDataSetChanged();
        // With nothing left the screen closes; notifyDataSetChanged has already run with a count
        // of zero.
        if (pictureUrlList.size() == 0) {
            finish();
        } else {
            showPage();
        }
    }

    //按屏幕尺寸缩小采样解码照片
    private Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqWidth = getResources().getDisplayMetrics().widthPixels;
        int reqHeight = getResources().getDisplayMetrics().heightPixels;
        int inSampleSize = 1;
        // Doubles the sample size while a further halving would still be at least the screen size
        // in either dimension. Example: a 4000x3000 photo on a 1080x1920 screen gives 2, since
        // 4000/4=1000 and 3000/4=750 are both below the screen, so it decodes at 2000x1500. An
        // unreadable file leaves the dimensions at -1, so the loop never runs.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                || options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //显示当前页/总页数
    private void showPage() {
        // getCurrentItem is zero-based, hence the +1.
        text_activity_page.setText((viewpager_activity_photos.getCurrentItem() + 1) + "/" + allPages);
    }
}
