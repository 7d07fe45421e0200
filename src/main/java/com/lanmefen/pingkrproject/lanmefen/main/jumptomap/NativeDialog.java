/*
 * A dialog without a title that offers two map apps and a cancel button. A tap builds a
 * driving-route URI in that app's own scheme, from the current Location to the target Location,
 * and passes it to openMap. openMap starts the app only if its package is installed. The Baidu
 * branch converts both points with GaodeToBaiduLocationUtil first, while the Amap branch passes
 * the coordinates unchanged.
 */
package com.lanmefen.pingkrproject.lanmefen.main.jumptomap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lanmefen.pingkrproject.R;

/**
 * 选择地图应用，导航从当前位置到目标地点。位置为高德坐标，百度地图需要先转换成百度坐标
 */
public class NativeDialog extends Dialog implements View.OnClickListener {

    private Location loc_now;
    private Location loc_end;

    public NativeDialog(Context context, Location loc_now, Location loc_end) {
        super(context);
        this.loc_now = loc_now;
        this.loc_end = loc_end;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the platform throws if a feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_native_map);
        findViewById(R.id.text_dialog_baidu).setOnClickListener(this);
        findViewById(R.id.text_dialog_gaode).setOnClickListener(this);
        findViewById(R.id.text_dialog_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_dialog_baidu://百度地图
                // Each conversion call takes both the original latitude and longitude, so all four
                // calls read the stored pair and never a half-converted one.
                double startLat = GaodeToBaiduLocationUtil.bd_encrypt_lat(loc_now.getLat(), loc_now.getLng());
                double startLng = GaodeToBaiduLocationUtil.bd_encrypt_lon(loc_now.getLat(), loc_now.getLng());
                double endLat = GaodeToBaiduLocationUtil.bd_encrypt_lat(loc_end.getLat(), loc_end.getLng());
                double endLng = GaodeToBaiduLocationUtil.bd_encrypt_lon(loc_end.getLat(), loc_end.getLng());
                // Place names are URI-encoded so that spaces, '&' or '|' in a name cannot break
                // the query; coordinates use Java's default double formatting.
                openMap("com.baidu.BaiduMap", "百度地图", "baidumap://map/direction?origin=latlng:" + startLat + "," + startLng
                        + "|name:" + Uri.encode(loc_now.getName()) + "&destination=latlng:" + endLat + "," + endLng
                        + "|name:" + Uri.encode(loc_end.getName()) + "&mode=driving");
                break;
            case R.id.text_dialog_gaode://高德地图
                openMap("com.autonavi.minimap", "高德地图", "amapuri://route/plan/?sourceApplication="
                        + Uri.encode(getContext().getString(R.string.app_name))
                        + "&slat=" + loc_now.getLat() + "&slon=" + loc_now.getLng() + "&sname=" + Uri.encode(loc_now.getName())
                        + "&dlat=" + loc_end.getLat() + "&dlon=" + loc_end.getLng() + "&dname=" + Uri.encode(loc_end.getName())
                        + "&dev=0&t=0");
                break;
            case R.id.text_dialog_cancle:
                dismiss();
                break;
        }
    }

    private void openMap(String packageName, String mapName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Limiting the intent to one package makes resolveActivity return null when that app is
        // missing, instead of letting another app handle the scheme.
        intent.setPackage(packageName);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
            // The dialog closes only after a successful launch; on failure it stays open so the
            // user can pick the other app.
            dismiss();
        } else {
            Toast.makeText(getContext(), "您还没有安装" + mapName, Toast.LENGTH_SHORT).show();
        }
    }
}
