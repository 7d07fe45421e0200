/*
 * Exercises MainActivity's search tab end to end against the backend. Each test publishes targets
 * through /Topic/Publish, opens the tab for a fresh user and types into the search box. It then
 * reads the all-targets list, the suggestions, or one of the three result pages in the tab pager.
 * openSearchTab stores the activity in main, which box, search and page all read, so it runs first
 * in every test. Rows are built fresh from the adapter, and click passes that same view to
 * performItemClick, so the intent each click starts is read from main's shadow.
 */
package com.lanmefen.pingkrproject.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmefen.pingkrproject.JobTestBase;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.activity.CommentDetialsActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MainActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.MakeTopicActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.OthersCenterActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TargetActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TopicListActivity;
import com.lanmefen.pingkrproject.lanmefen.main.fragment.AccountResoultFragment;
import com.lanmefen.pingkrproject.lanmefen.main.fragment.TargetResoultFragment;
import com.lanmefen.pingkrproject.lanmefen.main.fragment.TopicResoultFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's search tab after a real login, its three result pages and a topic's comments. */
public class SearchJobsTest extends JobTestBase {

    /**
     * Set by openSearchTab and null until then.
     */
    private MainActivity main;

    /** A target with its first comment, as MakeTopicActivity publishes it (#topics in memo and in topicList). */
    private static void publish(User u, String target, String memo, String... topics) {
        // The form alternates keys and values. The score is always 5 here, and the memo carries
        // any #topics inline.
        List<String> form = new ArrayList<>(List.of("PubUser", u.account, "OP", u.account, "Topic", target,
                "score", "5", "memo", memo));
        // Each topic becomes an indexed key in order; for example, one topic #x adds topicList[0]
        // with value #x.
        for (int i = 0; i < topics.length; i++) form.addAll(List.of("topicList[" + i + "]", topics[i]));
        // A non-zero code fails the test before the UI is touched.
        assertEquals(0, post("/Topic/Publish", form.toArray(new String[0])).get("code"));
    }

    /**
     * Logs in, opens MainActivity with the intent LoginActivity starts and taps the search tab; waits for both
     * all-targets answers the tab asks for as it starts (view made, box cleared), so no late one replaces what the
     * test types next.
     */
    private ListView openSearchTab(User u) {
        main = start(MainActivity.class, login(u));
        main.findViewById(R.id.radiobutton_main_search).performClick();
        idleUntil(() -> ShadowLog.getLogsForTag("*******response2").size() == 2);
        // Both initial answers have arrived, so this list now shows the all-targets data.
        return main.findViewById(R.id.list_fragment_search);
    }

    private EditText box() {
        return main.findViewById(R.id.edit_fragment_search_serch);
    }

    /** Types the query and presses the keyboard's search key. */
    private void search(String query) {
        box().setText(query);
        // setText alone only fills the suggestions, as suggestionsWhileTypingThenSearchOne shows.
        // The search key is what runs the search.
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The view of a result page once the pager has made it; tab 0, 1, 2 as the user taps it. */
    private View page(int tab, Class<? extends Fragment> type) {
        ((TabLayout) main.findViewById(R.id.resoult_tablayout)).getTabAt(tab).select();
        // A one-element array lets the lambda record the view. If several fragments of the type
        // have views, the last one in the manager's list wins.
        View[] found = new View[1];
        idleUntil(() -> {
            // Polled on each idle step, because the pager creates the fragment and its view only
            // after the tab is selected.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until a row whose text view shows this text is in the list; returns its position. */
    private static int awaitRow(ListView list, int id, String text) {
        // -1 means not found yet. With duplicates, the last matching position is kept.
        int[] at = {-1};
        idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A new row view is inflated for every position on each poll, so the check reads
                // the adapter's current data. Rows without the id are skipped.
                TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
                if (t != null && t.getText().toString().equals(text)) at[0] = i;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    private static View click(ListView list, int position) {
        // The row comes from the adapter, so it exists even if the ListView has not laid it out.
        // The position doubles as the id, and it matches list positions only when the list has no
        // header views.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    private static String alert(View root) {
        // Returns null when the alert layout is not VISIBLE, so a test can assert that the alert
        // has disappeared.
        return root.findViewById(R.id.layout_surface_view_alert).getVisibility() == View.VISIBLE
                ? text(root, R.id.text_surface_alert_1) : null;
    }

    private static void assertStarted(Intent started, Class<?> screen, String extra, String value) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getStringExtra(extra));
    }

    @Test
    public void browseAllTargetsAndOpenOne() {
        User u = newUser();
        String name = "全部" + u.nickname;
        publish(u, name, "好");
        ListView list = openSearchTab(u);
        View row = click(list, awaitRow(list, R.id.text_list_item_tag, name));
        ImageView flowers = row.findViewById(R.id.img_item_score);
        // A target published with score 5 shows the flower_five drawable in its row.
        assertEquals(R.drawable.flower_five, shadowOf(flowers.getDrawable()).getCreatedFromResId());
        assertStarted(shadowOf(main).getNextStartedActivity(), TargetActivity.class, "topicname", name);
    }

    @Test
    public void suggestionsWhileTypingThenSearchOne() {
        User u = newUser();
        String name = "建议" + u.nickname;
        publish(u, name, "好");
        ListView list = openSearchTab(u);
        // Only text is set, with no search key. The list turns into suggestions, here a single
        // item that is the published name itself.
        box().setText(u.nickname);
        idleUntil(() -> list.getAdapter().getCount() == 1 && name.equals(list.getAdapter().getItem(0)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_image_fragment_search_delete).getVisibility());
        // Choosing a suggestion runs the search, showing the results layout whose first page lists
        // the target.
        click(list, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_fragment_search).getVisibility());
        View targets = page(0, TargetResoultFragment.class);
        awaitRow(targets.findViewById(R.id.list_fragment_result_target), R.id.text_item_result_name, name);
    }

    @Test
    public void searchTargetsShowsRowsWithKeywordsColouredAndOpensOne() {
        User u = newUser();
        String name = "咖啡馆" + u.nickname;
        publish(u, name, "味道不错");
        openSearchTab(u);
        // Space-separated words are highlighted separately: the title gets one span over 咖啡 and
        // one over the nickname. The second span's colour is checked as rgb(67, 191, 87).
        search("咖啡 " + u.nickname);
        ListView results = page(0, TargetResoultFragment.class).findViewById(R.id.list_fragment_result_target);
        View row = click(results, awaitRow(results, R.id.text_item_result_name, name));
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.text_item_result_name)).getText();
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals("咖啡", title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString());
        assertEquals(u.nickname, title.subSequence(title.getSpanStart(spans[1]), title.getSpanEnd(spans[1])).toString());
        assertEquals(Color.rgb(67, 191, 87), spans[1].getForegroundColor());
        // The row shows the target's comment count and its latest memo.
        assertEquals("1", text(row, R.id.text_item_result_comment));
        assertEquals("最新评点: 味道不错", text(row, R.id.text_item_result_content_target));
        assertStarted(shadowOf(main).getNextStartedActivity(), TargetActivity.class, "topicname", name);
    }

