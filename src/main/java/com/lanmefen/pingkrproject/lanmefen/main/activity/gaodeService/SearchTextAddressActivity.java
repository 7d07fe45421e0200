/*
 * Lets the user pick a place and hands it back to the calling screen. On start, on pull-to-refresh
 * and after a location permission is granted, it gets a location fix through AMapLocUtils, shows
 * the city in a list header, reverse-geocodes the point into an address, and lists nearby POIs
 * within 5000 m. Typing or submitting a keyword switches to a keyword POI search within the fix's
 * city code. Both searches report to onPoiSearched, which matches each result to the stored query
 * objects and fills mDatas page by page for LocListAdapter. currentPage, isSearchState and
 * isLoadingMore are shared by the refresh, search and load-more paths. Picking a row or a header
 * entry returns the place with setResult(-1) and finishes.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MakeTopicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点选择
 */
public class SearchTextAddressActivity extends BaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener,PoiSearch.OnPoiSearchListener,SwipeRefreshLayout.OnRefreshListener {

    private EditText edit_activity;
    private ImageView image_activity_back;
    private TextView text_activity_search;
    private ListView list_activity;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    private View headview_loc;
    private LinearLayout linear_loc_city;
    private LinearLayout linear_loc_info;
    private TextView text_loc_city;
    private TextView text_loc_info;
    private TextView text_loc_list;

    private View footView;
    private ProgressBar progressbar;
    private TextView text_footview;
    /**
     * Zero-based page number sent with the next POI request. When a result arrives while it is 0,
     * the list is cleared before the new rows are added.
     */
    private int currentPage = 0;
    /**
     * The footer's text from the layout, kept so it can be put back after the "no more content"
     * message has replaced it.
     */
    private CharSequence footViewText;
    /**
     * Blocks loodmore from sending another page request until onPoiSearched clears it, which
     * happens on every callback, failed ones included.
     */
    private boolean isLoadingMore = false;

    private LinearLayout layout_surface_view_alert;
    private ImageView image_surface_alert;
    private TextView text_surface_alert_1,text_surface_alert_2;
    private Button btn_surface_alert;

    private LocListAdapter locListAdapter;
    /**
     * Rows shown by the adapter. Row n of the ListView is element n - 1 here, because the header
     * takes position 0.
     */
    private List<AddressSearchTextEntity> mDatas = new ArrayList<AddressSearchTextEntity>();

    // 地址解析相关定义
    private GeocodeSearch geocoderSearch;
    /**
     * Built from the latest fix in getLoc. It stays null until the first fix, and until then
     * doSearchQuery sends nothing.
     */
    private LatLonPoint latLonPoint;
    private String addressName;

    // 地点搜索相关定义
    private PoiSearch.Query query;// Poi查询条件类
    /**
     * query holds the latest nearby search and querySearch the latest keyword search. Each is
     * replaced on every call, and onPoiSearched compares incoming results against them with
     * equals.
     */
    private PoiSearch.Query querySearch;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索

    private PoiResult poiResult; // poi返回的结果
    private String topic;
    /**
     * True once any keyword search starts, until a refresh. It decides which search load-more
     * repeats.
     */
    private boolean isSearchState = false;

    private String city;
    /**
     * City code from the location fix. Both searches use it as their search area.
     */
    private String cityCode;



    private NetManagerUtils netManager;
    /**
     * Coordinates of the last fix, starting at 0.0. They are sent back as strings when the address
     * header or a row is chosen.
     */
    private double Longitude = 0.0;
    private double Latitude = 0.0;

    /**
     * Set from the "btnactloc" intent extra. When true, backing out sets no result.
     */
    private boolean isBtnLocLink = false;//按钮是否为位置印记的反馈按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);

        // Created before initView because initView posts onRefresh, which calls
        // netManager.isOpenNetwork.
        netManager = new NetManagerUtils(MyApplication.applicationContext);

        checkPermissions();
        initView();
        initListener();

