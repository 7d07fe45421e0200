/*
 * Text page for the team, showing its title and text string resources; TextPageActivity supplies
 * the layout and back button.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import com.lanmefen.pingkrproject.R;

/**
 * 关于团队
 */
public class AboutOurTeamActivity extends TextPageActivity {

    public AboutOurTeamActivity() {
        super(R.string.activity_aboutourteam_title, R.string.activity_aboutourteam_text);
    }
}
