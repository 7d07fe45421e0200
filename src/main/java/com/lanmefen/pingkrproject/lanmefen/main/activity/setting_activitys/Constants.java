package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

/**
 * 常量表
 */

public class Constants {

    public static final String REDIRECT_URL = "http://redirect.example/";

    /**
     * Scope 是 OAuth2 授权机制中 authorize 接口的一个参数。
     *
     * 目前 Scope 支持传入多个 Scope 权限，用逗号分隔。
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";
    public static final String APP_KEY = "YOUR_APP_KEY";

}
