/*
 * Implements a search screen with a suggestion list and a tabbed result pager. Stored account
 * values are read once in onCreate and sent with every POST. The text watcher picks the request:
 * an empty box loads the full list (names plus Id/Name maps), and any other text loads keyword
 * suggestions. Each response is applied only if the box still holds the text it was requested for.
 * Pressing search or tapping a suggestion builds three result fragments from content on the first
 * search, and replaces them on later searches.
 */
package com.lanmefen.pingkrproject.lanmefen.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseFragment;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TargetActivity;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.SearchListAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.adapter.SearchPageAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private LinearLayout linear_fragment_search_all,linear_fragment_search;
    private EditText edit_fragment_search_serch;
    private TextView text_fragment_search_cancle;
    private LinearLayout linear_image_fragment_search_delete;
    private RelativeLayout relate_fragment_search;
    private ListView list_fragment_search;
    private LinearLayout layout_fragment_search;
    private SearchListAdapter searchListAdapter;
    private TabLayout resoult_tablayout;
    private ViewPager resoult_viewpager;
    private SearchPageAdapter searchPageAdapter;
    /**
     * Names shown by the list adapter; holds full-list names when the box is empty, and suggestion
     * names otherwise.
     */
    private List<String> searchList = new ArrayList<String>();
    /**
     * Id/Name maps paired by position with searchList; only a full-list response fills it, so item
     * clicks in search mode find it empty.
     */
    private List<Map<String, Object>> searchMapList = new ArrayList<Map<String, Object>>();
    /**
     * Pages handed to the pager adapter; rebuilt on every search so each page gets the current
     * content.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private String[] titles = new String[]{"条目", "用户", "话题"};
    /**
     * Current text of the search box, or the chosen suggestion after an item click; passed to each
     * result page as its "content" argument.
     */
    private String content;

    //接口所需参数
    private String appid;
    private String authcode;
    private String mailRel;
    /**
     * Sent as IPAddres; the literal in getAccountOfUsered is used when no value is stored.
     */
    private long ipToLong;

    /**
     * Counts completed searches; 0 means the pager and its adapter have not been created yet.
     */
    private int searchNum = 0;

    /**
     * Set by the cancel button and cleared by the delete button; while true, typing moves
     * relate_fragment_search back into linear_fragment_search_all.
     */
    private boolean isRemove = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the parameters exist before the first request there.
        getAccountOfUsered();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; it is detached from its old parent
        // before it is returned, because a view can't have two parents.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_search, null);
            initView();
            initListener();
            // Fills the list with every entry before the user types anything.
            getPostForAllList();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the box fires afterTextChanged, which hides the delete icon and reloads the
        // full list.
        edit_fragment_search_serch.setText("");
        Log.e("******start,searchNum",""+searchNum);

    }

    @Override
    public void initView() {
        linear_fragment_search_all = (LinearLayout) view.findViewById(R.id.linear_fragment_search_all);
        linear_fragment_search = (LinearLayout) view.findViewById(R.id.linear_fragment_search);
        edit_fragment_search_serch = (EditText) view.findViewById(R.id.edit_fragment_search_serch);
        text_fragment_search_cancle = (TextView) view.findViewById(R.id.text_fragment_search_cancle);
        linear_image_fragment_search_delete = (LinearLayout) view.findViewById(R.id.linear_image_fragment_search_delete);
        relate_fragment_search = (RelativeLayout) view.findViewById(R.id.relate_fragment_search);
        list_fragment_search = (ListView) view.findViewById(R.id.list_fragment_search);
        searchListAdapter = new SearchListAdapter(getActivity().getBaseContext(), searchList ,searchMapList);
        list_fragment_search.setAdapter(searchListAdapter);
        layout_fragment_search = (LinearLayout) view.findViewById(R.id.layout_fragment_search);
        resoult_tablayout = (TabLayout) view.findViewById(R.id.resoult_tablayout);
        resoult_viewpager = (ViewPager) view.findViewById(R.id.resoult_viewpager);
    }

    @Override
    public void initData() {//初始化viewpager

        TargetResoultFragment targetResoultFragment = new TargetResoultFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putString("content", content);
        targetResoultFragment.setArguments(bundle0);
        fragments.add(targetResoultFragment);

        AccountResoultFragment accountResoultFragment = new AccountResoultFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("content", content);
        accountResoultFragment.setArguments(bundle1);
        fragments.add(accountResoultFragment);

        TopicResoultFragment topicResoultFragment = new TopicResoultFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("content", content);
        topicResoultFragment.setArguments(bundle2);
        fragments.add(topicResoultFragment);

        // The pages live in the activity's fragment manager, not in this fragment's child manager.
        searchPageAdapter = new SearchPageAdapter(getActivity().getSupportFragmentManager(),
                fragments);
        resoult_viewpager.setAdapter(searchPageAdapter);
        resoult_tablayout.setupWithViewPager(resoult_viewpager);

        // setupWithViewPager builds the tabs from the adapter, so the labels are set afterwards;
        // these three lookups rely on the three fragments added above.
        resoult_tablayout.getTabAt(0).setText(titles[0]);
        resoult_tablayout.getTabAt(1).setText(titles[1]);
        resoult_tablayout.getTabAt(2).setText(titles[2]);
    }
    private void initData2() {//更新viewpager
        Log.e("***********initdata2()","开始刷新fragment");
        // Only called after initData, so searchPageAdapter already exists; clearing first keeps
        // the list at three pages.
        fragments.clear();
        TargetResoultFragment targetResoultFragment = new TargetResoultFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putString("content", content);
        targetResoultFragment.setArguments(bundle0);
        fragments.add(targetResoultFragment);

        AccountResoultFragment accountResoultFragment = new AccountResoultFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("content", content);
        accountResoultFragment.setArguments(bundle1);
        fragments.add(accountResoultFragment);

        TopicResoultFragment topicResoultFragment = new TopicResoultFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("content", content);
        topicResoultFragment.setArguments(bundle2);
        fragments.add(topicResoultFragment);

        searchPageAdapter.setFragments(fragments);

        // Called again so the tabs match the new pages; that rebuild drops the labels, so they are
        // set again below.
        resoult_tablayout.setupWithViewPager(resoult_viewpager);

        resoult_tablayout.getTabAt(0).setText(titles[0]);
        resoult_tablayout.getTabAt(1).setText(titles[1]);
        resoult_tablayout.getTabAt(2).setText(titles[2]);
    }

    @Override
    public void initListener() {
        text_fragment_search_cancle.setOnClickListener(this);
        linear_image_fragment_search_delete.setOnClickListener(this);
        /**
         * 编辑框
         */
        edit_fragment_search_serch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole box on each edit; other handlers use content as the current
                // query.
                content = edit_fragment_search_serch.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    linear_image_fragment_search_delete.setVisibility(View.INVISIBLE);
                    getPostForAllList();
                } else {
                    linear_image_fragment_search_delete.setVisibility(View.VISIBLE);
                    // Only after a cancel: the view is detached from wherever it sits and inserted
                    // at index 1 of linear_fragment_search_all.
                    if (isRemove) {
                        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ViewGroup parent = (ViewGroup) relate_fragment_search.getParent();
                        if (parent != null) {
                            parent.removeView(relate_fragment_search);
                        }
                        linear_fragment_search_all.addView(relate_fragment_search, 1, param1);
                    }
                    // Each keystroke sends its own request; getPostForSearchList drops any reply
                    // whose keyword no longer matches the box.
                    getPostForSearchList();
                }


            }
        });
        /**
         * 搜索事件监听
         */
        edit_fragment_search_serch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean isEnter = false;
                // Handles the IME search action and a hardware Enter key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Enter sends both a down and an up event; ignoring the up event means one key
                    // press runs one search.
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    Log.e("**********", "虚拟键盘搜索事件的监听");
                    //隐藏软键盘
                    View mv = getActivity().getWindow().peekDecorView();
                    if (mv != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getBaseContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
                    }
                    // An empty query shows a toast and does not open the results, but still counts
                    // as handled.
                    if (!StringUtils.isEmpty(content)){
                        layout_fragment_search.setVisibility(View.VISIBLE);
                        // First search: builds the fragments, adapter and tabs; later searches:
                        // only swaps the fragments. searchNum counts searches only for this
                        // choice.
                        if (searchNum == 0) {
                            initData();
                        }else{
                            initData2();
                        }
                        searchNum++;
                    }else {
                        Toast.makeText(MyApplication.applicationContext,"搜索内容不能为空！",Toast.LENGTH_SHORT).show();
                    }
                    isEnter = true;
                }
                return isEnter;
            }
        });
        list_fragment_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With text in the box the rows are suggestions, so a tap runs a search with the
                // chosen name; with an empty box the rows are full-list entries.
                if (searchList.size()>0 && !StringUtils.isEmpty(content)){
                    // Overwrites content without changing the box, so the result pages get the
                    // suggestion and not the typed text.
                    content = searchList.get(position).toString();
                    Log.e("*****","选择searchList搜索");
                    //隐藏软键盘
                    View mv = getActivity().getWindow().peekDecorView();
                    if (mv != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getBaseContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
                    }
                    if (!StringUtils.isEmpty(content)){
                        layout_fragment_search.setVisibility(View.VISIBLE);
                        if (searchNum == 0) {
                            initData();
                        }else{
                            initData2();
                        }
                        searchNum++;
                    }else {
                        Toast.makeText(MyApplication.applicationContext,"搜索内容不能为空！",Toast.LENGTH_SHORT).show();
                    }
                }else if(searchMapList.size()>0 && StringUtils.isEmpty(content)){
                    Intent intent = new Intent(getActivity().getBaseContext(),TargetActivity.class);
                    // Assumes each full-list entry has "Id" and "Name"; a missing key throws here.
                    intent.putExtra("topicId",searchMapList.get(position).get("Id").toString());
                    intent.putExtra("topicname",searchMapList.get(position).get("Name").toString());
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_fragment_search_cancle:
                layout_fragment_search.setVisibility(View.GONE);
                // Cancel hides the results and sets isRemove, so the next non-empty input moves
                // the search row (see afterTextChanged).
                isRemove = true;
                // setText("") runs afterTextChanged, which also calls getPostForAllList before the
                // call on the next line.
                edit_fragment_search_serch.setText("");
                getPostForAllList();
                break;
            case R.id.linear_image_fragment_search_delete:
                layout_fragment_search.setVisibility(View.GONE);
                // Delete also hides the results and clears the box, but leaves the search row
                // where it is on the next input.
                isRemove = false;
                edit_fragment_search_serch.setText("");
                getPostForAllList();
                break;

        }
    }

    /**
     * 获取数据进行接口访问所需参数
     */
    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(MyApplication.applicationContext, "appid");
        authcode = PreferencesUtils.getString(MyApplication.applicationContext, "authcode");
        mailRel = PreferencesUtils.getString(MyApplication.applicationContext, "mailRel");
        // getLong returns the literal given here when no "ipToLong" value is stored.
        ipToLong = PreferencesUtils.getLong(MyApplication.applicationContext, "ipToLong",3232235890l);
    }

    /**
     * 获得列表数据接口
     */
    private void getPostForAllList(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId",appid);
        params.put("AuthCode",authcode);
        params.put("Account",mailRel);
        // An empty keyword with page 1 and size 500 asks for the full list in a single page.
        params.put("Keywords","");
        params.put("OP",mailRel);
        params.put("IPAddres",ipToLong);
        params.put("Page",1);
        params.put("PageSize",500);
        asyncHttpClient.post(NetContants.PHONE_AllSList_URL, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String response2 = new String(responseBody);
                Log.e("*******response2", response2);
                // Applied only if the box is still empty, so a late full-list reply can't replace
                // suggestions for text typed since.
                if (edit_fragment_search_serch.getText().length() == 0) {
                    parseJsonRawofSearchListAll(response2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("err1**","**"+statusCode);
            }
        });
    }
    /**
     * 获得列表数据接口
     */
    private void getPostForSearchList(){
        // The keyword is captured when the request is sent, so the reply can be matched against
        // the box when it arrives.
        final String keywords = content;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId",appid);
        params.put("AuthCode",authcode);
        params.put("Account",mailRel);
        params.put("Keywords",content);
        params.put("OP",mailRel);
        params.put("IPAddres",ipToLong);
        asyncHttpClient.post(NetContants.PHONE_SearchList_URL, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response1 = new String(responseBody);
                Log.e("*******response1", response1);
                // Example: typing "ab" sends "a" then "ab"; if the "a" reply arrives last, the box
                // holds "ab", the strings differ, and that reply is dropped.
                if (keywords.equals(edit_fragment_search_serch.getText().toString())) {
                    parseJsonRawofSearchList(response1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("err2**","**"+statusCode);
            }
        });
    }
    /**
     * json解析被搜索到的数据
     */
    private void parseJsonRawofSearchListAll(String response){
        // A missing or non-integer code, a missing data field or an entry without Name throws into
        // the catch. Parsing finishes before the lists are cleared, so the previous entries stay.
        try {
            Map<String, Object> mapObj1 = JsonUtils.getMapObj(response);
            int messagecode1 = (Integer) mapObj1.get("code");
            if (messagecode1 == 0){
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj1.get("data").toString());
                List<String> names1 = new ArrayList<String>();
                for (int i = 0;i < data1.size();i++) {
                    names1.add(data1.get(i).get("Name").toString());
                }
                searchList.clear();
                searchList.addAll(names1);
                searchMapList.clear();
                // The field now points to the parsed list, not the list given to the adapter in
                // initView; SetMapDataValue on the next line passes the new list on.
                searchMapList = data1;
                // notifyDataSetChanged runs before SetMapDataValue, so the redraw it triggers may
                // still use the adapter's previous map list.
                searchListAdapter.notifyDataSetChanged();
                searchListAdapter.SetMapDataValue(searchMapList);
            }
        }catch (Exception e){
            Log.e("**","err1:"+e);
        }
    }
    /**
     * json解析被搜索到的数据
     */
    private void parseJsonRawofSearchList(String response){
        // A missing or non-integer code, a missing data field or an entry without Name throws into
        // the catch and leaves the shown list as it was.
        try {
            Map<String, Object> mapObj1 = JsonUtils.getMapObj(response);
            int messagecode1 = (Integer) mapObj1.get("code");
            if (messagecode1 == 0){
                // Only the names are kept; the parsed maps are not stored, so search-mode rows
                // carry no Id.
                List<Map<String, Object>> data1 = JsonUtils.getListMap(mapObj1.get("data").toString());
                List<String> names1 = new ArrayList<String>();
                for (int i = 0;i < data1.size();i++) {
                    names1.add(data1.get(i).get("Name").toString());
                }
                searchList.clear();
                searchList.addAll(names1);
                // Empties the current map list, so the item-click handler has no map data while
                // suggestions are shown.
                searchMapList.clear();
                searchListAdapter.notifyDataSetChanged();
                searchListAdapter.SetMapDataValue(searchMapList);
            }
        }catch (Exception e){
            Log.e("**","err1:"+e);
        }
    }
}
