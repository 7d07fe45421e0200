/*
 * Part of the replacement of the app's backend for this machine: its endpoints and the data they keep in
 * memory (users, entries, comments with 1-5 scores and pictures, likes, replies, follows, blacklists,
 * collections, reports, notices, app versions). Every answer is the app's envelope {code, message, ...};
 * the codes are the ones the screens test for.
 */
package backend;

import backend.BackendServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

    private static final String ANONYMOUS = "匿名用户";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern NICK = Pattern.compile("[A-Za-z0-9\\u4e00-\\u9fa5]+");
    private static final Pattern HASHTAG = Pattern.compile("#([\\u4e00-\\u9fa5\\w]+)");

    static final class User {
        int id;
        String account, pass, nick, photo, email = "", mobile = "";
        int gender = 2;
        String birthday = "", country = "", province = "", city = "", memo = "";
        String weiboUid, wechatId;
    }

    static final class Entry {
        int id, anon;
        String name, desc, address, lat, lng;
        User creator;
    }

    static final class Comment {
        int id, score, anon, isVideo, reads;
        Entry entry;
        User author;
        String title, content, videoLink, time;
        List<String> pics = new ArrayList<>();
        Set<String> tags = new LinkedHashSet<>();
    }

    static final class Reply {
        int id, parentId, anon;
        Comment comment;
        User author;
        String parentName, content, time;
    }

    /** A pair: follow (src, dest), block (owner, locked), like and collect (user, comment). */
    static final class Rel {
        final Object a, b;

        Rel(Object a, Object b) {
            this.a = a;
            this.b = b;
        }
    }

    static final class Notice {
        User to, from;
        Comment comment;
        int anon;
        String msg, time;
        Object cause;
    }

    final Images images;
    private final Map<String, Function<Req, Map<String, Object>>> routes = new HashMap<>();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final Random random = new Random();
    private int seq;

    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Entry> entries = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Reply> replies = new LinkedHashMap<>();
    private final List<Rel> follows = new ArrayList<>();
    private final List<Rel> blocks = new ArrayList<>();
    private final List<Rel> likes = new ArrayList<>();
    private final List<Rel> collects = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Object[]> reports = new ArrayList<>();
    // "type/Market" -> {version, URL}
    private final Map<String, Object[]> versions = new HashMap<>();

    Api(Images images) {
        this.images = images;
        route("/SystemConfig/GetAppVer", this::getAppVer);
        route("/SystemConfig/SetAppVer", this::setAppVer);
        route("/Account/ExistsAccount", this::existsAccount);
        route("/Account/ExistsNickName", this::existsNickName);
        route("/Account/Regregister", this::register);
        route("/Account/Login", this::login);
        route("/Account/ThirdPartyLogin", this::thirdPartyLogin);
        route("/Account/ResetPass", this::resetPass);
        route("/Account/GetBaseInformation", this::baseInformation);
        route("/Account/SetBaseIntro", this::setBaseIntro);
        route("/Account/SetPass", this::setPass);
        route("/Account/ReplaceThumb", this::replaceThumb);
        route("/Account/Search", this::searchAccount);
        route("/Account/RecommendAccountList", this::recommend);
        route("/Account/GetCommentAgreeList", this::agreeList);
        route("/Topic/Publish", this::publishTopic);
        route("/Comment/Publish", this::publishComment);
        route("/Comment/Modify", this::modify);
        route("/Comment/DeleteMyComment", this::deleteComment);
        route("/Comment/Like", this::like);
        route("/Comment/DisLike", this::dislike);
        route("/Comment/NewComment", this::homeFeed);
        route("/Comment/GetCommentList", this::publicFeed);
        route("/Comment/GetTopicCommentList", this::entryComments);
        route("/Comment/SingleDetails", this::details);
        route("/Comment/UserComment", this::userComments);
        route("/Comment/UserCommentGroup", this::userCommentGroup);
        route("/Comment/AccountStatistics", this::statistics);
        route("/Topic/GetCommentByTname", this::byHashtag);
        route("/Comment/ShowReplyList", this::replyList);
        route("/Comment/Reply", this::reply);
        route("/Comment/DeleteReply", this::deleteReply);
        route("/Attention/Attention", this::follow);
        route("/Attention/CancelAttentions", this::unfollow);
        route("/Attention/GetAttention", this::followList);
        route("/Attention/GetMailListFriends", this::friendsMatch);
        route("/Topic/GetAllEntry", this::allEntries);
        route("/Topic/GetRelationEntry", this::suggestEntries);
        route("/Topic/Search", this::searchEntries);
        route("/Topic/SearchTopicList", this::searchHashtags);
        route("/Topic/GetEntryInfo", this::entryInfo);
        route("/Topic/GetEntryAllPic", this::entryPictures);
        route("/BlackList/Add", this::block);
        route("/BlackList/Remove", this::unblock);
        route("/BlackList/List", this::blockList);
        route("/Collect/Add", this::collect);
        route("/Collect/Delete", this::uncollect);
        route("/Collect/List", this::collectList);
        route("/Report/Add", this::report);
        route("/Notice/List", this::noticeList);
        route("/2/friendships/followers.json", this::weiboFollowers);
    }

    private void route(String path, Function<Req, Map<String, Object>> handler) {
        routes.put(path.toLowerCase(), handler);
    }

    synchronized Map<String, Object> call(String path, Req req) {
        Function<Req, Map<String, Object>> handler = routes.get(path.toLowerCase());
        return handler == null ? null : handler.apply(req);
    }

    // ---------------------------------------------------------------- answers

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> m = map("code", 0, "message", message);
        m.putAll(map(more));
        return m;
    }

    // Paged screens read maxpage before code, and lists read data: an error carries both.
    private static Map<String, Object> err(int code, String message) {
        return map("code", code, "message", message, "maxpage", 1, "data", new ArrayList<>());
    }

    private static Map<String, Object> noUser() {
        return err(-3, "账号不存在，请重新登录");
    }

    private static <T> List<Object> page(Req req, List<T> all, Function<T, Object> shape) {
        int size = req.i("PageSize") > 0 ? req.i("PageSize") : 10;
        int from = (Math.max(req.i("Page"), 1) - 1) * size;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.add(shape.apply(all.get(i)));
        }
        return out;
    }

    private static int maxpage(Req req, List<?> all) {
        int size = req.i("PageSize") > 0 ? req.i("PageSize") : 10;
        return Math.max(1, (all.size() + size - 1) / size);
    }

    private static <T> List<T> newestFirst(Collection<T> items, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : items) {
            if (keep.test(t)) {
                out.add(t);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private String now() {
        return format.format(new Date());
    }

    // ---------------------------------------------------------------- lookups and relations

    private User byAccount(String account) {
        for (User u : users) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    private User byNick(String nick) {
        for (User u : users) {
            if (u.nick.equals(nick)) {
                return u;
            }
        }
        return null;
    }

    /** "Account" and its kin hold a login, or another user's nickname. */
    private User user(String loginOrNick) {
        User u = byAccount(loginOrNick);
        return u != null ? u : byNick(loginOrNick);
    }

    /** The acting user: OP, else the per-endpoint user key. */
    private User viewer(Req req) {
        for (String key : new String[]{"OP", "setAccount", "srcAccount", "PubUser", "PubAccount", "Account"}) {
            if (!req.s(key).isEmpty()) {
                return user(req.s(key));
            }
        }
        return null;
    }

    private static <K, V> V find(Map<K, V> map, String id) {
        try {
            return map.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Rel rel(List<Rel> list, Object a, Object b) {
        for (Rel r : list) {
            if (r.a == a && r.b == b) {
                return r;
            }
        }
        return null;
    }

    private static int count(List<Rel> list, Object a, Object b) {
        int n = 0;
        for (Rel r : list) {
            if ((a == null || r.a == a) && (b == null || r.b == b)) {
                n++;
            }
        }
        return n;
    }

    private boolean follows(User src, User dest) {
        return rel(follows, src, dest) != null;
    }

    private boolean blocked(User owner, User locked) {
        return rel(blocks, owner, locked) != null;
    }

    /** 0 none, 1 following, 2 mutual. */
    private int attention(User viewer, User target) {
        return !follows(viewer, target) ? 0 : follows(target, viewer) ? 2 : 1;
    }

    /** 0 self, 1 following, 2 mutual, 3 not following. */
    private int attentionType(User viewer, User target) {
        return viewer == target ? 0 : follows(viewer, target) ? attention(viewer, target) : 3;
    }

    /** A user's comments; anonymous ones only for the user themself. */
    private List<Comment> commentsOf(User author, User viewer) {
        return newestFirst(comments.values(), c -> c.author == author && (c.anon == 0 || author == viewer));
    }

    private List<Reply> repliesOf(Comment c) {
        return newestFirst(replies.values(), r -> r.comment == c);
    }

    private Comment mine(Entry e, User viewer) {
        for (Comment c : comments.values()) {
            if (c.entry == e && c.author == viewer) {
                return c;
            }
        }
        return null;
    }

    private static String name(User u, int anon, User viewer) {
        return anon == 1 && u != viewer ? ANONYMOUS : u.nick;
    }

    private String thumb(User u, int anon, User viewer) {
        return anon == 1 && u != viewer ? images.anonymous : u.photo;
    }

    /** The entry's score on the app's 0-10 scale: an average of 1..5 maps to 0..10. */
    private static double score(List<Comment> list) {
        if (list.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (Comment c : list) {
            sum += c.score;
        }
        return Math.round((sum / list.size() - 1) * 25) / 10.0;
    }

    private List<Comment> commentsOn(Entry e) {
        return newestFirst(comments.values(), c -> c.entry == e);
    }

    private void notice(User to, User from, Comment comment, int anon, String msg, Object cause) {
        if (to == from) {
            return;
        }
        Notice n = new Notice();
        n.to = to;
        n.from = from;
        n.comment = comment;
        n.anon = anon;
        n.msg = msg;
        n.cause = cause;
        n.time = now();
        notices.add(n);
    }

    private void removeNotices(Object cause) {
        notices.removeIf(n -> n.cause == cause);
    }

    private static boolean validAccount(String account) {
        return EMAIL.matcher(account).matches() || MOBILE.matcher(account).matches();
    }

    /** Letters, digits and Chinese, 1-10 long with a Chinese character counting 2. */
    private static boolean validNick(String nick) {
        if (!NICK.matcher(nick).matches()) {
            return false;
        }
        int length = 0;
        for (char c : nick.toCharArray()) {
            length += c >= 0x4e00 ? 2 : 1;
        }
        return length <= 10;
    }

    private User newUser(String account, String pass, String nick) {
        User u = new User();
        u.id = ++seq;
        u.account = account;
        u.pass = pass;
        u.nick = nick;
        u.photo = images.avatar;
        users.add(u);
        return u;
    }

    // ---------------------------------------------------------------- item shapes

    // Shape of NewComment, Collect/List and GetCommentByTname rows.
    private Map<String, Object> feedItem(Comment c, User v) {
        return map("CommentId", c.id, "EntryId", c.entry.id, "EntryName", c.entry.name,
                "NickName", name(c.author, c.anon, v), "Thumb", thumb(c.author, c.anon, v), "isAnonymous", c.anon,
                "CommentScore", c.score, "Commentdate", c.time, "Comment", c.content,
                "Picture", new ArrayList<>(c.pics), "isVideo", c.isVideo, "videoLink", c.videoLink,
                "ReadTimes", c.reads, "isAgree", count(likes, v, c), "Agree", count(likes, null, c),
                "Reply", repliesOf(c).size());
    }

    // Shape of GetCommentList rows ("isAnonymouse" as the list reads it).
    private Map<String, Object> publicItem(Comment c, User v) {
        return map("Id", c.id, "EntryId", c.entry.id, "EntryName", c.entry.name,
                "PubNickName", name(c.author, c.anon, v), "Thumb", thumb(c.author, c.anon, v), "isAnonymouse", c.anon,
                "CommentScore", c.score, "PubTime", c.time, "CommentContent", c.content,
                "Picture", new ArrayList<>(c.pics), "isVideo", c.isVideo, "videoLink", c.videoLink,
                "ReadTimes", c.reads, "isAgree", count(likes, v, c), "LikeTimes", count(likes, null, c),
                "ReplyTimes", repliesOf(c).size());
    }

    private Map<String, Object> userItem(User u, User v) {
        return map("NickName", u.nick, "Thumb", u.photo, "Comment", commentsOf(u, v).size(),
                "Attention", count(follows, u, null), "Follow", count(follows, null, u),
                "AttentionType", attentionType(v, u));
    }

    // ---------------------------------------------------------------- system config

    private Map<String, Object> getAppVer(Req req) {
        Object[] version = versions.get(req.i("type") + "/" + req.i("Market"));
        return version == null ? ok("", "URL", "https://www.wandoujia.com/", "version", 1)
                : ok("", "URL", version[1], "version", version[0]);
    }

    private Map<String, Object> setAppVer(Req req) {
        if (req.i("version") <= 0) {
            return err(-3, "版本号错误");
        }
        versions.put(req.i("type") + "/" + req.i("Market"), new Object[]{req.i("version"), req.s("URL")});
        return ok("保存成功");
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> existsAccount(Req req) {
        String account = req.s("Account");
        if (!validAccount(account)) {
            return err(-6, "账号格式非法");
        }
        return byAccount(account) != null ? err(-5, "该账号已被注册") : ok("该账号可以使用");
    }

    private Map<String, Object> existsNickName(Req req) {
        String nick = req.s("NickName");
        if (!validNick(nick)) {
            return err(-5, "昵称格式非法");
        }
        return byNick(nick) != null ? err(-6, "该昵称已被注册") : ok("该昵称可以使用");
    }

    private Map<String, Object> register(Req req) {
        String account = req.s("Account");
        String nick = req.s("NickName");
        if (!validAccount(account)) {
            return err(-6, "账号格式非法");
        }
        if (byAccount(account) != null) {
            return err(-5, "该账号已被注册");
        }
        if (!validNick(nick)) {
            return err(-5, "昵称格式非法");
        }
        if (byNick(nick) != null) {
            return err(-6, "该昵称已被注册");
        }
        if (req.s("Password").isEmpty()) {
            return err(-3, "密码不能为空");
        }
        User u = newUser(account, req.s("Password"), nick);
        if (account.contains("@")) {
            u.email = account;
        } else {
            u.mobile = account;
        }
        return ok("注册成功");
    }

    private Map<String, Object> loginAnswer(User u) {
        return ok("登录成功", "data", map("UId", u.id, "Account", u.account, "Password", u.pass,
                "NickName", u.nick, "Photo", u.photo));
    }

    private Map<String, Object> login(Req req) {
        User u = byAccount(req.s("Account"));
        if (u == null) {
            return err(-5, "账号不存在");
        }
        return u.pass.equals(req.s("Password")) ? loginAnswer(u) : err(-8, "密码错误");
    }

    /**
     * type "wechat" (OpenId = the auth code, "<openid>:<random>": the openid is the part before ':', as a real
     * server gets it for the code) or "weibo" (OpenId = the uid); finds or makes the account.
     */
    private Map<String, Object> thirdPartyLogin(Req req) {
        String type = req.s("type").toLowerCase();
        String id = req.s("OpenId");
        boolean weibo = type.equals("weibo");
        if (!weibo && id.contains(":")) {
            id = id.substring(0, id.indexOf(':'));
        }
        if (!weibo && !type.equals("wechat") || id.isEmpty()) {
            return err(-3, "参数错误");
        }
        for (User u : users) {
            if (id.equals(weibo ? u.weiboUid : u.wechatId)) {
                return loginAnswer(u);
            }
        }
        String nick = req.s("NickName");
        if (!validNick(nick) || byNick(nick) != null) {
            int n = users.size() + 1;
            while (byNick((weibo ? "weibo" : "wechat") + n) != null) {
                n++;
            }
            nick = (weibo ? "weibo" : "wechat") + n;
        }
        User u = newUser(type + ":" + id, Images.encrypt(Images.md5(Long.toString(random.nextLong()))), nick);
        if (weibo) {
            u.weiboUid = id;
        } else {
            u.wechatId = id;
        }
        return loginAnswer(u);
    }

    /** Issues a new password; it is "sent" by printing it on the server's output. */
    private Map<String, Object> resetPass(Req req) {
        User u = byAccount(req.s("Account"));
        if (u == null) {
            return err(-5, "账号不存在");
        }
        String plain = String.format("%06d", random.nextInt(1000000));
        u.pass = Images.encrypt(Images.md5(plain));
        System.out.println("backend: new password for " + u.account + ": " + plain);
        return ok("新密码已发送");
    }

    private Map<String, Object> baseInformation(Req req) {
        User v = viewer(req);
        User t = user(req.s("Account"));
        if (t == null) {
            return ok("用户不存在", "data", new ArrayList<>());
        }
        Map<String, Object> info = map("UId", t.id, "NickName", t.nick, "Photo", t.photo, "Gender", t.gender,
                "Birthday", t.birthday, "Country", t.country, "Province", t.province, "City", t.city,
                "Memo", t.memo, "Email", t.email, "Mobile", t.mobile,
                "AttentionNums", count(follows, t, null), "FollowNums", count(follows, null, t),
                "CommentNums", commentsOf(t, v).size(), "isAttention", attention(v, t),
                "isInBlackList", blocked(v, t) ? 1 : 0);
        return ok("", "data", Collections.singletonList(info));
    }

    /** Changes the fields present (one group per request). */
    private Map<String, Object> setBaseIntro(Req req) {
        User u = viewer(req);
        if (u == null) {
            return noUser();
        }
        if (req.has("NickName") && !req.s("NickName").equals(u.nick)) {
            String nick = req.s("NickName");
            if (!validNick(nick)) {
                return err(-5, "昵称格式非法");
            }
            if (byNick(nick) != null) {
                return err(-6, "该昵称已被注册");
            }
            u.nick = nick;
        }
        if (req.has("Gender")) {
            u.gender = req.i("Gender");
        }
        if (req.has("BirthDate")) {
            u.birthday = req.s("BirthDate");
        }
        if (req.has("Country")) {
            u.country = req.s("Country");
            u.province = req.s("Province");
            u.city = req.s("City");
        }
        if (req.has("Memo")) {
            u.memo = req.s("Memo");
        }
        return ok("修改成功");
    }

    private Map<String, Object> setPass(Req req) {
        User u = viewer(req);
        if (u == null) {
            return noUser();
        }
        if (!u.pass.equals(req.s("OldPass")) || req.s("NewPass").isEmpty()) {
            return err(-8, "修改失败，原密码错误");
        }
        u.pass = req.s("NewPass");
        return ok("修改成功");
    }

    private Map<String, Object> replaceThumb(Req req) {
        User u = viewer(req);
        if (u == null) {
            return noUser();
        }
        String url = images.store(req.s("Thumb"));
        if (url == null) {
            return err(-4, "图片无法识别，请换一张");
        }
        u.photo = url;
        return ok("上传成功");
    }

    private Map<String, Object> searchAccount(Req req) {
        final User v = viewer(req);
        final String keywords = req.s("Keywords").trim();
        if (v == null) {
            return noUser();
        }
        List<User> found = new ArrayList<>();
        for (User u : users) {
            if (!keywords.isEmpty() && u.nick.contains(keywords) && !blocked(v, u)) {
                found.add(u);
            }
        }
        found.sort(Comparator.comparing((User u) -> !u.nick.equals(keywords))
                .thenComparing(u -> -count(follows, null, u)));
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, u -> {
            Map<String, Object> item = userItem(u, v);
            List<Comment> own = commentsOf(u, v);
            item.put("LastComment", own.isEmpty() ? "" : own.get(0).content);
            return item;
        }));
    }

    /** Users the viewer neither follows nor blocked; avatar in "URL", the nickname also in "Thumb". */
    private Map<String, Object> recommend(Req req) {
        final User v = viewer(req);
        if (v == null) {
            return noUser();
        }
        List<User> found = new ArrayList<>();
        for (User u : users) {
            if (u != v && !follows(v, u) && !blocked(v, u) && !blocked(u, v)) {
                found.add(u);
            }
        }
        found.sort(Comparator.comparing((User u) -> -count(follows, null, u))
                .thenComparing(u -> -commentsOf(u, null).size()).thenComparing(u -> -u.id));
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, u -> {
            Map<String, Object> item = userItem(u, v);
            item.put("URL", u.photo);
            item.put("Thumb", u.nick);
            return item;
        }));
    }

    private Map<String, Object> agreeList(Req req) {
        Comment c = find(comments, req.s("Cid"));
        if (c == null) {
            return err(-5, "此评点已经不存在");
        }
        List<Rel> found = newestFirst(likes, r -> r.b == c);
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found,
                r -> map("NickName", ((User) r.a).nick, "Photo", ((User) r.a).photo)));
    }

    // ---------------------------------------------------------------- writing comments

    /** Decodes the uploaded pictures; null if one of them is no picture. */
    private List<String> pictures(List<String> uploaded) {
        List<String> urls = new ArrayList<>();
        for (String value : uploaded) {
            String url = images.store(value);
            if (url == null) {
                return null;
            }
            urls.add(url);
        }
        return urls;
    }

    private static Set<String> hashtags(String text, List<String> topicList) {
        Set<String> tags = new LinkedHashSet<>();
        for (String t : topicList) {
            t = t.trim().replaceFirst("^#", "");
            if (!t.isEmpty()) {
                tags.add(t);
            }
        }
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            tags.add(m.group(1));
        }
        return tags;
    }

    private Comment newComment(Entry e, User author, String title, String text, List<String> pics, Req req) {
        Comment c = new Comment();
        c.id = ++seq;
        c.entry = e;
        c.author = author;
        c.score = req.i("score");
        c.title = title;
        c.content = text;
        c.pics = pics;
        c.anon = req.i("isAnonymous") == 1 ? 1 : 0;
        c.isVideo = req.i("isVideo") == 1 ? 1 : 0;
        c.videoLink = req.s("videoLink");
        c.tags = hashtags(text, req.list("topicList"));
        c.time = now();
        comments.put(c.id, c);
        return c;
    }

    private static boolean badScore(Req req) {
        return req.i("score") < 1 || req.i("score") > 5;
    }

    /** A new entry (Topic = its name) with its creator's first comment. */
    private Map<String, Object> publishTopic(Req req) {
        User v = viewer(req);
        String name = req.s("Topic").trim();
        if (v == null) {
            return noUser();
        }
        if (name.isEmpty() || badScore(req)) {
            return err(-3, "请填写目标名称并评分");
        }
        for (Entry e : entries.values()) {
            if (e.name.equals(name)) {
                return err(-9, "该目标已存在，请直接评点");
            }
        }
        List<String> pics = pictures(req.list("RelatedPicture"));
        if (pics == null) {
            return err(-4, "图片无法识别，请换一张");
        }
        Entry e = new Entry();
        e.id = ++seq;
        e.name = name;
        e.desc = req.s("TopicDesc");
        e.address = req.s("AddressName");
        e.lat = req.s("Latitude");
        e.lng = req.s("Longitude");
        e.creator = v;
        e.anon = req.i("isAnonymous") == 1 ? 1 : 0;
        entries.put(e.id, e);
        newComment(e, v, name, req.s("memo"), pics, req);
        return ok("发布成功");
    }

    /** A comment on an existing entry (Topic = its id); one per user and entry. */
    private Map<String, Object> publishComment(Req req) {
        User v = viewer(req);
        Entry e = find(entries, req.s("Topic"));
        if (v == null) {
            return noUser();
        }
        if (e == null) {
            return err(-5, "此目标已经不存在");
        }
        if (mine(e, v) != null) {
            return err(-9, "您已评点过该目标");
        }
        if (badScore(req)) {
            return err(-3, "请评分");
        }
        List<String> pics = pictures(req.list("PictureApp"));
        if (pics == null) {
            return err(-4, "图片无法识别，请换一张");
        }
        newComment(e, v, req.s("Title").isEmpty() ? e.name : req.s("Title"), req.s("comment"), pics, req);
        return ok("评点成功");
    }

    /** Pictures and video change only when new ones are sent; the app sends none for "unchanged". */
    private Map<String, Object> modify(Req req) {
        User v = viewer(req);
        Comment c = find(comments, req.s("Comment"));
        if (c == null) {
            return err(-5, "此评点已经不存在");
        }
        if (c.author != v) {
            return err(-10, "只能修改自己的评点");
        }
        if (badScore(req)) {
            return err(-3, "请评分");
        }
        List<String> pics = pictures(req.list("Picture"));
        if (pics == null) {
            return err(-4, "图片无法识别，请换一张");
        }
        if (!pics.isEmpty() || !req.s("videoLink").isEmpty()) {
            c.pics = pics;
            c.isVideo = req.i("isVideo") == 1 ? 1 : 0;
            c.videoLink = req.s("videoLink");
        }
        c.score = req.i("score");
        c.content = req.s("memo");
        c.anon = req.i("isAnonymous") == 1 ? 1 : 0;
        c.tags = hashtags(c.content, req.list("topicList"));
        return ok("修改成功");
    }

    private Map<String, Object> deleteComment(Req req) {
        User v = viewer(req);
        Comment c = find(comments, req.s("Comment"));
        if (c == null) {
            return err(-5, "此评点已经不存在");
        }
        if (c.author != v) {
            return err(-10, "无权删除");
        }
        comments.remove(c.id);
        replies.values().removeIf(r -> r.comment == c);
        likes.removeIf(r -> r.b == c);
        collects.removeIf(r -> r.b == c);
        notices.removeIf(n -> n.comment == c);
        return ok("删除成功");
    }

    private Map<String, Object> like(Req req) {
        User v = viewer(req);
        Comment c = find(comments, req.s("Comment"));
        if (v == null) {
            return noUser();
        }
        if (c == null) {
            return err(-5, "此评点已经不存在");
        }
        if (c.author == v) {
            return err(-7, "不能赞同自己的观点");
        }
        if (rel(likes, v, c) != null) {
            return err(-8, "您已经点赞过了");
        }
        Rel like = new Rel(v, c);
        likes.add(like);
        notice(c.author, v, c, 0, "赞了你的评点", like);
        return ok("点赞成功");
    }

    private Map<String, Object> dislike(Req req) {
        Rel like = rel(likes, viewer(req), find(comments, req.s("Comment")));
        if (like == null) {
            return err(-8, "您还未点赞该评点");
        }
        likes.remove(like);
        removeNotices(like);
        return ok("已取消点赞");
    }

    // ---------------------------------------------------------------- reading comments

    /** Comments of the users the viewer follows, and the viewer's own. */
    private Map<String, Object> homeFeed(Req req) {
        User v = user(req.s("Account"));
        if (v == null) {
            return noUser();
        }
        List<Comment> found = newestFirst(comments.values(),
                c -> (c.author == v || follows(v, c.author)) && !blocked(v, c.author));
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, c -> feedItem(c, v)));
    }

    private Map<String, Object> publicFeed(Req req) {
        User v = viewer(req);
        List<Comment> found = newestFirst(comments.values(), c -> !blocked(v, c.author));
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, c -> publicItem(c, v)));
    }

    /** The entry's comments, the viewer's own first (the entry screen edits row 0). */
    private Map<String, Object> entryComments(Req req) {
        User v = viewer(req);
        Entry e = find(entries, req.s("topic"));
        if (e == null) {
            return err(-5, "此目标已经不存在");
        }
        List<Comment> found = commentsOn(e);
        Comment own = mine(e, v);
        if (own != null) {
            found.remove(own);
            found.add(0, own);
        }
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, c -> map("Id", c.id,
                "Thumb", thumb(c.author, c.anon, v), "PubNickName", name(c.author, c.anon, v), "isAnonymous", c.anon,
                "Score", c.score, "PubTime", c.time, "Memo", c.content, "Picture", new ArrayList<>(c.pics),
                "isVideo", c.isVideo, "videoLink", c.videoLink, "ReadTimes", c.reads,
                "isAgree", count(likes, v, c), "LikeTimes", count(likes, null, c), "Reply", repliesOf(c).size())));
    }

    private Map<String, Object> details(Req req) {
        User v = viewer(req);
        Comment c = find(comments, req.s("Comment"));
        if (c == null) {
            return err(-5, "此评点已经不存在");
        }
        c.reads++;
        return ok("", "data", map("Id", c.id, "EntryId", c.entry.id, "EntryName", c.entry.name,
                "PubUser", name(c.author, c.anon, v), "PubUserThumb", thumb(c.author, c.anon, v),
                "isAnonymous", c.anon, "Score", c.score, "CommentTitle", c.title, "CommentContent", c.content,
                "Picture", new ArrayList<>(c.pics), "isVideo", c.isVideo, "videoLink", c.videoLink,
                "isAgree", count(likes, v, c), "Agree", count(likes, null, c), "isCollect", count(collects, v, c)));
    }

    /** A user's comments (Account = login or nickname); this list pages with CommentMaxPage. */
    private Map<String, Object> userComments(Req req) {
        User v = viewer(req);
        User t = user(req.s("Account"));
        if (t == null) {
            Map<String, Object> m = noUser();
            m.put("CommentMaxPage", 1);
            m.put("Commentlist", new ArrayList<>());
            return m;
        }
        List<Comment> found = commentsOf(t, v);
        return ok("", "CommentMaxPage", maxpage(req, found), "Commentlist", page(req, found, c -> map(
                "CommentId", c.id, "EntryId", c.entry.id, "EntryName", c.entry.name, "CommentDate", c.time,
                "CommentScore", c.score, "CommentContent", c.content, "CommentPicture", new ArrayList<>(c.pics),
                "isVideo", c.isVideo, "videoLink", c.videoLink, "Replys", repliesOf(c).size(),
                "isAgree", count(likes, v, c), "AgreeTimes", count(likes, null, c), "isAnonymous", c.anon)));
    }

    private Map<String, Object> userCommentGroup(Req req) {
        User v = viewer(req);
        if (v == null) {
            return noUser();
        }
        List<Object> list = new ArrayList<>();
        for (Comment c : commentsOf(v, v)) {
            list.add(map("CommentId", c.id, "EntryName", c.entry.name, "CommentScore", c.score));
        }
        return ok("", "Commentlist", list);
    }

    /** How many of the user's comments gave 1..5; anonymous ones count only when asked by login. */
    private Map<String, Object> statistics(Req req) {
        User t = user(req.s("Account"));
        if (t == null) {
            return noUser();
        }
        int[] nums = new int[5];
        for (Comment c : commentsOf(t, t.account.equals(req.s("OP")) ? t : null)) {
            nums[c.score - 1]++;
        }
        List<Object> data = new ArrayList<>();
        for (int n : nums) {
            data.add(map("Nums", n));
        }
        return ok("", "data", data);
    }

    private Map<String, Object> byHashtag(Req req) {
        User v = user(req.s("Account"));
        String tag = req.s("Tname").trim().replaceFirst("^#", "");
        List<Comment> found = newestFirst(comments.values(), c -> c.tags.contains(tag) && !blocked(v, c.author));
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, c -> feedItem(c, v)));
    }

    // ---------------------------------------------------------------- replies

    /** All replies of the comment, newest first (Reply = a reply id narrows to the answers to it). */
    private Map<String, Object> replyList(Req req) {
        User v = viewer(req);
        Comment c = find(comments, req.s("Comment"));
        if (c == null) {
            Map<String, Object> m = err(-5, "此评点已经不存在");
            m.put("total", 0);
            return m;
        }
        List<Reply> all = repliesOf(c);
        int parent = req.i("Reply");
        List<Reply> found = parent == 0 ? all : newestFirst(replies.values(), r -> r.parentId == parent);
        return ok("", "total", all.size(), "maxpage", maxpage(req, found), "data", page(req, found, r -> {
            Reply p = replies.get(r.parentId);
            return map("Id", r.id, "ParentId", r.parentId,
                    "ParentPubUser", p == null ? r.parentName : name(p.author, p.anon, v),
                    "PubUser", name(r.author, r.anon, v), "PubThumb", thumb(r.author, r.anon, v),
                    "isAnonymous", r.anon, "PubDate", r.time, "Content", r.content);
        }));
    }

    /** A reply to the comment (Reply = 0) or to one of its replies; notifies their authors. */
    private Map<String, Object> reply(Req req) {
        User v = viewer(req);
        Comment c = find(comments, req.s("Comment"));
        if (v == null) {
            return noUser();
        }
        if (c == null) {
            return err(-5, "此评点已经不存在");
        }
        Reply parent = replies.get(req.i("Reply"));
        if (req.i("Reply") != 0 && (parent == null || parent.comment != c)) {
            return err(-5, "该回应已经不存在");
        }
        if (req.s("Content").trim().isEmpty()) {
            return err(-3, "回应内容不能为空");
        }
        Reply r = new Reply();
        r.id = ++seq;
        r.comment = c;
        r.author = v;
        r.parentId = parent == null ? 0 : parent.id;
        r.parentName = parent == null ? "" : name(parent.author, parent.anon, null);
        r.anon = req.i("isAnonymous") == 1 ? 1 : 0;
        r.content = req.s("Content");
        r.time = now();
        replies.put(r.id, r);
        notice(c.author, v, c, r.anon, "回应了你的评点：" + r.content, r);
        if (parent != null && parent.author != c.author) {
            notice(parent.author, v, c, r.anon, "回应了你的回应：" + r.content, r);
        }
        return ok("回应成功");
    }

    /** The reply's author or the comment's author may delete it. */
    private Map<String, Object> deleteReply(Req req) {
        User v = viewer(req);
        Reply r = find(replies, req.s("Reply"));
        if (r == null) {
            return err(-5, "该回应已经不存在");
        }
        if (v != r.author && v != r.comment.author) {
            return err(-10, "无权删除");
        }
        replies.remove(r.id);
        removeNotices(r);
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- follows

    /** destAccount is a nickname; the followed user's notice opens the follower's newest comment. */
    private Map<String, Object> follow(Req req) {
        User v = viewer(req);
        User dest = user(req.s("destAccount"));
        if (v == null) {
            return noUser();
        }
        if (dest == null) {
            return err(-5, "该用户不存在");
        }
        if (dest == v || blocked(v, dest) || blocked(dest, v)) {
            return err(-11, "无法关注该用户");
        }
        if (follows(v, dest)) {
            return err(-9, "您已经关注过该用户");
        }
        Rel follow = new Rel(v, dest);
        follows.add(follow);
        List<Comment> own = commentsOf(v, null);
        if (!own.isEmpty()) {
            notice(dest, v, own.get(0), 0, "关注了你", follow);
        }
        return ok("关注成功");
    }

    private Map<String, Object> unfollow(Req req) {
        Rel follow = rel(follows, viewer(req), user(req.s("destAccount")));
        if (follow == null) {
            return err(-9, "您还未关注该用户");
        }
        follows.remove(follow);
        removeNotices(follow);
        return ok("已取消关注");
    }

    /**
     * type 1: whom Account follows; type 2: who follows Account. isBothAttention is the viewer's
     * relation to the row as the two lists draw it (following: 0 one-way, 1 mutual, 3 not following;
     * fans: 1 followed back, 0 not).
     */
    private Map<String, Object> followList(Req req) {
        User v = viewer(req);
        User t = user(req.s("Account"));
        if (t == null) {
            return noUser();
        }
        boolean fans = req.i("type") == 2;
        List<Rel> found = newestFirst(follows, r -> (fans ? r.b : r.a) == t);
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, r -> {
            User u = (User) (fans ? r.a : r.b);
            int both = fans ? (follows(v, u) ? 1 : 0) : follows(v, u) ? (follows(u, v) ? 1 : 0) : 3;
            return map("NickName", u.nick, "Thumb", u.photo, "Memo", u.memo, "isBothAttention", both);
        }));
    }

    private static String digits(String tel) {
        String d = tel.replaceAll("\\D", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    /** type 1: tel[] are phone numbers; type 2: Weibo uids. Answers the matched users by follow state. */
    private Map<String, Object> friendsMatch(Req req) {
        User v = viewer(req);
        if (v == null) {
            return noUser();
        }
        boolean weibo = req.i("type") == 2;
        List<Object> followed = new ArrayList<>();
        List<Object> other = new ArrayList<>();
        Set<User> seen = new LinkedHashSet<>();
        for (String tel : req.list("tel")) {
            for (User u : users) {
                boolean match = weibo ? tel.equals(u.weiboUid) : !u.mobile.isEmpty() && digits(tel).equals(u.mobile);
                if (match && u != v && seen.add(u)) {
                    (follows(v, u) ? followed : other).add(map("NickName", u.nick, "Thumb", u.photo,
                            "u_mobile", tel, "comNumber", commentsOf(u, v).size(),
                            "attNumber", count(follows, u, null)));
                }
            }
        }
        return ok("", "data", new ArrayList<>(), "yfollow", followed, "wfollow", other);
    }

    // ---------------------------------------------------------------- entries and search

    private Map<String, Object> entryItem(Entry e) {
        return map("Id", e.id, "Name", e.name, "Score", score(commentsOn(e)));
    }

    private Map<String, Object> allEntries(Req req) {
        List<Entry> found = new ArrayList<>(entries.values());
        Collections.reverse(found);
        found.sort(Comparator.comparing(e -> -commentsOn(e).size()));
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, this::entryItem));
    }

    private Map<String, Object> suggestEntries(Req req) {
        String keywords = req.s("Keywords").trim();
        List<Entry> found = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (!keywords.isEmpty() && e.name.contains(keywords)) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparing(e -> !e.name.startsWith(keywords)));
        List<Object> data = new ArrayList<>();
        for (Entry e : found.subList(0, Math.min(20, found.size()))) {
            data.add(entryItem(e));
        }
        return ok("", "data", data);
    }

    private static List<String> keywords(Req req) {
        List<String> words = new ArrayList<>();
        for (String w : req.list("Keywords")) {
            if (!w.trim().isEmpty()) {
                words.add(w.trim());
            }
        }
        return words;
    }

    private static int matches(String text, List<String> words) {
        int n = 0;
        for (String w : words) {
            n += text.contains(w) ? 1 : 0;
        }
        return n;
    }

    /** Entries whose name holds any keyword: exact names first, then more keywords, then more comments. */
    private Map<String, Object> searchEntries(Req req) {
        List<String> words = keywords(req);
        String query = String.join(" ", words);
        List<Entry> found = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (matches(e.name, words) > 0) {
                found.add(e);
            }
        }
        Collections.reverse(found);
        found.sort(Comparator.comparing((Entry e) -> !e.name.equals(query) && !words.contains(e.name))
                .thenComparing(e -> -matches(e.name, words)).thenComparing(e -> -commentsOn(e).size()));
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, e -> {
            List<Comment> list = commentsOn(e);
            int liked = 0;
            for (Comment c : list) {
                liked += count(likes, null, c);
            }
            return map("Id", e.id, "ProductName", e.name, "CommentNums", list.size(), "liveTotal", liked,
                    "Comments", list.isEmpty() ? "" : list.get(0).content, "CommentScores", score(list));
        }));
    }

    /** Hashtags holding any keyword (a leading '#' aside), the most used first. */
    private Map<String, Object> searchHashtags(Req req) {
        List<String> words = new ArrayList<>();
        for (String w : keywords(req)) {
            String word = w.replaceFirst("^#", "");
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        final Map<String, List<Comment>> tags = new LinkedHashMap<>();
        for (Comment c : newestFirst(comments.values(), c -> true)) {
            for (String t : c.tags) {
                if (matches(t, words) > 0) {
                    tags.computeIfAbsent(t, k -> new ArrayList<>()).add(c);
                }
            }
        }
        List<String> found = new ArrayList<>(tags.keySet());
        found.sort(Comparator.comparing(t -> -tags.get(t).size()));
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, t -> map("TName", t,
                "CommentNums", tags.get(t).size(), "LastComment", tags.get(t).get(0).content)));
    }

    /** The entry's header; PicList holds its newest pictures, at most the 3 the screen shows. */
    private Map<String, Object> entryInfo(Req req) {
        User v = viewer(req);
        Entry e = find(entries, req.s("Id"));
        if (e == null) {
            return err(-5, "此目标详情已经不存在");
        }
        List<Comment> list = commentsOn(e);
        List<Object> pics = new ArrayList<>();
        int[] stats = new int[5];
        for (Comment c : list) {
            stats[c.score - 1]++;
            for (String pic : c.pics) {
                if (pics.size() < 3) {
                    pics.add(map("pic", pic));
                }
            }
        }
        // Counts of scores 1..5; nothing is computed for an entry without comments.
        List<Object> staticis = new ArrayList<>();
        for (int n : stats) {
            if (!list.isEmpty()) {
                staticis.add(map("comments", n));
            }
        }
        return ok("", "data", map("Id", e.id, "Description", e.desc, "PubUserNickName", name(e.creator, e.anon, v),
                "CommentTimes", list.size(), "AddressName", e.address, "Latitude", e.lat, "Longitude", e.lng,
                "isExistsMyComment", mine(e, v) == null ? 0 : 1, "EntryScore", score(list), "PicList", pics),
                "staticis", staticis);
    }

    private Map<String, Object> entryPictures(Req req) {
        Entry e = find(entries, req.s("topic"));
        if (e == null) {
            return err(-5, "此目标已经不存在");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Comment c : commentsOn(e)) {
            for (String pic : c.pics) {
                found.add(map("pic", pic, "isVideo", c.isVideo, "videoLink", c.videoLink));
            }
        }
        return ok("", "maxpage", maxpage(req, found), "PicList", page(req, found, p -> p));
    }

    // ---------------------------------------------------------------- blacklist, collections, reports, notices

    /** LockUser is the user id; blocking ends the follows between the two. */
    private Map<String, Object> block(Req req) {
        User v = viewer(req);
        User t = null;
        for (User u : users) {
            t = String.valueOf(u.id).equals(req.s("LockUser").trim()) ? u : t;
        }
        if (v == null || t == null) {
            return err(-5, "该用户不存在");
        }
        if (t == v) {
            return err(-11, "不能将自己加入黑名单");
        }
        if (blocked(v, t)) {
            return err(-9, "该用户已在黑名单中");
        }
        blocks.add(new Rel(v, t));
        for (Rel f : new ArrayList<>(follows)) {
            if (f.a == v && f.b == t || f.a == t && f.b == v) {
                follows.remove(f);
                removeNotices(f);
            }
        }
        return ok("已加入黑名单");
    }

    private Map<String, Object> unblock(Req req) {
        User v = viewer(req);
        Rel found = null;
        for (Rel r : blocks) {
            found = r.a == v && String.valueOf(((User) r.b).id).equals(req.s("LockUser").trim()) ? r : found;
        }
        if (found == null) {
            return err(-9, "该用户不在黑名单中");
        }
        blocks.remove(found);
        return ok("已解除黑名单");
    }

    private Map<String, Object> blockList(Req req) {
        User v = viewer(req);
        if (v == null) {
            return noUser();
        }
        List<Rel> found = newestFirst(blocks, r -> r.a == v);
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, r -> {
            User u = (User) r.b;
            return map("Id", u.id, "NickName", u.nick, "Thumb", u.photo, "Memo", u.memo);
        }));
    }

    private Map<String, Object> collect(Req req) {
        User v = viewer(req);
        Comment c = find(comments, req.s("Id"));
        if (v == null || c == null) {
            return err(-5, "此评点已经不存在");
        }
        if (rel(collects, v, c) == null) {
            collects.add(new Rel(v, c));
        }
        return ok("收藏成功");
    }

    private Map<String, Object> uncollect(Req req) {
        Rel found = rel(collects, viewer(req), find(comments, req.s("Id")));
        if (found == null) {
            return err(-9, "您还未收藏该评点");
        }
        collects.remove(found);
        return ok("取消收藏成功");
    }

    private Map<String, Object> collectList(Req req) {
        User v = user(req.s("Account"));
        if (v == null) {
            return noUser();
        }
        List<Rel> found = newestFirst(collects, r -> r.a == v);
        return ok("", "maxpage", maxpage(req, found), "data", page(req, found, r -> feedItem((Comment) r.b, v)));
    }

    /** ContentType 1 entry, 2 comment, 3 reply; Id is its id. Kept; nothing reads reports back. */
    private Map<String, Object> report(Req req) {
        User v = viewer(req);
        int type = req.i("ContentType");
        Object target = type == 1 ? find(entries, req.s("Id")) : type == 2 ? find(comments, req.s("Id"))
                : type == 3 ? find(replies, req.s("Id")) : null;
        if (v == null || target == null) {
            return err(-5, "举报的内容已经不存在");
        }
        if (req.i("ReportType") < 1 || req.i("ReportType") > 7) {
            return err(-3, "请选择举报原因");
        }
        reports.add(new Object[]{v, target, req.i("ReportType"), req.s("Content"), now()});
        return ok("举报成功");
    }

    /** The viewer's notices (likes, replies, follows), newest first; the badge counts them. */
    private Map<String, Object> noticeList(Req req) {
        User v = viewer(req);
        if (v == null) {
            return noUser();
        }
        List<Notice> found = newestFirst(notices, n -> n.to == v);
        List<Object> data = new ArrayList<>();
        for (Notice n : found.subList(0, Math.min(50, found.size()))) {
            data.add(map("Comment", n.comment.id, "PubUser", name(n.from, n.anon, v),
                    "PubUserThumb", thumb(n.from, n.anon, v), "PubDate", n.time, "msg", n.msg));
        }
        return ok("", "data", data);
    }

    // ---------------------------------------------------------------- Weibo open API

    /** GET /2/friendships/followers.json: the other app accounts that signed in with Weibo. */
    private Map<String, Object> weiboFollowers(Req req) {
        // Weibo's followers.json validates the access token and lists the followers of uid. This
        // stub only checks that access_token and uid are non-empty.
        if (req.s("access_token").isEmpty() || req.s("uid").isEmpty()) {
            return map("error", "invalid_access_token", "error_code", 21332);
        }
        // Instead of uid's real followers, this stub answers every other app account that has a
        // Weibo uid, newest first, and treats cursor as a plain index into that list.
        List<User> found = newestFirst(users, u -> u.weiboUid != null && !u.weiboUid.equals(req.s("uid")));
        int from = Math.max(req.i("cursor"), 0);
        int to = Math.min(found.size(), from + (req.i("count") > 0 ? req.i("count") : 50));
        List<Object> list = new ArrayList<>();
        for (User u : found.subList(Math.min(from, to), to)) {
            list.add(map("idstr", u.weiboUid, "screen_name", u.nick, "profile_image_url", u.photo));
        }
        return map("users", list, "next_cursor", to < found.size() ? to : 0);
    }
}
