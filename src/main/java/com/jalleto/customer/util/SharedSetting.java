/*
 * Static helpers that read and write user and app state in Android SharedPreferences, mostly in
 * the user preferences file and partly in a second file under the shorter name. Some accessors
 * open the file and call getString/getInt or edit().put…().commit() directly. Others go through
 * SpUtil.getParam/setParam and pass the key, a value or default, and the file name. commit()
 * writes synchronously, and its boolean result is ignored everywhere. The user id key is shared by
 * getUser_id, setUser_id and getNowDayAndUserid, so a value written through SpUtil is read back
 * directly by getNowDayAndUserid.
 */
package com.jalleto.customer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalleto.customer.tool.SpUtil;
import com.jalleto.customer.tool.Util;

public class SharedSetting {
    /**
     * Returns the day string saved by setNowDay, or an empty string if none has been stored yet.
     */
    public static String getNowDay(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user",
                Context.MODE_APPEND);
        return sPreferences.getString("day", "");
    }
    
    public static void setNowDay(Context context, String day) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user", Context.MODE_PRIVATE);
        sPreferences.edit().putString("day", day).commit();
    }
    
    /**
     * Joins today's formatted day with the stored user id. For example, a day of "D" and an id of
     * "42" give "D/42". With no id stored the result is "D/", so the slash is always present.
     */
    public static String getNowDayAndUserid(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user",
                Context.MODE_PRIVATE);
        return Util.getFormatDay() + "/" + sPreferences.getString("mkf_user_id", "");
    }
    
    /**
     * Returns 0 when the flag was never set, so callers cannot tell "never stored" from an
     * explicit 0.
     */
    public static int getCoinStatus(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user",
                Context.MODE_PRIVATE);
        return sPreferences.getInt("isGetCoin", 0);
    }
    
    public static void setCoinStatus(Context context, int isGetCoin) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user", Context.MODE_PRIVATE);
        sPreferences.edit().putInt("isGetCoin", isGetCoin).commit();
    }
    
    public static String getShowAnim(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user",
                Context.MODE_PRIVATE);
        return sPreferences.getString("showAnim", "");
    }
    
    public static void setShowAnim(Context context, String showAnim) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user", Context.MODE_PRIVATE);
        sPreferences.edit().putString("showAnim", showAnim).commit();
    }
    
    /**
     * The coin count is stored and returned as a string. Absent means an empty string, not "0".
     */
    public static String getCoinNum(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user",
                Context.MODE_PRIVATE);
        return sPreferences.getString("coinNum", "");
    }
    
    public static void setCoinNum(Context context, String coin) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user", Context.MODE_PRIVATE);
        sPreferences.edit().putString("coinNum", coin).commit();
    }
    
    public static void setNoticeCode(Context context, String noticeCode) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user", Context.MODE_PRIVATE);
        sPreferences.edit().putString("noticeCode", noticeCode).commit();
    }
    
    public static String getNoticeCode(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user",
                Context.MODE_PRIVATE);
        return sPreferences.getString("noticeCode", "");
    }
    
    // 获取用户ID
    public static String getUser_id(Context context, Object defaultObject) {
        return (String) SpUtil.getParam(context, "mkf_user_id",
                defaultObject, "com.jalleto.customer.main.user");
    }

    // 设置用户ID
    public static void setUser_id(Context context, Object value) {
        SpUtil.setParam(context, "mkf_user_id", value,
                "com.jalleto.customer.main.user");
    }

    // 获取用户名称
    public static String getUser_name(Context context, Object defaultObject) {
        return (String) SpUtil.getParam(context, "user_name",
                defaultObject, "com.jalleto.customer.main.user");
    }

    // 设置用户名称
    public static void setUser_name(Context context, Object value) {
        SpUtil.setParam(context, "user_name", value,
                "com.jalleto.customer.main.user");
    }
    
    // 获取用户昵称
    public static String getNick_name(Context context, Object defaultObject) {
        return (String) SpUtil.getParam(context, "nick_name",
                defaultObject, "com.jalleto.customer.main.user");
    }
    
    // 设置用户昵称
    public static void setNick_name(Context context, Object value) {
        SpUtil.setParam(context, "nick_name", value,
                "com.jalleto.customer.main.user");
    }
    
    // 保存用户头像
    public static void setUserChatIcon(Context context, Object value) {
        SpUtil.setParam(context, "mkf_user_icon", value,
                "com.jalleto.customer.main.user");
    }

    // 保存用户昵称
    public static void setUserChatName(Context context, Object value) {
        SpUtil.setParam(context, "mkf_user_chat_name", value,
                "com.jalleto.customer.main.user");
    }

    // 保存用户密码
    public static void setUserChatPsw(Context context, Object value) {
        SpUtil.setParam(context, "mkf_user_chat_psw", value,
                "com.jalleto.customer.main.user");
    }
    
    // 获取用户头像
    public static String getUserChatIcon(Context context) {
        return (String) SpUtil.getParam(context,
                "mkf_user_icon", "", "com.jalleto.customer.main.user");
    }

    // 获取用户昵称
    public static String getUserChatName(Context context) {
        return (String) SpUtil.getParam(context,
                "mkf_user_chat_name", "", "com.jalleto.customer.main.user");
    }

    // 获取用户密码
    public static String getUserChatPsw(Context context) {
        return (String) SpUtil.getParam(context,
                "mkf_user_chat_psw", "", "com.jalleto.customer.main.user");
    }
    
    /**
     * The cast result is unboxed to boolean, so a null from SpUtil would throw
     * NullPointerException. The default should therefore be a Boolean.
     */
    public static boolean isLogin(Context context, Object defaultObject) {
        return (Boolean) SpUtil.getParam(context, "isLoginUpdate",
                defaultObject, "com.jalleto.customer.main.user");
    }
    
    public static void setLogin(Context context, Object value) {
        SpUtil.setParam(context, "isLoginUpdate", value,
                "com.jalleto.customer.main.user");
    }
    
    public static void setTopNoticeCode(Context context, String noticeCode) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user", Context.MODE_PRIVATE);
        sPreferences.edit().putString("topNoticeCode", noticeCode).commit();
    }
    
    public static String getTopNoticeCode(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main.user",
                Context.MODE_PRIVATE);
        return sPreferences.getString("topNoticeCode", "");
    }
    
    /**
     * Unlike the other notice keys, this flag lives in the second preferences file and not in the
     * user file. It must be written with setNoticeShow to be read here.
     */
    public static boolean isNoticeShow(Context context, Object defaultObject) {
        return (Boolean) SpUtil.getParam(context, "isNoticeShow",
               defaultObject, "com.jalleto.customer.main");
    }
    
    public static void setNoticeShow(Context context, Object value) {
        SpUtil.setParam(context, "isNoticeShow", value,
                "com.jalleto.customer.main");
    }
    
    /**
     * The defaultObject argument is not used. A missing timestamp always yields an empty string.
     */
    public static String getT(Context context, Object defaultObject) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main",
                Context.MODE_PRIVATE);
        return sPreferences.getString("timestamp", "");
    }
    
    public static void setT(Context context, String timestamp) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.jalleto.customer.main", Context.MODE_PRIVATE);
        sPreferences.edit().putString("timestamp", timestamp).commit();
    }
}
