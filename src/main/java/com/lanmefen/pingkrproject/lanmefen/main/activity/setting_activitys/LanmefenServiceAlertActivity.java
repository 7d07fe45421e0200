/*
 * Text page for the privacy terms, passing its title and text string resources to
 * TextPageActivity.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import com.lanmefen.pingkrproject.R;

/**
 * 隐私条例
 */
public class LanmefenServiceAlertActivity extends TextPageActivity {

    public LanmefenServiceAlertActivity() {
        super(R.string.activity_lanmefenservice_title, R.string.activity_lanmefenservice_text);
    }
}
