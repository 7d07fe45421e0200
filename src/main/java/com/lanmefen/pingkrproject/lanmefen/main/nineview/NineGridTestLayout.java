/*
 * Shows comment images as a grid of square thumbnails, or shows one video cover with a play icon.
 * setUrlList copies the lists, rebuilds the child views and requests layout. onMeasure and
 * onLayout then give every child the same square cell, whose size and column count depend only on
 * the number of children. Tapping an image opens the full-size URL list at that index; tapping the
 * cover opens the video player with the stored link.
 */
package com.lanmefen.pingkrproject.lanmefen.main.nineview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanmefen.pingkrproject.lanmefen.main.activity.ShowPhotosOfNetActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.videoPlay.VideoPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格显示评点的图片（缩略图），点击打开大图浏览；视频只显示一个带播放按钮的封面，点击播放视频
 */
public class NineGridTestLayout extends ViewGroup {

    /**
     * Limits the number of cells when isShowAll is false; for example, 12 URLs then produce 9
     * cells.
     */
    private static final int MAX_COUNT = 9;

    private boolean isShowAll = false;
    private List<String> urlList = new ArrayList<String>();
    private List<String> thumbUrlList = new ArrayList<String>();
    /**
     * Only the value 1 selects the video layout; any other value shows images.
     */
    private int isVideo;
    private String videoLink = "";

    private int spacing;
    private DisplayImageOptions options;

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three dp rounded to whole pixels; for example, density 3 gives a 9 px gap between cells.
        spacing = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.LTGRAY))
                .showImageOnFail(new ColorDrawable(Color.LTGRAY))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * false：最多显示9张
     */
    public void setIsShowAll(boolean isShowAll) {
        // Takes effect only on the next setUrlList call, because the child views are built there.
        this.isShowAll = isShowAll;
    }

    /**
     * @param urlList      原图地址，点击时浏览
     * @param thumbUrlList 缩略图地址，和urlList一一对应，显示在格子里
     * @param isVideo      1：视频，显示第一张缩略图作封面
     * @param videoLink    视频地址
     */
    public void setUrlList(List<String> urlList, List<String> thumbUrlList, int isVideo, String videoLink) {
        // 调用者会复用传进来的列表，这里保存一份
        this.urlList = new ArrayList<String>(urlList);
        // thumbUrlList may be shorter than urlList; for positions past its end, displayThumb falls
        // back to the full image URL.
        this.thumbUrlList = new ArrayList<String>(thumbUrlList);
        this.isVideo = isVideo;
        this.videoLink = videoLink;

        // Old children are removed first, so switching between video and image mode, or moving to
        // a shorter list, leaves no stale cells.
        removeAllViews();
        if (isVideo == 1) {
            addView(createVideoView());
        } else {
            int count = isShowAll ? this.urlList.size() : Math.min(this.urlList.size(), MAX_COUNT);
            for (int i = 0; i < count; i++) {
                addView(createImageView(i));
            }
        }
        requestLayout();
    }

    private ImageView createImageView(final int position) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        displayThumb(imageView, position);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ShowPhotosOfNetActivity.class);
                intent.putExtra("allPages", urlList.size());//总共多少页
                intent.putExtra("currentPage", position);//当前指定的页
                // A new ArrayList is passed, so the extra is a Serializable snapshot of the URLs
                // at the moment of the tap.
                intent.putExtra("pictureUrlList", (Serializable) new ArrayList<String>(urlList));//所有图片地址集合
                startActivity(intent);
            }
        });
        return imageView;
    }

    private View createVideoView() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(Color.DKGRAY);
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With no thumbnails, the cover stays empty over the dark grey background. displayThumb is
        // skipped here because its fallback would index urlList.
        if (thumbUrlList.size() > 0) {
            displayThumb(cover, 0);
        }
        frameLayout.addView(cover, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView play = new ImageView(getContext());
        play.setImageResource(android.R.drawable.ic_media_play);
        frameLayout.addView(play, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoPlayerActivity.class);
                intent.putExtra("path", videoLink);
                startActivity(intent);
            }
        });
        return frameLayout;
    }

    private void displayThumb(ImageView imageView, int position) {
        // Uses the thumbnail at the same index if there is one, and the full URL otherwise. The
        // image loader shows a light grey placeholder while loading or after a failure, and caches
        // the image in memory and on disk.
        String url = position < thumbUrlList.size() ? thumbUrlList.get(position) : urlList.get(position);
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    private void startActivity(Intent intent) {
        // A context that is not an Activity, such as the application context, cannot start an
        // activity without FLAG_ACTIVITY_NEW_TASK.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    /**
     * 一张图（或视频封面）显示大一些；4张排成两列；其余三列
     */
    private int getColumns() {
        int count = getChildCount();
        if (count == 1) {
            return 1;
        }
        return count == 4 ? 2 : 3;
    }

    private int getCellSize(int width) {
        if (getChildCount() == 1) {
            // A single child gets two thirds of the width; for example, a width of 900 px gives a
            // 600 px cell.
            return width * 2 / 3;
        }
        // The width always holds three cells and two gaps, so the two-column grid of 4 children
        // leaves the right third empty. For example, 900 px with 9 px spacing gives (900-18)/3 =
        // 294 px.
        return (width - 2 * spacing) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // When the width is unconstrained, the screen width is used instead so the cells still
            // get a finite size.
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int count = getChildCount();
        int height = getPaddingTop() + getPaddingBottom();
        if (count > 0) {
            int cellSize = getCellSize(width - getPaddingLeft() - getPaddingRight());
            int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            // Ceiling division: 5 children in 3 columns give (5+2)/3 = 2 rows, so the height is
            // two cells plus one gap.
            int rows = (count + getColumns() - 1) / getColumns();
            height += rows * cellSize + (rows - 1) * spacing;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int columns = getColumns();
        int cellSize = getCellSize(r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < count; i++) {
            // Children fill the grid row by row; with 3 columns, child 4 goes to column 1 of row
            // 1.
            int left = getPaddingLeft() + (i % columns) * (cellSize + spacing);
            int top = getPaddingTop() + (i / columns) * (cellSize + spacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
