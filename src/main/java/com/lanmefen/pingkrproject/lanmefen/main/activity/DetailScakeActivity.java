/*
 * Fetches a five-bucket distribution for an account from the server and shows it as a pie chart.
 * onCreate takes the account from the "Account" extra, loads the stored appid, authcode and IP,
 * binds the views and then calls getPost. The response body goes to parseJsonRawofGetInfo, which
 * stores the parsed object in mapObj and sends its "code" value to handler12 after 500 ms. On code
 * 0, the handler reads the "Nums" value of the first five items of "data" into the slice fields
 * and calls initData, which builds the data with getPieData and draws it with showChart. Any other
 * code shows a toast, while a failed request or a parse error is only logged.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailScakeActivity extends  BaseActivity implements View.OnClickListener{

    private PieChart mChart;
    /**
     * account comes from the Intent and is sent as both the "Account" and the "OP" parameter.
     */
    private String account,appid,authcode;
    private long ipToLong;
    /**
     * Written by parseJsonRawofGetInfo and read later by handler12, which takes "data" from
     * whatever mapObj holds when the message is delivered.
     */
    private Map<String,Object> mapObj;

    /**
     * Slice sizes filled from the "Nums" values before initData runs.
     */
    private float nums1=20,nums2=20,nums3=20,nums4=20,nums5=20;

    /**
     * Integer copies of the same counts, used only as slice labels; 0 gives an empty label.
     */
    private Integer nums11=0,nums22=0,nums33=0,nums44=0,nums55=0;

    private ImageView image_activity_alltarget_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pie);

        account=getIntent().getStringExtra("Account");

        getAccountOfUsered();
        initView();
        initListener();
        // The request is sent last, so the credentials and views are ready before a response can
        // lead to drawing.
        getPost();
    }

    /* 读取保存的 appid、authcode 和 IP */
    private void getAccountOfUsered() {

        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong",3232235890L);
    }

    private void getPost() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("AppId",appid);
        params.put("AuthCode",authcode);
        params.put("Account",account);
        params.put("OP", account);
        // The IP goes as the long read from preferences, or as the default used in
        // getAccountOfUsered.
        params.put("IP",ipToLong);
        asyncHttpClient.post(NetContants.PHONE_DetailScake_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset, which is UTF-8 on
                // Android.
                String str1=new String(responseBody);
                Log.e("**","**str1:"+str1);
                parseJsonRawofGetInfo(str1);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure is only logged, so the chart never receives data and stays empty.
                Log.e("err1**", "**"+statusCode);
            }
        });
    }
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can update the chart and show a toast.
     */
    private Handler handler12 =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0x76 :
                    Log.e("**","118");
                    // msg.obj holds the boxed code from parseJsonRawofGetInfo and is unboxed here.
                    int messagecode=(int)msg.obj;
                    switch (messagecode){
                        case 0:
                            try {
                            // "data" is parsed again as a JSON list. Any exception thrown here or
                            // in the conversions below, such as fewer than five items or a missing
                            // "Nums", is caught below, and the chart is then left without data.
                            List<Map<String, Object>> data = JsonUtils.getListMap(mapObj.get("data").toString());


                            nums1=Float.valueOf(data.get(0).get("Nums").toString());
                            nums1=Float.valueOf(data.get(0).get("Nums").toString());
                            nums2=Float.valueOf(data.get(1).get("Nums").toString());
                            nums3=Float.valueOf(data.get(2).get("Nums").toString());
                            nums4=Float.valueOf(data.get(3).get("Nums").toString());
                            nums5=Float.valueOf(data.get(4).get("Nums").toString());

            // Integer.valueOf needs whole-number text; "3.0" throws, the catch block takes over
            // and initData is not reached.
            nums11=Integer.valueOf(data.get(0).get("Nums").toString());
            nums22=Integer.valueOf(data.get(1).get("Nums").toString());
            nums33=Integer.valueOf(data.get(2).get("Nums").toString());
            nums44=Integer.valueOf(data.get(3).get("Nums").toString());
            nums55=Integer.valueOf(data.get(4).get("Nums").toString());


            Log.e("***","解析完成 **nums1:"+nums1+" **nums2:"+nums2+" **nums3:"+nums3+" **nums4:"+nums4+" **nums5:"+nums5);
                                // Drawing starts only after all ten fields are assigned.
                                initData();

                            } catch (Exception e1) {
                                Log.e("**e2","**"+e1.getMessage());
                            }

                            break;
                        default:
                            // Any code other than 0 shows the "加载异常" toast and draws nothing.
                            Toast.makeText(DetailScakeActivity.this,"加载异常",Toast.LENGTH_SHORT).show();

                            break;



                    }
                    break;
            }

        }
    };

    private void parseJsonRawofGetInfo(String result) {
        Log.e("***","开始解析ing"+result);

        try {
            mapObj = JsonUtils.getMapObj(result);
            // The cast needs the parsed "code" to be an Integer. Any other type, or a missing key,
            // throws; the catch below logs it, and no message is sent.
            int messagecode1 =(int)mapObj.get("code");

            Log.e("***","**messagecode1:"+messagecode1);
            Message mes=new Message();
            mes.what=0x76;
            mes.obj=messagecode1;
            // The code is delivered to handler12 after a 500 ms delay rather than processed here.
            handler12.sendMessageDelayed(mes,500);

        } catch (Exception e1) {
            Log.e("**e1",""+"**"+e1.getMessage());
        }

    }


    @Override
    public void initView() {

        mChart = (PieChart) findViewById(R.id.spread_pie_char);
        image_activity_alltarget_return= (ImageView) findViewById(R.id.image_activity_alltarget_return);

    }

    @Override
    public void initData() {
        // The count of 5 matches the five switch cases and the five entries in getPieData.
        PieData mPieData = getPieData(5, 100);
        showChart(mChart, mPieData);
    }


    @Override
    public void initListener() {

        image_activity_alltarget_return.setOnClickListener(this);

    }

    /**
     * 展示饼状图
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        // Both radii are percentages of the pie radius: the hole covers 50% and the translucent
        // ring reaches 54%.
        pieChart.setHoleRadius(50f); //半径
        pieChart.setTransparentCircleRadius(54f); // 半透明圈
        pieChart.setDescription("评分记忆饼状图");
        pieChart.setDescriptionTextSize(10);
        pieChart.setDrawCenterText(true); //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90); // 初始旋转角度
        // enable rotation of the chart by touch设置pieChart图表是否可以手动旋转
        pieChart.setRotationEnabled(true);
        // Slices show shares of the total; for example, Nums of 2, 2, 4, 0, 0 display as 25%, 25%
        // and 50%.
        pieChart.setUsePercentValues(true);  //显示成百分比
        pieChart.setData(pieData);
        // 设置legend图例样式
        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.NONE);  //数据描述条下面的红黄色
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        // 重绘
        pieChart.animateXY(1000, 1000);
    }

    /**
     * 分享图饼状图数据
     *
     * @param count 饼状图分成几部分
     * @param range 饼状图比例 范围（未使用）
     */
    private PieData getPieData(int count, float range) {

        // xVals用来表示每个饼块上的内容
        ArrayList<String> xValues = new ArrayList<String>();

        // Labels are added in index order to match the x-indexes of the entries below; a zero
        // count gets "" so that no "0条" label is drawn.
        for (int i = 0; i < count; i++) {
            switch (i) {
                case 0:
                    if(nums11==0){
                        xValues.add("");
                    }else{
                        xValues.add(nums11+"条");
                    }


                    break;
                case 1:
                    if(nums22==0){
                        xValues.add("");
                    }else{
                        xValues.add(nums22+"条");
                    }

                    break;
                case 2:
                    if(nums33==0){
                        xValues.add("");
                    }else{
                        xValues.add(nums33+"条");
                    }

                    break;
                case 3:
                    if(nums44==0){
                        xValues.add("");
                    }else{
                        xValues.add(nums44+"条");
                    }

                    break;
                case 4:
                    if(nums55==0){
                        xValues.add("");
                    }else{
                        xValues.add(nums55+"条");
                    }

                    break;
            }
        }



        // yVals用来表示封装每个饼块的实际数据
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        // 饼图数据
        float quarterly1 = nums1;
        float quarterly2 = nums2;
        float quarterly3 = nums3;
        float quarterly4 = nums4;
        float quarterly5 = nums5;

        // The x-index argument links each value to its label at the same position in xValues and
        // to its colour by position.
        yValues.add(new Entry(quarterly1, 0));
        yValues.add(new Entry(quarterly2, 1));
        yValues.add(new Entry(quarterly3, 2));
        yValues.add(new Entry(quarterly4, 3));
        yValues.add(new Entry(quarterly5, 4));

        // y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "Rank for evaluation 2016");
        pieDataSet.setSliceSpace(2f); //设置个饼状图之间的距离


        ArrayList<Integer> colors = new ArrayList<Integer>();

        // The five colours map to slices 0 through 4 in this order.
        colors.add(Color.rgb(230, 80, 98));
        colors.add(Color.rgb(246, 166, 35));
        colors.add(Color.rgb(248, 232, 28));
        colors.add(Color.rgb(67, 191, 87));
        colors.add(Color.rgb(41, 166, 62));

        pieDataSet.setColors(colors);

        // 设置选中态多出部分出来
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);

        // 最终数据
        PieData pieData = new PieData(xValues, pieDataSet);
        return pieData;

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_activity_alltarget_return:
                // Tapping the return image closes the activity.
                finish();
                break;
        }
    }
}