        // Read after initView. This is still in time, because only click handlers read it and
        // those run later.
        isBtnLocLink = getIntent().getBooleanExtra("btnactloc",false);
        Log.e("BtnLocLink","cur value : " + isBtnLocLink);
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // The two permissions are asked for in separate requests that share request code 0. Below
        // API 23 nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs onRefresh once for each granted entry, whatever the request code. If one result
        // grants two permissions, the list refreshes twice.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                //允许
                onRefresh();//重新加载
            }
        }
    }

    @Override
    public void initView() {

        edit_activity = (EditText) findViewById(R.id.edit_activity);
        image_activity_back = (ImageView) findViewById(R.id.image_activity_back);
        text_activity_search = (TextView) findViewById(R.id.text_activity_search);
        list_activity = (ListView) findViewById(R.id.list_activity);

        // The header holds the city row, the current-address row and the list label. It is added
        // before setAdapter, as ListView requires on older Android versions.
        headview_loc = View.inflate(getBaseContext(), R.layout.headview_loc, null);
        linear_loc_city = (LinearLayout) headview_loc.findViewById(R.id.linear_loc_city);
        linear_loc_info = (LinearLayout) headview_loc.findViewById(R.id.linear_loc_info);
        text_loc_city = (TextView) headview_loc.findViewById(R.id.text_loc_city);
        text_loc_info = (TextView) headview_loc.findViewById(R.id.text_loc_info);
        text_loc_list = (TextView) headview_loc.findViewById(R.id.text_loc_list);

        footView = View.inflate(getBaseContext(), R.layout.footview_end, null);
        progressbar = (ProgressBar) footView.findViewById(R.id.progressbar_footview);
        text_footview = (TextView) footView.findViewById(R.id.text_footview);
        footViewText = text_footview.getText();
        list_activity.addHeaderView(headview_loc);
        list_activity.addFooterView(footView);
        // The footer stays hidden until a scroll stops at the bottom of the list. Tapping it also
        // loads the next page.
        footView.setVisibility(View.GONE);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loodmore();
            }
        });

        layout_surface_view_alert = (LinearLayout) findViewById(R.id.layout_surface_view_alert);
        image_surface_alert = (ImageView) findViewById(R.id.image_surface_alert);
        text_surface_alert_1 = (TextView) findViewById(R.id.text_surface_alert_1);
        text_surface_alert_2 = (TextView) findViewById(R.id.text_surface_alert_2);
        btn_surface_alert = (Button) findViewById(R.id.btn_surface_alert);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorLoginText3,
                R.color.colorLoginBackGround7,
                R.color.colorLoginBackGround8);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Posting the first refresh to the view queue lets it run after initView has finished, so
        // the adapter is set and the spinner can show.
        mSwipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();
            }
        });

        locListAdapter = new LocListAdapter(getBaseContext(),mDatas);
        list_activity.setAdapter(locListAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        // The result carries result code 2 and no extras. When isBtnLocLink is true, no result is
        // set and the caller gets Android's default cancelled result.
        if (!isBtnLocLink){

            Intent intent = new Intent();
            intent.setClass(SearchTextAddressActivity.this, MakeTopicActivity.class);
            setResult(2, intent);// 返回结果码为2
        }


        finish();
    }

    @Override
    public void initListener() {

        // Leaves the screen the same way as onBackPressed.
        image_activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isBtnLocLink){
                    Intent intent = new Intent();
                    intent.setClass(SearchTextAddressActivity.this, MakeTopicActivity.class);
                    setResult(2, intent);// 返回结果码为2
                }

                finish();
            }
        });

        // Hides the keyboard, then starts the keyword search at page 0. An empty keyword only
        // shows a toast.
        text_activity_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //关闭键盘
                View mv = getWindow().peekDecorView();
                if (mv != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
                }

                topic = edit_activity.getText().toString();

                if (StringUtils.isEmpty(topic)) {
                    Toast.makeText(SearchTextAddressActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                } else {
                    mSwipeRefreshWidget.setRefreshing(true);
                    currentPage = 0;
                    isSearchState = true;
                    text_loc_list.setText(R.string.head_loc_hotsearch);
                    doSearchQueryWithKeyWord(topic);
                }
            }
        });

        // 输入法搜索按钮监听
        edit_activity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action or an Enter key event. It returns true so
                // the editor does not handle the event again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    //关闭键盘
                    View mv = getWindow().peekDecorView();
                    if (mv != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
                    }

                    topic = edit_activity.getText().toString();

                    if (StringUtils.isEmpty(topic)) {
                        Toast.makeText(SearchTextAddressActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                    } else {
                        mSwipeRefreshWidget.setRefreshing(true);
                        currentPage = 0;
                        isSearchState = true;
                        text_loc_list.setText(R.string.head_loc_hotsearch);
                        doSearchQueryWithKeyWord(topic);
                    }
                    return true;
                }
                return false;
            }
        });

        // Searches on every text change, so each keystroke sends a new request and replaces
        // querySearch. Clearing the text does nothing, so the last results and the keyword mode
        // remain.
        edit_activity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                topic = edit_activity.getText().toString();

                if (StringUtils.isEmpty(topic)) {

                } else {
                    mSwipeRefreshWidget.setRefreshing(true);
                    currentPage = 0;
                    isSearchState = true;
                    text_loc_list.setText(R.string.head_loc_hotsearch);
                    doSearchQueryWithKeyWord(topic);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        list_activity.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean upscrollFlag = false;
            private int headerHeight = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                // Swipe-to-refresh is turned on only when the first visible row is fully at the
                // top. Example: a 400 px row gives headerHeight 130. With it scrolled 50 px the
                // swipe is disabled, and at 0 px it is enabled. At 200 px with firstVisibleItem 0
                // no branch matches and the last setting stays.
                View sview = list_activity.getChildAt(0);
                if (sview != null) {
                    int top = -sview.getTop();
                    headerHeight = sview.getHeight() - 270;
                    if (top > 0 && top <= headerHeight && firstVisibleItem == 0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    } else if (top == 0) {
                        mSwipeRefreshWidget.setEnabled(true);
                    } else if (firstVisibleItem > 0) {
                        mSwipeRefreshWidget.setEnabled(false);
                    }
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (upscrollFlag) {
                        }

                        // 滚动到底部时加载更多
                        if (list_activity.getLastVisiblePosition() ==
                                (list_activity.getCount() - 1)) {


                            footView.setVisibility(View.VISIBLE);

                            loodmore();

                        } else {
                            footView.setVisibility(View.GONE);
                        }

                        if (list_activity.getFirstVisiblePosition() == 0) {
                        }

                        break;
                }
            }
        });

        list_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header (city and current address), so list position n is
                    // mDatas index n - 1.
                    position = position - 1;
                    if (position>= 0){

                        Longitude = mDatas.get(position).getLatLonPoint().getLongitude();
                        Latitude = mDatas.get(position).getLatLonPoint().getLatitude();

                        // AddressName joins city, district and snippet with no separators. The
                        // coordinates become strings through + "". Result code -1 is
                        // Activity.RESULT_OK.
                        Intent intent = new Intent();
                        intent.setClass(SearchTextAddressActivity.this,MakeTopicActivity.class);
                        intent.putExtra("city",mDatas.get(position).getCityName());
                        intent.putExtra("title",mDatas.get(position).getTitle());
                        intent.putExtra("AddressName",
                                mDatas.get(position).getCityName()+mDatas.get(position).getAdName()+
                                mDatas.get(position).getSnippet());
                        intent.putExtra("Longitude", Longitude + "");// 经度
                        intent.putExtra("Latitude", Latitude + "");// 纬度
                        setResult(-1, intent);// 返回结果码
                        finish();

                    }
            }
        });

        linear_loc_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The city row returns only the city text as the title, with an empty city and no
                // address or coordinates.
                Intent intent = new Intent();
                intent.setClass(SearchTextAddressActivity.this,MakeTopicActivity.class);
                intent.putExtra("city","");
                intent.putExtra("title",text_loc_city.getText().toString());
                setResult(-1, intent);// 返回结果码
                finish();

            }
        });

        linear_loc_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address row returns the reverse-geocoded text with the coordinates of the
                // last fix.
                Intent intent = new Intent();
                intent.setClass(SearchTextAddressActivity.this,MakeTopicActivity.class);
                intent.putExtra("city","");
                intent.putExtra("title",text_loc_info.getText().toString());
                intent.putExtra("AddressName",
                        text_loc_info.getText().toString());
                intent.putExtra("Longitude", Longitude + "");// 经度
                intent.putExtra("Latitude", Latitude + "");// 纬度
                setResult(-1, intent);// 返回结果码
                finish();

            }
        });

        btn_surface_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The retry button on the alert runs the same refresh as a pull.
                mSwipeRefreshWidget.setRefreshing(true);
                onRefresh();

            }
        });
    }

    @Override
    public void onRefresh() {

        // A refresh always goes back to nearby mode at page 0 and clears the load-more guard. This
        // also undoes a keyword search.
        text_loc_list.setText(R.string.head_loc_hotspot);
        currentPage = 0;
        isSearchState = false;
        isLoadingMore = false;

        if (netManager.isOpenNetwork()){


            getLoc();//获取当前所在城市及位置
        }else{
            // Without a network, the spinner stops and the full-screen alert is shown. Only a
            // successful POI result hides the alert again.
            mSwipeRefreshWidget.setRefreshing(false);

            text_surface_alert_1.setText("无可用网络");
            text_surface_alert_1.setTextColor(0xFF333333);


            text_surface_alert_2.setText("请检测网络连接权限及当前网络状态");
            text_surface_alert_2.setVisibility(View.VISIBLE);
            image_surface_alert.setImageResource(R.drawable.earth);

            layout_surface_view_alert.setVisibility(View.VISIBLE);

        }
    }


    private void loodmore() {
        // Ignored while a page request is in flight.
        if (isLoadingMore) {
            return;
        }
        if (netManager.isOpenNetwork()) {
            // The page number is advanced before the request is sent and is not stepped back if
            // the request fails.
            currentPage = currentPage + 1;
            isLoadingMore = true;

            Log.e("qsy:"," currentPage:"+currentPage);
            // Repeats whichever search the screen is showing. The keyword search reuses the last
            // topic.
            if (isSearchState) {


                doSearchQueryWithKeyWord(topic);
            } else {


                doSearchQuery();
            }


        } else {


            Toast.makeText(getBaseContext(), "世界上最远的距离就是没有网", Toast.LENGTH_SHORT).show();

        }
    }

    private void getLoc(){



        // On a fix, it stores the coordinates and city, starts the nearby search and starts
        // reverse geocoding. LatLonPoint takes latitude first. A null location stops the spinner
        // and marks the city as failed.
        new AMapLocUtils().getLonLat(SearchTextAddressActivity.this, new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                if (aMapLocation != null) {


                    double mLongitude = aMapLocation.getLongitude();
                    double mLatitude = aMapLocation.getLatitude();

                    Longitude = mLongitude;
                    Latitude = mLatitude;

                    cityCode = aMapLocation.getCityCode();

                    city = aMapLocation.getCity();
                    text_loc_city.setText(city);

                    Log.e("qsy", "当前经度" + aMapLocation.getLongitude() + "当前纬度：" +
                            aMapLocation.getLatitude() + "当前城市：code[" + cityCode + "]" + aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getAddress());

                    latLonPoint = new LatLonPoint(mLatitude, mLongitude);

                    // The nearby search runs here and again after reverse geocoding succeeds. A
                    // successful refresh therefore asks for the first page twice.
                    doSearchQuery();//搜索附近热点
                    reGeo();//当前位置的地址

                } else {
                    mSwipeRefreshWidget.setRefreshing(false);

                    text_loc_city.setText("获取所在城市失败");
                }
            }
        });

    }

    private void reGeo() {
        //通过Geo获取位置
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        getAddress(latLonPoint);
    }

    public void getAddress(LatLonPoint latLonPoint) {
        // Asks for the address around the point within a 200-metre radius, using AMap's own
        // coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Code 1000 is the only success case. Every other code, including 27 and 32, only logs and
        // stops the spinner, so the three branches behave the same.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress();

                Log.e("qsy", "逆地理编码回调  得到的地址：" + addressName);


                text_loc_info.setText(addressName);
                doSearchQuery();//搜索附近热点

            } else {
                // If the address is null, the spinner is not stopped here and is left for the POI
                // result to stop.
                text_loc_info.setText("无法解析所在位置");
            }
        } else if (rCode == 27) {

            Log.e("qsy", "你地理编码回调，rCode" + rCode);
            mSwipeRefreshWidget.setRefreshing(false);


        } else if (rCode == 32) {

            Log.e("qsy", "你地理编码回调，rCode" + rCode);
            mSwipeRefreshWidget.setRefreshing(false);


        } else {

            Log.e("qsy", "你地理编码回调，rCode" + rCode);
            mSwipeRefreshWidget.setRefreshing(false);

        }
    }

    /**
     * Forward geocoding is never requested, so this is left empty.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // An empty keyword and type with the city code as the area gives a plain nearby listing,
        // 10 rows per page.
        query = new PoiSearch.Query("", "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询页码

        // No request is sent until getLoc has set latLonPoint. Before that first fix, this
        // search does nothing.
        if (latLonPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 5000,
                    true));// 设置搜索区域为以latLonPoint为圆心，其周围5000米范围
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 开始进行关键字poi搜索
     */
    protected void doSearchQueryWithKeyWord(String key) {
        querySearch = new PoiSearch.Query(key, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        querySearch.setPageSize(10);// 设置每页最多返回多少条poiitem
        querySearch.setPageNum(currentPage);// 设置查询页码

        // No SearchBound is set, so keyword results cover the whole city code, not the 5000 m
        // circle. The request is sent even before a fix.
        poiSearch = new PoiSearch(this, querySearch);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Cleared first, so even a failed or unmatched response lets the next scroll request
        // another page.
        isLoadingMore = false;
        if (rcode == 1000) {

            mSwipeRefreshWidget.setRefreshing(false);
            layout_surface_view_alert.setVisibility(View.GONE);

            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A result matching neither stored query adds no rows. The spinner is still
                // stopped above.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始

                    // An empty page hides the progress bar and shows "no more content". A later
                    // non-empty page restores the saved footer text.
                    if (poiItems.size()==0){

                        progressbar.setVisibility(View.GONE);
                        text_footview.setText("没有更多内容了");

                    } else {
                        progressbar.setVisibility(View.VISIBLE);
                        text_footview.setText(footViewText);
                    }

                    poiResult.getSearchSuggestionCitys();

                    // 清空列表
                    if (currentPage==0){

                        mDatas.clear();
                    }


                    // 将数据转换成列表项
                    for (PoiItem poiItem : poiItems) {


                        Log.e("qsy", "得到的附近热点数据 poiItem Title:"+poiItem.getTitle()+" Snippet:"+poiItem.getSnippet()+
                                " getLatitude:"+poiItem.getLatLonPoint().getLatitude()+
                                " getLongitude:"+poiItem.getLatLonPoint().getLongitude()+
                                " getCityName:"+poiItem.getCityName()+
                                " getAdName:"+poiItem.getAdName());


                        AddressSearchTextEntity addressEntity = new AddressSearchTextEntity(
                                poiItem.getTitle(),

                                poiItem.getCityName(),
                                poiItem.getAdName(),
                                poiItem.getSnippet(),
                                poiItem.getLatLonPoint()
                        );
                        mDatas.add(addressEntity);
                    }


                    // Needed after changing mDatas, or the ListView keeps drawing the old rows.
                    locListAdapter.notifyDataSetChanged();//通知适配器更新(避免在线程中的坑)

                } else if (result.getQuery().equals(querySearch)) {// 是否是同一条

                    // The keyword branch fills the list exactly as the nearby branch does.
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始

                    if (poiItems.size()==0){

                        progressbar.setVisibility(View.GONE);
                        text_footview.setText("没有更多内容了");

                    } else {
                        progressbar.setVisibility(View.VISIBLE);
                        text_footview.setText(footViewText);
                    }

                    poiResult.getSearchSuggestionCitys();

                    // 清空列表
                    if (currentPage==0){

                        mDatas.clear();
                    }


                    // 将数据转换成列表项
                    for (PoiItem poiItem : poiItems) {


                        Log.e("qsy", "得到的附近热点数据 poiItem Title:"+poiItem.getTitle()+" Snippet:"+poiItem.getSnippet()+
                                " getLatitude:"+poiItem.getLatLonPoint().getLatitude()+
                                " getLongitude:"+poiItem.getLatLonPoint().getLongitude()+
                                " getCityName:"+poiItem.getCityName()+
                                " getAdName:"+poiItem.getAdName());


                        AddressSearchTextEntity addressEntity = new AddressSearchTextEntity(
                                poiItem.getTitle(),

                                poiItem.getCityName(),
                                poiItem.getAdName(),
                                poiItem.getSnippet(),
                                poiItem.getLatLonPoint()
                        );
                        mDatas.add(addressEntity);
                    }


                    locListAdapter.notifyDataSetChanged();//通知适配器更新(避免在线程中的坑)
                }

            } else {
                // A success code with no result or no query stops the spinner and shows a "no
                // data" toast.
                mSwipeRefreshWidget.setRefreshing(false);

                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any code other than 1000 shows the code in a toast.
            mSwipeRefreshWidget.setRefreshing(false);

            Toast.makeText(this, "搜索失败，错误码：" + rcode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single-POI lookups are never requested, so this is left empty.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiitem, int rcode) {

    }


}
