/*
 * Binds each row map in commentdata to a list_item_content row, showing the author, target, score
 * flower, relative time, text with clickable keywords, a nine-image grid, read, like and reply
 * counts. Inflated views are reused through a ViewHolder kept in the view tag, so every bind must
 * overwrite each field and listener it touches. Tapping the like area checks isDianZanMap and the
 * network, then sends a PUT through getPut1 (like) or getPut2 (unlike). On success the callback
 * updates isAgree and Agree in the row map and posts to handlerAdapter1, which animates the heart
 * and calls notifyDataSetChanged so getView redraws from the changed map.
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

public class CollectListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * One map per list position. getView calls toString on Thumb, NickName, EntryName,
     * isAnonymous, CommentScore, Commentdate, Comment, isVideo, ReadTimes, isAgree, Agree and
     * Reply, so each must be present and non-null. The like callbacks write isAgree and Agree back
     * into these same maps.
     */
    private List<Map<String, Object>> commentdata;

    //绘制图像
    private DisplayImageOptions options; //DisplayImageOptions是用于指定图片加载的类
    private ImageLoader imageLoader;//创建Imageloader对象

    /**
     * These four values are read once in the constructor and sent as body parameters with every
     * like and unlike request.
     */
    private String appid; //应用的唯一标识
    private String authcode; //用户的标识码
    private String mailRel; //用户的账户信息
    private long ipToLong; //转化为10进制的ip地址

    /**
     * Holds the like state per row under the key "isDianZan" plus the position. getView fills it
     * from isAgree, and the like click reads it to choose between unlike (true) and like (false).
     */
    private Map<String, Boolean> isDianZanMap = new HashMap<String, Boolean>();

    //存放缩放的网址
    private List<String> pictureUrlOfZoomList = new ArrayList<String>();

    /**
     * Receives the clicked view and its row position; only the comment-count area of a row fires
     * it.
     */
    public interface OnItemViewClickLisenter {
        void onItemViewClick(View v, int position);
    }

    private OnItemViewClickLisenter onItemViewClickListener;

    /**
     * Set this before rows are bound: getView attaches the click listener only when this field is
     * non-null, so a row bound while it is null gets none.
     */
    public void setOnItemViewClickListener(OnItemViewClickLisenter onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }


    @Override
    public int getCount() {
        Log.e("eeee", "getCount");
        // The count follows commentdata directly, so list changes show after the next
        // notifyDataSetChanged.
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
        // The id is just the position, so it is not stable when rows are inserted or removed.
        return position;
    }

    public CollectListAdapter(Context context, List<Map<String, Object>> commentdata,
                              DisplayImageOptions options) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.commentdata = commentdata;
        this.options = options;
        imageLoader = ImageLoader.getInstance();
        // Preferences are read only here; later changes to the stored credentials reach this
        // adapter only if a new one is built.
        appid = PreferencesUtils.getString(context, "appid");
        authcode = PreferencesUtils.getString(context, "authcode");
        mailRel = PreferencesUtils.getString(context, "mailRel");
        // When no ipToLong preference is stored, this fixed default is sent as IPAddress instead.
        ipToLong = PreferencesUtils.getLong(context, "ipToLong",
                3232235890L);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("***", "getView" + position);
        final ViewHolder holder;
        // A new row is inflated and its child lookups are cached in a ViewHolder once; recycled
        // rows reuse the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_content, null);
            holder = new ViewHolder();
            holder.text_item_user1 = (TextView) convertView.findViewById(R.id.text_item_user1);
            holder.text_item_user2 = (TextView) convertView.findViewById(R.id.text_item_user2);
            holder.text_item_content = (TextView) convertView.findViewById(R.id.text_item_content);
            holder.text_item_time = (TextView) convertView.findViewById(R.id.text_item_time);
            holder.text_item_readsum = (TextView) convertView.findViewById(R.id.text_item_readsum);
            holder.text_item_nice = (TextView) convertView.findViewById(R.id.text_item_nice);
            holder.text_item_comment = (TextView) convertView.findViewById(R.id.text_item_comment);
            holder.image_item_icon = (ImageView) convertView.findViewById(R.id.image_item_icon);
            holder.image_item_sort = (ImageView) convertView.findViewById(R.id.image_item_sort);
            holder.image_item_nice = (ImageView) convertView.findViewById(R.id.image_item_nice);
            holder.linear_item_comment_num = (LinearLayout) convertView.findViewById(R.id.linear_item_comment_num);
            holder.linear_item_zan = (LinearLayout) convertView.findViewById(R.id.linear_item_zan);
            holder.layout_nine_grid = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //判断url地址是否为空，如果不为空的话执行下列操作
        String iconUrls = commentdata.get(position).get("Thumb").toString();
        if (!StringUtils.isEmpty(iconUrls)) {
            StringBuffer sb = null;
            // "thumb/" is spliced into the avatar URL at character offset 39 when the URL contains
            // "default" and at 37 otherwise. A URL shorter than the offset makes
            // StringBuffer.insert throw StringIndexOutOfBoundsException.
            if (iconUrls.contains("default")) {
                sb = new StringBuffer(iconUrls);
                sb.insert(39, "thumb/");
            } else {
                sb = new StringBuffer(iconUrls);
                sb.insert(37, "thumb/");
            }
            Log.e("*******", "iconUrls:" + sb.toString());
            // The tag records which URL this ImageView is currently waiting for, so a load started
            // for an earlier bind of a recycled row can be recognised later.
            holder.image_item_icon.setTag(sb.toString());
            imageLoader.loadImage(sb.toString(), this.options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {}

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {}

                @Override
                public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                        // The load finishes asynchronously; if the row was rebound in the meantime
                        // the tag holds a different URL and this bitmap is dropped rather than
                        // shown on the wrong row.
                        if (holder.image_item_icon.getTag().equals(s)) {
                            Bitmap bitma1 = BitmapUtils1.makeRoundCorner(bitmap);
                            holder.image_item_icon.setImageBitmap(bitma1);
                    }
                }
                @Override
                public void onLoadingCancelled(String s, View view) {}
            });
        } else {
            // The tag is cleared so a load still pending from an earlier bind no longer matches
            // and cannot replace the default avatar.
            holder.image_item_icon.setTag("");
            holder.image_item_icon.setImageResource(R.drawable.touxiang);
        }

        final String nickName = commentdata.get(position).get("NickName").toString();
        holder.text_item_user1.setText(nickName);
        holder.text_item_user2.setText(commentdata.get(position).get("EntryName").toString());

        //匿名通道
        final Integer isAnonymous = Integer.valueOf(commentdata.get(position).get("isAnonymous").toString());

        //点击头像和收藏人的时候，进入他人的个人中心
        holder.image_item_icon.setOnClickListener(new View.OnClickListener() {//头像对应的人
            @Override
            public void onClick(View v) {
                if (isAnonymous != 1) {//这个是非匿名通道
                    Intent intent = new Intent(CollectListAdapter.this.context, OthersCenterActivity.class);
                    // The name is read from the TextView at click time, which holds this row's
                    // NickName set just above.
                    intent.putExtra("othername", holder.text_item_user1.getText().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CollectListAdapter.this.context.startActivity(intent);
                }
            }
        });
        //收藏的人//点击事件
        holder.text_item_user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnonymous != 1) {//这个是非匿名通道
                    Intent intent = new Intent(CollectListAdapter.this.context, OthersCenterActivity.class);
                    intent.putExtra("othername", holder.text_item_user1.getText().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CollectListAdapter.this.context.startActivity(intent);
                }

            }
        });
        //关注的对象
        holder.text_item_user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the target page with the row's EntryName text and EntryId, read from
                // commentdata when the tap happens.
                Intent target_intent = new Intent(CollectListAdapter.this.context, TargetActivity.class);
                target_intent.putExtra("topicname", holder.text_item_user2.getText().toString());
                target_intent.putExtra("topicId",
                        commentdata.get(position).get("EntryId").toString());
                target_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CollectListAdapter.this.context.startActivity(target_intent);
            }
        });

        // The score is parsed as a float and truncated, so "4.7" shows flower_four. Values outside
        // 1..5 clear the image, so a recycled row does not keep the flower it showed before.
        switch ((int) Float.valueOf(commentdata.get(position).get("CommentScore").toString()).floatValue()) {
            case 1:
                holder.image_item_sort.setImageResource(R.drawable.flower_first);
                break;
            case 2:
                holder.image_item_sort.setImageResource(R.drawable.flower_two);
                break;
            case 3:
                holder.image_item_sort.setImageResource(R.drawable.flower_three);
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

        //得到发表时间，并格式化显示时间(如x分钟前，x秒钟前等)
        String time = commentdata.get(position).get("Commentdate").toString();
        // Commentdate must match the pattern "yyyy-MM-dd HH:mm"; GetDeltaTUtils turns it into the
        // relative text shown.
        String newTime = GetDeltaTUtils.formatDisplayTime(time, "yyyy-MM-dd HH:mm");
        holder.text_item_time.setText(newTime);

        //获取收藏评语的文字描述，并判断文字描述是否为空，如果不为空的话就执行下列操作
        String comment = commentdata.get(position).get("Comment").toString();
        // An empty comment hides the text view; the else branch must make it visible again because
        // a recycled row may have hidden it.
        if (StringUtils.isEmpty(comment)) {
            holder.text_item_content.setVisibility(View.GONE);
        } else {
            holder.text_item_content.setVisibility(View.VISIBLE);
            holder.text_item_content.setText(comment);
            // The plain text is set first, then read back and replaced with the spannable that
            // KeyCLickUtil builds for the same view.
            SpannableString spannableString = KeyCLickUtil.getWeiBoContent(context,holder.text_item_content.getText()+"", holder.text_item_content, true);
            holder.text_item_content.setText(spannableString);
        }

        //在listview中用于显示缩放的图像
        List<String> pictureUrlList = (List<String>) commentdata.get(position).get("Picture");

        //在缩放的列表前清空网址集合(pictureUrlOfZoomList)中的数据
        pictureUrlOfZoomList.clear();
        for (int i = 0; i < pictureUrlList.size(); i++) {
            String pictureUrl = pictureUrlList.get(i).toString();
            StringBuffer sb = new StringBuffer(pictureUrl);
            // Each picture URL gets "thumb/" inserted at offset 37 to form its thumbnail URL, with
            // the same length requirement as the avatar URL.
            sb.insert(37, "thumb/");
            pictureUrlOfZoomList.add(sb.toString());
        }

        //这里对于图片或者视频做一个判断
        Integer isVideo = Integer.valueOf(commentdata.get(position).get("isVideo").toString());
        String videoLink = "";
        // videoLink is read only when isVideo is 1; otherwise the grid receives an empty string.
        if (isVideo == 1) {
            videoLink = commentdata.get(position).get("videoLink").toString();
        }

        //用于图片的缩放放大等
        holder.layout_nine_grid.setIsShowAll(false);
        holder.layout_nine_grid.setUrlList(pictureUrlList, pictureUrlOfZoomList,isVideo,videoLink);

        //收藏的阅读数目
        holder.text_item_readsum.setText(commentdata.get(position).get("ReadTimes").toString());

        if (onItemViewClickListener != null) {
            holder.linear_item_comment_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.onItemViewClick(v, position);
                }
            });
        }

        //点赞的相关变化
        //获取点赞的状态
        String isAgree = commentdata.get(position).get("isAgree").toString();
        //点赞的数目
        String LikeTimes = commentdata.get(position).get("Agree").toString();
        Log.e("**更新后的点赞状态：","isAgree:"+isAgree+"  **LikeTimes:"+LikeTimes);
        //点赞
        if (isAgree.equals("0")) {//"0"表示未点赞
            holder.image_item_nice.setImageResource(R.drawable.fabulous);
            isDianZanMap.put("isDianZan" + position, false);
        } else if (isAgree.equals("1")) {//“1”表示已点赞
            holder.image_item_nice.setImageResource(R.drawable.fabuloused);
            isDianZanMap.put("isDianZan" + position, true);
        }

        // Agree is parsed and printed again, so "07" shows as "7"; a non-numeric count throws
        // NumberFormatException.
        holder.text_item_nice.setText("" + Integer.valueOf(LikeTimes));

        holder.linear_item_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommentId is looked up when the tap happens, and the request goes out only when
                // NetManagerUtils reports an open network; otherwise a toast is shown and nothing
                // changes.
                String commentId = commentdata.get(position).get("CommentId").toString();
                if (isDianZanMap.get("isDianZan" + position) == true) {//取消点赞
                    if (new NetManagerUtils(context).isOpenNetwork()) {
                        getPut2(commentId, holder, position);
                    } else {
                        Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                    }
                } else {//添加点赞Like
                    if (new NetManagerUtils(context).isOpenNetwork()) {
                        getPut1(commentId, holder, position);
                    } else {
                        Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Reply is shown as-is as the comment count text.
        String comments = commentdata.get(position).get("Reply").toString();
        holder.text_item_comment.setText(comments);

        return convertView;
    }

    /**
     * Cached child views of one inflated row, stored in the row's tag.
     */
    class ViewHolder {
        NineGridTestLayout layout_nine_grid; //自定义的动态布局的图片。

        ImageView image_item_sort;
        ImageView image_item_icon;
        TextView text_item_user1;//点击，跳转到个人主页；
        TextView text_item_user2;
        TextView text_item_content;
        TextView text_item_time;
        TextView text_item_readsum;

        //赞评
        LinearLayout linear_item_comment_num; //这是评论的个数
        ImageView image_item_nice;
        TextView text_item_nice;

        LinearLayout linear_item_zan;

        TextView text_item_comment;
    }

    /**
     * 处理点赞和取消点赞的结果
     */
    private Handler handlerAdapter1 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("**点赞成功","01");
                    ViewHolder holder1 = (ViewHolder) msg.obj;
                    AnimationUtils.scale(holder1.image_item_nice);
                    // The row map was already updated before this message was sent, so redrawing
                    // shows the new heart image and count.
                    notifyDataSetChanged();
                    break;
                case 2:
                    Log.e("**取消点赞成功","02");
                    ViewHolder holder2 = (ViewHolder) msg.obj;
                    AnimationUtils.scale(holder2.image_item_nice);
                    notifyDataSetChanged();
                    break;
                // 701, 702 and 703 are posted for server codes -7 and -8 from like, and -8 from
                // unlike.
                case 701:
                    Log.e("**点赞不成功","701");
                    Toast.makeText(context, R.string.toast_http_20, Toast.LENGTH_SHORT).show();
                    break;
                case 702:
                    Log.e("**您已经点赞过了","702");
                    Toast.makeText(context, R.string.toast_http_21, Toast.LENGTH_SHORT).show();
                    break;
                case 703:
                    Log.e("**您还未点赞该评点","703");
                    Toast.makeText(context, R.string.toast_http_22, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //点赞
    private void getPut1(String commentId, final ViewHolder holder, final int position) {
        RequestParams request1 = new RequestParams(NetContants.PHONE_Like_URL);
        request1.addBodyParameter("AppId", appid);
        request1.addBodyParameter("AuthCode", authcode);
        request1.addBodyParameter("OP", mailRel);
        request1.addBodyParameter("setAccount", mailRel);
        request1.addBodyParameter("Comment", commentId);
        request1.addBodyParameter("IPAddress", ipToLong + "");
        x.http().request(HttpMethod.PUT, request1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response1) {//成功
                Log.e("***", "开始更新");
                Log.e("**response1:", "**" + response1);
                try {
                    // The response is parsed as JSON and its "code" decides the outcome: 0
                    // success, -7 like failed, -8 already liked. Any other code is ignored, and
                    // parse or cast errors are only logged.
                    Map map1 = (Map) JsonUtils.getMapObj(response1);
                    int messagecode1 = (int) map1.get("code");
                    Log.e("***", "**messagecode1:" + messagecode1);
                    if (messagecode1 == 0) {
                        Message mes1 = new Message();
                        mes1.what = 1;
                        mes1.obj = holder;
                        // For example, Agree "12" becomes 13 and isAgree becomes 1; the next bind
                        // reads them back through toString as "13" and "1".
                        commentdata.get(position).put("isAgree", 1);
                        commentdata.get(position).put("Agree",
                                Integer.valueOf(commentdata.get(position).get("Agree").toString()) + 1);
                        handlerAdapter1.sendMessageAtTime(mes1, 100);
                    } else if (messagecode1 == -7) {//点赞不成功
                        handlerAdapter1.sendEmptyMessageDelayed(701, 100);
                    } else if (messagecode1 == -8) {//已经点赞过了
                        handlerAdapter1.sendEmptyMessageDelayed(702, 100);
                    }
                } catch (Exception e2) {
                    Log.e("err1**", "**" + e2.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures only show the exception message as a long toast; the
                // row state is left as it was.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if(ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    httpEx.getMessage();
                    httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //取消点赞
    private void getPut2(String commentId, final ViewHolder holder, final int position) {
        RequestParams request2 = new RequestParams(NetContants.PHONE_DisLike_URL);
        request2.addBodyParameter("AppId",appid);
        request2.addBodyParameter("AuthCode",authcode);
        request2.addBodyParameter("OP", mailRel);
        request2.addBodyParameter("Account", mailRel);
        request2.addBodyParameter("Comment", commentId);
        request2.addBodyParameter("IPAddress", ipToLong+"");
        x.http().request(HttpMethod.PUT, request2, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response2) {
                Log.e("***", "开始更新");
                Log.e("**response2:", "**"+response2);
                try{
                    Map map2 = (Map) JsonUtils.getMapObj(response2);
                    int messagecode2 = (int) map2.get("code");
                    Log.e("***", "**messagecode2:" + messagecode2);
                    if (messagecode2 == 0) {
                        Message mes2 = new Message();
                        mes2.what = 2;
                        mes2.obj = holder;
                        commentdata.get(position).put("isAgree", 0);
                        commentdata.get(position).put("Agree",
                                Integer.valueOf(commentdata.get(position).get("Agree").toString()) - 1);
                        handlerAdapter1.sendMessageAtTime(mes2, 100);
                    } else if (messagecode2 == -8) {//您还未点赞该评点
                        handlerAdapter1.sendEmptyMessageDelayed(703, 100);
                    }
                }catch (Exception e2) {
                    Log.e("err1**", "**" + e2.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if(ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    httpEx.getMessage();
                    httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


}
