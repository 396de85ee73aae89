package com.obvarex.android.attendancechampion.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.obvarex.android.attendancechampion.R;

import java.sql.Timestamp;
import java.util.Locale;

/**
 * Handle preference
 */
public class ToolsUtil {
    /**
     * All getters and setters share this one file; a key must be read as the type it was written
     * as, or SharedPreferences throws ClassCastException.
     */
    private static final String PREFS_NAME = "com.obvarex.android.common.prefs";

    /**
     * Read a string preferences
     * @param  key and default string
     * @return value
     */
    public static final String getPref(Context ctx, String strPref, String strDefault) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(strPref, strDefault);
    }
    
    /**
     * Read a int preferences
     * @param  key and default value
     * @return value
     */
    public static final int getPref(Context ctx, String strPref, int iDefault) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(strPref, iDefault);
    }
    
    /**
     * Read a long preferences
     * @param  key and default value
     * @return value
     */
    public static final long getPref(Context ctx, String strPref, long lDefault) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(strPref, lDefault);
    }
    
    /**
     * Read a float preferences
     * @param  key and default value
     * @return value
     */
    public static final float getPref(Context ctx, String strPref, float fDefault) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getFloat(strPref, fDefault);
    }
    
    /**
     * Read a boolean preferences
     * @param  key and default value
     * @return value
     */
    public static final boolean getPref(Context ctx, String strPref, boolean bDefault) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(strPref, bDefault);
    }

    
    /**
     * Write a string preferences
     * @param  key and value
     * @return NA
     */
    public static final void setPref(Context ctx, String strPref, String strValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(strPref, strValue);
        // commit() writes to disk on the calling thread before returning.
        prefEditor.commit();
    }
    
    /**
     * Write a int preferences
     * @param  key and value
     * @return NA
     */
    public static final void setPref(Context ctx, String strPref, int iValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt(strPref, iValue);
        prefEditor.commit();
    }

    /**
     * Write a long preferences
     * @param  key and value
     * @return NA
     */
    public static final void setPref(Context ctx, String strPref, long lValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(strPref, lValue);
        prefEditor.commit();
    }

    
    /**
     * Write a float preferences
     * @param  key and value
     * @return NA
     */
    public static final void setPref(Context ctx, String strPref, float fValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putFloat(strPref, fValue);
        prefEditor.commit();
    }

    /**
     * Write a boolean preferences
     * @param  key and value
     * @return NA
     */
    public static final void setPref(Context ctx, String strPref, boolean bValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(strPref, bValue);
        prefEditor.commit();
    }


    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //网络是否已连接
    public static final boolean isInternetConnected(Context ctx) {
        ConnectivityManager nm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no ConnectivityManager, no active network, or the active network is
        // not connected.
        return (nm != null) && (nm.getActiveNetworkInfo() != null) && nm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Same check with a manager the caller supplies; a null manager gives false.
     */
    public static final boolean isInternetConnected(Context ctx, ConnectivityManager nm) {
        return (nm != null) && (nm.getActiveNetworkInfo() != null) && nm.getActiveNetworkInfo().isConnected();
    }


    /**
     * 取得当前手机的常规系统信息soft/sys version/model/
     * @param context
     * @return 设备及程序信息字符串
     */
    public static String getMobileInfo(Context context) {
        return "Product: "+ Build.PRODUCT +", CPU_ABI: "+ Build.CPU_ABI +", MODEL: "+ Build.MODEL
                +", VERSION.RELEASE: "+Build.VERSION.RELEASE+", DEVICE: "+Build.DEVICE
                +", FINGERPRINT: "+Build.FINGERPRINT+", MANUFACTURER: "+Build.MANUFACTURER
                +", APP: FamilyTracker, APPVERSION: "+context.getString(R.string.app_version)
                +", LANG: "+getLocalLanguage();
    }

    /**
     * Trim the string and replace special characters:
     * quotes to `, line breaks to space, # to @
     * @param str
     * @return str after replacing characters
     */
    public static String wellformedString(String str) {
        // A null str throws NullPointerException. Trim runs before the replacements, so " a'b\n "
        // becomes "a`b", while inner line breaks become spaces.
        return str.trim().replace('\'', '`').replace('"', '`').replace('\n',' ').replace('\r',' ')
                .replace('#','@');
    }

    /**
     * Conver long to date string
     * @param lTime
     * @param iLength
     * @return String
     */
    public static String long2Date(long lTime, int iLength) {
        Timestamp ts = new Timestamp(lTime);
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f…" in the default time zone, with at
        // least one fraction digit. 19 keeps the time to the second and 10 keeps the date; any
        // length up to 21 fits.
        return ts.toString().substring(0,iLength);
    }

    /**
     * switch to a web pages
     * @param context, strWebsite
     * @return NA
     */
    public static void gotoWebsite(Context context, String strWebsite) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strWebsite)));
        } catch (ActivityNotFoundException ex){
            ex.printStackTrace();
        }
        return;
    }
    
  //用户的语言代码，cn:zh_CN,tw:其他zh，其余未列出的语言返回en
    public static String getLocalLanguage() {
        // Only Locale.CHINA gives cn; other zh locales, including zh with no country, give tw.
        Locale mLocale = Locale.getDefault();
        String language = mLocale.getLanguage();// 返回 ISO 639 标记
        if ("zh".equals(language)) {
            if (Locale.CHINA.equals(mLocale)) language = "cn";
            else language = "tw";
        }else if ("en".equals(language)) language="en";
        else if ("ja".equals(language)) language="ja";
        else if ("es".equals(language)) language="es";
        else if ("pt".equals(language)) language="pt";
        else if ("ko".equals(language)) language="ko";
        else if ("ja".equals(language)) language="ja";
        else if ("ru".equals(language)) language="ru";
        else if ("de".equals(language)) language="de";
        else language="en"; 
        return language;
    }

    }
