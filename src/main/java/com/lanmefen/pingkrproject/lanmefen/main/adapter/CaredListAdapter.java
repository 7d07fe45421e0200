/*
 * Shows a list of accounts that each carry a nickname, memo, thumbnail and follow status, and lets
 * the user follow or unfollow each one from its row. getView binds a row, loads a rounded
 * thumbnail, and wires the avatar to open that account's centre and the button to send a follow or
 * unfollow request. A follow goes out as a POST with AsyncHttpClient and an unfollow as a PUT with
 * xUtils. Both replies are parsed into a Message that handlerAdapter2 handles later, updating
 * commentdata, isAttentionMap and the button if the row still shows that position.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 关注列表Adapter
 */

public class CaredListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read preferences and resources, show toasts and start
     * OthersCenterActivity.
     */
    private Context context;
    private LayoutInflater inflater;//视图容器
    private ImageLoader imageLoader;
    /**
     * Passed unchanged to every thumbnail load in getView.
     */
    private DisplayImageOptions options;

    //SharedPreferences中获取的一些参数
    private String appid;
    /**
     * These credentials and the account value are read from preferences once, in the constructor,
     * and sent with every follow and unfollow request.
     */
    private String authcode;
    private String mailRel;
    /**
     * If no "ipToLong" preference is stored, the fixed default given here is sent instead.
     */
    private long ipToLong;

    /**
     * Follow state per row, keyed by "isBothAttention" plus the row position, e.g.
     * "isBothAttention4"; true means followed. getView fills it and the handler flips it after a
     * successful request, and the button click reads it to choose follow or unfollow.
     */
    private Map<String, Boolean> isAttentionMap = new HashMap<>();

    /**
     * When false, the follow button is hidden on every inflated row.
     */
    private boolean isMe = false;

    /**
     * The list is held by reference, not copied, and the handler later writes new status values
     * into its maps.
     */
    public CaredListAdapter(Context context, List<Map<String,Object>> commentdata, DisplayImageOptions options, boolean isMysalfe) {
        this.isMe =isMysalfe;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.commentdata = commentdata;
        this.options = options;
        imageLoader = ImageLoader.getInstance();

        appid = PreferencesUtils.getString(context, "appid");
        authcode = PreferencesUtils.getString(context, "authcode");
        mailRel = PreferencesUtils.getString(context, "mailRel");
        ipToLong = PreferencesUtils.getLong(context, "ipToLong", 3232235890L);

    }


    //数据显示载体
    private List<Map<String,Object>> commentdata;
    @Override
    public int getCount() {
        // commentdata must be non-null; an empty list shows no rows.
        return commentdata.size();
    }

    @Override
    public Object getItem(int position) {
        return commentdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position doubles as the id.
        return position;
    }

    /**
     * Binds row position to a recycled or new view: thumbnail, click targets, nickname, memo and
     * follow button, plus the map entry the button reads.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //控件
        Log.e("***","getView"+position);
        ViewHolder holder;
        // Only new views get their child lookups and the isMe visibility rule; recycled views
        // reuse the holder stored as the tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_alltargets, null);
            holder = new ViewHolder();
            holder.image_item_icon = (ImageView) convertView.findViewById(R.id.image_item_icon);
            holder.text_item_target = (TextView) convertView.findViewById(R.id.text_item_target);
            holder.text_item_targetinfo = (TextView) convertView.findViewById(R.id.text_item_targetinfo);
            holder.btn_item_care_state = (Button) convertView.findViewById(R.id.btn_item_care_state);
            if(!isMe){
                holder.btn_item_care_state.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置图片到ImageView上

        String iconUrls = commentdata.get(position).get("Thumb").toString();

        // An empty "Thumb" skips loading and shows the default avatar.
        if(!StringUtils.isEmpty(iconUrls)) {
            StringBuffer sb ;
            //将大图的URL转换成小图的URL
            if(iconUrls.contains("default")){
                // The text "thumb/" goes in after the first 39 characters when the URL contains
                // "default", so characters 0 to 38 stay and the rest shifts right by six; the URL
                // must be at least 39 characters or insert throws.
                sb = new StringBuffer(iconUrls);
                sb.insert(39, "thumb/");
            }else {
                sb = new StringBuffer(iconUrls);
                // Same rewrite with 37 characters kept ahead of "thumb/" for URLs without
                // "default".
                sb.insert(37, "thumb/");
            }

            Log.e("*******", "iconUrls:" + sb.toString());
            //添加tag   防止图片错乱
            holder.image_item_icon.setTag(sb.toString());
            //设置默认现实图片
            holder.image_item_icon.setImageResource(R.drawable.touxiang);

            // A final copy so the anonymous listener can reach the holder.
            final ViewHolder holder1 = holder;
            // The bitmap is delivered to the listener rather than set directly, so the callback
            // can check whether the view still wants it.
            imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The tag was set to this row's thumbnail URL before loading; if the view was
                // recycled and given another URL meanwhile, the stale bitmap is dropped.
                if (holder1.image_item_icon.getTag().equals(imageUri)) {
                    //对图片进行四个角的处理
                    Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
                    holder1.image_item_icon.setImageBitmap(bitma1);
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // Clearing the tag makes any pending load for an earlier URL fail the tag check.
            holder.image_item_icon.setTag("");
            holder.image_item_icon.setImageResource(R.drawable.touxiang);
        }
        //点击相应按钮的事件
        holder.image_item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//跳转他人的个人中心
                // Opens the tapped account's page, passing its nickname under "othername".
                Intent intent = new Intent(context, OthersCenterActivity.class);
                intent.putExtra("othername",commentdata.get(position).get("NickName").toString());
                // Needed so startActivity works when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.text_item_target.setText(commentdata.get(position).get("NickName").toString());

        // An empty memo falls back to the hint string.
        if(StringUtils.isEmpty(commentdata.get(position).get("Memo").toString())) {
            holder.text_item_targetinfo.setText(R.string.item_cared_hint);
        }else{
            holder.text_item_targetinfo.setText(commentdata.get(position).get("Memo").toString());
        }

        String isBothAttention = commentdata.get(position).get("isBothAttention").toString();

        // "0" and "1" both show the followed style and mark the row followed; "3" shows the follow
        // style and marks it not followed. Any other value leaves the button and map entry as they
        // were.
        if (isBothAttention.equals("0")) {
            holder.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
            holder.btn_item_care_state.setText(R.string.head_other_redio_cared);
            holder.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
            isAttentionMap.put("isBothAttention" + position, true);
        } else if (isBothAttention.equals("1")) {
            holder.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
            holder.btn_item_care_state.setText(R.string.head_other_redio_cared);
            holder.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
            isAttentionMap.put("isBothAttention" + position, true);
        } else if (isBothAttention.equals("3")) {
            holder.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
            holder.btn_item_care_state.setText(R.string.head_other_redio_care);
            holder.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
            isAttentionMap.put("isBothAttention" + position, false);
        }
        // Records which position this holder now shows, so the handler can tell whether the view
        // was recycled before a reply arrived.
        holder.position = position;
        final ViewHolder holder1 = holder;
        holder.btn_item_care_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is read at tap time, so after a successful follow the next tap on the
                // same row sends an unfollow.
                String nickName = commentdata.get(position).get("NickName").toString();
                if(isAttentionMap.get("isBothAttention" + position)){//已关注则取消关注
                    // No request is sent without a network; only a toast is shown.
                    if(new NetManagerUtils(context).isOpenNetwork()){
                        cancleAttention(nickName, holder1, position);
                    }else {
                        Toast.makeText(context,R.string.toast_http_4,Toast.LENGTH_SHORT).show();
                    }

                }else{//未关注则关注
                    if(new NetManagerUtils(context).isOpenNetwork()) {
                        takeAttention(nickName, holder1, position);
                    }else {
                        Toast.makeText(context,R.string.toast_http_4,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return convertView;
    }
    /**
     * 取消关注
     */
    private void cancleAttention(String nickName,final ViewHolder holder,final int position) {
        // Sends the unfollow as a PUT with form body fields; the IP goes as the decimal string of
        // ipToLong under "IPAddress".
        RequestParams params = new RequestParams(NetContants.PHONE_CancelAttentions_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("srcAccount", mailRel);
        params.addBodyParameter("destAccount", nickName);
        params.addBodyParameter("IPAddress", "" + ipToLong);

        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the exception message is shown and the row's state is left unchanged.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response) {
                // The raw reply is handed to the parser, which posts a 114 message.
                parseJsonRawofCancleAttention(response, holder,position);
            }
        });
    }

    //Handler  responseCode  运行在你实例化这个Handler的线程中，默认的是主线程也UI线程。
    private Handler handlerAdapter2 = new Handler(){
        // Applies the reply codes from both requests. arg1 holds the server code, arg2 the row
        // position and obj the holder that was tapped; 113 is a follow reply, 114 an unfollow
        // reply.
        public void handleMessage(Message msg) {
            final int messagecode3;
            final int messagecode4;
            final int postion ;
            final ViewHolder holder;
            switch (msg.what) {
                // For a follow, code 0 means success, -9 shows its own toast, and any other code
                // shows the generic failure toast.
                case 113://获得请求成功的responseCode
                    Log.e("**","113");
                    messagecode3 = msg.arg1;
                    postion = msg.arg2;
                    holder = (ViewHolder) msg.obj;
                    switch (messagecode3) {
                        case 0://关注成功，更改视图
                            // The view is restyled only if the holder still shows that position;
                            // the data and map below are updated either way so the row binds
                            // correctly when next shown.
                            if (holder.position == postion) {
                                holder.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
                                holder.btn_item_care_state.setText(R.string.head_other_redio_cared);
                                holder.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
                            }
                            // Stored as the Integer 0; getView reads it with toString, so it
                            // matches "0" on the next bind.
                            commentdata.get(postion).put("isBothAttention", 0);
                            isAttentionMap.put("isBothAttention" + postion, true);
                            break;
                        // -9 keeps the row's state and only explains why.
                        case -9:
                            Toast.makeText(context, R.string.toast_http_13, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, R.string.toast_http_14, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                // Unfollow reply, same code scheme as 113 with the unfollow toasts.
                case 114://响应码
                    Log.e("**", "114");
                    messagecode4 = msg.arg1;
                    postion = msg.arg2;
                    holder = (ViewHolder) msg.obj;
                    switch (messagecode4){
                        case 0://取消关注成功，更改视图
                            // Same recycled-view check as the follow branch.
                            if (holder.position == postion) {
                                holder.btn_item_care_state.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
                                holder.btn_item_care_state.setText(R.string.head_other_redio_care);
                                holder.btn_item_care_state.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
                            }
                            // Integer 3 becomes "3" in getView, the not-followed style.
                            commentdata.get(postion).put("isBothAttention", 3);
                            isAttentionMap.put("isBothAttention" + postion, false);
                            break;
                        case -9:
                            Toast.makeText(context, R.string.toast_http_17, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, R.string.toast_http_18, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * 取消关注的json
     */
    private void parseJsonRawofCancleAttention(String response, ViewHolder holder, int position) {
        try {
            // Reads "code" from the JSON reply; any exception from parsing or the cast is logged
            // and no message is sent, so the row keeps its state.
            int messagecode4 = (int) JsonUtils.getMapObj(response).get("code");//responsecode
            Log.e("***","**messagecode3:"+messagecode4);
            Message mes = new Message();
            mes.what = 114;
            mes.arg1 = messagecode4;
            mes.arg2 = position;
            mes.obj = holder;
            // The message carries the holder and position so handleMessage can update the right
            // row.
            handlerAdapter2.sendMessageDelayed(mes, 100);//延时发送
        } catch (Exception e) {
            Log.e("*****e4:","" + e.getMessage());
        }
    }

    /**
     * 关注
     * @param nickName
     * @param holder
     */
    private void takeAttention(String nickName, final ViewHolder holder, final int position) {
        //创建请求对象
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        //创建需要传递的参数
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        // Unlike the unfollow request, the IP is sent as a number under "IP" rather than
        // "IPAddress".
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("srcAccount", mailRel);
        params.put("destAccount", nickName);
        params.put("OP",mailRel);
        params.put("IP",ipToLong);
        //网络请求
        Log.e("params:","**"+params.toString());
        // The reply body goes to parseJsonRawofAttention, which posts a 113 message.
        asyncHttpClient.post(NetContants.PHONE_Attention_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset before JSON parsing.
                String str3 = new String(bytes);
                Log.e("**","**str3:"+str3);
                parseJsonRawofAttention(str3,holder,position);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed follow request is logged and raises a toast, so the row stays not
                // followed.
                Log.e("err3**", "**" + i);
                Toast.makeText(context, R.string.toast_http_14, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void parseJsonRawofAttention(String response,ViewHolder holder,int position) {
        try {
            // Same parsing rule as the unfollow reply: a failure is only logged.
            int messagecode3 = (int) JsonUtils.getMapObj(response).get("code");//responsecode
            Log.e("***","**messagecode3:"+messagecode3);
            Message mes = new Message();
            mes.what = 113;
            mes.arg1 = messagecode3;
            mes.arg2 = position;
            mes.obj = holder;
            // Queued with what 113 so handleMessage takes the follow branch.
            handlerAdapter2.sendMessageDelayed(mes, 100);
        } catch (Exception e) {
            Log.e("*****e3:", "" + e.getMessage());
        }
    }

    /**
     * Caches a row's views and the position it last bound; the position is what the handler
     * compares against before touching the button.
     */
    class ViewHolder {
        ImageView image_item_icon;
        TextView text_item_target;
        TextView text_item_targetinfo;
        Button btn_item_care_state;
        int position;
    }


}
