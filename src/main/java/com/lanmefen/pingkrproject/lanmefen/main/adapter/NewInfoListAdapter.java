/*
 * Binds a list of comment maps to feed rows that show the author's avatar and name, the target
 * name, a score icon, text with clickable spans, a picture or video grid, read, like and reply
 * counts, and a like toggle. getView reads every field from the map at its position; a tap on the
 * author opens OthersCenterActivity unless the post is anonymous, and a tap on the target opens
 * TargetActivity. A like tap checks isDianZanMap and the network, then sends a PUT to the like or
 * unlike endpoint with credentials read from preferences in the constructor. On success the
 * callback updates isAgree and LikeTimes in the shared map and posts to handlerAdapter1, which
 * animates the icon and calls notifyDataSetChanged so getView redraws the row from the new data.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.AnimationUtils;
import com.lanmefen.pingkrproject.common.utils.GetDeltaTUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.BitmapUtils1;
import com.lanmefen.pingkrproject.lanmefen.main.RTextView.KeyCLickUtil;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TargetActivity;
import com.lanmefen.pingkrproject.lanmefen.main.nineview.NineGridTestLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewInfoListAdapter extends BaseAdapter {
    /**
     * Keyed "isDianZan" + position, e.g. isDianZan3. getView writes the entry from isAgree each
     * time a row is bound, and the like click reads it to choose between getPut1 and getPut2.
     */
    private Map<String, Boolean> isDianZanMap;// 点赞是否被点击过
    /**
     * One list shared by all rows: getView clears it and refills it with the thumbnail URLs of the
     * row being bound, then hands it to that row's grid.
     */
    private List<String> pictureUrlOfZoomList;// 用于传递第二个参数
    private Context context;
    /**
     * Held by reference and written by the like callbacks, which put new isAgree and LikeTimes
     * values into the map at the clicked position.
     */
    private List<Map<String, Object>> commentdata;
    private LayoutInflater inflater;
    /**
     * Null until setOnItemViewClickListener is called; getView wires the reply-count area only
     * when it is set, so it must be set before rows are bound.
     */
    private OnItemViewClickLisenter onItemViewClickListener;
    private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader;// 图片加载类
    /**
     * Read once in the constructor and sent as body parameters with every like and unlike request,
     * so later changes to the stored preferences are not seen by this adapter.
     */
    private final String appid, authcode, mailRel;
    private final long ipToLong;

    public NewInfoListAdapter(Context context,
                              List<Map<String, Object>> commentdata, DisplayImageOptions options) {
        isDianZanMap = new HashMap<String, Boolean>();// 初始化是否被点击过
        pictureUrlOfZoomList = new ArrayList<String>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.commentdata = commentdata;
        this.options = options;
        imageLoader = ImageLoader.getInstance();
        // 读取本地缓存标识
        appid = PreferencesUtils.getString(context, "appid");
        authcode = PreferencesUtils.getString(context, "authcode");
        mailRel = PreferencesUtils.getString(context, "mailRel");
        // The stored long is sent as IPAddress text; the given default is used when nothing was
        // saved under ipToLong.
        ipToLong = PreferencesUtils.getLong(context, "ipToLong", 3232235890L);
    }

    public void setOnItemViewClickListener(
            NewInfoListAdapter.OnItemViewClickLisenter onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    @Override
    public int getCount() {
        Log.e("eeee", "getCount");
        return commentdata.size();
    }

    @Override
    public Object getItem(int position) {
        Log.e("eeee", "getItem" + position);
        return commentdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        Log.e("eeee", "getItemId" + position);
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("***", "getView" + position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_content, null);
            holder = new ViewHolder();
            holder.text_item_user1 = (TextView) convertView
                    .findViewById(R.id.text_item_user1);
            holder.text_item_user2 = (TextView) convertView
                    .findViewById(R.id.text_item_user2);
            holder.text_item_content = (TextView) convertView
                    .findViewById(R.id.text_item_content);
            holder.text_item_time = (TextView) convertView
                    .findViewById(R.id.text_item_time);
            holder.text_item_readsum = (TextView) convertView
                    .findViewById(R.id.text_item_readsum);
            holder.text_item_nice = (TextView) convertView
                    .findViewById(R.id.text_item_nice);
            holder.text_item_comment = (TextView) convertView
                    .findViewById(R.id.text_item_comment);
            holder.image_item_icon = (ImageView) convertView
                    .findViewById(R.id.image_item_icon);
            holder.image_item_sort = (ImageView) convertView
                    .findViewById(R.id.image_item_sort);
            holder.image_item_nice = (ImageView) convertView
                    .findViewById(R.id.image_item_nice);
            holder.linear_item_comment_num = (LinearLayout) convertView
                    .findViewById(R.id.linear_item_comment_num);
            holder.linear_item_zan = (LinearLayout) convertView
                    .findViewById(R.id.linear_item_zan);
            holder.layout_nine_grid = (NineGridTestLayout) convertView
                    .findViewById(R.id.layout_nine_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String url = commentdata.get(position).get("Thumb").toString();
        // An empty avatar URL resets the tag and the placeholder and skips the load for this row.
        if (!StringUtils.isEmpty(url)) {
            // Same offsets as the message list: index 39 for URLs containing "default", 37
            // otherwise; a shorter URL makes insert throw.
            StringBuffer buff;
            // 在路径中插入 "thumb/" 以加载缩略图
            if (url.contains("default")) {
                buff = new StringBuffer(url);
                buff.insert(39, "thumb/");
            } else {
                buff = new StringBuffer(url);
                buff.insert(37, "thumb/");
            }
            Log.e("*******", "iconUrls:" + buff.toString());
            // No placeholder is set before this load, so a recycled row keeps its previous bitmap
            // until the new one arrives; the tag still stops a stale result from being drawn.
            holder.image_item_icon.setTag(buff.toString());
            final ViewHolder holder3 = holder;

            imageLoader.loadImage(buff.toString(), options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // Drops results whose URL no longer matches the tag, which happens
                            // when the view was rebound to another row before the load finished.
                            if (holder3.image_item_icon.getTag().equals(imageUri)) {
                                Bitmap bitma1 = BitmapUtils1
                                        .makeRoundCorner(loadedImage);
                                holder3.image_item_icon.setImageBitmap(bitma1);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        } else {
            // The empty tag never equals a load URL, so a pending load for this view's earlier row
            // cannot draw into it.
            holder.image_item_icon.setTag("");
            holder.image_item_icon.setImageResource(R.drawable.touxiang);
        }

        // PubNickName, EntryName and isAnonymouse must be present; isAnonymouse goes through
        // Integer.valueOf and throws NumberFormatException on non-numeric text.
        String nickName = commentdata.get(position).get("PubNickName")
                .toString();
        holder.text_item_user1.setText(nickName);
        holder.text_item_user2.setText(commentdata.get(position)
                .get("EntryName").toString());
        // 是否是匿名发表，1是匿名发表
        final int isAnonymous = Integer.valueOf(commentdata.get(position)
                .get("isAnonymouse").toString());
        // The listeners below capture holder3 and read the name from its TextView at click time,
        // so they pass whatever name the view shows when tapped.
        final ViewHolder holder3 = holder;
        holder.image_item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 是否是匿名发表
                if (isAnonymous != 1) {
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
                    // Activity; the profile screen gets the displayed nickname under othername.
                    Intent intent = new Intent(context,
                            OthersCenterActivity.class);
                    intent.putExtra("othername", holder3.text_item_user1
                            .getText().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        // Same rule as the avatar tap: a post with isAnonymouse 1 ignores the click.
        holder.text_item_user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 是否是匿名发表
                if (isAnonymous != 1) {
                    Intent intent = new Intent(context,
                            OthersCenterActivity.class);
                    intent.putExtra("othername", holder3.text_item_user1
                            .getText().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        holder.text_item_user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这里进入点评目标页面
                Intent intent = new Intent(context, TargetActivity.class);
                intent.putExtra("topicname", holder3.text_item_user2.getText()
                        .toString());
                intent.putExtra("topicId", commentdata.get(position)
                        .get("EntryId").toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // 用户点评结果的情感分数，取整后1~5对应不同图标
        int sortLeve = (int) Float.valueOf(
                commentdata.get(position).get("CommentScore").toString())
                .floatValue();
        // The cast truncates, so 4.9 gives 4. Scores that truncate to a value outside 1 to 5 clear
        // the image here.
        switch (sortLeve) {
            case 1:
                holder.image_item_sort.setImageResource(R.drawable.flower_first);
                break;
            case 2:
                holder.image_item_sort.setImageResource(R.drawable.flower_two);
                break;
            case 3:
                holder.image_item_sort
                        .setImageResource(R.drawable.flower_three);
                break;
            case 4:
                holder.image_item_sort.setImageResource(R.drawable.flower_four);
                break;
            case 5:
                holder.image_item_sort.setImageResource(R.drawable.flower_five);
                break;

            default:
                holder.image_item_sort.setImageDrawable(null);
                break;
        }
        // 发表时间
        String str = commentdata.get(position).get("PubTime").toString();
        String time = GetDeltaTUtils.formatDisplayTime(str, "yyyy-MM-dd HH:mm");

        holder.text_item_time.setText(time);

        String comment = commentdata.get(position).get("CommentContent")
                .toString();
        // Empty content hides the view, so the else branch must set VISIBLE again because a
        // recycled row may have been hidden by an earlier binding.
        if (StringUtils.isEmpty(comment)) {
            holder.text_item_content.setVisibility(View.GONE);
        } else {
            holder.text_item_content.setVisibility(View.VISIBLE);
            holder.text_item_content.setText(comment);
            // The plain text is set first and read back as the input to
            // KeyCLickUtil.getWeiBoContent, whose SpannableString then replaces it.
            SpannableString sp = KeyCLickUtil.getWeiBoContent(context, ""
                    + holder.text_item_content.getText(),
                    holder.text_item_content, true);
            holder.text_item_content.setText(sp);
        }
        // Picture must be a List of strings, and a null value makes the loop throw. Each entry
        // gets thumb/ at index 37, so two full URLs yield two thumbnail URLs in the same order,
        // while the full list goes to the grid unchanged.
        List<String> pictureUrlList = (List<String>) commentdata.get(position)
                .get("Picture");
        pictureUrlOfZoomList.clear();
        for (int i = 0; i < pictureUrlList.size(); i++) {
            String url11 = pictureUrlList.get(i).toString();
            StringBuffer buff = new StringBuffer(url11);
            buff.insert(37, "thumb/");
            pictureUrlOfZoomList.add(buff.toString());// 缩略图
        }

        // videoLink stays empty unless isVideo is 1, so a map needs the videoLink key only for
        // video posts; any isVideo value must parse as an integer.
        Integer isVideo = Integer.valueOf(commentdata.get(position)
                .get("isVideo").toString());
        String videoLink = "";
        if (isVideo == 1) {
            videoLink = commentdata.get(position).get("videoLink").toString();
        }
        // 传递第二个参数
        holder.layout_nine_grid.setIsShowAll(false);
        holder.layout_nine_grid.setUrlList(pictureUrlList,
                pictureUrlOfZoomList, isVideo, videoLink);

        holder.text_item_readsum
                .setText(commentdata.get(position).get("ReadTimes").toString());// 浏览量

        // Attached only when a listener exists; it forwards the position captured at binding so
        // the caller can find the row in its own data.
        if (onItemViewClickListener != null) {
            holder.linear_item_comment_num
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemViewClickListener.onItemViewClick(v, position);
                        }
                    });
        }
        // 点赞是否被点击过
        String isAgree = commentdata.get(position).get("isAgree").toString();
        // 点赞数
        String LikeTimes = commentdata.get(position).get("LikeTimes")
                .toString();
        // Only "0" and "1" change the icon and the map entry; any other isAgree leaves both as an
        // earlier binding left them.
        Log.e("**更新后的点赞状态：", "isAgree:" + isAgree + "  **LikeTimes:"
                + LikeTimes);
        // isAgree是否被点过赞
        if (isAgree.equals("0")) {// 表示false,没点过赞
            holder.image_item_nice.setImageResource(R.drawable.fabulous);
            isDianZanMap.put("isDianZan" + position, false);
        } else if (isAgree.equals("1")) {// 表示true,点过赞
            holder.image_item_nice.setImageResource(R.drawable.fabuloused);
            isDianZanMap.put("isDianZan" + position, true);// 已经点过赞了
        }
        // Parsing and reprinting normalises LikeTimes, which must be an integer string or valueOf
        // throws; after a like or unlike the map holds an Integer, whose toString parses the same
        // way.
        holder.text_item_nice.setText("" + Integer.valueOf(LikeTimes));// 初始点赞数
        // 点赞
        holder.linear_item_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 评论Id
                String content_Id = commentdata.get(position).get("Id")
                        .toString();
                // The entry reflects isAgree at the last binding: true sends getPut2 to unlike,
                // false sends getPut1 to like. Neither branch touches the map itself; it changes
                // only when a reply succeeds and getView runs again.
                if (isDianZanMap.get("isDianZan" + position)) {
                    // 取消点赞数
                    if ((new NetManagerUtils(context)).isOpenNetwork()) {
                        // 网络接口
                        getPut2(content_Id, holder3, position);
                    } else {
                        // With no network, toast_http_4 is shown and no request is sent, so the
                        // like state is unchanged.
                        Toast.makeText(context, R.string.toast_http_4,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 增加点赞数
                    if ((new NetManagerUtils(context)).isOpenNetwork()) {
                        // 网络接口
                        getPut1(content_Id, holder3, position);
                    } else {
                        Toast.makeText(context, R.string.toast_http_4,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // 回复次数
        holder.text_item_comment.setText(commentdata.get(position)
                .get("ReplyTimes").toString());
        return convertView;
    }

    // ***增加点赞数
    private void getPut1(String contentId, final ViewHolder holder,
                         final int position) {
        // Sends a PUT to PHONE_Like_URL with the stored credentials, the comment Id and ipToLong
        // as text; the account goes out as both OP and setAccount.
        RequestParams params1 = new RequestParams(NetContants.PHONE_Like_URL);
        // params1接口路径 添加上传参数(Key1接口所需参数名，data实际参数名)
        params1.addBodyParameter("AppId", appid);
        params1.addBodyParameter("AuthCode", authcode);
        params1.addBodyParameter("OP", mailRel);
        params1.addBodyParameter("setAccount", mailRel);
        params1.addBodyParameter("Comment", contentId);// ***评论id
        params1.addBodyParameter("IPAddress", "" + ipToLong);
        x.http().request(HttpMethod.PUT, params1,
                new Callback.CommonCallback<String>() { // 获取上传结果
                    // 成功时调用
                    @Override
                    public void onSuccess(String result) {
                        Log.e("***", "开始更新");
                        Log.e("**response1:", "**" + result);
                        try {
                            // A body that is not JSON, a missing code or a code that is not an
                            // Integer throws inside this try and is only logged, leaving the row
                            // unchanged.
                            Map<?, ?> map_login = JsonUtils.getMapObj(result);
                            // 通过解析，获取服务器返回
                            int messagecode = (Integer) map_login.get("code");
                            // result是json字符串，通过(MapObj)工具类将其转换为map对象，从而获取返回的各个字段值
                            Log.e("***", "**messagecode1:" + messagecode);
                            // Code 0 sets isAgree to 1 and LikeTimes to one more, e.g. "12"
                            // becomes 13, then message 1 carries the holder to the handler. Code
                            // -7 maps to 701 and -8 to 702; any other code changes nothing.
                            if (messagecode == 0) {
                                Message mes3 = new Message();
                                mes3.what = 1;
                                mes3.obj = holder;
                                commentdata.get(position).put("isAgree", 1);
                                commentdata.get(position).put(
                                        "LikeTimes",
                                        Integer.valueOf(commentdata
                                                .get(position).get("LikeTimes")
                                                .toString()) + 1);
                                // sendMessageAtTime takes an absolute uptime, and an uptime of 100
                                // ms is already past, so the message is queued for handling
                                // without delay.
                                handlerAdapter1.sendMessageAtTime(mes3, 100);
                            } else if (messagecode == -7) {
                                handlerAdapter1.sendEmptyMessageDelayed(701, 100);
                            } else if (messagecode == -8) {
                                handlerAdapter1.sendEmptyMessageDelayed(702, 100);
                            }
                        } catch (Exception e) {
                            Log.e("err1**", "**" + e.getMessage());
                        }
                    }

                    // 发生异常时调用
                    @Override
                    public void onError(Throwable ex, boolean arg1) {
                        // Any request failure shows the exception message in a long toast through
                        // the application context from x.app(); the map and the row stay
                        // unchanged.
                        Toast.makeText(x.app(), ex.getMessage(),
                                Toast.LENGTH_LONG).show();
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

                });
    }

    // ***取消点赞数
    private void getPut2(String contentId, final ViewHolder holder,
                         final int position) {
        // Mirrors getPut1 against PHONE_DisLike_URL, with the account sent under Account instead
        // of setAccount.
        RequestParams params1 = new RequestParams(NetContants.PHONE_DisLike_URL);
        // params1接口路径 添加上传参数(Key1接口所需参数名，data实际参数名)
        params1.addBodyParameter("AppId", appid);
        params1.addBodyParameter("AuthCode", authcode);
        params1.addBodyParameter("OP", mailRel);
        params1.addBodyParameter("Account", mailRel);
        params1.addBodyParameter("Comment", contentId);// ***评论id
        params1.addBodyParameter("IPAddress", "" + ipToLong);
        x.http().request(HttpMethod.PUT, params1,
                new Callback.CommonCallback<String>() { // 获取上传结果
                    // 成功时调用
                    @Override
                    public void onSuccess(String result) {
                        Log.e("***", "开始更新");
                        Log.e("**response2:", "**" + result);
                        try {
                            Map<?, ?> map_login = JsonUtils.getMapObj(result);
                            // 通过解析，获取服务器返回
                            int messagecode = (Integer) map_login.get("code");
                            // result是json字符串，通过(MapObj)工具类将其转换为map对象，从而获取返回的各个字段值
                            Log.e("***", "**messagecode2:" + messagecode);
                            // Code 0 sets isAgree to 0 and decrements LikeTimes, e.g. 13 becomes
                            // 12, then posts message 2. Only -8 has its own message (703); other
                            // codes are silent.
                            if (messagecode == 0) {
                                Message mes3 = new Message();
                                mes3.what = 2;
                                mes3.obj = holder;
                                commentdata.get(position).put("isAgree", 0);
                                commentdata.get(position).put(
                                        "LikeTimes",
                                        Integer.valueOf(commentdata
                                                .get(position).get("LikeTimes")
                                                .toString()) - 1);
                                handlerAdapter1.sendMessageAtTime(mes3, 100);
                            } else if (messagecode == -8) {
                                handlerAdapter1.sendEmptyMessageDelayed(703, 100);
                            }
                        } catch (Exception e) {
                            Log.e("err1**", "**" + e.getMessage());
                        }
                    }

                    // 发生异常时调用
                    @Override
                    public void onError(Throwable ex, boolean arg1) {
                        Toast.makeText(x.app(), ex.getMessage(),
                                Toast.LENGTH_LONG).show();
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

                });
    }

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates the adapter. Codes 1 and 2 come from successful like and unlike replies,
     * and 701, 702 and 703 from refusal codes.
     */
    private Handler handlerAdapter1 = new Handler() {
        public void handleMessage(Message msg) { // 接收message
            switch (msg.what) {
                case 1:
                    // 点赞
                    Log.e("**点赞成功", "01");
                    final ViewHolder hold1 = (ViewHolder) msg.obj;
                    // The scale animation plays on the holder captured at click time;
                    // notifyDataSetChanged then makes the list call getView again, which redraws
                    // the icon and count from the updated map and resets isDianZanMap for that
                    // position.
                    AnimationUtils.scale(hold1.image_item_nice);
                    NewInfoListAdapter.this.notifyDataSetChanged();// 系统自带的方法，刷新适配器
                    break;

                case 2:
                    // 取消点赞
                    Log.e("**取消点赞成功", "02");
                    final ViewHolder hold2 = (ViewHolder) msg.obj;
                    AnimationUtils.scale(hold2.image_item_nice);
                    NewInfoListAdapter.this.notifyDataSetChanged();
                    break;
                case 701:
                    // 点赞
                    Log.e("**点赞不成功", "701");
                    // toast_http_20 answers code -7 from a like request.
                    Toast.makeText(context, R.string.toast_http_20,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 702:
                    // 点赞
                    Log.e("**您已经点赞过了", "702");
                    // toast_http_21 answers code -8 from a like request.
                    Toast.makeText(context, R.string.toast_http_21,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 703:
                    // 取消点赞
                    Log.e("**您还未点赞该评点", "703");
                    // Only the unlike request posts 703, in answer to code -8.
                    Toast.makeText(context, R.string.toast_http_22,
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stored on each row view through setTag, so the findViewById lookups run only when a row is
     * first inflated.
     */
    class ViewHolder {
        TextView text_item_user1;
        TextView text_item_user2;
        TextView text_item_content;
        TextView text_item_time;
        TextView text_item_readsum;
        TextView text_item_nice;
        TextView text_item_comment;
        ImageView image_item_icon;
        ImageView image_item_sort;
        ImageView image_item_nice;
        LinearLayout linear_item_comment_num;
        LinearLayout linear_item_zan;
        NineGridTestLayout layout_nine_grid;// 图片和视频显示
    }

    // 创建一个回调接口
    public interface OnItemViewClickLisenter {
        /**
         * Called with the tapped reply-count view and the position the row was bound to when the
         * listener was attached.
         */
        void onItemViewClick(View view, int position);
    }
}
