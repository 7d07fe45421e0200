/*
 * Provides an EditText that recognizes topics, which are runs of text starting with #, * or $. It
 * colors them and treats each one as a single unit for cursor moves and deletion. Known topics
 * live in mRObjectsList with their prefix included. No positions are stored, so every method finds
 * a topic again with indexOf on the current text. Its TextWatcher drops entries whose exact text
 * is about to be replaced, detects new or extended topics in onTextChanged and recolors every
 * entry in afterTextChanged. The delete key first selects a whole topic and deletes it only on the
 * next press.
 */
package com.lanmefen.pingkrproject.lanmefen.main.REditView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.otherview.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可以识别话题的EditText，并可以对其进行增删改操作
 *
 */

public class REditText extends EditText {

    private static final int FOREGROUND_COLOR = Color.parseColor("#FF8C00");

    private static final int BACKGROUND_COLOR = Color.parseColor("#FFDEAD");

    private int mForegroundColor = FOREGROUND_COLOR;

    private int mBackgroundColor = BACKGROUND_COLOR;



    /**
     * beginIndex and topicLength track a topic typed one character at a time in onTextChanged. The
     * start value -10000 keeps the check start >= beginIndex && start <= beginIndex + topicLength
     * false for every real index until a prefix char is typed.
     */
    private int beginIndex = -10000;
    private int topicLength;
    private int endIndex;


    /**
     * Entries hold the rule prefix in their text, for example "#abc". getObjects returns copies
     * without the prefix and leaves these objects as they are.
     */
    private List<RObject> mRObjectsList = new ArrayList<RObject>();

