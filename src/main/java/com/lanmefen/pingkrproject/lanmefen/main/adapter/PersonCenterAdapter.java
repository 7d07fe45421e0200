/*
 * Binds a list of comment maps to rows in a ListView, with one row per map. Each row shows the
 * date, the nick, the target entry, a flower score, the text, pictures or video, the reply count
 * and the like state. Each row's views are cached in a ViewHolder stored as the row's tag, and the
 * holder records which position it currently shows. Tapping the like area sends a PUT to a like or
 * unlike endpoint, using credentials read from preferences at construction. On success the
 * callback updates the row map and the like-state map, then posts to a Handler that redraws the
 * row only if its holder still shows that position.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.AnimationUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.main.RTextView.KeyCLickUtil;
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

public class PersonCenterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Backing list owned by the caller; getPut1 and getPut2 write "isAgree" and "AgreeTimes" back
     * into these maps, so a later rebind shows the new like state.
     */
    private List<Map<String, Object>> commentdata;
    private String nickName;
    private boolean isother = false;
    /**
     * The ListView this adapter feeds; tapping the nick scrolls it back to the top.
     */
    private ListView list_info;

    /**
     * Request credentials, read once from preferences in the constructor and sent with every like
     * and unlike request; preference changes made later are not seen by this adapter.
     */
    private final String appid;
    private final String authcode;
    private final String mailRel;
    private final long ipToLong;

    /**
     * Like state per row, keyed "isDianZan" plus the position, e.g. "isDianZan3"; getView fills it
     * from "isAgree" and the network callbacks flip it.
     */
    private Map<String, Boolean> isDianZanMap = new HashMap<>();
    /**
     * Thumbnail URLs for the row being bound; this one list is cleared and refilled on every
     * getView call.
     */
    private List<String> pictureUrlOfZoomList = new ArrayList<String>();

    public PersonCenterAdapter(Context context, List<Map<String, Object>> data,
                               String nickName, ListView list_info, boolean other) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.commentdata = data;
        this.nickName = nickName;
        this.list_info = list_info;

        this.appid = PreferencesUtils.getString(context, "appid");
        this.authcode = PreferencesUtils.getString(context, "authcode");
        this.mailRel = PreferencesUtils.getString(context, "mailRel");
        // Falls back to a fixed default when the preference is missing; it is sent as a decimal
        // string in the "IPAddress" parameter.
        this.ipToLong = PreferencesUtils.getLong(context, "ipToLong", 3232235890L);
        this.isother = other;
    }

    @Override
    public int getCount() {
        Log.e("eeee", "getCount");
        // One row per map; the list passed to the constructor must not be null.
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        TextView text_item_person_day;   //  day 25
        TextView text_item_person_mouth; //  mouth June
        TextView text_item_person_user1; //  user nick
        TextView text_item_person_tagert;//  target
        TextView text_item_person_comment;//  text comment
        TextView text_item_person_nice;//  text nice
        TextView text_item_person_content;//  text content

        ImageView image_item_person_sort;//  target sort
        ImageView image_item_person_comment;//  image comment
        ImageView image_item_person_nice;//  image nice
        ImageView image_item_person_more;//  image more

        NineGridTestLayout layout_item_person_nine_grid;//  image九宫格

        LinearLayout linear_item_person_comnum;//  linear comment
        LinearLayout linear_item_person_zan;//  linear zan

        int position;//  position currently bound to this row
    }

    /**
     * 声明条目中控件点击时监听器
     */
    public interface OnItemViewClickLisenter {
        /**
         * Receives the tapped view and its row position; getView wires this to the reply-count
         * area and the more button.
         */
        void onItemViewClick(View v, int position);
    }

    private OnItemViewClickLisenter onItemViewClickListener;

    /**
     * 提供一个处理条目中控件的方法
     *
     * @param onItemViewClickListener 监听器实体类
     */
    public void setOnItemViewClickListener(
            OnItemViewClickLisenter onItemViewClickListener) {
        // Must be set before rows are bound, because getView attaches those click handlers only
        // when a listener is present at bind time.
        this.onItemViewClickListener = onItemViewClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("eeee", "getView" + position);

        final ViewHolder itemHolder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is built. Otherwise the holder stored as the tag is reused.
        if (convertView == null) {
            // 获得容器
            convertView = inflater.inflate(R.layout.list_item_content_person, null);
            itemHolder = new ViewHolder();
            // 初始化组件
            itemHolder.text_item_person_day = (TextView) convertView.findViewById(R.id.text_item_person_day);
            itemHolder.text_item_person_mouth = (TextView) convertView.findViewById(R.id.text_item_person_mouth);
            itemHolder.text_item_person_user1 = (TextView) convertView.findViewById(R.id.text_item_person_user1);
            itemHolder.text_item_person_tagert = (TextView) convertView.findViewById(R.id.text_item_person_tagert);
            itemHolder.text_item_person_comment = (TextView) convertView.findViewById(R.id.text_item_person_comment);
            itemHolder.text_item_person_nice = (TextView) convertView.findViewById(R.id.text_item_person_nice);
            itemHolder.text_item_person_content = (TextView) convertView.findViewById(R.id.text_item_person_content);

            itemHolder.image_item_person_sort = (ImageView) convertView.findViewById(R.id.image_item_person_sort);
            itemHolder.image_item_person_comment = (ImageView) convertView.findViewById(R.id.image_item_person_comment);
            itemHolder.image_item_person_nice = (ImageView) convertView.findViewById(R.id.image_item_person_nice);
            itemHolder.image_item_person_more = (ImageView) convertView.findViewById(R.id.image_item_person_more);

            itemHolder.linear_item_person_comnum = (LinearLayout) convertView.findViewById(R.id.linear_item_person_comnum);
            itemHolder.linear_item_person_zan = (LinearLayout) convertView.findViewById(R.id.linear_item_person_zan);

            itemHolder.layout_item_person_nine_grid = (NineGridTestLayout) convertView.findViewById(R.id.layout_item_person_nine_grid);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) convertView.getTag();
        }
        // Recorded on every bind, including recycled rows, so the Handler can skip a row that now
        // shows a different item.
        itemHolder.position = position;

        String timeTestAll = commentdata.get(position).get("CommentDate").toString();
        // "CommentDate" must start with a yyyy-MM-dd part followed by a space. If that part has
        // month "06" and day "25", day becomes "25" and mouth becomes "06". A date part with fewer
        // than two dashes throws ArrayIndexOutOfBoundsException.
        String[] timeSpiliteTest = timeTestAll.split(" ");
        String timeTest = String.valueOf(timeSpiliteTest[0]);        //yyyy-MM-dd
        String[] time21 = timeTest.split("-");
        String mouth = String.valueOf(time21[1]);
        String day = String.valueOf(time21[2]);

        /*** item_person_day */
        itemHolder.text_item_person_day.setText(day);
        /*** item_person_mouth */
        switch (mouth) {
            case "01":
                mouth = "一月";
                break;
            case "02":
                mouth = "二月";
                break;
            case "03":
                mouth = "三月";
                break;
            case "04":
                mouth = "四月";
                break;
            case "05":
                mouth = "五月";
                break;
            case "06":
                mouth = "六月";
                break;
            case "07":
                mouth = "七月";
                break;
            case "08":
                mouth = "八月";
                break;
            case "09":
                mouth = "九月";
                break;
            case "10":
                mouth = "十月";
                break;
            case "11":
                mouth = "十一月";
                break;
            case "12":
                mouth = "十二月";
                break;
        }
        // Months "01" to "12" are replaced by their Chinese names, so "06" shows 六月; any other
        // string is shown unchanged.
        itemHolder.text_item_person_mouth.setText(mouth);
        /*** item_person_use1 */
        itemHolder.text_item_person_user1.setText(nickName);
        // Tapping the nick scrolls the list back to its first row.
        itemHolder.text_item_person_user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_info.smoothScrollToPosition(0, 0);
            }
        });
        itemHolder.text_item_person_user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_info.smoothScrollToPosition(0, 0);
            }
        });
        /*** item_person_tagert */
        itemHolder.text_item_person_tagert.setText(commentdata.get(position).get("EntryName").toString());
        // Opens TargetActivity for this row's entry, passing the shown entry name and "EntryId";
        // FLAG_ACTIVITY_NEW_TASK allows the start when context is not an Activity.
        itemHolder.text_item_person_tagert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TargetActivity.class);
                intent.putExtra("topicname", itemHolder.text_item_person_tagert.getText().toString());
                intent.putExtra("topicId", commentdata.get(position).get("EntryId").toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
        /*** text_item_person_sort */
        int CommenScore = (int) Float.valueOf(commentdata.get(position).get("CommentScore").toString()).floatValue();
        switch (CommenScore) {
            case 1:
                itemHolder.image_item_person_sort.setImageResource(R.drawable.flower_first);
                break;
            case 2:
                itemHolder.image_item_person_sort.setImageResource(R.drawable.flower_two);
                break;
            case 3:
                itemHolder.image_item_person_sort.setImageResource(R.drawable.flower_three);
                break;
            case 4:
                itemHolder.image_item_person_sort.setImageResource(R.drawable.flower_four);
                break;
            case 5:
                itemHolder.image_item_person_sort.setImageResource(R.drawable.flower_five);
                break;
        }
        /*** text_item_person_content */
        String commentContent = commentdata.get(position).get("CommentContent").toString();
        // Empty content hides the text view. Otherwise the plain text is set first, then replaced
        // by the styled version KeyCLickUtil builds from it.
        if (StringUtils.isEmpty(commentContent)) {
            itemHolder.text_item_person_content.setVisibility(View.GONE);
        } else {
            itemHolder.text_item_person_content.setVisibility(View.VISIBLE);
            itemHolder.text_item_person_content.setText(commentContent);
            SpannableString spannableString = KeyCLickUtil.getWeiBoContent(context, itemHolder.text_item_person_content.getText() + "", itemHolder.text_item_person_content, true);
            itemHolder.text_item_person_content.setText(spannableString);
        }


        // "CommentPicture" must be a List of strings. Each thumbnail URL is the full URL with
        // "thumb/" inserted at character index 37. A URL shorter than 37 characters throws
        // StringIndexOutOfBoundsException.
        List<String> pictureUrlList = (List<String>) commentdata.get(position).get("CommentPicture");
        pictureUrlOfZoomList.clear();
        for (int i = 0; i < pictureUrlList.size(); i++) {
            String url = pictureUrlList.get(i).toString();
            StringBuffer sb_thumb = new StringBuffer(url);
            sb_thumb.insert(37, "thumb/");
            Log.e("***StringBuffer" + i + ":", "**" + sb_thumb.toString());
            pictureUrlOfZoomList.add(sb_thumb.toString());
        }
        // "isVideo" is parsed from its string form; only the value 1 reads "videoLink", and any
        // other value passes an empty link.
        Integer isVideo = Integer.valueOf(commentdata.get(position).get("isVideo").toString());
        String videoLink = "";
        if (isVideo == 1) {
            videoLink = commentdata.get(position).get("videoLink").toString();
        }
        itemHolder.layout_item_person_nine_grid.setIsShowAll(false);// 不显示全部图片
        // The grid gets the full URLs, the thumbnail list, the video flag and the link together.
        itemHolder.layout_item_person_nine_grid.setUrlList(pictureUrlList, pictureUrlOfZoomList, isVideo, videoLink);
        // When the adapter was built with other set to true, the more button is hidden.
        if (isother) {
            itemHolder.image_item_person_more.setVisibility(View.GONE);
        }

        /***回复数*/
        itemHolder.text_item_person_comment.setText(commentdata.get(position).get("Replys").toString());

        // The reply-count area and the more button report to the same listener, which can tell
        // them apart by the view passed in.
        if (onItemViewClickListener != null) {
            itemHolder.linear_item_person_comnum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.onItemViewClick(v, position);
                }
            });
            itemHolder.image_item_person_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.onItemViewClick(v, position);
                }
            });
        }
        /**---------------------------赞----------------------------**/
        String dianZan = commentdata.get(position).get("isAgree").toString();
        String dianZanNum = commentdata.get(position).get("AgreeTimes").toString();
        if (dianZan.equals("0")) {
            itemHolder.image_item_person_nice.setImageResource(R.drawable.fabulous);
            isDianZanMap.put("isDianZan" + position, false);
        } else if (dianZan.equals("1")) {
            itemHolder.image_item_person_nice.setImageResource(R.drawable.fabuloused);
            isDianZanMap.put("isDianZan" + position, true);
        }
        // "AgreeTimes" is parsed to an integer before display, so a non-numeric value throws
        // NumberFormatException.
        itemHolder.text_item_person_nice.setText(Integer.valueOf(dianZanNum) + "");

        itemHolder.linear_item_person_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment id and like state are read at tap time, not bind time, so they
                // reflect any update the callbacks made since.
                final String commentId = commentdata.get(position).get("CommentId").toString();
                Boolean isDianzan = isDianZanMap.get("isDianZan" + position);
                Log.e("***isDianzan", isDianzan + "");
                // A liked row sends the unlike request and an unliked row sends the like request;
                // with no network, only a toast is shown.
                if (isDianzan) {
                    /*** 点赞删除*/
                    if (new NetManagerUtils(context).isOpenNetwork()) {
                        getPut2(commentId, itemHolder, position);
                    } else {

                        Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    /***点赞增加*/
                    if (new NetManagerUtils(context).isOpenNetwork()) {
                        getPut1(commentId, itemHolder, position);
                    } else {

                        Toast.makeText(context, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });

        return convertView;
    }

    /**
     * Sends the like request as a PUT with form body parameters; the account goes in both "OP" and
     * "setAccount". On code 0 it marks the row liked in isDianZanMap and in the row map and adds
     * one to "AgreeTimes". It then posts message 1 with the holder and position so the Handler
     * redraws the row.
     */
    private void getPut1(String commentId, final ViewHolder holder, final int position) {
        RequestParams params2 = new RequestParams(NetContants.PHONE_Like_URL);
        params2.addBodyParameter("AppId", appid);
        params2.addBodyParameter("AuthCode", authcode);
        params2.addBodyParameter("OP", mailRel);
        params2.addBodyParameter("setAccount", mailRel);
        params2.addBodyParameter("Comment", commentId);
        params2.addBodyParameter("IPAddress", ipToLong + "");
        x.http().request(HttpMethod.PUT, params2, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                // Failures only show the exception message in a long toast; the like state is left
                // as it was.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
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
            public void onSuccess(String response1) {
                try {
                    // The "code" value must be an Integer. Any other type throws
                    // ClassCastException, which the catch below logs, and so does a JSON parse
                    // failure.
                    int messagecode1 = (int) JsonUtils.getMapObj(response1).get("code");
                    Log.e("***", "**messagecode1:" + messagecode1);
                    if (messagecode1 == 0) {
                        isDianZanMap.put("isDianZan" + position, true);
                        commentdata.get(position).put("isAgree", 1);
                        commentdata.get(position).put("AgreeTimes", Integer.valueOf(commentdata.get(position).get("AgreeTimes").toString()) + 1);

                        Message mes1 = new Message();
                        mes1.what = 1;
                        mes1.obj = holder;
                        mes1.arg1 = position;
                        // sendMessageAtTime takes an absolute uptime, and 100 ms of uptime has
                        // already passed, so the message is handled as soon as the queue reaches
                        // it.
                        handlerAdapter2.sendMessageAtTime(mes1, 100L);
                    } else if (messagecode1 == -7) {
                        handlerAdapter2.sendEmptyMessageDelayed(701, 100);
                    } else if (messagecode1 == -8) {
                        handlerAdapter2.sendEmptyMessageDelayed(702, 100);
                    }
                } catch (Exception e1) {
                    Log.e("err1**", "**" + e1.getMessage());
                }
            }
        });
    }

    /**
     * Sends the unlike request, with the account under "Account" instead of "setAccount". On code
     * 0 it clears the like state in both places, subtracts one from "AgreeTimes" and posts message
     * 2. Code -8 posts 703, and other codes do nothing.
     */
    private void getPut2(String commentId, final ViewHolder holder, final int position) {
        /*** 点赞删除*/
        RequestParams params2 = new RequestParams(NetContants.PHONE_DisLike_URL);
        params2.addBodyParameter("AppId", appid);
        params2.addBodyParameter("AuthCode", authcode);
        params2.addBodyParameter("OP", mailRel);
        params2.addBodyParameter("Account", mailRel);
        params2.addBodyParameter("Comment", commentId);
        params2.addBodyParameter("IPAddress", ipToLong + "");

        x.http().request(HttpMethod.PUT, params2, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                // Failures only show the exception message in a long toast; the row stays liked.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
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
            public void onSuccess(String response2) {
                Log.e("***", "开始更新");
                Log.e("**response2:", "**" + response2);
                try {
                    int messagecode2 = (int) JsonUtils.getMapObj(response2).get("code");
                    Log.e("***", "**messagecode2:" + messagecode2);
                    if (messagecode2 == 0) {

                        isDianZanMap.put("isDianZan" + position, false);
                        commentdata.get(position).put("isAgree", 0);
                        commentdata.get(position).put("AgreeTimes", Integer.valueOf(commentdata.get(position).get("AgreeTimes").toString()) - 1);

                        Message mes2 = new Message();
                        mes2.what = 2;
                        mes2.obj = holder;
                        mes2.arg1 = position;
                        handlerAdapter2.sendMessageAtTime(mes2, 100L);
                    } else if (messagecode2 == -8) {
                        handlerAdapter2.sendEmptyMessageDelayed(703, 100);
                    }
                } catch (Exception e2) {
                    Log.e("err1**", "**" + e2.getMessage());
                }
            }
        });

    }

    /**
     * Built with the no-argument constructor, so it runs messages on the Looper of the thread that
     * created the adapter. Messages 1 and 2 carry the holder in obj and the position in arg1; 701
     * to 703 only show toasts.
     */
    private Handler handlerAdapter2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("**点赞成功", "01");
                    ViewHolder holder1 = (ViewHolder) msg.obj;
                    // A holder whose position changed has been recycled for another row. The
                    // target row's map already holds the new values, so it is redrawn correctly on
                    // its next getView.
                    if (holder1.position != msg.arg1) {
                        break;
                    }
                    holder1.image_item_person_nice.setImageResource(R.drawable.fabuloused);
                    // The count is read from the text view and raised by one, e.g. "12" becomes
                    // "13", matching the increment already made to "AgreeTimes".
                    holder1.text_item_person_nice.setText(Integer.valueOf(holder1.text_item_person_nice.getText().toString()) + 1 + "");
                    AnimationUtils.scale(holder1.image_item_person_nice);

                    break;

                case 2:
                    Log.e("**取消点赞成功", "02");

                    ViewHolder holder2 = (ViewHolder) msg.obj;
                    if (holder2.position != msg.arg1) {
                        break;
                    }
                    holder2.image_item_person_nice.setImageResource(R.drawable.fabulous);
                    // The reverse of case 1: the empty icon and the shown count lowered by one, so
                    // "13" becomes "12".
                    holder2.text_item_person_nice.setText(Integer.valueOf(holder2.text_item_person_nice.getText().toString()) - 1 + "");
                    AnimationUtils.scale(holder2.image_item_person_nice);

                    break;
                case 701:
                    Log.e("**点赞不成功", "701");
                    // Each toast text comes from a string resource; 701 and 702 come from the like
                    // request, 703 from the unlike request.
                    Toast.makeText(context, R.string.toast_http_20, Toast.LENGTH_SHORT).show();
                    break;
                case 702:
                    Log.e("**您已经点赞过了", "702");
                    Toast.makeText(context, R.string.toast_http_21, Toast.LENGTH_SHORT).show();
                    break;
                case 703:
                    Log.e("**您还未点赞该评点", "703");
                    Toast.makeText(context, R.string.toast_http_22, Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };


}
