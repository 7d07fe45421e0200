/*
 * Sets up process-wide services when the app starts. attachBaseContext installs MultiDex. onCreate
 * then stores the context in a static field, configures the Universal Image Loader singleton on
 * the calling thread, and starts a background thread that initializes xUtils and ShareSDK, opens
 * the DBManager database and records the screen size. SCREEN_W and SCREEN_H therefore read as 0
 * until that thread has run. initSmallVideo is separate and static: it picks a public
 * external-storage directory as the VCamera cache path and then initializes VCamera with the
 * caller's context.
 */
package com.lanmefen.pingkrproject.lanmefen.base;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.dao.DBManager;

import java.io.File;

import mabeijianxi.camera.VCamera;
import mabeijianxi.camera.util.DeviceUtils;

import org.xutils.x;

public class MyApplication extends MultiDexApplication {

    public static Context applicationContext;
    public static int SCREEN_W;
    public static int SCREEN_H;
    private static DBManager dbHelper;
    private static String videoPathOfSD = null;//视频存储到SD卡
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initThirdService starts its thread, because that thread passes
        // applicationContext to ShareSDK, DBManager and getSystemService.
        applicationContext = this;
        initImageLoader();
        initThirdService();
    }

    private void initThirdService() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.e("qsy", "开始初始化第三方服务");
                // Background priority makes this start-up work compete less with the main thread
                // for CPU time.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                x.Ext.init(MyApplication.this);
                ShareSDK.initSDK(applicationContext);

                //初始化数据库
                dbHelper = new DBManager(applicationContext);
                dbHelper.openDatabase();
                WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
                // Both values are pixel sizes of the default display in whatever orientation it
                // has when this thread runs.
                SCREEN_H = wm.getDefaultDisplay().getHeight();
                SCREEN_W = wm.getDefaultDisplay().getWidth();
            }
        }.start();

    }

    private void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "LoaderPhoto/imagecache/");
        // threadPriority is NORM_PRIORITY - 2, that is 5 - 2 = 3. LIFO order loads the most
        // recently requested image first, and the decoder argument true turns on its logging.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .imageDecoder(new BaseImageDecoder(true))
                .diskCache(new UnlimitedDiskCache(cacheDir))  //磁盘缓存
                .memoryCache(new LruMemoryCache(4*1024*1024)) //缓存到内存
                .diskCacheFileCount(100)
                .memoryCacheSizePercentage(20)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // Runs on the main thread inside onCreate, so the singleton is configured before any
        // activity can request an image.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    public static void initSmallVideo(Context context) {
        // The directory is only resolved here, not created; exists() below decides which path ZTE
        // devices get.
        File appDir = Environment.getExternalStoragePublicDirectory("评客");
        Log.e("qsy", "qsyappDir:" + appDir.toString());
        //兼容zte设备
        if (DeviceUtils.isZte()) {
            if (appDir.exists()) {
                videoPathOfSD = appDir.toString();
                Log.e("qsy", "1");
            } else {
                // If the path has no "/sdcard/" segment, replace leaves it unchanged. The
                // result ends in the directory name once, like the other branches.
                videoPathOfSD = appDir.getPath().replace("/sdcard/", "/sdcard-ext/");
                Log.e("qsy", "2");
            }
        } else {
            videoPathOfSD = appDir.toString();
            Log.e("qsy", "3");
        }

        //拍摄视频缓存路径
        VCamera.setVideoCachePath(videoPathOfSD);
        Log.e("qsy", videoPathOfSD);
        //开启log输出
        VCamera.setDebugMode(true);
        //初始化拍摄SDK
        VCamera.initialize(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate runs, makes classes in secondary dex files loadable by
        // everything onCreate starts.
        MultiDex.install(this);
    }
}
