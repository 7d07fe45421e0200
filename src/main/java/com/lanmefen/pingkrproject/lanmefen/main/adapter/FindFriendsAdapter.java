/*
 * Binds a list of found users to rows that show an avatar, the account name, three counters and a
 * follow button. It also runs follow and unfollow requests from that button. getView draws each
 * row from listData and records in isAttentionMap whether the row's user counts as followed. A tap
 * on the button reads that map and calls takeAttention (POST through AsyncHttpClient) or
 * cancleAttention (PUT through xUtils). Each parse method turns the server's "code" into a Message
 * for handlerAdapter, which then restyles the button and updates listData and the map, so the next
 * tap on that row goes the other way.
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
 * 查找朋友结果适配器
 */

public class FindFriendsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources, show toasts and start activities; stored as given.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; the handler writes new "AttentionType" values into these
     * maps, so redrawn rows show the updated follow state.
     */
    private List<Map<String,Object>> listData;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Keys are "isBothAttention" plus the row position, with true meaning followed. getView writes
     * the entry before the button can be tapped, and the handler overwrites it after a successful
     * request.
     */
    private Map<String,Boolean> isAttentionMap = new HashMap<>();
    //请求参数
    private String appid;
    /**
     * appid, authcode, mailRel and ipToLong are read from preferences once in the constructor, so
     * later preference changes are not seen by this adapter.
     */
    private String authcode;
    private String mailRel;
    private long ipToLong;

    //处理关注请求结果
    private Handler handlerAdapter = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 113 carries a follow result and 114 an unfollow result; arg1 is the server
            // code, arg2 the row position and obj the ViewHolder that was tapped. A Handler built
            // with the no-argument constructor handles messages on the looper of the thread that
            // created the adapter.
            switch(msg.what){
                case 113:    //加关注后刷新界面
                    Log.e("**","113");
                    int messagecode3 = msg.arg1;
                    int position3 = msg.arg2;
                    ViewHolder holder =(ViewHolder)msg.obj;
//                    IsBothAttention = 1   显示已关注，蓝色
//                    IsBothAttention = 2   显示已关注，蓝色
//                    IsBothAttention = 3   显示加关注，灰色
//                    IsBothAttention = 0   为自己，不显示
                    switch (messagecode3){
                        case 0:
                            // The holder may have been recycled for another row while the request
                            // ran, so it is restyled only if it still shows position3; otherwise
                            // the data change below is enough for the next getView.
                            if (holder.position == position3) {
                                holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
                                holder.btn_item_account_care.setText(R.string.head_other_redio_cared);
                                holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
                            }
                            //改变数据
                            listData.get(position3).put("AttentionType","1");
                            //改变Map
                            isAttentionMap.put("isBothAttention"+position3,true);
                            break;

                        // A server code of -9 gets its own toast. Any other non-zero code falls to
                        // default, and the row's state stays as it was.
                        case -9:
                            Toast.makeText(context, R.string.toast_http_13,Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(context, R.string.toast_http_14,Toast.LENGTH_SHORT).show();
                            break;

                    }
                    break;
                // Mirrors case 113: on code 0 the button goes back to the "follow" look,
                // AttentionType becomes "3" and the map entry becomes false.
                case 114:   //取消关注后刷新界面
                    Log.e("**","114");
                    int messagecode4 = msg.arg1;
                    int position4 = msg.arg2;
                    ViewHolder holder4 =(ViewHolder)msg.obj;
//                    IsBothAttention = 1   显示已关注，蓝色
//                    IsBothAttention = 2   显示已关注，蓝色
//                    IsBothAttention = 3   显示加关注，灰色
//                    IsBothAttention = 0   为自己，不显示
                    switch (messagecode4){
                        case 0:
                            if (holder4.position == position4) {
                                holder4.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
                                holder4.btn_item_account_care.setText(R.string.head_other_redio_care);
                                holder4.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
                            }
                            //改变数据
                            listData.get(position4).put("AttentionType","3");
                            //改变Map
                            isAttentionMap.put("isBothAttention"+position4,false);
                            break;

                        case -9:
                            Toast.makeText(context, R.string.toast_http_17,Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, R.string.toast_http_18,Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * The options are passed to every avatar load.
     */
    public FindFriendsAdapter(Context context, List<Map<String, Object>> listData,DisplayImageOptions options) {
        this.options = options;
        this.listData = listData;
        this.context = context;
        inflater = LayoutInflater.from(context);
        //加载参数
        appid = PreferencesUtils.getString(context, "appid");
        authcode = PreferencesUtils.getString(context, "authcode");
        mailRel = PreferencesUtils.getString(context,"mailRel");
        // If no "ipToLong" value is stored, the given default is used.
        ipToLong = PreferencesUtils.getLong(context,"ipToLong", (long) 3232235890.0);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are looked up only when there is no view to recycle;
        // a recycled row gets its ViewHolder back from the tag.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.list_item_search_resoult2,null);
            holder = new ViewHolder();
            //帐户名
            holder.text_item_account_account = (TextView) convertView.findViewById(R.id.text_item_account_account);
            holder.text_item_account_comment_num = (TextView) convertView.findViewById(R.id.text_item_account_comment_num);
            holder.text_item_account_care_num = (TextView) convertView.findViewById(R.id.text_item_account_care_num);
            holder.text_item_account_fance_num = (TextView) convertView.findViewById(R.id.text_item_account_fance_num);
            holder.text_item_result_content = (TextView) convertView.findViewById(R.id.text_item_result_content);
            // The result-content text is hidden once, when the row is inflated, and nothing else
            // here shows it again.
            holder.text_item_result_content.setVisibility(View.GONE);
            //头像
            holder.image_item_account_icon = (ImageView) convertView.findViewById(R.id.image_item_account_icon);
            //关注按钮
            holder.btn_item_account_care = (Button) convertView.findViewById(R.id.btn_item_account_care);
            //把viewHolder对象保存到converView中
            convertView.setTag(holder);
        } else {
            //取出ViewHolder对象
            holder = (ViewHolder) convertView.getTag();
        }

        //加载用户图像
        String iconUrls = listData.get(position).get("URL").toString();
        // The thumbnail address is built by inserting "thumb/" at a fixed character offset into
        // the stored URL: offset 39 when the URL contains "default", otherwise 37. A URL shorter
        // than the offset makes insert throw.
        StringBuffer sb;

        if (!StringUtils.isEmpty(iconUrls)){
            if (iconUrls.contains("default")){
                sb = new StringBuffer(iconUrls);
                sb.insert(39,"thumb/");
            }else {
                sb = new StringBuffer(iconUrls);
                sb.insert(37,"thumb/");
            }


            Log.e("*******","iconUrls:"+sb.toString());
            // The tag holds the URL this view is waiting for; the placeholder is shown until the
            // load finishes.
            holder.image_item_account_icon.setTag(sb.toString());
            holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
            //显示图像
            imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The view may have been reused for another row before this load finished, so
                    // the bitmap is applied only if the tag still matches the loaded URI; it is
                    // rounded with BitmapUtils1 first.
                    if (holder.image_item_account_icon.getTag().equals(imageUri)) {
                        Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
                        holder.image_item_account_icon.setImageBitmap(bitma1);
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }else{
            Log.e("*******","我是空的");
            // An empty tag means a late callback from an earlier load cannot match this view, so
            // the placeholder stays.
            holder.image_item_account_icon.setTag("");
            holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
        }

        //点击某一用户头像跳转到《其他用户，我的个人中心》界面：头像监听，帐户名监听
        holder.image_item_account_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and the account name both open OthersCenterActivity with the "Thumb"
                // value as "othername". The listener captures this call's position, so it is set
                // again on every bind.
                Intent intent = new Intent(context,OthersCenterActivity.class);
                intent.putExtra("othername",listData.get(position).get("Thumb").toString());
                // The stored context need not be an Activity, and starting an activity from a
                // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
        String Thumb = listData.get(position).get("Thumb").toString();
        holder.text_item_account_account.setText(Thumb);
        holder.text_item_account_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,OthersCenterActivity.class);
                intent.putExtra("othername",listData.get(position).get("Thumb").toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Each counter shows the raw map value plus a fixed suffix; a missing key throws on
        // toString.
        holder.text_item_account_comment_num.setText(listData.get(position).get("Comment").toString()+" 评点");
        holder.text_item_account_care_num.setText(listData.get(position).get("Attention").toString()+" 关注");
        holder.text_item_account_fance_num.setText(listData.get(position).get("Follow").toString()+" 被关注");
        //根据关注的状态，决定显示什么
//        IsBothAttention = 1   显示已关注，蓝色
//        IsBothAttention = 2   显示已关注，蓝色
//        IsBothAttention = 3   显示加关注，灰色
//        IsBothAttention = 0   为自己，不显示
        String isBothAttention = listData.get(position).get("AttentionType").toString();
        //复用的条目可能已隐藏按钮
        holder.btn_item_account_care.setVisibility(View.VISIBLE);
        // "1" and "2" both show the followed style and set the map to true, and "0" hides the
        // button. Any other value, including "3", shows the follow style and sets the map to
        // false.
        if(isBothAttention.equals("1")){
            holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
            holder.btn_item_account_care.setText(R.string.head_other_redio_cared);
            holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));

            isAttentionMap.put("isBothAttention"+position,true);
        }else if(isBothAttention.equals("2")){
            holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
            holder.btn_item_account_care.setText(R.string.head_other_redio_cared);
            holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
            isAttentionMap.put("isBothAttention"+position,true);
        }else if(isBothAttention.equals("0")){
            // No map entry is written for "0". The hidden button cannot be tapped, so the click
            // listener never reads a missing entry.
            holder.btn_item_account_care.setVisibility(View.GONE);
        }else {
            holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
            holder.btn_item_account_care.setText(R.string.head_other_redio_care);
            holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText3));

            isAttentionMap.put("isBothAttention"+position,false);
        }

        // The handler compares this value with its message's position before it restyles the
        // button.
        holder.position = position;
        final ViewHolder careHolder = holder;
        //关注按钮
        holder.btn_item_account_care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               String nickName = listData.get(position).get("NickName").toString();
                // The stored Boolean picks the request: true unfollows, false follows. Both
                // branches first check that a network is available; if not, they only show a
                // toast.
                if (isAttentionMap.get("isBothAttention"+position)){
                    if (new NetManagerUtils(context).isOpenNetwork()) {
                        //取消关注
                        cancleAttention(nickName, careHolder, position);
                    }else{
                        Toast.makeText(context,R.string.toast_http_4,Toast.LENGTH_SHORT).show();

                    }
                }else{

                    if (new NetManagerUtils(context).isOpenNetwork()) {
                        //加关注
                        takeAttention(nickName,careHolder,position);
                    }else{
                        Toast.makeText(context,R.string.toast_http_4,Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        return convertView;
    }

    //取消关注
    private void cancleAttention(String nickName, final FindFriendsAdapter.ViewHolder holder, final int position){
        // Unfollow is sent as a PUT with body parameters; the IP goes as a decimal string under
        // "IPAddress", unlike the "IP" key the follow request uses.
        RequestParams params = new RequestParams(NetContants.PHONE_CancelAttentions_URL);
        params.addBodyParameter("AppId",appid);
        params.addBodyParameter("AuthCode",authcode);
        // mailRel fills both "OP" and "srcAccount", so the current user is both the operator and
        // the source of the unfollow.
        params.addBodyParameter("OP",mailRel);
        params.addBodyParameter("srcAccount",mailRel);
        params.addBodyParameter("destAccount",nickName);
        params.addBodyParameter("IPAddress",ipToLong+"");

        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a request error only the exception message is shown, via the application
                // context from x.app(). No handler message is sent, so the button and data stay
                // unchanged.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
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
            public void onSuccess(String response) {
                // The raw response string goes to the parser along with the holder and position
                // captured when the button was tapped.
                parseJsonRawofCancleAttention(response, holder,position);
            }
        });
    }

    private void parseJsonRawofCancleAttention(String response,FindFriendsAdapter.ViewHolder holder,int position) {
        try {
            // The cast from Object to int works only if the parsed "code" is an Integer. Any other
            // type, a missing key or unparsable JSON throws, the exception is caught and logged,
            // and no message reaches the handler.
            int messagecode4 = (int)JsonUtils.getMapObj(response).get("code");
            Log.e("***","**messagecode3:"+messagecode4);
            Message mes = new Message();
            mes.what = 114;
            mes.arg1 = messagecode4;
            mes.arg2 = position;
            mes.obj = holder;

            // The result reaches the UI through handlerAdapter, 100 ms later, and is not applied
            // directly in this callback.
            handlerAdapter.sendMessageDelayed(mes,100);
        } catch (Exception e) {
            Log.e("*****e4:","" + e.getMessage());
        }
    }

    //加关注
    private void takeAttention(String nickName, final ViewHolder holder, final int position){
        // A new client is created for every follow tap. Failures are logged and raise a toast, so
        // the button stays as it was.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Follow goes as a POST form with the same account fields as unfollow; here the IP is sent
        // as a long under "IP".
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("srcAccount", mailRel);
        params.put("destAccount", nickName);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);

        Log.e("params:","**"+params.toString());
        // Only a success response is parsed and passed on to the handler.
        asyncHttpClient.post(NetContants.PHONE_Attention_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform default charset before JSON parsing.
                String str3 = new String(responseBody);
                Log.e("**","**str3:"+str3);
                parseJsonRawofAttention(str3,holder,position);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("err3**",""+"**"+statusCode);
                Toast.makeText(context, R.string.toast_http_14,Toast.LENGTH_SHORT).show();
            }
        });

    }
    private void parseJsonRawofAttention(String response,final ViewHolder holder,final int position) {
        try {
//                    IsBothAttention = 1   显示已关注，蓝色
//                    IsBothAttention = 2   显示已关注，蓝色
//                    IsBothAttention = 3   显示加关注，灰色
//                    IsBothAttention = 0   为自己，不显示
           int messagecode3 = (int)JsonUtils.getMapObj(response).get("code");
            // Packs the follow result as message 113, with the same layout and the same failure
            // handling as the unfollow parser.
            Log.e("***","**messagecode3:"+messagecode3);
           Message mes = new Message();
           mes.what = 113;
           mes.arg1 = messagecode3;
           mes.arg2 = position;
           mes.obj = holder;

           handlerAdapter.sendMessageDelayed(mes,100);
       } catch (Exception e) {
           Log.e("*****e3:","" + e.getMessage());
      }
    }
    /**
     * Caches one row's views and records which position the row last showed, so async image and
     * follow callbacks can tell whether the row was reused.
     */
    class ViewHolder {
        TextView text_item_account_account;
        TextView text_item_result_content;
        TextView text_item_account_comment_num;
        TextView text_item_account_care_num;
        TextView text_item_account_fance_num;
        ImageView image_item_account_icon;
        Button btn_item_account_care;
        /**
         * Written on every getView; the follow and unfollow branches of handlerAdapter read it.
         */
        int position;
    }
}
