/*
 * Text page for the terms of use, passing its title and text resources to TextPageActivity.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import com.lanmefen.pingkrproject.R;

/**
 * 使用条款
 */
public class LanmefenSelfAlertActivity extends TextPageActivity {

    public LanmefenSelfAlertActivity() {
        super(R.string.activity_lanmefenself_title, R.string.activity_lanmefenself_text);
    }
}
