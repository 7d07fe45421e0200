/*
 * Shows a single head image full screen, taking its path from the "photoPath" extra. The
 * "isOtherHead" extra picks the mode. When it is true, Universal Image Loader fetches the image
 * asynchronously and stores the result in loadedBitmap. The save button is then shown, and saving
 * writes that bitmap as a JPEG to public external storage and asks the media scanner to index it.
 * Otherwise the file is decoded directly from the path and the save button gets no listener.
 * Tapping the image or pressing back finishes the activity.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShowPhotosOfHeadActivity extends BaseActivity implements View.OnClickListener {

    // 定义图片
    private PhotoView image_activity_head;
    //当前的图片路径
    private String photoPath = null;
    //图片加载
    private ImageLoader imageLoader;
    //加载配置
    private DisplayImageOptions options;
    //加载的图片
    private Bitmap loadedBitmap = null;
    //保存按钮
    private Button button_activity_head;
    //是否是别人的头像
    private boolean isOtherHead;

    /**
     * The window flags are set before setContentView. The loader, options and extras are read
     * before initView because initView branches on isOtherHead and uses imageLoader and options.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式
        initWindow();
        setContentView(R.layout.activity_showphotos_head);
        //开源框架控件
        imageLoader = ImageLoader.getInstance();
        // Caches in memory and on disk, scales exactly to the target size and follows EXIF
        // orientation; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        //获取当前图片路径
        final Intent intent = getIntent();
        photoPath = intent.getStringExtra("photoPath");
        // An empty path only shows a toast; the activity still goes on to initView with that path.
        if (StringUtils.isEmpty(photoPath)) {
            Toast.makeText(this, "图片没有选择", Toast.LENGTH_SHORT).show();
        }
        //是否是他人头像
        isOtherHead = intent.getBooleanExtra("isOtherHead", false);
        //初始化控件
        initView();
    }

    /**
     * 设置沉浸式状态栏
     */
    private void initWindow() {
        // Only API 19 and above get the translucent, tinted status bar; older versions keep the
        // default one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //设置状态栏颜色
            tintManager.setStatusBarTintResource(R.color.colorLoginText2);//通知栏所需颜色
        }
    }

    /**
     * With on true the translucent-status bit is ORed into the flags, and with false it is cleared
     * with AND NOT, leaving all other flag bits untouched. The change only applies once the
     * attributes are written back with setAttributes.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void initView() {
        // 选中的图片，绑定控件，图片居中
        image_activity_head = (PhotoView) findViewById(R.id.image_activity_head);
        image_activity_head.enable();
        image_activity_head.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping the image itself closes the viewer through onClick.
        image_activity_head.setOnClickListener(this);
        //保存
        button_activity_head = (Button) findViewById(R.id.button_activity_head);
        // The save button is made visible and wired only in this branch; in the local branch it
        // keeps its layout visibility and has no listener.
        if (isOtherHead) {
            //使用开源控件
            useImageloder();
            //设置为可见
            button_activity_head.setVisibility(View.VISIBLE);
            //初始化监听器
            initListener();
        } else {
            //从本地中获取新的图片
            initData();
        }
    }

    @Override
    public void initData() {
        // Decodes the file at full resolution on the calling thread; a null result, when the file
        // can't be decoded, leaves the view without an image.
        final Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        if (bitmap != null) {
            image_activity_head.setImageBitmap(bitmap);
        }
    }

    @Override
    public void initListener() {
        button_activity_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_activity_head:
                finish();
                break;
            case R.id.button_activity_head:
                // loadedBitmap stays null until onLoadingComplete sets it, so a tap before loading
                // finishes hits the null check and does nothing.
                saveImageToGallery(getBaseContext(), loadedBitmap);
                break;
        }
    }

    //保存文件到指定路径
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 图片尚未加载完成时不保存
        if (bmp == null) {
            return;
        }
        // 首先保存图片
        File appDir = Environment.getExternalStoragePublicDirectory("评客");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds, e.g. 1700000000000.jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // Either caught exception logs and returns early, so a failed write sends no scan
        // broadcast and shows no success toast.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the RGB_565 bitmap has no alpha channel to
            // lose.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("*****保存异常信息1", "***err:" + e.getMessage());
            return;
        } catch (IOException e) {
            Log.e("*****保存异常信息2", "***err:" + e.getMessage());
            return;
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .fromFile(new File(file.getPath()))));
        // The scan broadcast above lets the gallery index the new file; this toast is reached only
        // when the write succeeded.
        Toast.makeText(ShowPhotosOfHeadActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 使用开源框架加载图片，监听图片的加载状态
     */
    private void useImageloder() {
        // Loads without a target view; the bitmap reaches the screen only through
        // onLoadingComplete, and a failure only logs, leaving the image blank and saving disabled.
        imageLoader.loadImage(photoPath, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("***", "imageLoder下载开始");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("***", "imageLoder失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.e("***", "imageLoder下载完成");
                // Keeping the bitmap in a field lets saveImageToGallery reuse the loaded image
                // without fetching it again.
                loadedBitmap = loadedImage;
                image_activity_head.setImageBitmap(loadedBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 点击物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns true, so super is skipped; every other
        // key is passed to super unchanged.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