    @Test
    public void createTheTargetTheSearchDidNotFind() {
        User u = newUser();
        openSearchTab(u);
        String query = "新店" + u.nickname;
        search(query);
        View targets = page(0, TargetResoultFragment.class);
        // With no matching target, the page offers to create the query as a new target.
        assertEquals("您可以创建“" + query + "”并成为第一个评客", text(targets, R.id.text_fragment_resoult_adavice));
        targets.findViewById(R.id.btn_fragment_reoult_maketopic).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(started.intent, MakeTopicActivity.class, "topicName", query);
        // MakeTopicActivity starts for a result with request code 301 and the query as topicName.
        assertEquals(301, started.requestCode);
    }

    @Test
    public void searchUsersOpenOneAndFollowThenUnfollow() {
        User other = newUser();
        // Other publishes a comment first so the user row has a count and a latest memo to show.
        publish(other, "用户条目" + other.nickname, "最近去过");
        User me = newUser();
        openSearchTab(me);
        search(other.nickname);
        ListView users = page(1, AccountResoultFragment.class).findViewById(R.id.list_fragment_result_account);
        View row = click(users, awaitRow(users, R.id.text_item_account_account, other.nickname));
        assertStarted(shadowOf(main).getNextStartedActivity(), OthersCenterActivity.class, "othername", other.nickname);
        assertEquals("1 评点", text(row, R.id.text_item_account_comment_num));
        assertEquals("最新评点: 最近去过", text(row, R.id.text_item_result_content));

        TextView care = row.findViewById(R.id.btn_item_account_care);
        assertEquals("+ 关注", care.getText().toString());
        care.performClick();
        idleUntil(() -> care.getText().toString().equals("已关注"));
        // following(me) asks the server for me's follow list, whose size goes to 1 and then back
        // to 0.
        assertEquals(1, following(me).size());
        // A freshly built row at position 0 shows the same label, so the click changed the
        // adapter's data and not only the tapped view.
        assertEquals("已关注", text(users.getAdapter().getView(0, null, users), R.id.btn_item_account_care));
        care.performClick();
        idleUntil(() -> care.getText().toString().equals("+ 关注"));
        assertEquals(0, following(me).size());
        assertEquals("+ 关注", text(users.getAdapter().getView(0, null, users), R.id.btn_item_account_care));
    }

    private static List<?> following(User u) {
        // type 1 selects the list the test treats as the accounts u follows.
        return (List<?>) post("/Attention/GetAttention", "Account", u.account, "OP", u.account, "type", "1").get("data");
    }

