/*
 * Static Android helpers that sanitize strings, convert between dp and pixels, map the default
 * locale to a short language code, format epoch times, describe the device, check connectivity,
 * read a padded device ID and place list group indicators. The class holds no state, so its
 * methods can be called in any order. Only setIndicatorBounds builds on the others, combining
 * getWindowWidth with getPixelFromDip.
 */
package com.obvarex.android.libcommonsv7;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;

import java.sql.Timestamp;
import java.util.Locale;

public class ToolsUtil {

    /** 去除首尾空白，替换引号、换行和# **/
    public static String wellformedString(String s) {
        // Trims first, then swaps both quote kinds for a backtick, CR and LF for spaces and # for
        // @, so the result keeps its length after trimming.
        return s.trim().replace('\'', '`')
                .replace('"', '`')
                .replace('\n', ' ')
                .replace('\r', ' ')
                .replace('#', '@');
    }

    /** 将dp值转化为px值 */
    public static float dpToPx(float density, int dp) {
        // Unlike getPixelFromDip, this returns the unrounded float product.
        return (density * dp);
    }

    /**
     * 将px值转化为dp值
     */

    public static float pxToDp(float density, int px) {
        return (px / density);
    }

    /** 获取手机当前本地语言 */
    public static String getLocalLanguage() {
        String sl;

        Locale mLocale = Locale.getDefault();
        String language = mLocale.getLanguage();
        // Locale.CHINA is zh_CN, so only that locale maps to "cn"; any other Chinese locale, such
        // as zh_TW, zh_HK or bare zh, maps to "tw".
        if ("zh".equals(language)) {
            if (Locale.CHINA.equals(mLocale)) {
                sl = "cn";
            } else {
                sl = "tw";
            }
        } else if ("en".equals(language)) {
            sl = "en";
        } else if ("ja".equals(language)) {
            sl = "ja";
        } else if ("es".equals(language)) {
            sl = "es";
        } else if ("pt".equals(language)) {
            sl = "pt";
        } else if ("ko".equals(language)) {
            sl = "ko";
        } else if ("ja".equals(language)) {
            sl = "ja";
        } else if ("ru".equals(language)) {
            sl = "ru";
        } else if ("de".equals(language)) {
            sl = "de";
        } else {
            // Any language not matched above falls back to "en".
            sl = "en";
        }
        return sl;
    }

    /** 长整数转日期字符串，截取前iLength个字符，参数：0显示所有信息 */
    public static String long2Date(long lTime, int iLength) {
        if (iLength == 0)
            return new Timestamp(lTime).toString();
        // Timestamp.toString yields "yyyy-mm-dd hh:mm:ss.f..." in the default time zone, so an
        // iLength of 10 keeps just the date. A length past the string's end throws
        // StringIndexOutOfBoundsException.
        return new Timestamp(lTime).toString().substring(0, iLength);
    }

    /**
     * 获取手机信息
     */
    public static String getMobileInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Product: ").append(Build.PRODUCT).
                append(", CPU_ABI: ").append(Build.CPU_ABI).
                append(", TAGS: ").append(Build.TAGS).
                append(", VERSION_CODES.BASE: ").append(Build.VERSION_CODES.BASE).
                append(", MODEL: ").append(Build.MODEL).
                append(", SDK: ").append(Build.VERSION.SDK).
                append(", VERSION.RELEASE: ").append(Build.VERSION.RELEASE).
                append(", DEVICE: ").append(Build.DEVICE).
                append(", BRAND: ").append(Build.BRAND).
                append(", BOARD: ").append(Build.BOARD).
                append(", FINGERPRINT: ").append(Build.FINGERPRINT).
                append(", ID: ").append(Build.ID).
                append(", MANUFACTURER: ").append(Build.MANUFACTURER).
                append(", USER: ").append(Build.USER);
        return sb.toString();
    }

    //网络是否可用
    public static final boolean isInternetConnected(Context ctx) {
        ConnectivityManager nm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The null check stops the isConnected call from failing when there is no active network.
        return nm != null && nm.getActiveNetworkInfo() != null && nm.getActiveNetworkInfo().isConnected();
    }

    public static final boolean isInternetConnected(ConnectivityManager nm) {
        return nm != null && nm.getActiveNetworkInfo() != null && nm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Returns the device's ANDROID_ID, padded with zeros and cut to 16 upper-case characters.
     */
    public static String getAndroidId(Context context)
    {
        final String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Appending sixteen zeros guarantees the substring has enough characters; a 12-character
        // ID gains four trailing zeros, and a longer ID is cut to its first 16.
        return (s + "0000000000000000").substring(0, 16).toUpperCase(Locale.US);    // ensure 16-char length
    }

    /**
     * This is helpful method for converting dp (density-independent pixels) to pixels.
     */
    public static int getPixelFromDip(Context context, int dips) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; 3 dips at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dips * scale + 0.5f);
    }

    /**
     * 获取窗口宽度
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the default display's metrics, so the width is that of the display, not of
        // any one view.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /** 设置指示器位置，两个边界均为距窗口右边缘的dp值 */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void setIndicatorBounds(Activity activity, ExpandableListView elv, int leftBound, int rightBound) {
        int width = getWindowWidth(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The bounds are pixel offsets from the left, so each dp distance from the right edge
            // is subtracted from the width; at width 1080 and density 3, a leftBound of 40 becomes
            // 960.
            elv.setIndicatorBounds(width - getPixelFromDip(activity, leftBound), width - getPixelFromDip(activity, rightBound));
        } else {
            // API 18 and later use the relative variant, which places the bounds by start and end
            // according to layout direction.
            elv.setIndicatorBoundsRelative(width - getPixelFromDip(activity, leftBound), width - getPixelFromDip(activity, rightBound));
        }
    }
}
