/*
 * Shows the signed-in user's account profile and lets the user edit the nickname, intro, gender,
 * birthday and region, with each edit sent to the server as its own PUT request. On start,
 * credentials are read from preferences and the profile is fetched with a POST; the first record
 * of a code-0 reply fills the labels. Edits change a label only after paserResponse sees code 0 in
 * the reply. The region picker's data is built on a background thread into static lists shared by
 * all instances, then handed to the picker through handler, which also makes the address row
 * clickable.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.RegionInfo;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.dao.RegionDAO;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.view.OptionsPickerView;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.view.TimePickerView;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * One activity is both the profile screen and the click listener for its editable rows; the
 * address row gets its own listener in initSelectors.
 */
public class SetAccountActivity extends BaseActivity implements View.OnClickListener {
    private ImageView image_activity_return;
    private RelativeLayout relate_activity_account_name;
    private RelativeLayout relate_activity_account_intro;
    private RelativeLayout relate_activity_account_sex;
    private RelativeLayout relate_activity_account_bir;
    private RelativeLayout relate_activity_account_add;
    private TextView text_activity_account_loginname1;
    private TextView text_activity_account_nickname1;
    private TextView text_activity_account_sex1;
    private TextView text_activity_account_bir1;
    private TextView text_activity_account_add1;
    private TextView text_activity_account_intro1;
    private TextView text_activity_account_email1;
    private TextView text_activity_account_phone1;
    /**
     * Created and shown in onCreate before the first fetch, because both fetch outcomes and the
     * offline branch call dismiss on it.
     */
    private AlertDialog waitDialog;
    private String email;
    private String nickname;
    /**
     * Holds the gender as text, "1" or "0", as sent and compared everywhere. The parser overwrites
     * it with String.valueOf of the server value, so a numeric 1 becomes "1" and a missing key
     * becomes "null".
     */
    private String gender = "1";
    private String birthday;
    private String country;
    private String prvince;
    private String city;
    private String memo;
    private String mobile;
    TimePickerView pvTime;
    OptionsPickerView pvOptions;
    /**
     * Starts null, and non-null means the region lists have already been built. cities and
     * districts start as empty lists, so only this field tells whether loading has run.
     */
    static ArrayList<RegionInfo> provinces;
    /**
     * Index-aligned with provinces: cities.get(i) holds the children of provinces.get(i).
     */
    static ArrayList<ArrayList<RegionInfo>> cities = new ArrayList<>();
    /**
     * Index-aligned one level deeper: districts.get(i).get(j) holds the children of
     * cities.get(i).get(j), which is how the picker's three positions map back to names.
     */
    static ArrayList<ArrayList<ArrayList<RegionInfo>>> districts = new ArrayList<>();

