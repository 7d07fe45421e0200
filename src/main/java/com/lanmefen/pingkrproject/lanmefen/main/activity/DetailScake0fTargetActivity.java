/*
 * Shows a five-slice pie chart of a distribution that the launching Intent passes in as a
 * serialized list of maps. onCreate reads the list, loads the stored appid, authcode and IP, binds
 * the views and the return button. Only when the list is non-empty does it call initData, which
 * parses the "comments" value of the first five items into two parallel sets of fields: floats
 * that size the slices and Integers that label them. getPieData turns those fields into labels,
 * entries and colours, and showChart styles and animates the chart.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailScake0fTargetActivity extends BaseActivity implements View.OnClickListener{

    private PieChart mChart;
    /**
     * Filled from the Intent extra "staticisList"; item i supplies the "comments" value for slice
     * i, for i from 0 to 4.
     */
    private List<Map<String,Object>> staticisList;
    private String appid,authcode,account;
    private long ipToLong;
    private Map<String,Object> mapObj;

    /**
     * Slice sizes read by getPieData; initData overwrites all five before the chart is built.
     */
    private float nums1=20,nums2=20,nums3=20,nums4=20,nums5=20;
    /**
     * Integer copies of the same counts, used only to label the slices; a value of 0 gives an
     * empty label.
     */
    private Integer nums11=0,nums22=0,nums33=0,nums44=0,nums55=0;

    private ImageView image_activity_alltarget_return;
    private TextView text_activity_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pie);
        staticisList= (List<Map<String, Object>>) getIntent().getSerializableExtra("staticisList");
        getAccountOfUsered();
        initView();
        initListener();
        // With an empty list, initData is skipped, so no data is ever set on the chart.
        if(staticisList.size()!=0){
            initData();
        }

    }

    /* 读取保存的 appid、authcode 和 IP */
    private void getAccountOfUsered() {

        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        // When no value is stored under "ipToLong", the literal default is returned instead.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong",3232235890L);
    }

    @Override
    public void initView() {
        mChart = (PieChart) findViewById(R.id.spread_pie_char);
        image_activity_alltarget_return= (ImageView) findViewById(R.id.image_activity_alltarget_return);
        text_activity_title= (TextView) findViewById(R.id.text_activity_alltarget_title);
        text_activity_title.setText("话题评分分布");

    }

    @Override
    public void initData() {


        // Values are read through toString, so any stored type whose text is a number works;
        // Float.valueOf accepts both "3" and "3.0", giving 3.0f.
        nums1=Float.valueOf(staticisList.get(0).get("comments").toString());
        nums1=Float.valueOf(staticisList.get(0).get("comments").toString());
        nums2=Float.valueOf(staticisList.get(1).get("comments").toString());
        nums3=Float.valueOf(staticisList.get(2).get("comments").toString());
        nums4=Float.valueOf(staticisList.get(3).get("comments").toString());
        nums5=Float.valueOf(staticisList.get(4).get("comments").toString());

        // Integer.valueOf needs whole-number text: "3" gives 3, while "3.0" throws
        // NumberFormatException, which nothing in this method catches.
        nums11=Integer.valueOf(staticisList.get(0).get("comments").toString());
        nums22=Integer.valueOf(staticisList.get(1).get("comments").toString());
        nums33=Integer.valueOf(staticisList.get(2).get("comments").toString());
        nums44=Integer.valueOf(staticisList.get(3).get("comments").toString());
        nums55=Integer.valueOf(staticisList.get(4).get("comments").toString());


        Log.e("***","解析完成 **nums1:"+nums1+" **nums2:"+nums2+" **nums3:"+nums3+" **nums4:"+nums4+" **nums5:"+nums5);
        // The count of 5 matches the five switch cases and the five entries that getPieData
        // builds.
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
        // Both radii are percentages of the pie radius, so the translucent ring shows as a band
        // from 50% to 54% around the hole.
        pieChart.setHoleRadius(50f); //半径
        pieChart.setTransparentCircleRadius(54f); // 半透明圈
        pieChart.setDescription("评分记忆饼状图");
        pieChart.setDescriptionTextSize(10);
        pieChart.setDrawCenterText(true); //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90); // 初始旋转角度
        // enable rotation of the chart by touch设置pieChart图表是否可以手动旋转
        pieChart.setRotationEnabled(true);
        // Each slice shows its share of the total; for example, counts 1, 1, 2, 0, 0 display as
        // 25%, 25% and 50%, and the two zero slices take no room.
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

        // Labels are added in index order, so label i lines up with the Entry whose x-index is i;
        // a zero count gets "" so that no "0条" text appears.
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

        // The second argument is the x-index that ties each value to its label in xValues and to
        // its colour by position.
        yValues.add(new Entry(quarterly1, 0));
        yValues.add(new Entry(quarterly2, 1));
        yValues.add(new Entry(quarterly3, 2));
        yValues.add(new Entry(quarterly4, 3));
        yValues.add(new Entry(quarterly5, 4));

        // y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "Rank for evaluation 2016");
        pieDataSet.setSliceSpace(2f); //设置个饼状图之间的距离


        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 饼图颜色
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
            // The return image closes this screen.
            case R.id.image_activity_alltarget_return:
                finish();
                break;
        }
    }
}
