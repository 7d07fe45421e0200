/*
 * Backs a contact list in which each row is either an app user the current account follows ("0")
 * or does not follow ("1"), or a phone contact who is not a user ("2"). getView binds a row from
 * listData and records its state in isAttentionMap, which the row button reads at click time to
 * send an invite SMS, unfollow through an xUtils PUT or follow through an AsyncHttpClient POST.
 * Each server reply is parsed into a Message with the result code, position and holder, and sent
 * to handlerAdapter. handleMessage then updates the button if the holder still shows that row, and
 * writes the new state back into both listData and isAttentionMap.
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
import android.widget.LinearLayout;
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
import com.lanmefen.pingkrproject.common.utils.SendMessageForInviteUtils;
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

public class ContactFriendsAdapter extends BaseAdapter {
    private DisplayImageOptions options;
    private List<Map<String, Object>> listData;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keyed by "isBothAttention" plus the row position and holding the state string the button
     * listener switches on. getView writes it on each bind and handlerAdapter rewrites it after a
     * successful follow or unfollow, so a click always acts on the latest known state.
     */
    private Map<String,String> isAttentionMap=new HashMap<String, String>();;
    /**
     * The credentials, account and IP below are read once in the constructor, so preference
     * changes made afterwards are not seen by this adapter.
     */
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;

    /**
     * listData is kept by reference, so the caller's list and this adapter share the same maps,
     * and handlerAdapter writes follow states straight into them.
     */
    public ContactFriendsAdapter(Context context, List<Map<String, Object>> listData, DisplayImageOptions options) {
        this.options = options;
        this.listData = listData;
        this.context = context;
        inflater = LayoutInflater.from(context);
        appid = PreferencesUtils.getString(context,"appid");
        authcode = PreferencesUtils.getString(context,"authcode");
        mailRel = PreferencesUtils.getString(context,"mailRel");
        // Falls back to the given constant when no "ipToLong" preference is stored.
        ipToLong = PreferencesUtils.getLong(context, "ipToLong", 3232235890L);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_search_resoult2, null);
            holder = new ViewHolder();
            holder.text_item_account_account = (TextView) convertView.findViewById(R.id.text_item_account_account);
            holder.linear_item = (LinearLayout) convertView.findViewById(R.id.linear_item);
            holder.text_item_account_comment_num = (TextView) convertView.findViewById(R.id.text_item_account_comment_num);
            holder.text_item_account_care_num = (TextView) convertView.findViewById(R.id.text_item_account_care_num);
            holder.text_item_account_fance_num = (TextView) convertView.findViewById(R.id.text_item_account_fance_num);
            // The follower count and result text are hidden once at inflation and never shown
            // again, so recycled views need no reset for them.
            holder.text_item_account_fance_num.setVisibility(View.GONE);
            holder.text_item_result_content = (TextView) convertView.findViewById(R.id.text_item_result_content);
            holder.text_item_result_content.setVisibility(View.GONE);
            holder.image_item_account_icon = (ImageView) convertView.findViewById(R.id.image_item_account_icon);
            holder.btn_item_account_care = (Button) convertView.findViewById(R.id.btn_item_account_care);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String NickName = listData.get(position).get("NickName").toString();
        holder.text_item_account_account.setText(NickName);
        // Read through toString so the switch works whether the value is the String "0" or the
        // Integer 0 that handlerAdapter stores after a follow.
        String isBothAttention = listData.get(position).get("isBothAttention").toString();
        // A value outside "0" to "2" matches no case. The recycled views keep what they last
        // showed and the map entry is left unchanged.
        switch (isBothAttention) {
            case "0":
                setIconOfnet(NickName, holder, position);
                holder.text_item_account_comment_num.setText(listData.get(position).get("comNumber").toString() + " 评点");
                holder.text_item_account_care_num.setText(listData.get(position).get("attNumber").toString() + " 关注");
                holder.linear_item.setVisibility(View.VISIBLE);
                holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
                holder.btn_item_account_care.setText(R.string.head_other_redio_cared);
                holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
                isAttentionMap.put("isBothAttention"+position,"0");
                break;
            case "1":
                setIconOfnet(NickName, holder, position);
                holder.text_item_account_comment_num.setText(listData.get(position).get("comNumber").toString() + " 评点");
                holder.text_item_account_care_num.setText(listData.get(position).get("attNumber").toString() + " 关注");
                holder.linear_item.setVisibility(View.VISIBLE);
                holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
                holder.btn_item_account_care.setText(R.string.head_other_redio_care);
                holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
                isAttentionMap.put("isBothAttention"+position,"1");
                break;
            case "2":
                // Clearing the tag makes any avatar load still running for this recycled view fail
                // the tag check in onLoadingComplete, so it cannot paint over the contact photo.
                holder.image_item_account_icon.setTag("");
                Bitmap bitmap = (Bitmap) listData.get(position).get("contactPhoto");
                holder.image_item_account_icon.setImageBitmap(bitmap);
                // Removes the profile listener that setIconOfnet may have left on a recycled view,
                // so tapping a non-user's photo opens nothing.
                holder.image_item_account_icon.setOnClickListener(null);
                holder.image_item_account_icon.setClickable(false);
                holder.linear_item.setVisibility(View.GONE);
                holder.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_invite_corners_selector);
                holder.btn_item_account_care.setText(R.string.head_other_redio_invate);
                holder.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText10));
                isAttentionMap.put("isBothAttention"+position,"2");
                break;
        }
        // Records which row this recycled view now shows; handlerAdapter compares it with the
        // position in its message before touching the button.
        holder.position = position;
        final ViewHolder holderCopy=holder;
        // A fresh listener is set on every bind and captures this position, but it reads the state
        // from isAttentionMap only when clicked, so a finished follow or unfollow changes what the
        // next click does without a rebind.
        holder.btn_item_account_care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = listData.get(position).get("NickName").toString();
                switch (isAttentionMap.get("isBothAttention"+position)){
                    case "2":
                        String phoneNumber = listData.get(position).get("phoneNumber").toString();
                        // The invite text embeds the sender's own nickname from preferences, so
                        // the recipient can search for it in the app.
                        String myName = PreferencesUtils.getString(context, "nickname");
                        String message = "随时发布对任何您感兴趣的事物的评点与评分。让世界听到您的意见！评客里搜“"+myName+"”，就能找到我。下载地址>>http://a.app.qq.com/o/simple.jsp?pkgname=com.lanmefen.pingkrproject";
                        SendMessageForInviteUtils.doSendSMSTo(phoneNumber, message,context);
                        break;
                    case "0":
                        //                    取消关注
                        if (new NetManagerUtils(context).isOpenNetwork()) {
                            cancleAttention(nickName, holderCopy, position);
                        } else {
                            Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "1":
                        //                        添加关注
                        if (new NetManagerUtils(context).isOpenNetwork()) {
                            takeAttention(nickName, holderCopy, position);
                        } else {
                            Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        return convertView;
    }

    /**
     * Builds the thumbnail URL by inserting "thumb/" at a fixed character offset: 39 when the URL
     * contains "default", otherwise 37. For example, with offset 37 the first 37 characters are
     * kept, then "thumb/", then the rest. The URL must be at least that long, or
     * StringBuffer.insert throws StringIndexOutOfBoundsException.
     */
    private void setIconOfnet(String nickName, ViewHolder holder, int position) {
        String iconUrls = listData.get(position).get("Thumb").toString();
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
            // The tag is set to the exact URL passed to loadImage, so the completion check below
            // matches only for the load this bind started. The placeholder is shown until that
            // load finishes.
            holder.image_item_account_icon.setTag(sb.toString());
            holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
            // loadImage does not attach the result to any view, so this listener must place the
            // bitmap itself, rounding its corners first.
            imageLoader.loadImage(sb.toString(), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // If the view was rebound in the meantime, its tag now holds another URL or
                    // "", the comparison fails, and the stale bitmap is dropped.
                    if (holder.image_item_account_icon.getTag().equals(imageUri)) {
                        Bitmap bitma1 = BitmapUtils1.makeRoundCorner(loadedImage);
                        holder.image_item_account_icon.setImageBitmap(bitma1);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // An empty Thumb still resets the tag, so no earlier load can replace the placeholder.
            holder.image_item_account_icon.setTag("");
            holder.image_item_account_icon.setImageResource(R.drawable.touxiang);
        }
        // The avatar opens the profile screen for this nickname. FLAG_ACTIVITY_NEW_TASK is added
        // because the adapter only holds a Context, and starting an activity from a non-Activity
        // context requires that flag.
        holder.image_item_account_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OthersCenterActivity.class);
                intent.putExtra("othername", nickName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sends the unfollow as a PUT with form body parameters; both OP and srcAccount carry the
     * stored account, and the IP is sent as its decimal string. A success reply goes to
     * parseJsonRawofCancleAttention, while an error only shows the exception message.
     */
    private void cancleAttention(String nickName, final ViewHolder holder, final int position) {
        RequestParams params = new RequestParams(NetContants.PHONE_CancelAttentions_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("srcAccount", mailRel);
        params.addBodyParameter("destAccount", nickName);
        params.addBodyParameter("IPAddress", ipToLong + "");
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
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
            public void onSuccess(String result) {
                parseJsonRawofCancleAttention(result, holder, position);
            }
        });

    }

    /**
     * Reads the integer "code" from the reply and sends message 114 carrying the code in arg1, the
     * row in arg2 and the holder in obj. If "code" is missing or not an Integer, the unboxing or
     * cast throws, the exception is only logged, and no state changes.
     */
    private void parseJsonRawofCancleAttention(String str, ViewHolder holder, int position) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(str);
            int messagecode4 = (Integer) mapObj.get("code");
            Log.e("***", "**messagecode3:" + messagecode4);
            Message mes = new Message();
            mes.what = 114;
            mes.arg1 = messagecode4;
            mes.arg2 = position;
            mes.obj = holder;
            // The 100 ms delay goes through handlerAdapter, so the row update runs in
            // handleMessage rather than inside this network callback.
            handlerAdapter.sendMessageDelayed(mes, 100);
        } catch (Exception e) {
            Log.e("*****e4:", "" + e.getMessage());
        }
    }

    /**
     * Sends the follow as a POST through a new AsyncHttpClient. Unlike the unfollow request, the
     * IP goes under the key "IP" as a long. A failed request only shows a toast and leaves the row
     * state as it was.
     */
    private void takeAttention(String nickName, final ViewHolder holder, final int position) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("srcAccount", mailRel);
        params.put("destAccount", nickName);
        params.put("OP", mailRel);
        params.put("IP", ipToLong);
        asyncHttpClient.post(NetContants.PHONE_Attention_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset before it is parsed.
                String str3 = new String(responseBody);
                Log.e("**", "**str3:" + str3);
                parseJsonRawofAttention(str3, holder, position);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("err3**", "**" + statusCode);
                Toast.makeText(context, R.string.toast_http_14, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does the same as parseJsonRawofCancleAttention, but sends message 113 so handleMessage
     * treats the reply as a follow result.
     */
    private void parseJsonRawofAttention(String str, ViewHolder holder, int position) {
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(str);
            int messagecode3 = (Integer) mapObj.get("code");
            Log.e("***", "**messagecode3:" + messagecode3);
            Message mes = new Message();
            mes.what = 113;
            mes.arg1 = messagecode3;
            mes.arg2 = position;
            mes.obj = holder;
            handlerAdapter.sendMessageDelayed(mes, 100);
        } catch (Exception e) {
            Log.e("*****e3:", "" + e.getMessage());
        }
    }

    /**
     * Created without a Looper argument, so this Handler binds to the Looper of the thread that
     * constructs the adapter, and all button and data updates below run on that thread.
     */
    private Handler handlerAdapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 113:
                    Log.e("**", "113");
                    int messagecode3 = msg.arg1;
                    int position3 = msg.arg2;
                    ViewHolder holder3 = (ViewHolder) msg.obj;
//                    关注方法回调
                    switch (messagecode3) {
                        case 0:
                            // Example: the user taps the button on row 5, then scrolls, and the
                            // same view now shows row 12. holder3.position is 12, not 5, so the
                            // button is left alone, but listData and the map for row 5 are still
                            // updated, and row 5 shows the followed state when it is next bound.
                            if (holder3.position == position3) {
                                holder3.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_personcenter_corners_selector);
                                holder3.btn_item_account_care.setText(R.string.head_other_redio_cared);
                                holder3.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginBackGround1));
                            }
                            // Stores an Integer where getView may find a String; getView reads it
                            // through toString, so both give "0".
                            listData.get(position3).put("isBothAttention", 0);
                            isAttentionMap.put("isBothAttention"+position3,"0");
                            break;
                        // Codes -9 and -11 only select a specific toast. Like every other non-zero
                        // code, they leave listData and isAttentionMap unchanged, so the next
                        // click tries the follow again.
                        case -9:
                            Toast.makeText(context, R.string.toast_http_13, Toast.LENGTH_SHORT).show();
                            break;
                        case -11:
                            Toast.makeText(context, R.string.toast_http_19, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, R.string.toast_http_14, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case 114:
                    Log.e("**", "114");
                    int messagecode4 = msg.arg1;
                    int position4 = msg.arg2;
                    ViewHolder holder4 = (ViewHolder) msg.obj;
//                    取消关注方法回调
                    switch (messagecode4) {
                        case 0:
                            if (holder4.position == position4) {
                                holder4.btn_item_account_care.setBackgroundResource(R.drawable.btn_shape_alltagerts_care_corners_selector);
                                holder4.btn_item_account_care.setText(R.string.head_other_redio_care);
                                holder4.btn_item_account_care.setTextColor(context.getResources().getColor(R.color.colorLoginText3));
                            }
                            // Code 0 means the unfollow succeeded. Storing 1 lets a later getView
                            // show this row as not followed. The map gets "1" so the next click
                            // follows again.
                            listData.get(position4).put("isBothAttention", 1);
                            isAttentionMap.put("isBothAttention"+position4,"1");
                            break;
                        // A failed unfollow changes no state, so the row stays followed and the
                        // next click tries the unfollow again.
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
     * Caches the views of one inflated row. position is rewritten on every bind and is the only
     * field that tells which row the holder currently shows.
     */
    class ViewHolder {
        TextView text_item_account_account;
        ImageView image_item_account_icon;
        TextView text_item_account_fance_num;
        LinearLayout linear_item;
        TextView text_item_account_comment_num;
        TextView text_item_account_care_num;
        Button btn_item_account_care;
        TextView text_item_result_content;
        int position;
    }

    /**
     * Universal Image Loader's shared instance must already have been set up with init before
     * setIconOfnet calls loadImage.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

}
