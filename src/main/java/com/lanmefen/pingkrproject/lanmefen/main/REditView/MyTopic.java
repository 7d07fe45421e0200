/*
 * A topic object that adds an id to the rule and text it inherits.
 */
package com.lanmefen.pingkrproject.lanmefen.main.REditView;

/**
 * 话题
 */
public class MyTopic extends RObject {

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