    /**
     * The four fields below are read from preferences in getAccountOfUsered and sent with every
     * request on this screen.
     */
    private String appid;
    private String authcode;
    private String mailRel;
    private long ipToLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setaccount);
        showWaitDialog();
        // The fetch reply is delivered later through the HTTP handler, so the views that initData
        // writes are found by initView before the reply arrives.
        getAccountOfUsered();
        initView();
        initListener();
        initSelectors();
    }

    private void initSelectors() {
        // The date picker shows year, month and day. A selection is sent to the server at once,
        // with no separate confirm step.
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTitle("选择日期");
        // The picker starts on the current date, not on the stored birthday.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Formats the pick as yyyy-MM-dd, and the result goes straight into the update
                // request.
                String newbirthday = getTime(date);
                changeNewInfoToBirthday(newbirthday);
            }
        });


        //城市选择器
        pvOptions = new OptionsPickerView(this);
        //解析城市数据

        new Thread(runnable).start();

        // The picker has no data yet. handler supplies it once the background thread started just
        // above has built the region lists.
        pvOptions.setTitle("选择城市");
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String privance = provinces.get(options1).getPickerViewText();
                // The three positions index the aligned static lists. The first picks the
                // province, the second a city within it, and the third a district within that
                // city.
                String city = cities.get(options1).get(option2).getPickerViewText();
                String town = districts.get(options1).get(option2).get(options3).getPickerViewText();
                // Joins city and district with a fixed separator word, so a city "A" and a
                // district "B" give "A辖区B". The country is added inside changeNewInfoToCity.
                String townOfCity = city + "辖区" + town;
                changeNewInfoToCity(privance, townOfCity);
            }
        });

        // Setting a click listener makes a view clickable in Android, so the setClickable(false)
        // below must come after it to keep the row disabled until handler has loaded the picker.
        relate_activity_account_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("********", "***我已经点击了地址");
                pvOptions.show();
            }
        });
        relate_activity_account_add.setClickable(false);
    }

    /**
     * Formats with the default locale and time zone. Month and day are zero-padded to two digits,
     * so the value matches the text shown on the birthday label.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }





    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("**", "*******onRestart:");
        getAccountOfUsered();

    }

    private void getAccountOfUsered() {
        // Credentials are reread on every fetch, so values changed in preferences elsewhere are
        // picked up.
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        mailRel = PreferencesUtils.getString(getBaseContext(), "mailRel");
        // When no value is stored, this fixed long is used as the default.
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
        // When offline, no request is made. The dialog is closed and a toast is shown, with no
        // retry.
        if (new NetManagerUtils(getBaseContext()).isOpenNetwork()) {
            getRawInfofGetInfo();
        } else {
            //对话框
            waitDialog.dismiss();
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    private void getRawInfofGetInfo() {
        // A new client is built for each fetch.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        // The same stored account is sent as both Account and OP.
        params.put("Account", mailRel);
        params.put("OP", mailRel);
        params.put("IPAddress", ipToLong);
        Log.e("params:", "**Account:" + mailRel);
        //进行post请求
        asyncHttpClient.post(NetContants.PHONE_GetBaseInformation_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String responseText = new String(responseBody);
                Log.e("**", "**str1:" + responseText);
                // Dismissing before parsing means the dialog closes even when parsing fails.
                waitDialog.dismiss();
                parseJsonRawofGetInfo(responseText);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //异步请求失败，显示状态码
                Log.e("err1**", "**" + statusCode);
                // Any non-success status or transport failure ends here. The labels keep whatever
                // they showed before.
                waitDialog.dismiss();
                Toast.makeText(SetAccountActivity.this, "网络传输发生错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the reply's "code". Only code 0 leads to reading "data" as a list and filling the
     * fields from its first map.
     */
    private void parseJsonRawofGetInfo(String response) {
        Log.e("***", "开始解析ing" + response);
        //json解析账户信息数据
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            // The cast needs the parsed code to be an Integer. Another numeric type, a missing
            // key, a data list with no entries or a missing "data" key throws, and the catch below
            // only logs, so the screen keeps its previous values.
            int messagecode = (int) mapObj.get("code");
            Log.e("***", "**IsNeedInvitaionCode:" + messagecode);
            if (messagecode == 0) {
                List lists = JsonUtils.getListMap(mapObj.get("data").toString());
                // Only the first record is used, and any further records are ignored.
                Map<String, Object> eachMap = (Map<String, Object>) lists.get(0);
                Log.e("***", "开始解析ed" + eachMap.size());
                // Each field is cast to String, so a non-string value for these keys throws and
                // stops parsing partway. Fields assigned before that point keep their new values,
                // but initData is not reached.
                email = (String) eachMap.get("Email");
                nickname = (String) eachMap.get("NickName");
                Log.e("*****", "***nickname:" + nickname);
                gender = String.valueOf(eachMap.get("Gender"));
                Log.e("*****", "***gender:" + gender);
                birthday = (String) eachMap.get("Birthday");
                country = (String) eachMap.get("Country");
                prvince = (String) eachMap.get("Province");
                city = (String) eachMap.get("City");
                memo = (String) eachMap.get("Memo");
                Log.e("*****", "***memo:" + memo);
                mobile = (String) eachMap.get("Mobile");
                Log.e("***", "mobile:" + mobile);
                // The screen is filled only after all fields are read, so a partial parse never
                // shows up in the views.
                initData();
            } else {
                // A non-zero code shows a generic error toast, and the dialog has already been
                // dismissed.
                Toast.makeText(this, "异常错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("**e", "**" + e.getMessage());
        }

    }


    @Override
    public void initView() {
        //找控件
        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
        relate_activity_account_name = (RelativeLayout) findViewById(R.id.relate_activity_account_name);
        relate_activity_account_intro = (RelativeLayout) findViewById(R.id.relate_activity_account_intro);
        relate_activity_account_sex = (RelativeLayout) findViewById(R.id.relate_activity_account_sex);
        relate_activity_account_bir = (RelativeLayout) findViewById(R.id.relate_activity_account_bir);
        relate_activity_account_add = (RelativeLayout) findViewById(R.id.relate_activity_account_add);
        text_activity_account_loginname1 = (TextView) findViewById(R.id.text_activity_account_loginname1);
        text_activity_account_nickname1 = (TextView) findViewById(R.id.text_activity_account_nickname1);
        text_activity_account_sex1 = (TextView) findViewById(R.id.text_activity_account_sex1);
        text_activity_account_bir1 = (TextView) findViewById(R.id.text_activity_account_bir1);
        text_activity_account_add1 = (TextView) findViewById(R.id.text_activity_account_add1);
        text_activity_account_intro1 = (TextView) findViewById(R.id.text_activity_account_intro1);
        text_activity_account_email1 = (TextView) findViewById(R.id.text_activity_account_email1);
        text_activity_account_phone1 = (TextView) findViewById(R.id.text_activity_account_phone1);
    }

    @Override
    public void initData() {
        // The login-name label shows the stored account, not a value from the reply.
        text_activity_account_loginname1.setText(mailRel);
        text_activity_account_nickname1.setText(nickname);
        // Only "1" and "0" map to a label, and any other value, "null" included, leaves the gender
        // text unchanged.
        if (!StringUtils.isEmpty(gender)) {
            if (gender.equals("1")) {
                text_activity_account_sex1.setText("男");
            } else if (gender.equals("0")) {
                text_activity_account_sex1.setText("女");
            }
        }
        text_activity_account_bir1.setText(birthday);
        // Country, province and city are joined with no separator, and a null part prints as
        // "null". changeNewInfoToCity builds the same order when it updates this label.
        text_activity_account_add1.setText(country + prvince + city);
        // An empty memo leaves the intro label with its layout text.
        if (!StringUtils.isEmpty(memo)) {
            text_activity_account_intro1.setText(memo);
        }
        text_activity_account_email1.setText(email);
        text_activity_account_phone1.setText(mobile);
    }

    @Override
    public void initListener() {
        image_activity_return.setOnClickListener(this);
        relate_activity_account_name.setOnClickListener(this);
        relate_activity_account_intro.setOnClickListener(this);
        relate_activity_account_sex.setOnClickListener(this);
        relate_activity_account_bir.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nickname and intro share one text dialog and are told apart by the key passed in.
        // Birthday opens the date picker, and gender has its own dialog.
        switch (v.getId()) {
            case R.id.image_activity_return:
                finish();
                break;
            case R.id.relate_activity_account_name:
                makeDialog("nickname");
                break;
            case R.id.relate_activity_account_sex:
                makeDialogForSex();
                break;
            case R.id.relate_activity_account_bir:
                pvTime.show();
                break;
            case R.id.relate_activity_account_intro:
                makeDialog("memo");
                break;
            default:
                break;
        }
    }

    //性别弹框
    private void makeDialogForSex() {
        //定义片选弹出对话框
        final AlertDialog dialog = new AlertDialog.Builder(SetAccountActivity.this).create();
        // The dialog must be shown before its window is changed. The layout is inflated again for
        // setContentView, so the radio buttons found below belong to that second inflation.
        View view = getLayoutInflater().inflate(R.layout.dialog_define_sex, null);
        dialog.setView(view);
        dialog.show();
        Window window = dialog.getWindow();
        // Makes the window transparent, then puts the rounded-corner resource on top as the
        // visible background.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_define_sex, null));
        //拿到文本内容
        RadioButton radioButton_man = (RadioButton) window.findViewById(R.id.radiobutton_dialog_man);
        RadioButton radioButton_women = (RadioButton) window.findViewById(R.id.radiobutton_dialog_women);
        // The preselected button follows the label text, which shows the last value the server
        // confirmed, not the gender field.
        if (text_activity_account_sex1.getText().equals("男")) {
            radioButton_man.setChecked(true);
        } else if (text_activity_account_sex1.getText().equals("女")) {
            radioButton_women.setChecked(true);
        }
        // The gender field changes at once, before the server answers. The label changes only when
        // the update succeeds.
        radioButton_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "1";
                changeNewInfoToGender(gender);
                dialog.dismiss();
            }
        });
        radioButton_women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "0";
                changeNewInfoToGender(gender);
                dialog.dismiss();
            }
        });


    }


    /**
     * select must be "nickname" or "memo". Any other key shows the dialog with its layout title,
     * and the confirm button only closes it.
     */
    private void makeDialog(final String select) {
        //定义片选弹出对话框
        final AlertDialog dialog = new AlertDialog.Builder(SetAccountActivity.this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_makelable, null);
        dialog.setView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // As in the gender dialog, the content is inflated a second time after show, and the views
        // below come from that second inflation.
        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_makelable, null));
        //拿到文本内容
        TextView text_dialog_title = (TextView) window.findViewById(R.id.text_dialog_title);
        final EditText edit_dialog_lable = (EditText) window.findViewById(R.id.edit_dialog_lable);
        LinearLayout linear_dialog_cancle = (LinearLayout) window.findViewById(R.id.linear_dialog_cancle);
        LinearLayout linear_dialog_sure = (LinearLayout) window.findViewById(R.id.linear_dialog_sure);
        switch (select) {
            case "nickname":
                text_dialog_title.setText("编辑昵称");
                // Multi-line input is allowed for both fields.
                edit_dialog_lable.setSingleLine(false);
                // Prefills the editor from the label, so it starts with the value currently shown.
                if (StringUtils.isEmpty(text_activity_account_nickname1.getText().toString())) {
                    edit_dialog_lable.setText("");
                } else {
                    edit_dialog_lable.setText(text_activity_account_nickname1.getText().toString());
                }
                break;
            case "memo":
                text_dialog_title.setText("编辑简介");
                edit_dialog_lable.setSingleLine(false);
                if (StringUtils.isEmpty(text_activity_account_intro1.getText().toString())) {
                    edit_dialog_lable.setText("");
                } else {
                    edit_dialog_lable.setText(text_activity_account_intro1.getText().toString());
                }
                break;
            default:
                break;
        }
        //文本光标后移
        edit_dialog_lable.setSelection(edit_dialog_lable.getText().length());
        //取消按钮监听
        linear_dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定按钮监听
        linear_dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text is sent as it is, empty or not. The dialog closes right away and
                // does not wait for the reply.
                switch (select) {
                    case "nickname":
                        changeNewInfoToNickName(edit_dialog_lable.getText().toString());
                        break;
                    case "memo":
                        changeNewInfoToMenmo(edit_dialog_lable.getText().toString());
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    // 更新用户信息:昵称
    private void changeNewInfoToNickName(final String Newnickname) {
        // Sends only the new nickname with the credentials. The label and the stored "nickname"
        // preference change only when paserResponse returns true.
        Log.e("**", "**Newnickname：" + Newnickname);
        //调用更新用户信息的接口
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_SetBaseIntro_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("NickName", Newnickname);
        // IPAddress is sent as the decimal text of the stored long.
        params.addBodyParameter("IPAddress", ipToLong + "");
        // Uses xUtils with PUT, unlike the POST fetch above. A failure leaves the label as it was.
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Boolean aBoolean = paserResponse(response);
                if (aBoolean) {
                    // Saves the nickname to preferences only after the server confirms it, so
                    // preferences and the label stay in step.
                    PreferencesUtils.putString(getBaseContext(), "nickname", Newnickname);
                    text_activity_account_nickname1.setText(Newnickname);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any failure shows the exception message in a long toast, using the application
                // context from xUtils.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();

                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * Sends "1" or "0" and maps it back to the label text on success, matching the mapping in
     * initData.
     */
    private void changeNewInfoToGender(final String Newgender) {
        Log.e("**", "**Newgender：" + Newgender);
        //调用更新用户信息的接口
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_SetBaseIntro_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("Gender", Newgender);
        params.addBodyParameter("IPAddress", ipToLong + "");
        Log.e("qsy", "gender:" + Newgender);
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Boolean aBoolean = paserResponse(response);
                if (aBoolean) {
                    // A value other than "1" or "0" would be sent but leave the label unchanged.
                    if (Newgender.equals("1")) {
                        text_activity_account_sex1.setText("男");
                    } else if (Newgender.equals("0")) {
                        text_activity_account_sex1.setText("女");
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();

                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Sends the yyyy-MM-dd string under BirthDate, a different key from the Birthday key read on
     * fetch. On success only the label changes, not the birthday field.
     */
    private void changeNewInfoToBirthday(final String Newbirthday) {
        Log.e("**", "**Newbirthday：" + Newbirthday);
        //调用更新用户信息的接口
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_SetBaseIntro_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("BirthDate", Newbirthday);
        params.addBodyParameter("IPAddress", ipToLong + "");
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Boolean aBoolean = paserResponse(response);
                if (aBoolean) {
                    text_activity_account_bir1.setText(Newbirthday);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();

                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Province comes from the picker as it is, and City is the joined city-and-district string.
     * The country is always sent as the fixed value below.
     */
    private void changeNewInfoToCity(final String privance, final String townOfCity) {
        Log.e("**", "**NewCity：" + privance + townOfCity);
        //调用更新用户信息的接口
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_SetBaseIntro_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("Country", "中国");
        params.addBodyParameter("Province", privance);
        params.addBodyParameter("City", townOfCity);
        params.addBodyParameter("IPAddress", ipToLong + "");
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Boolean aBoolean = paserResponse(response);
                if (aBoolean) {
                    // Rebuilds the label in the same country-province-city order used in initData,
                    // so a refetch shows the same text if the server returns these values
                    // unchanged.
                    text_activity_account_add1.setText("中国" + privance + townOfCity);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();

                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends the new intro text, which may be empty, and updates the intro label only on confirmed
     * success.
     */
    private void changeNewInfoToMenmo(final String Newmemo) {
        Log.e("**", "**Newmemo：" + Newmemo);
        //调用更新用户信息的接口
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(NetContants.PHONE_SetBaseIntro_URL);
        params.addBodyParameter("AppId", appid);
        params.addBodyParameter("AuthCode", authcode);
        params.addBodyParameter("OP", mailRel);
        params.addBodyParameter("Account", mailRel);
        params.addBodyParameter("Memo", Newmemo);
        params.addBodyParameter("IPAddress", ipToLong + "");
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Boolean aBoolean = paserResponse(response);
                if (aBoolean) {
                    text_activity_account_intro1.setText(Newmemo);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();

                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }


    //返回统一处理（同json处理）
    private Boolean paserResponse(String response) {
        // Returns true only when the reply's "code" is the Integer 0. A non-zero code shows a
        // generic toast and returns false, and a parse or cast failure is only logged and also
        // returns false, with no toast.
        Log.e("***", "开始解析ing" + response);
        //json解析账户信息数据
        try {
            Map<String, Object> mapObj = JsonUtils.getMapObj(response);
            int messagecode1 = (int) mapObj.get("code");
            Log.e("***", "**messagecode1:" + messagecode1);
            if (messagecode1 == 0) {
                return true;
            } else {
                Toast.makeText(SetAccountActivity.this, "网络传输发生错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("*****e1:", e.toString());
        }
        return false;

    }

    //等待对话框
    private void showWaitDialog() {
        // The dialog is shown before its window is changed, and setContentView then replaces the
        // dialog's default content with the wait layout.
        waitDialog = new AlertDialog.Builder(this).create();
        //自定义Dialog布局
        waitDialog.show();
        Window window = waitDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_wait);
        // 设置显示动画
        WindowManager.LayoutParams lp = window.getAttributes();
        // The custom enter and exit animation style is set through the window attributes. The
        // dialog spans the full width and wraps its height.
        lp.windowAnimations = R.style.MyDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        //拿到imageView
        ImageView imageView = (ImageView) window.findViewById(R.id.loadDialogImg);
        TextView textView = (TextView) window.findViewById(R.id.text_dialog_wait);
        textView.setText("正在加载");
        // Starts the wait animation and attaches it to the spinner image, so it plays for as long
        // as the dialog is visible.
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.wait);//载入图片动画
        anim.start();
        imageView.setAnimation(anim);

    }


    /**
     * Created while the activity is being built, so messages run on the thread that built it. The
     * message code is not checked, and any message loads the picker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println(System.currentTimeMillis());
            // Hands the three aligned levels to the picker, with the last argument passed as true.
            // Because the lists are static, later instances reuse the same data.
            pvOptions.setPicker(provinces, cities, districts, true);
            pvOptions.setCyclic(false, false, false);
            //设置默认选中的三级项目
            pvOptions.setSelectOptions(0, 0, 0);
            //设置是否能返回
            pvOptions.setCancelable(true);
            // Enables the address row that initSelectors disabled. Before this runs, taps on the
            // row do nothing.
            relate_activity_account_add.setClickable(true);
        }
    };

    /**
     * Builds the province, city and district lists from RegionDAO off the main thread, then
     * notifies handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 子线程中解析省市区数据
            System.out.println(System.currentTimeMillis());
            // Locking on the class object keeps two instances from filling the shared static lists
            // at the same time. The second one waits, then finds provinces set and only notifies.
            synchronized (SetAccountActivity.class) {
            // cities and districts are never null, so in practice this checks whether provinces
            // has been loaded.
            if (provinces != null && cities != null && districts != null) {
                handler.sendEmptyMessage(291);
            } else {
                // Fetches the top level by passing 1 to the DAO, then looks up children by each
                // parent id.
                provinces = (ArrayList<RegionInfo>) RegionDAO.getProvencesOrCity(1);
                for (RegionInfo province : provinces) {
                    // Adds one city list per province, in province order, which keeps cities
                    // aligned with provinces.
                    cities.add((ArrayList<RegionInfo>) RegionDAO.getProvencesOrCityOnParent(province.getId()));
                }

                for (ArrayList<RegionInfo> infos : cities) {
                    ArrayList<ArrayList<RegionInfo>> cityCounties = new ArrayList<>();
                    for (RegionInfo region2 : infos) {
                        // Adds one district list per city, so for province i and city j the
                        // districts are at districts.get(i).get(j).
                        ArrayList<RegionInfo> counties = (ArrayList<RegionInfo>) RegionDAO.getProvencesOrCityOnParent(region2.getId());
                        cityCounties.add(counties);
                    }
                    districts.add(cityCounties);
                }
                handler.sendEmptyMessage(291);
            }
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
