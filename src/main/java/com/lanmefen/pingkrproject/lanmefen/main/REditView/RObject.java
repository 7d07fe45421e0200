/*
 * A mutable holder of two strings, rule and text, that stay null until their setters run; MyTopic
 * extends it with an id.
 */
package com.lanmefen.pingkrproject.lanmefen.main.REditView;

/**
 * 输入框中的特殊对象（如话题）：规则（前缀，如"#"）和文字
 */
public class RObject {

    private String objectRule;
    private String objectText;

    public String getObjectRule() {
        return objectRule;
    }

    public void setObjectRule(String objectRule) {
        this.objectRule = objectRule;
    }

    public String getObjectText() {
        return objectText;
    }

    public void setObjectText(String objectText) {
        this.objectText = objectText;
    }
}
