package com.telmero.doubao.utils;

import android.telephony.SmsManager;

public class SMSTool {

    /**
     * Sends the registration code to mdn by SMS.
     */
    public static void sendVCode(String mdn, String vcode) {
        SmsManager.getDefault().sendTextMessage(mdn, null, "您的注册验证码是：" + vcode, null, null);
    }
}
