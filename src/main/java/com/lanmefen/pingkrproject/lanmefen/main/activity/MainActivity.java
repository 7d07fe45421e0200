/*
 * Main screen that shows four fragment pages in a ViewPager, kept in step with a bottom RadioGroup
 * of tabs. On launch it either sends the user to LoginActivity, when a stored flag is set, or
 * reads the saved credentials and starts network requests. The credential fields filled by
 * getAccountOfUsered are shared by every POST. The profile reply stores a nickname in preferences,
 * the version reply is compared with the installed versionCode and may open an update dialog, and
 * the notice reply sets the badge on the "me" tab each time the screen resumes. Results from child
 * activities are routed by request code, either to a page switch plus a local broadcast or to one
 * fragment's onActivityResult. getAccountOfUsered and getVersionName must run before the requests
 * that read their fields, and initView must run before initListener, initData and any notice reply
 * that touches badgeView.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.CloseActivityUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService.SearchTextAddressActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.MainPageAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.fragment.FirstPageFragment;
import com.lanmefen.pingkrproject.lanmefen.main.fragment.NewInfoFragment;
import com.lanmefen.pingkrproject.lanmefen.main.fragment.PersonCenterFragment;
import com.lanmefen.pingkrproject.lanmefen.main.fragment.SearchFragment;
import com.lanmefen.pingkrproject.lanmefen.main.otherview.BadgeView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页面，由ViewPager承载四个fragment。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    //用户登陆的信息
    private String appid;
    /**
     * Together with appid above, these are read once from preferences in getAccountOfUsered and
     * posted with each request; mailRel is sent as both Account and OP, and ipToLong as IP.
     */
    private String authcode;
    private String mailRel;
    private long ipToLong;

    /**
     * Looked up in initView; clicking it starts MakeTopicActivity with request code 301, whose
     * result onActivityResult handles.
     */
    private Button center_Button;
    private RadioGroup tab_menu;
    private RadioButton radiobutton_shouye, radiobutton_newinfo, radiobutton_search, radiobutton_me;
    private ViewPager viewpager;
    private MainPageAdapter mainPageAdapter;
    /**
     * The order of this list fixes the page indexes: 0 first page, 1 new info, 2 search, 3 person
     * center. onClick, onPageSelected and the INDEX routing in onActivityResult all rely on it.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast, because the current time minus 0 is far above 2000.
     */
    private long mExitTime;
    /**
     * Replaced in getVersionName by the installed package's code; getVersion compares the server's
     * version against this value.
     */
    private int versionCode = 1;
    /**
     * Overwritten by the URL field of a successful version reply; the update dialog opens whatever
     * value this holds when the user confirms.
     */
    private String appUrl = "https://www.wandoujia.com/";
    private String versionName;
    private BadgeView badgeView;//找一个View来连接这个控件进行初始化
    /**
     * Cleared and then replaced on each notice reply; its size becomes the badge count.
     */
    private List<Map<String, Object>> notifyNumData = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏的颜色
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and up, the status bar is made translucent and tinted with a color
            // resource. On API 23 and up, setDarkStatusIcon then also sets the status bar color to
            // white.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.colorLoginBackGround6);//通知栏所需颜色
        }
        setDarkStatusIcon(true);
        setContentView(R.layout.activity_main);
        // If the stored flag is true, this activity only starts LoginActivity and finishes,
        // without building views or sending requests. False is the fallback when the key is
        // absent.
        boolean isGotoLoginActivity = PreferencesUtils.getBoolean(getBaseContext(), "isGotoLoginActivity", false);
        if (!isGotoLoginActivity) {
            // Registered so that CloseActivityUtils.exitClient can close this activity along with
            // the others in that list on a double back press.
            CloseActivityUtils.activityList.add(this);//登陆成功就加入到类似容器中
            // Must come before getPost1 and getVersion, which post the fields filled here.
            getAccountOfUsered();
            // Fills versionCode first, so the version reply is compared with the installed code
            // instead of the initial 1.
            getVersionName();
            NetManagerUtils netManagerUtils = new NetManagerUtils(this);
            // Profile and version requests are sent only when a network is reported open; the
            // notice request in onResume has no such check.
            if (netManagerUtils.isOpenNetwork()) {
                getPost1();
                getVersion();
                Log.e("**", "**开始请求版本信息");
            }
            // initView must precede initListener and initData, which use the views it looks up.
            initView();
            initListener();
            initData();
        } else {
            //如果这个判断符合条件就跳转到登陆界面
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    private void setDarkStatusIcon(boolean bDark) {
        // Below API 23 nothing happens. Otherwise the status bar turns white, and bDark decides
        // whether its icons and text are drawn dark.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {   //android6.0以后可以对状态栏文字颜色和图标进行修改
            View decorView = getWindow().getDecorView();
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
            if (decorView != null) {
                // Reads the current flags and changes only the light-status-bar bit, so any other
                // system UI visibility flags stay as they were.
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after child activities close, so the
        // badge count is refetched each time.
        getPostForNotifyNum();//获取消息通知数量
    }

    /**
     * 设置沉浸式状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit is set or cleared. The attributes must be passed
            // back through setAttributes for the change to apply.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // When no value is stored, ipToLong falls back to the fixed default given here.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    public void initView() {
        viewpager = (ViewPager) findViewById(R.id.main_viewpager);
        // The ViewPager keeps one page on each side of the current one ready, so a swipe to a
        // neighbour needs no rebuild.
        viewpager.setOffscreenPageLimit(1);//设置它的预加载机制，即加载下一个视图，有利于流畅滑动。

        center_Button = (Button) findViewById(R.id.centerActionButton);
        tab_menu = (RadioGroup) findViewById(R.id.tab_menu);
        radiobutton_shouye = (RadioButton) findViewById(R.id.radiobutton_main_shouye);
        radiobutton_newinfo = (RadioButton) findViewById(R.id.radiobutton_main_newinfo);
        radiobutton_search = (RadioButton) findViewById(R.id.radiobutton_main_search);
        radiobutton_me = (RadioButton) findViewById(R.id.radiobutton_main_me);

        //初始化消息提示组件
        badgeView = new BadgeView(this);
        // The badge is anchored to the "me" tab. The margins below (left 0, top 5, right 10,
        // bottom 0) place the red dot relative to that button.
        badgeView.setTargetView(radiobutton_me);
        badgeView.setBadgeMargin(0, 5, 10, 0);//参数用来规定了红色提示点的提示位置，即坐标
    }

    /**
     * 圆形ActionButton菜单
     */
    private void initCircleButtonView() {
        int redActionMenuRadius = getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);
        int blueSubActionButtonSize = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int blueSubActionButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);
        Button centerActionButton = (Button) findViewById(R.id.centerActionButton);
        // Each of the three sub-buttons gets its own selector background; they are otherwise built
        // the same way.
        SubActionButton.Builder lCSubBuilder1 = new SubActionButton.Builder(this);
        lCSubBuilder1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape_cycle_green_selector));
        SubActionButton.Builder lCSubBuilder2 = new SubActionButton.Builder(this);
        lCSubBuilder2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape_cycle_blue_selector));
        SubActionButton.Builder lCSubBuilder3 = new SubActionButton.Builder(this);
        lCSubBuilder3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape_cycle_red_selector));
        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(-1, -1);
        blueContentParams.setMargins(blueSubActionButtonContentMargin, blueSubActionButtonContentMargin,
                blueSubActionButtonContentMargin, blueSubActionButtonContentMargin);
        lCSubBuilder1.setLayoutParams(blueContentParams);
        lCSubBuilder2.setLayoutParams(blueContentParams);
        lCSubBuilder3.setLayoutParams(blueContentParams);
        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(blueSubActionButtonSize, blueSubActionButtonSize);
        lCSubBuilder1.setLayoutParams(blueParams);
        lCSubBuilder2.setLayoutParams(blueParams);
        lCSubBuilder3.setLayoutParams(blueParams);
        ImageView lcIcon1 = new ImageView(this);
        ImageView lcIcon2 = new ImageView(this);
        ImageView lcIcon3 = new ImageView(this);
        lcIcon1.setImageDrawable(getResources().getDrawable(R.drawable.cyclemenu_pan));
        lcIcon2.setImageDrawable(getResources().getDrawable(R.drawable.cyclemenu_camera));
        lcIcon3.setImageDrawable(getResources().getDrawable(R.drawable.cyclemenu_loc));
        SubActionButton button1 = lCSubBuilder1.setContentView(lcIcon1).build();
        SubActionButton button2 = lCSubBuilder2.setContentView(lcIcon2).build();
        SubActionButton button3 = lCSubBuilder3.setContentView(lcIcon3).build();
        // The three sub-buttons fan out on an arc of the dimension radius from -50 to -130 degrees
        // around centerActionButton, spanning 80 degrees.
        final FloatingActionMenu leftCenterMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(button1)
                .addSubActionView(button2)
                .addSubActionView(button3)
                .setRadius(redActionMenuRadius)
                .setStartAngle(-50)
                .setEndAngle(-130)
                .attachTo(centerActionButton)
                .build();
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MakeTopicActivity.class);
                // Uses the same request code 301 as the center button's own click, so
                // onActivityResult treats both results alike.
                startActivityForResult(intent, 301);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MainActivity.this, "扫条形码", Toast.LENGTH_SHORT).show();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SearchTextAddressActivity.class);
                // Started without a request code, so this screen's result never reaches
                // onActivityResult.
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化fragment数据
     */
    public void initData() {
        FirstPageFragment firstPageFragment = new FirstPageFragment();
        fragments.add(firstPageFragment);
        NewInfoFragment newInfoFragment = new NewInfoFragment();
        fragments.add(newInfoFragment);
        SearchFragment searchFragment = new SearchFragment();
        fragments.add(searchFragment);
        PersonCenterFragment personCenterFragment = new PersonCenterFragment();
        fragments.add(personCenterFragment);

        mainPageAdapter = new MainPageAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(mainPageAdapter);
        // The screen opens on page index 1 (new info) rather than 0, and without scroll animation.
        viewpager.setCurrentItem(1, false);
        //默认消息页(不使用动画)
    }

    public void initListener() {
        center_Button.setOnClickListener(this);
        radiobutton_shouye.setOnClickListener(this);
        radiobutton_newinfo.setOnClickListener(this);
        radiobutton_search.setOnClickListener(this);
        radiobutton_me.setOnClickListener(this);
        // Swipes move the pager without a tab click, so this listener is what keeps the checked
        // tab in step during swipes.
        viewpager.setOnPageChangeListener(new MainPagerListener());
    }

    @Override
    public void onClick(View v) {
        // Each tab maps to a page index in the fragments order. The jump is made without
        // animation, so pages in between are not scrolled past.
        switch (v.getId()) {
            case R.id.radiobutton_main_shouye:

                viewpager.setCurrentItem(0, false);
                break;
            case R.id.radiobutton_main_newinfo:

                viewpager.setCurrentItem(1, false);
                break;
            case R.id.radiobutton_main_search:

                viewpager.setCurrentItem(2, false);
                break;
            case R.id.radiobutton_main_me:

                viewpager.setCurrentItem(3, false);
                break;
            case R.id.centerActionButton:
                Intent intent = new Intent();
                intent.setClass(this, MakeTopicActivity.class);
                startActivityForResult(intent, 301);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. For 301 and 302, a true "isGotoFirstFragment"
        // extra switches to page 0 and sends a broadcast that stays inside the app. For 303, a
        // true "isGotoPersonFragmentFragment" extra does the same for page 3.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            boolean isGotoFirstFragment = data.getBooleanExtra("isGotoFirstFragment", false);
            if (isGotoFirstFragment) {
                viewpager.setCurrentItem(0, false);
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if (requestCode == 302 && resultCode == RESULT_OK) {
            boolean isGotoFirstFragment = data.getBooleanExtra("isGotoFirstFragment", false);
            if (isGotoFirstFragment) {
                viewpager.setCurrentItem(0, false);
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if (requestCode == 303 && resultCode == RESULT_OK) {
            boolean isGotoPersonFragmentFragment = data.getBooleanExtra("isGotoPersonFragmentFragment", false);
            if (isGotoPersonFragmentFragment) {
                viewpager.setCurrentItem(3, false);
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if (requestCode == 501 && resultCode == RESULT_OK) {
            // A missing INDEX defaults to 0, which forwards the result to the first-page fragment.
            // Index 2 and any other value match no case and are dropped.
            int index = data.getIntExtra("INDEX", 0);
            switch (index) {
                case 0:
                    Log.d("***", "MainActivity收到了从CommentDetialsActivity传来值");
                    mainPageAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
                    break;
                case 1:
                    Log.d("***", "MainActivity收到了从CommentDetialsActivity传来值");
                    mainPageAdapter.getItem(1).onActivityResult(requestCode, resultCode, data);
                    break;
                case 3:
                    Log.d("***", "MainActivity收到了从CommentDetialsActivity传来值");
                    mainPageAdapter.getItem(3).onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else if (requestCode == 701 && resultCode == RESULT_OK) {
            // Same routing as code 501: INDEX 0, 1 or 3 passes the untouched result to that page's
            // fragment, and the default case ignores the rest.
            int index = data.getIntExtra("INDEX", 0);
            switch (index) {
                case 0:
                    Log.d("***", "MainActivity收到了从ReplayCommentActivity2传来值");
                    mainPageAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
                    break;
                case 1:
                    Log.d("***", "MainActivity收到了从ReplayCommentActivity2传来值");
                    mainPageAdapter.getItem(1).onActivityResult(requestCode, resultCode, data);
                    break;
                case 3:
                    Log.d("***", "MainActivity收到了从ReplayCommentActivity2传来值");
                    mainPageAdapter.getItem(3).onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * ViewPager页面切换监听，同步底部tab选中状态
     */
    private class MainPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //滑动时隐藏软键盘
            View mv = MainActivity.this.getWindow().peekDecorView();
            if (mv != null) {
                InputMethodManager inputmanger = (InputMethodManager) MainActivity.this.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // RadioGroup.check only changes the checked state and does not call the tabs'
            // OnClickListener, so this sync never loops back into setCurrentItem.
            switch (position) {
                case 0:
                    tab_menu.check(R.id.radiobutton_main_shouye);
                    break;
                case 1:
                    tab_menu.check(R.id.radiobutton_main_newinfo);
                    break;
                case 2:
                    tab_menu.check(R.id.radiobutton_main_search);
                    break;
                case 3:
                    tab_menu.check(R.id.radiobutton_main_me);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            // Asks the PackageManager for this app's own package info. Flags of 0 request no extra
            // data, only the basic fields such as the version name and code read below.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("**err:", "" + e.getMessage());
        }
        versionName = packInfo.versionName;
        versionCode = packInfo.versionCode;
        Log.e("*******version", "versionName:" + versionName + "  versionCode:" + versionCode);
    }

    /**
     * 获取相关的版本信息
     */
    private void getVersion() {
        // Sends type 1 and Market 6 with the credentials. The reply holds code, URL and version.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("type", 1);
        params.put("Market", 6);
        asyncHttpClient.post(NetContants.PHONE_GetAppVer_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode1, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                Log.e("*****版本更新", "**请求返回：" + str);
                try {
                    Map<String, String> map = JsonUtils.getMapStr(str);
                    // A code of "0" means success. appUrl is replaced before the comparison, so it
                    // changes even when no dialog follows.
                    if (map.get("code").toString().equals("0")) {
                        Log.e("*****版本更新", "版本信息获取成功");
                        appUrl = map.get("URL").toString();
                        Log.e("*****版本更新", " appUrl：" + appUrl);
                        int versioncodeGet = Integer.valueOf(map.get("version").toString());
                        Log.e("*****版本更新", "versioncodeGet:" + versioncodeGet);
                        // The dialog is offered only when the server version is strictly greater
                        // and the URL is not empty. With installed 5, server 6 shows the dialog;
                        // server 5 or 4 only logs.
                        if (versioncodeGet > versionCode && !StringUtils.isEmpty(appUrl)) {
                            junpDialog();
                        } else {
                            Log.e("**版本更新", "不具备更新条件");
                        }
                    } else {
                        Log.e("**版本更新", "返回错误请求信息");
                    }
                } catch (Exception e) {
                    Log.e("**welcome", "**err:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] e, Throwable throwable) {
                Log.e("err**", "**" + statusCode);
            }
        });
    }

    private void goToAPPMarket(String marketAppUrl) {
        Intent localIntent = new Intent("android.intent.action.VIEW");
        Uri localUri = Uri.parse(marketAppUrl);
        localIntent.setData(localUri);
        // resolveActivity returns null when no installed app can view the URI. Checking it first
        // avoids the exception startActivity would throw, and a toast is shown instead.
        if (localIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(localIntent);
        } else {
            Toast.makeText(MainActivity.this, "天啊，您连浏览器都没有，您买个手机干啥？", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Profile request; its reply is handed to parseJsonRawofGetInfo, which stores the nickname.
     */
    private void getPost1() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        asyncHttpClient.post(NetContants.PHONE_GetBaseInformation_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode1, Header[] headers, byte[] responseBody) {
                String str1 = new String(responseBody);
                Log.e("**", "**str1:" + str1);
                parseJsonRawofGetInfo(str1);
            }

            @Override
            public void onFailure(int statusCode1, Header[] headers, byte[] e, Throwable throwable) {
                Log.e("err1**", "**" + statusCode1);
            }
        });
    }

    private void parseJsonRawofGetInfo(String str1) {
        Map<String, Object> mapObj1 = null;
        List<Map<String, Object>> listData1 = null;
        Map<String, Object> usrMap = null;
        int messagecode1 = -1;
        Log.e("***nickname", "开始解析ing" + str1);
        try {
            mapObj1 = JsonUtils.getMapObj(str1);
            // The cast works only if the JSON parser gives an Integer for code; any other type
            // throws and is caught below.
            messagecode1 = (int) mapObj1.get("code");
            Log.e("***", "**messagecode1:" + messagecode1);
            listData1 = JsonUtils.getListMap(mapObj1.get("data").toString());
            // The first data entry is taken before the code is checked. An empty data list
            // therefore throws, and the stored nickname is left unchanged whatever the code was.
            usrMap = listData1.get(0);
            if (messagecode1 == 0) {
                PreferencesUtils.putString(getBaseContext(), "nickname", usrMap.get("NickName").toString());

            } else {
                // A non-zero code clears the nickname to an empty string instead of leaving the
                // old one.
                PreferencesUtils.putString(getBaseContext(), "nickname", "");
            }
            Log.e("***nickname", "nickname1:" + PreferencesUtils.getString(getBaseContext(), "nickname"));
        } catch (Exception e1) {
            Log.e("**e1", "**" + e1.getMessage());
        }
    }

    /**
     * Posts the same parameters as getPost1 to the notice-list URL. Because onResume calls it, it
     * also runs right after onCreate on first launch.
     */
    private void getPostForNotifyNum() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", mailRel);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        asyncHttpClient.post(NetContants.PHONE_NoticeList_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode1, Header[] headers, byte[] responseBody) {
                String str1 = new String(responseBody);
                Log.e("******onResume", "**" + str1);
                parseJsonRawofNotifyNum(str1);
            }

            @Override
            public void onFailure(int statusCode1, Header[] headers, byte[] e, Throwable throwable) {
                Log.e("******onResume", "**" + statusCode1);
            }
        });
    }

    private void parseJsonRawofNotifyNum(String str1) {
        Map<String, Object> mapObj = null;
        int messagecode1 = -1;
        // The list is emptied before parsing, so a failed parse leaves it empty while the badge
        // keeps its previous state.
        notifyNumData.clear();
        try {
            mapObj = JsonUtils.getMapObj(str1);
            messagecode1 = (int) mapObj.get("code");
            if (messagecode1 == 0) {
                notifyNumData = JsonUtils.getListMap(mapObj.get("data").toString());
                int size = notifyNumData.size();
                // The badge shows the number of entries, not a count field: a data array of 3
                // notices gives a badge of 3.
                badgeView.setBadgeCount(size);
            } else {
                // A non-zero code hides the badge rather than setting it to zero.
                badgeView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("******onResume", e.toString());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms exits. For example, a press at 10000 ms shows the
            // toast and records 10000; a press at 11500 ms (gap 1500) exits, while one at 12500 ms
            // (gap 2500) shows the toast again and records 12500.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.toast_http_12, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                CloseActivityUtils.exitClient(this);
            }
            // Returning true consumes the back key, so a single press never finishes the activity
            // by default.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void junpDialog() {
        // Called only from the version reply. Confirming opens the current appUrl through
        // goToAPPMarket, and cancelling just dismisses the dialog.
        AlertDialog.Builder dialog0 = new AlertDialog.Builder(this);
        dialog0.setTitle("版本更新");
        dialog0.setMessage("是否升级本应用到最新版本?");
        dialog0.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToAPPMarket(appUrl);
            }
        });
        dialog0.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog0.show();
    }
}