    /**
     * pattern matches one prefix char. pattern2 matches one topic body char: an ASCII letter or
     * digit, a char in the u4e00–u9fa5 range, or a backslash. pattern3 matches one space. Each is
     * applied to a single char, never to a whole string.
     */
    private Pattern pattern = Pattern.compile("[#*$]");
    private Pattern pattern2 = Pattern.compile("[a-zA-Z0-9\\u4e00-\\u9fa5\\\\w]");
    private Pattern pattern3 = Pattern.compile("[ ]");
    private Logger logger = Logger.getLogger();

    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.REditText);
        // Styleable index 1 feeds the background color used for the delete highlight, and index 0
        // feeds the topic text color; a missing attribute keeps the constant default.
        mBackgroundColor = typedArray
                .getColor(1,
                        BACKGROUND_COLOR);
        mForegroundColor = typedArray
                .getColor(0,
                        FOREGROUND_COLOR);
        typedArray.recycle();
        initView();
    }

    public REditText(Context context) {
        this(context, null);
    }

    /**
     * Exact match against stored texts, checked before adding an entry in two branches of
     * onTextChanged so that a topic already known is not added again.
     */
    private boolean hasObjectText(String text) {
        for (RObject object : mRObjectsList) {
            if (object != null && text.equals(object.getObjectText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重写onSelectionChanged()，在被选中时监测光标的位置，如果包含话题则将光标定位至话题末尾
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mRObjectsList == null || mRObjectsList.size() == 0) {
            return;
        }
        for (int i = 0; i < mRObjectsList.size(); i++) {
            RObject object = mRObjectsList.get(i);
            String text = object.getObjectText();
            if (text == null)
                continue;
            // Only the first occurrence of each topic in the text is considered.
            int newSelEnd = getText().toString().indexOf(text);
            int newEnd = newSelEnd + text.length();
            if (newSelEnd != -1) {
                // A cursor strictly after the prefix and up to the topic's end jumps to the end:
                // with "#abc" at 0, a tap at 2 moves it to 4. A cursor right before the prefix
                // stays put. This also leaves the whole-topic selection made by the delete key
                // untouched, since its start equals the topic start.
                if (selStart > newSelEnd && selStart <= newEnd) {
                    setSelection(newEnd);
                }
            }
        }
    }

    private void initView() {
        addTextChangedListener(new TextWatcher() {
            private String topicMessage;
            private int lastPos;
            private int tempLastPos=1000000;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // count > 0 means existing characters are about to be replaced or removed. An
                // entry is dropped only when the replaced text equals its whole text, as when a
                // selected topic is deleted; removing one char inside a topic keeps the entry.
                if (count > 0) {
                    String targetText = s.subSequence(start, start + count).toString();
                    logger.d("message_beforeChanged:" + s.subSequence(start, start + count));
                    for (int i = 0; i < mRObjectsList.size(); i++) {
                        RObject mRObject = mRObjectsList.get(i);
                        logger.d("targetText:" + targetText + "mRObject.getObjectText()" + mRObject.getObjectText());
                        if (targetText.equals(mRObject.getObjectText()) && targetText.contains(mRObject.getObjectText())) {
                            mRObjectsList.remove(mRObject);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
                // Clearing the text moves beginIndex far below 0, so the typed-topic range check
                // fails until a new prefix char arrives.
                if (charSequence.length() == 0) {
                    beginIndex = -1000;
                }
                if (count > 0) {
                    // getTargetRObject also sets lastPos to the found entry's start, and the
                    // branch below measures from it.
                    final RObject mRObject = getTargetRObject(start);
                    Matcher charAtStart = pattern.matcher(String.valueOf(charSequence.charAt(start)));
                    Matcher charAtStart2 = pattern2.matcher(String.valueOf(charSequence.charAt(start)));
                    Matcher charAtStart3 = pattern3.matcher(String.valueOf(charSequence.charAt(start)));
                    if (mRObject != null) {
                        // Typing directly at the end of a known topic. Example: with text "#ab"
                        // and entry "#ab" at 0, typing c at 3 gives 3 == 0 + 3, and the entry
                        // grows to "#abc".
                        if ((start == (lastPos + mRObject.getObjectText().length()))) {
                            if (charAtStart2.matches()) {
                                mRObject.setObjectText(charSequence.subSequence(lastPos, start + count).toString());
                                logger.d("setTopicMessage:" + charSequence.subSequence(lastPos, start + count).toString());
                            } else if(start<=(charSequence.length()-1)&&charAtStart3.matches()){
                                int  wzStart=0;
                                int  wzEng=0;
                                for (int i = start; i < charSequence.length(); i++) {
                                    Matcher charAtWz = pattern.matcher(String.valueOf(charSequence.charAt(i)));
                                    if(charAtWz.matches()){
                                        wzStart=i+1;
                                        break;
                                    }
                                }
                                for (int j = wzStart; j < charSequence.length(); j++) {
                                    Matcher charAtWzEng = pattern2.matcher(String.valueOf(charSequence.charAt(j)));
                                    if(charAtWzEng.matches()){
                                        wzEng++;
                                    }else{
                                        break;
                                    }
                                }
                                if(wzStart>0&&!hasObjectText(charSequence.subSequence(wzStart-1, wzStart+wzEng).toString())){
                                    topicMessage=charSequence.subSequence(wzStart-1, wzStart+wzEng).toString();
                                    MyTopic topic1=new MyTopic();
                                    topic1.setId("2356");
                                    topic1.setObjectRule("#");
                                    topic1.setObjectText(topicMessage);
                                    logger.d("setTopicMessage2356:" + topicMessage);
                                    mRObjectsList.add(topic1);
                                }
                            }
                        }
                    } else {
                        // Inserted text starting with a prefix char opens a topic at start. A lone
                        // "#" only records beginIndex and a topicLength of 1. Inserting "#ab" at 5
                        // colors 5..8 and, being longer than 2 chars, stores "#ab" unless it is
                        // already known.
                        if (charAtStart.matches()) {
                            beginIndex = start;
                            topicLength = count;
                            if (count > 1) {
                                setEditSpan(start, start + count, charSequence.subSequence(start, start + count).toString());
                                if(count>2&&!hasObjectText(charSequence.subSequence(start, start + count).toString())){
                                    topicMessage=charSequence.subSequence(start, start + count).toString();
                                    MyTopic topic1=new MyTopic();
                                    topic1.setId("2343");
                                    topic1.setObjectRule("#");
                                    topic1.setObjectText(topicMessage);
                                    logger.d("topicMessage1:" + topicMessage);
                                    mRObjectsList.add(topic1);
                                }
                            }
                        } else if (start <= (beginIndex + topicLength) && start >= beginIndex && charAtStart2.matches()) {
                            // Proceeds only while the char at beginIndex is still a prefix char,
                            // so a prefix that has since been replaced does not extend a topic.
                            if (pattern.matcher(String.valueOf(charSequence.charAt(beginIndex))).matches()) {
                                topicLength = topicLength + count;
                                topicMessage = charSequence.subSequence(beginIndex, beginIndex + topicLength).toString();
                                MyTopic topic1=new MyTopic();
                                topic1.setId("2345");
                                topic1.setObjectRule("#");
                                topic1.setObjectText(topicMessage);
                                logger.d("topicMessage2:" + topicMessage);
                                mRObjectsList.add(topic1);
                            }
                        }
                        logger.d("start_charSequence:" + start);
                    }
                }
            }

            //获取当前位置的话题RObject
            protected RObject getTargetRObject(int loc) {
                // Each search starts at the previous match, so entries are located in list order.
                // A miss falls back to searching the whole text; an entry still not found is skipped.
                lastPos = 0;
                boolean isIn = false;
                if (mRObjectsList != null && mRObjectsList.size() > 0) {
                    RObject mRObject = null;
                    for (int i = 0; i < mRObjectsList.size(); i++) {
                        mRObject = mRObjectsList.get(i);
                        String s = mRObject.getObjectText();
                        if (s == null) {
                            continue;       //如果赋值为null，跳过本次循环
                        }
                        int newPos = getText().toString().indexOf(s, lastPos);
                        if (newPos == -1) {
                            newPos = getText().toString().indexOf(s);
                        }
                        if (newPos == -1) {
                            continue;
                        }
                        // After the call, onTextChanged reads lastPos as the start of the returned
                        // entry.
                        lastPos = newPos;
                        // The lower bound is strict. A location right at the prefix is outside the
                        // topic, while a location right after its last char is inside.
                        if (lastPos < loc && loc <= (lastPos + s.length())) {
                            isIn = true;
                            break;
                        }
                    }
                    if (isIn) {
                        return mRObject;
                    } else {
                        return null;
                    }
                }
                return null;
            }

            private void setEditSpan(int st, int before, String subSequence) {
                Editable spanString = getText();
                ForegroundColorSpan span = new ForegroundColorSpan(mForegroundColor);
                // The span ends at st plus the text's length, which equals start + count at the
                // only call site.
                spanString.setSpan(span, st, subSequence.length() + st, 33);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so typed, pasted and programmatically inserted topics are
                // all recolored at their current positions.
                refreshEditTextUI(editable.toString());
            }


        });


        /**
         设置按下删除键 实现话题删除操作
         */
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of a delete press is handled; returning false leaves the
                // key to the default handling.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int selectionStart = Math.min(getSelectionStart(), getSelectionEnd());
                    int selectionEnd = Math.max(getSelectionStart(), getSelectionEnd());
                    logger.d("selectionStart:" + selectionStart + "||selectionEnd;" + selectionEnd);
                    // With a selection, entries whose text equals the selected text are removed,
                    // and returning false lets the default handling delete the selection. This is
                    // the second press after the branch below has selected a topic.
                    if (selectionStart != selectionEnd) {
                        String targetText = getText().toString().substring(selectionStart, selectionEnd);
                        for (int i = 0; i < mRObjectsList.size(); i++) {
                            RObject mRObject = mRObjectsList.get(i);
                            logger.d("targetText:" + targetText + "mRObject.getObjectText()" + mRObject.getObjectText());
                            if (targetText.equals(mRObject.getObjectText())) {
                                mRObjectsList.remove(mRObject);
                            }
                        }
                        return false;
                    }
                    String text;
                    int newEnd;
                    Editable spanString = getText();
                    int length = 0;
                    // Example: with text "hi #ab" and the cursor at 6, "#ab" is found at 3 and 3 <
                    // 6 <= 6. The code selects and highlights 3..6 and consumes the key, so
                    // nothing is deleted yet.
                    for (int i = 0; i < mRObjectsList.size(); i++) {
                        RObject mRObject = mRObjectsList.get(i);
                        text = mRObject.getObjectText();
                        if (text == null) {
                            continue;
                        }
                        int newPos = getText().toString().indexOf(text, length);
                        if (newPos == -1) {
                            newPos = getText().toString().indexOf(text);
                        }
                        if (newPos == -1) {
                            continue;
                        }
                        length = newPos;
                        newEnd = text.length();
                        if (newPos != -1) {
                            if (selectionStart != 0
                                    && selectionStart > newPos
                                    && selectionStart <= (newEnd + newPos)) {
                                setSelection(newPos, newEnd + newPos);
                                spanString.setSpan(
                                        new BackgroundColorSpan(
                                                mBackgroundColor), newPos, newEnd
                                                + newPos,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                return true;
                            }
                        }
                        // Moves the search start past this topic, so a repeated topic text is
                        // matched at its next occurrence for the next entry.
                        length = length + newEnd;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 修改TextChanged后，更新界面上的RObjects
     */
    private void refreshEditTextUI(String text) {
        // With no entries there is nothing to color. With an empty text every entry is cleared,
        // for example after the whole text is deleted.
        if (mRObjectsList.size() == 0)
            return;
        if (TextUtils.isEmpty(text)) {
            mRObjectsList.clear();
            return;
        }
        Editable spanString = getText();
        for (int i = 0; i < mRObjectsList.size(); i++) {
            RObject mRObject = mRObjectsList.get(i);
            String content = mRObject.getObjectText();
            if (content == null)
                continue;
            /*
             * 得到#content在新的text内容中的新位置，在修改了EditText的内容之后，#content的位置可能会有改变，
             * 但是值是没有改变的，找到新位置后对这一段文本着色
             */
            int newPos = text.indexOf(content);
            // A topic that occurs more than once is colored only at its first occurrence.
            if (newPos != -1) {
                ForegroundColorSpan span = new ForegroundColorSpan(
                        mForegroundColor);
                spanString.setSpan(span, newPos, newPos
                        + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    /**
     * 向REditText设置RObject，如果RObject包含一个不为空的object_rule和一个不为空的object_text，则将其加入可识别的
     * RObjects列表中
     *
     * @param object RObject类
     */
    public void setObject(RObject object) {
        if (object == null)
            return;
        String rule = object.getObjectRule();
        String objText = object.getObjectText();
        if (TextUtils.isEmpty(objText) || TextUtils.isEmpty(rule))
            return;
        // The prefix becomes part of the stored text, and the caller's object is changed in place:
        // rule "#" and text "abc" become "#abc".
        objText = rule + objText;
        object.setObjectText(objText);
        // The entry is added before the text is inserted. In the insertion's onTextChanged,
        // getTargetRObject returns null for a location at the prefix, so the prefix branch colors
        // the topic and hasObjectText skips a second entry.
        mRObjectsList.add(object);
        int postion = getSelectionStart();
        Editable editable = getText();
        // getSelectionStart is -1 when the view has no selection; the entry is then stored but no
        // text is inserted.
        if (postion >= 0) {
            editable.insert(postion, objText);
            // The trailing space ends the topic: a char typed after it lies outside the topic's
            // range, so the topic is not extended.
            editable.insert(getSelectionStart(), " ");
            setSelection(getSelectionStart());
        }
    }

    /**
     * 获取在REditText键入的RObjects
     *
     * @return 存储了已键入的RObject列表
     */
    public List<RObject> getObjects() {
        // Returns a copy of each stored object with every occurrence of the rule removed from its
        // text ("#abc" becomes "abc"). The stored entries keep their prefix, so position lookups,
        // coloring and deletion in this view still find the whole topic.
        List<RObject> mObjectsList = new ArrayList<RObject>();
        RObject object;
        String text;
        String rule;
        if (mRObjectsList != null && mRObjectsList.size() > 0) {
            for (int i = 0; i < mRObjectsList.size(); i++) {
                object = mRObjectsList.get(i);
                if (object == null)
                    continue;
                text = object.getObjectText();
                rule = object.getObjectRule();
                if (text == null || rule == null)
                    continue;
                text = text.replace(rule, "");
                // Copies are always MyTopic with only rule and text set; no id is set on the copy.
                MyTopic copy = new MyTopic();
                copy.setObjectRule(rule);
                copy.setObjectText(text);
                mObjectsList.add(copy);
            }
        }
        return mObjectsList;
    }

}
