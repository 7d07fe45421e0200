/*
 * Lets the user pick or shoot an avatar image, preview it and upload it to the account server. A
 * tap starts either the gallery picker (request 1) or the camera (request 2), and onActivityResult
 * records the image path in nativePath, sets photosel and shows a cropped, rounded preview. The
 * save button opens the wait dialog and calls savePhoto. That checks the extension, runs the file
 * through GizpImageUtils.encryptGZIP and Luban, then gzips, hex-encodes and AES-encrypts the bytes
 * before putPhoto sends them by HTTP PUT. A response with code 0 posts message 111 to handler5,
 * which broadcasts and closes the activity; every failure path dismisses waitDialog, so
 * showWaitDialog must run before savePhoto.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.GetTypeByHeadUtils;
import com.lanmefen.pingkrproject.common.utils.GizpImageUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.AESUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.ShowPhotosOfHeadActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 设置头像
 */
public class SetPhotoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Bound in initView; initListener dereferences them, so initView must run first.
     */
    private ImageView image_activity_setphoto_head;
    private ImageView image_activity_return;
    private TextView text_activity_setphoto_takephoto;
    private TextView text_activity_setphoto_trans;
    private TextView text_activity_setphoto_save;
    /**
     * Account values read once in onCreate and sent as body parameters by putPhoto.
     */
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;

    /**
     * Set only by getImageFromCamera and reused by saveImageToGallery to write to the same file
     * the camera filled.
     */
    private File appDir = null;
    private String fileName = null;
    /**
     * Holds the camera's planned output path, or the result of getPath for a gallery pick; it is
     * read by the preview tap and by save.
     */
    private String nativePath = null;   // 图片存取路径
    /**
     * Full-size bitmap decoded from the camera file before cropping.
     */
    private Bitmap bitmap2Rel;  // 最终显示的图片


    /**
     * Replaced by a new dialog on each showWaitDialog call; the upload and compression callbacks
     * dismiss whichever instance is current.
     */
    private AlertDialog waitDialog;
    private NetManagerUtils netManager;     // 网络管理器
    /**
     * Either "nativePhoto" or "cameraPhoto", reset to "" when a selection comes back empty; save
     * refuses to start while it is empty.
     */
    private String photosel;        // 选择照片模式
    /**
     * AES output of the compressed image; it is copied to tansPhotoRel only when non-empty, and
     * putPhoto reads tansPhotoRel.
     */
    private String transPhoto = null;
    private String tansPhotoRel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setphoto);
        // Created before the views so that the save button can check connectivity.
        netManager = new NetManagerUtils(getBaseContext());
        getAccountOfUsered();
        initView();
        initListener();
        initData();
    }
    /**
     * 从配置文件中获取用户账号信息
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // When no "ipToLong" entry is stored, the fixed fallback value is used instead.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890l);
    }


    /**
     * 更换头像
     */
    private void putPhoto() {
        // Called only from the Luban success path after tansPhotoRel was set to a non-empty
        // string, so getBytes() here has a value.
        Log.e("**", "**Appid:" + appid + "Account:" + mailRel + "OP:" + mailRel  + "IPAddress:" + ipToLong);
        Log.e("**", "图片压缩加密后字符串大小：" + tansPhotoRel.getBytes().length);
        RequestParams params = new RequestParams(NetContants.PHONE_ReplaceThumb_URL);
        params.addBodyParameter("AppId",appid);
        params.addBodyParameter("AuthCode",authcode);
        params.addBodyParameter("Account", mailRel);
        // OP is filled with the same mailRel value as Account; the IP below goes out as its
        // decimal long text.
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("Thumb",tansPhotoRel);

        params.addBodyParameter("IPAddress",ipToLong+"");
        // The request is a PUT to the replace-thumb URL; onCancelled and onFinished do nothing, so
        // cleanup happens only in onError and onSuccess.
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                // The dialog is dismissed and a generic toast is shown for any error; for an
                // HttpException the code, message and body are read into locals only.
                waitDialog.dismiss();
                Toast.makeText(SetPhotoActivity.this, "网络传输发生错误", Toast.LENGTH_SHORT).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // The dialog closes before parsing, so it is gone whether or not the server
                // accepted the image.
                waitDialog.dismiss();
                parseJsonRawofGetInfo(result);
            }
        });
    }


    /**
     * 解析上传图片响应Json数据
     */
    private void parseJsonRawofGetInfo(String result) {
        Log.e("***", "开始解析ing" + result);
        int messagecode;
        String message;
        // A raw "-1" body is treated as no usable reply and ignored without any toast.
        if (!result.equals("-1")) {
            try {
                java.util.Map<String, Object> mapObj = JsonUtils.getMapObj(result);
                // The cast expects an Integer under "code"; a missing key, another number type or
                // a missing "message" throws, and the catch below only logs it.
                messagecode = (int)(mapObj.get("code"));
                message = mapObj.get("message").toString();
                Log.e("***", "**" + messagecode);
                if (messagecode==0) {
                    Toast.makeText(SetPhotoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    // On code 0 the success toast is shown and the activity closes 1500 ms later
                    // through handler5.
                    handler5.sendEmptyMessageDelayed(111, 1500);
                } else {
                    Toast.makeText(SetPhotoActivity.this, message, Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e1) {
                Log.d("*****e.", e1.toString());
            }
        }
    }
    /**
     * Built without an explicit Looper, so it binds to the thread constructing the activity; only
     * what 111 is handled.
     */
    private Handler handler5 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    /** 结束当前活动  */
                    /** 发送广播，通知购物车更新 */
                    Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                    // The broadcast is local, so only receivers registered in this process for
                    // that action see it before the activity finishes.
                    LocalBroadcastManager.getInstance(SetPhotoActivity.this).sendBroadcast(intent);

                    SetPhotoActivity.this.finish();
                    break;
            }
        }
    };
    @Override
    public void initView() {
        image_activity_setphoto_head = (ImageView)findViewById(R.id.image_activity_setphoto_head);
        image_activity_return = (ImageView)findViewById(R.id.image_activity_return);
        text_activity_setphoto_trans = (TextView)findViewById(R.id.text_activity_setphoto_trans);
        text_activity_setphoto_takephoto = (TextView)findViewById(R.id.text_activity_setphoto_takephoto);
        text_activity_setphoto_save = (TextView)findViewById(R.id.text_activity_setphoto_save);
    }
    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        /** 是用户头像可以当作按钮来使用-->点击可以预览 */
        image_activity_setphoto_head.setOnClickListener(this);

        // All five views share this activity as listener and are told apart by id in onClick.
        image_activity_return.setOnClickListener(this);
        text_activity_setphoto_trans.setOnClickListener(this);
        text_activity_setphoto_takephoto.setOnClickListener(this);
        text_activity_setphoto_save.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_activity_return:
                finish();
                break;
            case R.id.image_activity_setphoto_head:
                Intent intent = new Intent(SetPhotoActivity.this,ShowPhotosOfHeadActivity.class);
                // nativePath is null here if no image has been chosen yet; the viewer is told this
                // is the user's own head.
                intent.putExtra("photoPath",nativePath); //传递路径，由Activity显示
                intent.putExtra("isOtherHead",false);
                startActivity(intent);
                break;

            case R.id.text_activity_setphoto_trans:
                getImageFromAlbum();
                // photosel is set after the picker starts; the result arrives later and can clear
                // it again through onActivityResult.
                photosel = "nativePhoto";
                break;
            case R.id.text_activity_setphoto_takephoto:
                getImageFromCamera();
                photosel = "cameraPhoto";
                break;
            case R.id.text_activity_setphoto_save:
                // Connectivity is checked before any dialog is shown; both photo modes then take
                // the same path, dialog first and then savePhoto(nativePath).
                if (netManager.isOpenNetwork()) {
                    Log.e("****","开始获取");
                    if(StringUtils.isEmpty(photosel)){
                        Toast.makeText(SetPhotoActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                    }else {
                        if (photosel.equals("nativePhoto")) {
                            // 用户选择本地图片
                            showWaitDialog();
                            savePhoto(nativePath);
                        } else if (photosel.equals("cameraPhoto")) {
                            // 用户选择拍照作为头像
                            showWaitDialog();
                            savePhoto(nativePath);
                        }
                    }
                } else {
                    Toast.makeText(SetPhotoActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 调用系统Facility从相册中获取图片，隐式Intent
     */
    protected void getImageFromAlbum(){
        // Request code 1 routes the chosen image back to the gallery branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK); // 意图
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivityForResult(intent, 1);
    }
    protected void getImageFromCamera(){
        String state = Environment.getExternalStorageState();
        // The camera is started only when external storage is mounted, since the photo is written
        // to a public directory.
        if(state.equals(Environment.MEDIA_MOUNTED)){  //判断外部存储状态，外部sd存储是否正确插入
            Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
            //图片存放在公有空间
            appDir = Environment.getExternalStoragePublicDirectory("评客");
            Log.e("******appDir:",appDir.toString());
            if (!appDir.exists()) {
                // mkdir creates only the last directory level; its result is not checked.
                appDir.mkdir();
            }
            // A millisecond timestamp name gives each capture its own file; nativePath points at
            // it before the camera has written anything.
            fileName = System.currentTimeMillis() + ".jpg";
            nativePath = appDir +"/"+ fileName;      //照片全路径
            File imageFile = new File(nativePath);

            // 如果Android 版本为7.0以上，需要做适配措施
            Uri uri;
            // From API 24 a content URI from FileProvider is passed; the authority string must
            // match a provider declared in the manifest. Older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //处理android 7.0 不能使用file://协议，应使用FileProvide
                //将File转化为Uri，供相机程序写入照片到刚才创建的文件中
                uri = FileProvider.getUriForFile(this, "me.nereo.multi_image_selector", imageFile);
            } else {
                uri = Uri.fromFile(imageFile);
            }
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // Request code 2 routes back to the camera branch of onActivityResult.
            startActivityForResult(getImageByCamera, 2);
        }else{
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 处理select activity返回的图片结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a cancelled pick is detected by null data and a cancelled
        // capture by the file failing to decode.
        if (requestCode == 1){

            if (data != null){
                ContentResolver resolver = getContentResolver();
                Uri uri = data.getData();
                try {
                    // The full image is loaded, cut to a 300-pixel centre square and given
                    // 10-pixel rounded corners for the preview only; the upload later uses the
                    // file at nativePath.
                    Bitmap bitmap2 = MediaStore.Images.Media.getBitmap(resolver, uri);  //Source type is obtained from MediaStore,ContentProvider
                    bitmap2 = BitmapUtils1.centerSquareScaleBitmap(bitmap2, 300);   //中心裁剪
                    bitmap2 = BitmapUtils1.getRoundedCornerBitmap(bitmap2, 10, 10); //圆角裁剪
                    image_activity_setphoto_head.setImageBitmap(bitmap2);
                } catch (IOException e) {
                    // A load failure is only logged; the path below is still resolved, so save can
                    // go ahead without a preview.
                    e.printStackTrace();
                }
               nativePath = getPath(this, uri);
                Log.e("****nativePath:","****"+nativePath);
            } else {
                Toast.makeText(SetPhotoActivity.this, "图片没有选择", Toast.LENGTH_SHORT).show();
                photosel = "";
                image_activity_setphoto_head.setImageResource(R.drawable.touxiang);
            }
        }else if (requestCode == 2){
            Log.e("***","nativePath:"+nativePath);
            // Decoding returns null when the camera wrote nothing, for example after the user
            // backs out, and the branch then resets to the default avatar.
            bitmap2Rel = BitmapFactory.decodeFile(nativePath);
            if(bitmap2Rel == null){
                Toast.makeText(SetPhotoActivity.this, "图片没有选择", Toast.LENGTH_SHORT).show();
                photosel = "";
                image_activity_setphoto_head.setImageResource(R.drawable.touxiang);
            }else {
                // The full bitmap is re-encoded as JPEG quality 100 into appDir/fileName, the same
                // file the camera wrote, before the preview is built from the same bitmap.
                saveImageToGallery(getBaseContext(), bitmap2Rel);
                Bitmap bitmap4 = BitmapUtils1.centerSquareScaleBitmap(bitmap2Rel, 300);   //中心裁剪
                bitmap4 = BitmapUtils1.getRoundedCornerBitmap(bitmap4, 10, 10); //圆角裁剪
                image_activity_setphoto_head.setImageBitmap(bitmap4);
            }
        }
    }

    /**
     * 保存相机拍照的图片至相册
     * @param context
     * @param bmp
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File file = new File(appDir, fileName);
        try {
            // Any failure here is only logged; the scan broadcast below is still sent.
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("*****保存异常信息1","***err:"+e.getMessage());
        } catch (java.io.IOException e) {
            Log.e("*****保存异常信息2","***err:"+e.getMessage());
        }

        // 其次通知系统图库扫描该文件
        File imageFile = new File(file.getPath());
        // The media-scanner broadcast with a file URI asks the system gallery to index the saved
        // file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
    }

    /**
     * 保存相册图片至服务器
     */
    private void savePhoto(String path) {
        // The extension must match exactly one of four lowercase strings, so an uppercase
        // extension such as "JPG" takes the wrong-format branch.
        if (path != null) {
            String type = GetTypeByHeadUtils.getExtensionName(path);
            Log.e("****type",""+type);
            if(TextUtils.equals(type,"jpeg") || TextUtils.equals(type,"jpg") || TextUtils.equals(type,"gif")|| TextUtils.equals(type,"png") ){
                try {
                    // Any exception from encryptGZIP or from starting Luban ends in the same
                    // failure toast with the dialog closed.
                    File file = GizpImageUtils.encryptGZIP(path);
                    Log.e("*******该文件竟然存在",file.getPath());
                    compressWithLs(file);
                } catch (Exception e1) {
                    Log.e("**处理图片过程","**err:"+e1.getMessage());
                    waitDialog.dismiss();
                    Toast.makeText(SetPhotoActivity.this, "图片处理失败", Toast.LENGTH_SHORT).show();
                }
            }else {
                waitDialog.dismiss();
                Toast.makeText(SetPhotoActivity.this, "图片格式不正确,请重新选择", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null path is logged and the wait dialog is closed.
            waitDialog.dismiss();
            Log.e("savePhoto", "path == null");
        }
    }

    //使用鲁班压缩
    private void compressWithLs(File file) {
        Log.e("********compressWithLs", "");
        // Luban runs on the file from encryptGZIP with gear 3 and names its output after the
        // current millisecond; results come back through the listener below.
        Luban.get(getBaseContext())
                .load(file)//传人要压缩的文件
                .putGear(3)
                .setFilename(System.currentTimeMillis() + "")
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file's bytes are gzipped, converted to a hex string and
                        // AES-encrypted in that order before upload.
                        byte[] bytes =  GizpImageUtils.image2byte(file.getPath());
                        Log.e("鲁班压缩后,bytes.lenth()",bytes.length+"");
                        try {
                            Log.e("****GizpImageUtils:","Gzip压缩前大小，bytes.length:"+bytes.length);
                            ByteArrayOutputStream baos=new ByteArrayOutputStream();
                            GZIPOutputStream gzip=new GZIPOutputStream(baos);
                            gzip.write(bytes);
                            // close() finishes the gzip stream and writes its trailer; reading
                            // baos before it would give incomplete gzip data.
                            gzip.close();
                            byte[] rel=baos.toByteArray();
                            baos.flush();
                            baos.close();
                            // byte[]转Hex字符串
                            String hexstring = GizpImageUtils.bytesToHexString(rel);
                            Log.e("**","**AES加密前十六进制字符串:"+hexstring);
                            transPhoto =  AESUtils.encrypt(hexstring);
                            // Only a non-empty ciphertext is kept and uploaded.
                            if (!StringUtils.isEmpty(transPhoto)){
                                tansPhotoRel = transPhoto;
                                // Connectivity is checked again with a fresh manager, because
                                // compression may take a while after the save tap.
                                if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
                                    putPhoto();
                                } else {
                                    waitDialog.dismiss();
                                    Toast.makeText(SetPhotoActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e1) {
                            // Errors from gzip, hex conversion or AES all give the same failure
                            // toast.
                            e1.printStackTrace();
                            waitDialog.dismiss();
                            Toast.makeText(SetPhotoActivity.this, "图片处理失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A compression error closes the wait dialog.
                    @Override
                    public void onError(Throwable e) {
                        waitDialog.dismiss();
                        Toast.makeText(SetPhotoActivity.this, "图片处理失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }
    /**
     * 显示等待dialog
     */
    private void showWaitDialog() {
        // The dialog is shown before its window is customised; setContentView on the window then
        // replaces the default alert layout with dialog_wait.
        waitDialog = new AlertDialog.Builder(SetPhotoActivity.this).create();
        waitDialog.show();
        android.view.Window window = waitDialog.getWindow();
        window.setContentView(R.layout.dialog_wait);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // A transparent background leaves only the custom layout visible, centred and wrap-sized.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imageView = (ImageView)window.findViewById(R.id.loadDialogImg);
        TextView textView = (TextView)window.findViewById(R.id.text_dialog_wait);
        textView.setText("正在上传");
        // The wait animation is attached to the image in the dialog layout.
        Animation  anim = AnimationUtils.loadAnimation(getBaseContext(),R.anim.wait);
        anim.start();
        imageView.setAnimation(anim);
    }
    /**
     * 获取绝对路径
     */
    public String getPath(final Context context, final Uri uri) {
        String path = null;
        //file:///开头的uri,这种路径的才可以被正常加载
        String pathHead = "file:///";
        /*
         * 关于Uri中的类型：
         * content类型的Uri需通过查询获取路径
         * file类型的才直接返回路径
         * */
        String type = uri.getScheme();
        Log.e("getPath",""+uri.getScheme());
        if ("content".equalsIgnoreCase(type)) {
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            if (isGooglePlayPhotosUri(uri)) {
                // Here the result is the string form of a new MediaStore content URI rather than a
                // filesystem path.
                path = getImageUrlWithAuthority(context, uri);
            } else {
                Cursor cursor = null;
                try {
                    String column = "_data";
                    String[] projection = {column};
                    cursor = context.getContentResolver().query(uri, projection, null,
                            null, null);
                    if (cursor != null) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                        // has no "_data" column; the catch logs it and path stays null.
                        int column_index = cursor.getColumnIndexOrThrow(column);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("getPath", "" + e.getMessage());
                } finally {
                    // The cursor is closed in finally, whether or not the query failed.
                    if (cursor != null)
                        cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(type)) {
            return pathHead + uri.getPath();
        }
        return path;
    }


    public boolean isGooglePhotosUri(Uri uri) {
        // Matches on the URI authority only; path and scheme are ignored.
        return "com.google.android.apps.photos.content".equals(uri
                .getAuthority());
    }

    public boolean isGooglePlayPhotosUri(Uri uri) {
        // Differs from the check above only in the authority string it compares.
        return "com.google.android.apps.photos.contentprovider".equals(uri
                .getAuthority());
    }

    public String getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream is = null;
        // A URI with no authority returns null straight away.
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                // The bitmap is decoded from the provider stream and stored through MediaStore; a
                // missing stream is logged and null is returned.
                return writeToTempImageAndGetPathUri(context, bmp).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        // The stream is closed in finally, so it is released on both the success
                        // and the error path.
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
             }
        }
        return null;
    }

    public Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the media store with the title "Title" and returns the
        // new entry's URI as a string, which is parsed back into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

}
