/*
 * Holds one friend-level string, which TypeSelectPopuAdapter shows as the text of a popup row;
 * toString wraps the value in a readable label.
 */
package com.lanmefen.pingkrproject.lanmefen.main.popwindow;

/**
 * 好友类型实体
 */
public class TypeSelect {

    String FriendLevel;

    public TypeSelect() {
    }

    public TypeSelect(String FriendLevel) {

        this.FriendLevel = FriendLevel;

    }

    public String getFriendLevel() {

        return FriendLevel;
    }

    public void setFriendLevel(String FriendLevel) {

        this.FriendLevel = FriendLevel;
    }

    @Override
    public String toString() {
        return
                "TypeSelect{" +
                        "FriendLevel='" + FriendLevel + '\'' + '}';
    }


}