    @Test
    public void searchTopicsAndBrowseATopicsComments() {
        User u = newUser();
        String tag = "话题" + u.nickname;
        String target = "话题条目" + u.nickname;
        publish(u, target, "今天 #" + tag + " 很好", "#" + tag);
        openSearchTab(u);
        search("#" + tag);
        ListView topics = page(2, TopicResoultFragment.class).findViewById(R.id.list_fragment_result_target);
        View row = click(topics, awaitRow(topics, R.id.text_item_topic_name, "#" + tag));
        assertEquals("评点 1", text(row, R.id.text_item_topic_comment));
        Intent started = shadowOf(main).getNextStartedActivity();
        // The extra Tname carries the topic without its #, while the row shows it with #.
        assertStarted(started, TopicListActivity.class, "Tname", tag);

        TopicListActivity topicList = start(TopicListActivity.class, started);
        assertEquals("话题列表", text(topicList, R.id.text_activity_title));
        ListView comments = topicList.findViewById(R.id.list_activity_target_info);
        // Topic comment rows show the target name under text_item_user2 and the author under
        // text_item_user1.
        View comment = click(comments, awaitRow(comments, R.id.text_item_user2, target));
        assertEquals(u.nickname, text(comment, R.id.text_item_user1));
        IntentForResult detail = shadowOf(topicList).getNextStartedActivityForResult();
        assertEquals(CommentDetialsActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The comment detail opens for a result with request code 506.
        assertEquals(506, detail.requestCode);
    }

    @Test
    public void cancelAndClearASearchThenSearchAgain() {
        User u = newUser();
        publish(u, "甲" + u.nickname, "好");
        publish(u, "乙" + u.nickname, "好");
        ListView list = openSearchTab(u);
        search("甲" + u.nickname);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // Cancel hides the results and empties the box. The all-targets list returns, so 乙 must
        // show up there again.
        main.findViewById(R.id.text_fragment_search_cancle).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layout_fragment_search).getVisibility());
        assertEquals("", box().getText().toString());
        awaitRow(list, R.id.text_list_item_tag, "乙" + u.nickname);

        search("乙" + u.nickname);
        ListView results = page(0, TargetResoultFragment.class).findViewById(R.id.list_fragment_result_target);
        awaitRow(results, R.id.text_item_result_name, "乙" + u.nickname);
        // The delete icon has the same effect as cancel, and the icon itself becomes INVISIBLE
        // rather than GONE.
        main.findViewById(R.id.linear_image_fragment_search_delete).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layout_fragment_search).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.linear_image_fragment_search_delete).getVisibility());
        awaitRow(list, R.id.text_list_item_tag, "甲" + u.nickname);
    }

    @Test
    public void emptyKeywordIsRefusedAndNothingFoundShowsEmptyPages() {
        User u = newUser();
        openSearchTab(u);
        search("");
        // An empty keyword only shows this toast; the results layout stays GONE.
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.layout_fragment_search).getVisibility());

        // Nothing matches this query, so the users and topics pages each show their empty alert.
        search("没有" + u.nickname);
        View users = page(1, AccountResoultFragment.class);
        idleUntil(() -> "暂无用户".equals(alert(users)));
        View topics = page(2, TopicResoultFragment.class);
        idleUntil(() -> "暂无话题".equals(alert(topics)));
    }

    @Test
    public void exactNameHidesTheCreateOfferAndEachRowOpensItsOwnTarget() {
        User u = newUser();
        // One name is the other with 二 appended, so searching the shorter exact name finds both.
        publish(u, "书店" + u.nickname + "二", "好");
        publish(u, "书店" + u.nickname, "好");
        openSearchTab(u);
        search("书店" + u.nickname);
        ListView results = page(0, TargetResoultFragment.class).findViewById(R.id.list_fragment_result_target);
        int second = awaitRow(results, R.id.text_item_result_name, "书店" + u.nickname + "二");
        // An exact match means there is no create-offer header, so adapter and list positions
        // agree for the click.
        assertEquals(0, results.getHeaderViewsCount());
        click(results, second);
        // The second row opens its own target, not the exact match.
        assertStarted(shadowOf(main).getNextStartedActivity(), TargetActivity.class, "topicname", "书店" + u.nickname + "二");
    }

    @Test
    public void offlineResultsAndTopicCommentsAskForTheNetworkThenRetry() {
        User u = newUser();
        String name = "离线" + u.nickname;
        publish(u, name, "好");
        openSearchTab(u);
        // Going offline only after the tab has loaded means only the search and the topic list
        // below run without network.
        goOffline();
        search(name);
        View targets = page(0, TargetResoultFragment.class);
        idleUntil(() -> "网络不可用".equals(alert(targets)));
        // TopicListActivity is started directly with a Tname. Its alert is looked up from the
        // window's decor view, since the activity is not a View.
        TopicListActivity topicList = start(TopicListActivity.class, new Intent(main, TopicListActivity.class).putExtra("Tname", "离线"));
        idleUntil(() -> "网络不可用".equals(alert(topicList.getWindow().getDecorView())));

        goOnline();
        // Once back online, the alert's retry button reloads the same query, and the alert is
        // hidden once the row appears.
        targets.findViewById(R.id.btn_surface_alert).performClick();
        awaitRow(targets.findViewById(R.id.list_fragment_result_target), R.id.text_item_result_name, name);
        assertEquals(null, alert(targets));
    }
}
