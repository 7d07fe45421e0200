/*
 * Opens the device's SMS composer addressed to one number with the message filled in; the user
 * still has to send it.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开短信编辑界面发送邀请
 */
public class SendMessageForInviteUtils {

    public static void doSendSMSTo(String phoneNumber, String message, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        // NEW_TASK lets a non-activity context start the composer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
