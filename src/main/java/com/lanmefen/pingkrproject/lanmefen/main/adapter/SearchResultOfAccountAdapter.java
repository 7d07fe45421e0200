/*
 * Fills a list row for each account found by search. Each row shows the nickname with the search
 * terms highlighted, a rounded avatar, comment, follow and fan counts, the latest comment, and a
 * follow button. Follow state per row is kept in isAttentionMap, which getView seeds from each
 * item's AttentionType. A button click sends either a follow request (loopj POST) or an unfollow
 * request (xUtils PUT). The reply's "code" is packed into a Message and handled by handlerAdapter
 * 100 ms later. The handler writes the new state back into listData and the map, and repaints the
 * button only if the holder still shows that row.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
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
import com.lanmefen.pingkrproject.common.utils.KeywordUtils;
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
 * 搜索账号适配器.
 */
public class SearchResultOfAccountAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * Keyed by "isBothAttention" plus the row position, for example "isBothAttention3", with true
     * meaning followed. getView fills it on every bind unless AttentionType is "0", and the
     * handler overwrites it after a successful request.
     */
    private Map<String,Boolean> isAttentionMap = new HashMap<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared with the caller. The handler writes AttentionType back into these maps, so a later
     * getView redraws the row from the updated value.
     */
    private List<Map<String, Object>> listData;
    private DisplayImageOptions options;
    private Context context;
    /**
     * Search terms to highlight in each nickname; getView turns them into an array again on every
     * bind.
     */
    private List<String> nounList;
    /**
     * appid, authcode and mailRel are read once in the constructor and sent with every follow and
     * unfollow request, so preference changes made after construction are not seen here.
     */
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;

    public SearchResultOfAccountAdapter(Context context, List<Map<String, Object>> listData, DisplayImageOptions options, List<String> nounList) {
        this.options = options;
        this.listData = listData;
        this.context = context;
        this.nounList = nounList;
        inflater = LayoutInflater.from(context);
        appid = PreferencesUtils.getString(context, "appid");
        authcode = PreferencesUtils.getString(context,"authcode");
        mailRel = PreferencesUtils.getString(context,"mailRel");
        // Falls back to the fixed default given here when no "ipToLong" value is stored.
        ipToLong = PreferencesUtils.getLong(context,"ipToLong",3232235890l);
    }

    @Override
    public int getCount() {
            return listData.size();
    }

    @Override
    public Object getItem(int position) {
            return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list changes.
            return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; its child views are cached
        // in a ViewHolder stored as the tag, and a reused row gets them back from that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_search_resoult2, null);
            holder = new ViewHolder();
            //账号
            holder.text_item_account_account = (TextView) convertView.findViewById(R.id.text_item_account_account);
            //评点
            holder.text_item_account_comment_num = (TextView) convertView.findViewById(R.id.text_item_account_comment_num);
            //关注
            holder.text_item_account_care_num = (TextView) convertView.findViewById(R.id.text_item_account_care_num);
            //粉丝
            holder.text_item_account_fance_num = (TextView) convertView.findViewById(R.id.text_item_account_fance_num);
            //评点
            holder.text_item_result_content = (TextView) convertView.findViewById(R.id.text_item_result_content);
            //头像
            holder.image_item_account_icon = (ImageView) convertView.findViewById(R.id.image_item_account_icon);
            //加关注
            holder.btn_item_account_care = (Button) convertView.findViewById(R.id.btn_item_account_care);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Records which row this view now shows; the follow and unfollow handler compares against
        // it so it does not repaint a view that has since been recycled for another row.
        holder.position = position;
        //图片
        String iconUrls = listData.get(position).get("Thumb").toString();
        // A non-empty Thumb URL gets "thumb/" inserted at a fixed character offset: 39 when the
        // URL contains "default", otherwise 37. For example, with offset 37 the first 37
        // characters are kept and "thumb/" goes before the 38th; a URL shorter than the offset
        // makes insert throw.
        if (!StringUtils.isEmpty(iconUrls)) {
            StringBuffer sb;
            if (iconUrls.contains("default")) {
                sb = new StringBuffer(iconUrls);
                sb.insert(39, "thumb/");
            } else {
                sb = new StringBuffer(iconUrls);
                sb.insert(37, "thumb/");
            }
            Log.e("*******", "iconUrls:" + sb.toString());
            // The tag is set to the exact URL being loaded, so onLoadingComplete can drop a late
            // image meant for an earlier row on this recycled view.
            holder.image_item_account_icon.setTag(sb.toString());
            // Shows the placeholder at once so a recycled view does not show the previous avatar
            // while loading; a failed or cancelled load leaves the placeholder in place.
            holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
            // loadImage only fetches the bitmap; the listener below sets it itself, after rounding
            // the corners.
            imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    if (holder.image_item_account_icon.getTag().equals(imageUri)) {
                        //圆角图片
                        Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
                        holder.image_item_account_icon.setImageBitmap(bitma1);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }else {//为空
            Log.e("*******","我是空的");
            // An empty tag ensures that a pending load for this view's old URL fails the tag check
            // and cannot overwrite the placeholder.
            holder.image_item_account_icon.setTag("");
            holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
        }
        // The avatar and the nickname both open OthersCenterActivity with the nickname as
        // "othername". FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
        holder.image_item_account_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OthersCenterActivity.class);
                // The nickname is read from listData when the user clicks, through the position
                // captured at bind time.
                intent.putExtra("othername", listData.get(position).get("NickName").toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        //账号
        String NickName = listData.get(position).get("NickName").toString();
        int size = nounList.size();
        String[] arr = nounList.toArray(new String[size]);
        // Passes the highlight colour rgb(67, 191, 87), the nickname and the search terms to
        // KeywordUtils, and shows the returned span.
        SpannableString spannableString = KeywordUtils.matcherSearchTitle(Color.rgb(67, 191, 87), NickName, arr);
        holder.text_item_account_account.setText(spannableString);
        holder.text_item_account_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OthersCenterActivity.class);
                intent.putExtra("othername", listData.get(position).get("NickName").toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        //评点
        holder.text_item_account_comment_num.setText(listData.get(position).get("Comment").toString()+" 评点");
        //关注
        holder.text_item_account_care_num.setText(listData.get(position).get("Attention").toString()+" 关注");
        //粉丝
        holder.text_item_account_fance_num.setText(listData.get(position).get("Follow").toString()+" 粉丝");
        //最后的评点
        if (StringUtils.isEmpty(listData.get(position).get("LastComment").toString())) {
            // An empty LastComment shows the default string resource; otherwise the text is shown
            // with a prefix.
            holder.text_item_result_content.setText(R.string.item_serch_resoult);
        } else {
            holder.text_item_result_content.setText("最新评点: "+listData.get(position).get("LastComment").toString());
        }
        //关注按钮
        String isBothAttention = listData.get(position).get("AttentionType").toString();
        // a recycled row may still have the button hidden
        holder.btn_item_account_care.setVisibility(View.VISIBLE);
        // "1" and "2" both show the followed style, "0" hides the button and adds no map entry,
        // and any other value shows the follow style. The handler stores Integer 1 or 3; toString
        // turns them into "1" or "3", so they land in the followed and not-followed branches.
        if (isBothAttention.equals("1")) {
            //已关注
            holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
            holder.btn_item_account_care.setText(R.string.head_other_redio_cared);
            holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
            isAttentionMap.put("isBothAttention" + position, true);
        } else if (isBothAttention.equals("2")) {
            //已关注
            holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
            holder.btn_item_account_care.setText(R.string.head_other_redio_cared);
            holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
            isAttentionMap.put("isBothAttention" + position, true);
        } else if (isBothAttention.equals("0")) {
            //不显示关注按钮
            holder.btn_item_account_care.setVisibility(View.GONE);
        } else {
            //未关注
            holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
            holder.btn_item_account_care.setText(R.string.head_other_redio_care);
            holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
            isAttentionMap.put("isBothAttention" + position, false);
        }

        // The click reads the map, not the AttentionType string, so a state change made by the
        // handler takes effect without a redraw. With no network it only shows a toast and sends
        // nothing.
        holder.btn_item_account_care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = listData.get(position).get("NickName").toString();
                if (isAttentionMap.get("isBothAttention" + position)) {
                    //已关注则取消关注
                    if (new NetManagerUtils(context).isOpenNetwork()) {
                        cancleAttention(nickName,holder,position);
                    } else {
                        Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //未关注则关注
                    if (new NetManagerUtils(context).isOpenNetwork()) {
                        takeAttention(nickName,holder,position);
                    } else {
                        Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return convertView;
    }

    //关注
    private void takeAttention(final String nickName, final ViewHolder holder, final int position) {
        // A new client is built for each request. The form is posted with the stored credentials,
        // the current account as both srcAccount and OP, the target nickname, and the IP as a
        // long.
        AsyncHttpClient asyncHttpClient3 = new AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("srcAccount", mailRel);
        params.put("destAccount",nickName);
        params.put("OP", mailRel);
        params.put("IP",ipToLong);
        Log.e("params:","**"+params.toString());
        asyncHttpClient3.post(NetContants.PHONE_Attention_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before parsing.
                String str3 = new String(responseBody);
                Log.e("**", "**str3:" + str3);
                parseJsonRawofAttention(str3,holder,position);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure is only logged; the button and the stored state stay as they were.
                Log.e("err3**", "**" + statusCode);
            }
        });
    }
    //关注
    private void parseJsonRawofAttention(String str3, final ViewHolder holder, final int position) {
        try {
            // "code" must parse as an Integer. Any parse or cast failure is caught and logged, no
            // message is sent, and the row stays unchanged.
            Map<String, Object> atenttionMap = JsonUtils.getMapObj(str3);
            int messagecode3 = (Integer) atenttionMap.get("code");
            Log.e("***","**messagecode3:"+messagecode3);

            // what = 113 marks a follow result for the handler; arg1 carries the server code, arg2
            // the position and obj the holder.
            Message mes = new Message();
            mes.what = 113;
            mes.arg1 = messagecode3;
            mes.arg2 = position;
            mes.obj = holder;
            handlerAdapter.sendMessageDelayed(mes,100);
        } catch (Exception e) {
            Log.e("*****e3:", "" + e.getMessage());
        }
    }
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter. It handles 113 for follow results and 114 for unfollow results, keeping the
     * same pattern in both.
     */
    private Handler handlerAdapter = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 113:
                    Log.e("**","113");
                    int messagecode3 = msg.arg1;
                    int position3=msg.arg2;
                    ViewHolder holder3 = (ViewHolder) msg.obj;
                    switch (messagecode3){
                        case 0:
                            //关注成功
                            if (holder3.position == position3) {
                                holder3.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
                                holder3.btn_item_account_care.setText(R.string.head_other_redio_cared);
                                holder3.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
                            }
                            listData.get(position3).put("AttentionType", 1);
                            isAttentionMap.put("isBothAttention" + position3, true);
                            break;
                        // Code -9 shows its own toast; any other non-zero code shows a generic
                        // failure toast. Neither changes the stored state.
                        case -9:
                            Toast.makeText(context, R.string.toast_http_13, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, R.string.toast_http_14, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case 114:
                    Log.e("**","114");
                    int messagecode4 = msg.arg1;
                    int position4=msg.arg2;
                    ViewHolder holder4 = (ViewHolder) msg.obj;
                    switch (messagecode4){
                        case 0:
                            //取消关注成功
                            if (holder4.position == position4) {
                                holder4.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
                                holder4.btn_item_account_care.setText(R.string.head_other_redio_care);
                                holder4.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
                            }
                            // 3 is not "0", "1" or "2", so getView draws the row with the follow
                            // style from now on.
                            listData.get(position4).put("AttentionType", 3);
                            isAttentionMap.put("isBothAttention" + position4, false);
                            break;
                        case -9:
                            // Same split as the follow case, with the unfollow toast strings.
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
    //取消关注
    private void cancleAttention(final String nickName, final ViewHolder holder, final int position) {
        // Unlike the follow request, this is a PUT through xUtils with body parameters, and it
        // sends the IP as a string under "IPAddress" instead of "IP".
        RequestParams params = new RequestParams(NetContants.PHONE_CancelAttentions_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode",authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("srcAccount", mailRel);
        params.addBodyParameter("destAccount",nickName);
        params.addBodyParameter("IPAddress", ipToLong + "");
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any error, network or otherwise, shows its message in a long toast using the
                // xUtils application context; the row is left unchanged.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                // 自定义异常处理-----------------------------------------
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    httpEx.getMessage();
                    httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String str4) {
                // Only a successful response reaches the parser, which forwards the code to the
                // handler as message 114.
                parseJsonRawofCancleAttention(str4, holder, position);
            }
        });
    }
    ///取消关注
    private void parseJsonRawofCancleAttention(String str4, final ViewHolder holder, final int position) {
        try {
            Map<String, Object> cancleAtenttionMap4 = JsonUtils.getMapObj(str4);
            // A non-Integer or missing code throws, and the catch below only logs it, so no
            // message reaches the handler.
            int messagecode4 = (Integer) cancleAtenttionMap4.get("code");
            Log.e("***","**messagecode3:"+messagecode4);
            Message mes = new Message();
            mes.what = 114;
            mes.arg1 = messagecode4;
            mes.arg2 = position;
            mes.obj = holder;
            handlerAdapter.sendMessageDelayed(mes,100);
        } catch (Exception e) {
            Log.e("*****e4:", "" + e.getMessage());
        }
    }

    /**
     * Caches a row's child views between binds; position is rewritten on every bind and is the
     * only field read by the handler to detect recycling.
     */
    class ViewHolder {
        ImageView image_item_account_icon;
        TextView text_item_account_account;
        TextView text_item_account_comment_num;
        TextView text_item_account_care_num;
        TextView text_item_account_fance_num;
        TextView text_item_result_content;
        Button btn_item_account_care;
        int position;
    }
}
