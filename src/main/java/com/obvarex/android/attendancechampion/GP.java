/*
 * Holds the app's preference keys, command and message codes, intent extra names and defaults,
 * together with static helpers. Every typed getPref/setPref overload and each batch writer uses
 * the one private SharedPreferences file named by PREFS_NAME. The GPS position that saveGpsPref
 * stores there is what the Context-taking reply, SMS and photo packet builders read back, so a
 * position must be saved first or those packets carry zeros. The builders place times, coordinates
 * and payloads at fixed byte offsets through the private convertTimeToArray and
 * convertFloatToArray helpers. Other helpers schedule a daily location window with AlarmManager,
 * send SMS, measure great-circle distance, and format dates, locales and screen sizes.
 */
package com.obvarex.android.attendancechampion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.obvarex.android.attendancechampion.common.BPS;
import com.obvarex.android.attendancechampion.common.CG;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 静态常量与静态方法.
 *
 * @see CG
 */
public final class GP {

	/**
	 * 防止静态类被实例化.
	 */
	private GP() {
		// Exists to defeat instantiation
	}
	
	/**
	 * 10分钟.
	 */
	public static final long gpsSwitchPeriod = 10 * 60 * 1000;
	
	/**
	 * 日志标签.
	 */
	public static final String TAG = "attendanceChampion";

	/**
	 * 服务器重发数据的天数间隔.
	 */
	public static final int days_resendData = 2;

	/**
	 * 服务器IP的Preference名称.
	 */
	public static final String PREFS_ServerAddress = "ServerAddress";
	
	/**
	 * 服务器域名的preference名称.
	 */
	public static final String PREFS_ServerName = "ServerName";

	/**
	 * 服务器Port的Preference名称.
	 */
	public static final String PREFS_ServerUDPport = "ServerUDPport";
	
	public static final String PREFS_WakeupNumber = "WakeupNumber";
	
	public static final String PREFS_WakeupMobile = "WakeupMobile";
	
	public static final String PREFS_Refresh_Interval = "PREFS_Refresh_Interval";
	
	public static final String PREFS_Max_Speed = "PREFS_Max_Speed";
	
	public static final String PREFS_Max_Accuracy = "PREFS_Max_Accuracy";
	
	public static final String PREFS_ExceedSpeedSMS_SentOut = "ExceedSpeedSMS_SentOut";
	
	public static final String PREFS_ExceedScopeSMS_SentOut = "ExceedScopeSMS_SentOut";
	
	public static final String PREFS_SCOPE_SPEED = "SCOPE_SPEED";
	
	/**
	 * 服务器Port的Preference名称.
	 */
	public static final String PREFS_ServerTCPport = "ServerTCPport";
	
	public static final String PREFS_IfNetworkConnected = "IfNetworkConnected";

	/**
	 * GPS监听服务是否启动的Preference名称.
	 */
	public static final String PREFS_IfGPSstarted = "IfGPSserviceStarted";
	
	public static final String PREFS_IfGPSenabled = "IfGPSenabled";

	/**
	 * 默认服务器地址.
	 */
	private static String serverName = "www.tracking-server.example";

	/**
	 * 默认服务器UDP端口.
	 */
	private static int serverUDPport = 8925;

	/**
	 * 默认服务器TCP端口.
	 */
	private static int serverTCPport = 8926;
	
	/**
	 * 默认刷新间隔.
	 */
	public static final int refreshIntervalDefault= 1;
	
	/**
	 * 默认最大速度.
	 */
	public static final int MAX_SPEED_DEFAULT = 160;
	
	/**
	 * Accuracy ceiling that ifCorrectGps applies directly: a reading whose accuracy is 200 or more
	 * is rejected.
	 */
	public static final int MAX_ACCURACY_DEFAULT = 200;
	
	/**
	 * 默认快速TCP间隔(毫秒).
	 */
	public static final int fastTcpIntervalDefault = 10 * 60 * 1000;
	
	/**
	 * 默认慢速TCP间隔(毫秒).
	 */
	public static final int slowTcpIntervalDefault = 60 * 60 * 1000;
	
	public static final String PREFS_AppName = "AppName";
	
	public static final String PREFS_AppPwd = "AppPwd";
	
	public static final String PREFS_FastTcpInterval = "FastTcpInterval";
	
	public static final String PREFS_Battery = "Battery";

	public static final String PREFS_UserName = "UserName";
	
	public static final String PREFS_MobileNumber = "MobileNumber";
	
	public static final String PREFS_CompanyName = "CompanyName";

	public static final String PREFS_ARRIVED_POSITION = "ARRIVED_POSITION";
	
	/**
	 * Speed ceiling used by ifCorrectGps: a reading with speed of 400 or more is rejected.
	 */
	public static final float MaxSpeedAllowed = 400;
	
	public static final String PREFS_BootWelcomeAction = "BootWelcomeAction";

	public static final String PREFS_IMEI = "IMEI";

	public static final int LOCATION_INTERVAL_CLOSE = -1;
	
	public static final String PREFS_DaysDisplay = "DaysDisplay";

	public static final String PREFS_DaysPreserve = "DaysPreserve";

	/**
	 * 3600000 * 24 is evaluated in int and gives 86,400,000 ms, which fits before widening to
	 * long. doPeriodicService uses it to push alarms to the next day and as their repeat interval,
	 * and ifCorrectGps allows three of it as the age limit.
	 */
	public static final long oneDay = 3600000 * 24;	

	/**
	 * Ten days is 864,000,000 ms, which still fits the int multiplication on the right-hand side.
	 */
	public static final long TenDays = 3600000 * 24 * 10;	
	
	/**
	 * Read as a long with default 0 by isAdPermitable, so it must be written with the long setPref
	 * overload.
	 */
	public static final String PREFS_FIRST_INSTALL_TIME = "FIRST_INSTALL_TIME";

	public static final String PREFS_WakeupFirstSettingTime = "WakeupFirstSettingTime";	

	public static final String PREFS_IS_ONDUTY = "PREFS_IS_ONDUTY";

	public static final int Action_Call = 1;	
	
	public static final int Action_Navigation = 2;

	public static final int Action_Replay = 3;
	
	public static final int Action_Duty_Add = 4;

	public static final int Action_Duty_Info = 5;
	
	public static final String PREFS_WebsiteView_Deadline = "WebsiteView_Deadline";
	
	public static int position_status_onduty = 1;

	public static int position_status_offduty = 2;

	public static int position_status_arrive = 3;

	public static int position_status_leave = 4;

	public static int position_status_others = 5;
	
	public static int position_status_all = 10;

	public static final String HTTPCOMMAND_DOWNLOAD_ROUTE = "DOWNLOAD_ROUTE";
	
	public static final String HTTPCOMMAND_GETENDDATES = "getEndDates";
	
	public static final String HTTPCOMMAND_SETENDDATES = "setEndDates";
	
	public static final String HTTPCOMMAND_DOWNLOAD_GROUPS = "DOWNLOAD_GROUPS";
	
	public static final String HTTPCOMMAND_UPLOAD_MOBILEINFO = "UPLOAD_MOBILEINFO_TIME";
	
	public static final String HTTPCOMMAND_EDIT_MEMBER = "HTTPCOMMAND_EDIT_MEMBER";

	public static final String HTTPCOMMAND_EDIT_GROUPMEMBER = "EDIT_GROUPMEMBER";

	public static final String HTTPCOMMAND_DELETE_MEMBER = "HTTPCOMMAND_DELETE_MEMBER";

	public static final String HTTPCOMMAND_GEOCODE = "GEOCODE";
	
	public static final String HTTPCOMMAND_DELETE_GROUP = "HTTPCOMMAND_DELETE_GROUP";

	public static final String HTTPCOMMAND_EDIT_GROUP = "HTTPCOMMAND_EDIT_GROUP";

	public static final String HTTPCOMMAND_CHECKPAY = "HTTPCOMMAND_CHECKPAY";
	
	public static final String HTTPCOMMAND_NEWGROUP = "NEWGROUP";
	
	public static final String HTTPCOMMAND_JOINGROUP = "JOINGROUP";
	
	public static final String HTTPCOMMAND_DOWNLOAD_DUTY = "HTTPCOMMAND_DOWNLOAD_DUTY";
	
	public static final String HTTPCOMMAND_UPLOAD_DUTY = "HTTPCOMMAND_UPLOAD_DUTY";
	
	public static final String PREFS_ALL_GROUPS = "PREFS_ALL_GROUPS";
	
	/**
	 * The GPS keys below are written together by saveGpsPref. PREFS_GPSTime, PREFS_GPSLatitude and
	 * PREFS_GPSLongitude are read back by the reply, SMS and photo builders that take a Context.
	 */
	public static final String PREFS_GPSTime = "gpsTime";
	
	public static final String PREFS_GPSAccuracy = "gpsAccuracy";
	
	public static final String PREFS_GPSLatitude = "gpsLatitude";
	
	public static final String PREFS_GPSLongitude = "gpsLongitude";

	public static final String PREFS_GPSSpeed = "gpsSpeed";
	
	public static final String PREFS_GPSInterval = "GPSInterval";

	public static final String PREFS_GPSDistance = "gpsDistance";

	public static final String PREFS_REPLAY_START = "PREFS_REPLAY_START";

	public static final String PREFS_REPLAY_END = "PREFS_REPLAY_END";

	public static final String PREFS_REPLAY_DATE = "PREFS_REPLAY_DATE";
	
	public static final String PREFS_REPLAY_DURATION = "PREFS_REPLAY_DURATION";

	public static final String PREFS_CURRENT_POSITION_TIME = "CURRENT_POSITION_TIME";

	public static final String PREFS_MY_PHONE = "PREFS_MY_PHONE";

	/**
	 * Stored as "HH:mm" text. doPeriodicService appends ":00" and compares the results as strings,
	 * so both parts need two digits: "8:00" becomes "8:00:00", which sorts after "20:00:00"
	 * because '8' > '2'.
	 */
	public static final String PREFS_GPSBeginTime = "GPSBeginTime";
	
	public static final String PREFS_GPSEndTime = "GPSEndTime";
	
	/**
	 * Read as a boolean by openOrCloseGPSByPref to choose between opening and closing location and
	 * between keeping and cancelling the CG alarm.
	 */
	public static final String PREFS_AUTO_UPLOAD_ONDUTY_ROUTE = "pref_auto_upload_onduty_route";
	
	public static final String PREFS_RECORD_ONDUTY_ROUTE = "pref_record_onduty_route";

	public static final String PREFS_Group_Built = "PREFS_Group_Built";

	public static final String PREFS_IF_ISEE = "PREFS_IF_ISEE";	
	
	public static final String PREFS_IS_GROUP_JOINED = "PREFS_IS_GROUP_JOINED";	
	
	public static final String PREFS_IS_GROUP_CREATED = "PREFS_IS_GROUP_CREATED";	

	public static final String PREFS_UPLOAD_MOBILEINFO_TIME = "UPLOAD_MOBILEINFO_TIME";	

	public static final String PREFS_FIRST_JOIN_GROUP_TIME = "PREFS_FIRST_JOIN_GROUP_TIME";

	public static final String PREFS_EVERY_DOWNLOAD_TIME = "PREFS_EVERY_DOWNLOAD_TIME";	
	
	/**
	 * One minute in milliseconds.
	 */
	public static final long GROUP_REFRESH_INTERVAL = 1000 * 60;	

	/**
	 * The 1000L makes the whole product long. Ninety days is 7,776,000,000 ms, which int
	 * arithmetic could not hold.
	 */
	public static final long payDelayDays = 1000L * 60 * 60 * 24 * 90;

	/**
	 * Thirty days is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the leading
	 * 1000L keeps the value correct. isAdPermitable adds it to the stored install time.
	 */
	public static final long adDelayDays = 1000L * 60 * 60 * 24 * 30;
	
	public static final String PREFS_SHOW_ZOOM_BUTTON = "PREFS_SHOW_ZOOM_BUTTON";
	
	public static final String PREFS_IS_TRAFFIC = "PREFS_IS_TRAFFIC";
	
	public static final String PREFS_IS_SATELLITE = "PREFS_IS_SATELLITE";
	
	public static final String PREFS_Adjust_Route = "PREFS_Adjust_Route";
	
	public static final String PREFS_SAME_POINT_DISTANCE = "PREFS_SAME_POINT_DISTANCE";
	
	/**
	 * setCirclePref writes the three SCOPE_CIRCLE keys in one commit, and getDistance2 reads the
	 * centre back as floats.
	 */
	public static final String PREFS_SCOPE_CIRCLE_LONGITUDE = "CIRCLE_CENTER_LONGITUDE";

	public static final String PREFS_SCOPE_CIRCLE_LATITUDE = "CIRCLE_CENTER_LATITUDE";

	public static final String PREFS_SCOPE_CIRCLE_RADIUS = "SCOPE_CIRCLE_RADIUS";
	
	/**
	 * SharedPreferences的文件名.
	 */
	public static final String PREFS_NAME = "com.obvarex.android.attendancechampion.prefs";

	/**
	 * 默认保留坐标点的天数.
	 */
	public static final int daysPreserve = 10;	
	
	/**
	 * setLocationPref writes these CURRENT_POSITION keys together. They are separate from the
	 * PREFS_GPS keys, so the packet builders do not see them.
	 */
	public static final String PREFS_CURRENT_POSITION_LATITUDE = "CURRENT_POSITION_LATITUDE";
	
	public static final String PREFS_CURRENT_POSITION_LONGITUDE = "CURRENT_POSITION_LONGITUDE";
	
	public static final String PREFS_CURRENT_POSITION_SPEED = "CURRENT_POSITION_SPEED";
	
	public static final String PREFS_CURRENT_POSITION_BEARING = "CURRENT_POSITION_BEARING";
	
	public static final String PREFS_CURRENT_POSITION_ACCURACY = "CURRENT_POSITION_ACCURACY";
	
	public static final boolean ROUTE_ADJUST_DEFAULT = false;

	/**
	 * GPS命令码.
	 */
	private static final int CMDKIND_GPS = 65;

	/**
	 * Goes into byte 2 of the 15-byte packet built by makeHeartbeatBuf.
	 */
	public static final int CMDKIND_HEARTBEAT = 64;

	/**
	 * TCP的带精度GPS命令码.
	 */
	public static final int CMDKIND_GPS_WITH_ACCURACY = 66;

	/**
	 * 回复的命令码.
	 */
	public static final int CMDKIND_REPLY = 69;

	public static final int CMDKIND_SMS = 70;

	/**
	 * 上传照片的命令码.
	 */
	public static final int CMDKIND_PHOTO = 74;

	/**
	 * 连续再发送照片的命令码.
	 */
	public static final int CMDKIND_PHOTO_CONTINUOUSSEND = 75;
	
	/**
	 * 0字节照片的命令码.
	 */
	public static final int CMDKIND_ZEROPHOTO = 76;

	/**
	 * Holds the same value as CMDKIND_LOGINSETTING_NEW. The two cannot be separate cases of one
	 * switch, because Java rejects duplicate case labels, and a receiver cannot tell them apart by
	 * code alone.
	 */
	public static final int CMDKIND_LOGINSETTING = 82;

	/**
	 * 登录新设置信息的命令码.
	 */
	public static final int CMDKIND_LOGINSETTING_NEW = 82;
	
	/**
	 * 增加移动App的命令码.
	 */
	public static final int CMDKIND_ADDMOBILE = 83;

	/**
	 * 下载短信命令码.
	 */
	public static final int CMDKIND_DOWNLOADMESSAGES = 86;
	
	public static final int MaxLengthOfBufReceived = 65536;
	
	public static final int NumberOfGpsRecordsSendOutOneTime = 60;

	public static final int STATUS_GROUP_CHOOSED = 1;

	public static final int STATUS_MEMBER_CLICKED = 2;
	
	public static final int STATUS_AUTO_REFRESH = 3;

	public static final int msgWhat_newSmsArrived = 14122;

	public static final int msgWhat_wrongCommand = 14123;

	public static final int msgWhat_ipSettingCommand = 14124;

	public static final int msgWhat_intervalSettingCommand = 14125;

	public static final int msgWhat_loginSettingSentoutFail = 14128;

	public static final int msgWhat_loginSettingSentoutSuccess = 14129;

	public static final int msgWhat_stopSelf = 14137;
	
	public static final int MSGWHAT_DOWNLOAD_GROUPS_RESULT = 14206;

	public static final int MSGWHAT_DOWNLOAD_ROUTE_RESULT = 14207;

	public static final int MSGWHAT_GEOCODE = 14208;
	
	public static final int MSGWHAT_MARKER_CLICKED = 14209;

	public static final int MSGWHAT_EDIT_GROUP_RESULT = 14210;

	public static final int MSGWHAT_DELETE_GROUP_RESULT = 14212;

	public static final int MSGWHAT_EDIT_MEMBER_RESULT = 14211;

	public static final int MSGWHAT_DELETE_MEMBER_RESULT = 14213;
	
	public static final int MSGWHAT_REFRESH_GROUPS = 14214;
	
	public static final int MSGWHAT_CHECKPAY = 14215;
	
	public static final int MSGWHAT_DOWNLOAD_DUTY_RESULT = 14216;
	
	public static final int MSGWHAT_NEWGROUP_RESULT = 14204;

	public static final int MSGWHAT_JOINGROUP_RESULT = 14205;
	
	public static final int MSGWHAT_SETENDDATES = 14203;
	
	public static final int MSGWHAT_GETENDDATES = 14202;
	
	public static final String EmptyIMEI = "000000000000000";

	/**
	 * 设置TCP发送的GPS数据包长度.
	 */
	private static final int length_gpsPacket = 22;

	/**
	 * 设置TCP发送的GPS数据包长度.
	 */
	public static final int length_gpsPacket_with_accuracy = 25;	
	
	/**
	 * 设置TCP发送的回复GPS数据包长度.
	 */
	public static final int length_replyPacket = 40;	
	
	public static final String intentAction_isLoginSettingSuccess = "com.obvarex.android.attendancechampion.isLoginSettingSuccess";

	public static final String seperator = ">~<";
	
	public static final String BeginOfGpsStatus = "ATGS>";

	public static final String intentAction_latlngDisplay = "com.obvarex.android.attendancechampion.latlngDisplay";
	
	/**
	 * These durations are in milliseconds. fiveMinutes is the repeat interval of the CG alarm in
	 * doPeriodicService and openOrCloseGPSByPref.
	 */
	public static final long twoMinutes = 2 * 60 * 1000;
	
	public static final long fiveMinutes = 5 * 60 * 1000;
	
	public static final long tenMinutes = 10 * 60 * 1000;
	
	public static final long anHour = 60 * 60 * 1000;
	
	/**
	 * 默认时间间隔.
	 */
	public static final int gpsIntervalDefault= 1;
	
	/**
	 * 默认起始时间.
	 */
	public static final String gpsBeginTimeDefault = "08:00";

	/**
	 * 默认终止时间.
	 */
	public static final String gpsEndTimeDefault = "20:00";

	/**
	 * 默认距离间隔.
	 */
	public static final int gpsDistanceDefault= 0;
	
	/**
	 * TCP命令包的第一个字节.
	 */
	public static final byte firstByteInSendoutPacket = 0x37;	

	/**
	 * TCP命令包的第二个字节.
	 */
	public static final byte secondByteInSendoutPacket = 'i';	
	
	/**
	 * 任务相关的Intent Extra名称.
	 */
	public static final String intentExtraName_taskId= "com.obvarex.android.attendancechampion.intentExtraName_TaskId";

	public static final String intentExtraName_taskFrom= "com.obvarex.android.attendancechampion.intentExtraName_TaskFrom";

	public static final String intentExtraName_taskTime= "com.obvarex.android.attendancechampion.intentExtraName_TaskTime";

	public static final String intentExtraName_taskSid= "com.obvarex.android.attendancechampion.intentExtraName_TaskSid";

	public static final String intentExtraName_taskKind= "com.obvarex.android.attendancechampion.intentExtraName_TaskKind";
	
	public static final String intentExtraName_taskText= "com.obvarex.android.attendancechampion.intentExtraName_TaskText";
	
	public static final String intentExtraName_msgid= "com.obvarex.android.attendancechampion.intentExtraName_msgid";
	
	public static final String intentExtraName_msg= "com.obvarex.android.attendancechampion.intentExtraName_msg";
	
	public static final String intentExtraName_gpsTime = "com.obvarex.android.attendancechampion.intentExtraName_gpsTime";

	public static final String intentExtraName_gpsAccuracy = "com.obvarex.android.attendancechampion.intentExtraName_gpsAccuracy";
	
	public static final String intentExtraName_ifSaveinbox = "com.obvarex.android.attendancechampion.intentExtraName_ifSaveinbox";
	
	public static final int RESULTCODE_OK = 1;

	public static final int RESULTCODE_CANCEL = 0;

	public static final int RESULTCODE_CHOOSE_DATE_OK = 2;
	
	public static final int RESULTCODE_INVITE_ATTEND = 3;
	
	public static final int RESULTCODE_EDIT_GROUP_OK = 4;
	
	public static final int RESULTCODE_DELETE_GROUP_OK = 5;
	
	public static final int RESULTCODE_EDIT_MEMBER_OK = 6;
	
	public static final int RESULTCODE_DELETE_MEMBER_OK = 7;

	public static final int REQUESTCODE_CHOOSE_DATE = 101;
	
	public static final int REQUESTCODE_LONGPRESS_GROUP = 102;
	
	public static final int REQUESTCODE_LONGPRESS_MEMBER = 103;
	
	public static final int REQUESTCODE_GROUP = 104;
	
	public static final int REQUESTCODE_CHOOSE_DUTY = 105;
	
	public static final int REQUESTCODE_CHOOSE_ACTION = 106;
	
	public static final int REQUESTCODE_PAY = 107;

	public static final int CHOOSE_MESSAGE_OK = 1;
	
	public static final int CHOOSE_MESSAGE_CANCEL = 0;

	public static final String LOCATIONTYPE = "bd09ll";

	public static final String intentExtraName_tcpService = "com.obvarex.android.attendancechampion.intentExtraName_tcpService";

	public static final String intentExtraName_helpAbout = "com.obvarex.android.attendancechampion.intentExtraName_helpAbout";

	public static final String intentExtraName_tcpSlowOrFast = "com.obvarex.android.attendancechampion.intentExtraName_TcpSlowOrFast";

	public static final String intentExtraName_smsAddress = "com.obvarex.android.attendancechampion.intentExtraName_smsAddress";

	public static final String intentExtraName_smsText = "com.obvarex.android.attendancechampion.intentExtraName_smsText";

	public static final String intentExtraName_location = "com.obvarex.android.attendancechampion.location";

	public static final String intentExtraName_locationTime = "com.obvarex.android.attendancechampion.intentExtraName_locationTime";

	public static final String intentExtraName_locationProvider = "com.obvarex.android.attendancechampion.intentExtraName_locationProvider";

	public static final String intentExtraName_locationAccuracy = "com.obvarex.android.attendancechampion.intentExtraName_locationAccuracy";

	public static final String intentExtraName_locationTimeString = "com.obvarex.android.attendancechampion.intentExtraName_locationTimeString";

	public static final String intentExtraName_ifOpenGpsListener = "com.obvarex.android.attendancechampion.intentExtraName_ifOpenGpsListener";
	
	public static final String intentExtraName_locationInterval = "com.obvarex.android.attendancechampion.intentExtraName_locationInterval";

	public static final String intentExtraName_replayStart = "com.obvarex.android.attendancechampion.intentExtraName_replayStart";

	public static final String intentExtraName_replayEnd = "com.obvarex.android.attendancechampion.intentExtraName_replayEnd";

	public static final String intentExtraName_replayDuration = "com.obvarex.android.attendancechampion.intentExtraName_replayDuration";

	public static final String intentExtraName_replayTodayYesterday = "com.obvarex.android.attendancechampion.intentExtraName_replayTodayYesterday";

	public static final String intentExtraName_groupInfo = "com.obvarex.android.attendancechampion.intentExtraName_groupInfo";

	public static final String intentExtraName_memberInfo = "com.obvarex.android.attendancechampion.intentExtraName_memberInfo";

	public static final String intentExtraName_allGroups = "com.obvarex.android.attendancechampion.intentExtraName_allGroups";
	
	public static final String intentExtraName_routeDate = "com.obvarex.android.attendancechampion.intentExtraName_routeDate";

	public static final String intentExtraName_Member_Aid = "com.obvarex.android.attendancechampion.intentExtraName_Member_Aid";

	public static final String intentExtraName_Member_Phone = "com.obvarex.android.attendancechampion.intentExtraName_Member_Phone";

	public static final String intentExtraName_Member_Nickname = "com.obvarex.android.attendancechampion.intentExtraName_Member_Nickname";

	public static final String intentExtraName_Action_Type = "com.obvarex.android.attendancechampion.intentExtraName_Action_Type";
	
	public static final String intentExtraName_sentOutCmdKind = "com.obvarex.android.attendancechampion.intentExtraName_SentOutCmdKind";
	
	public static final String intentExtraName_ifLoginSettingSentout = "com.obvarex.android.attendancechampion.intentExtraName_ifLoginSettingSentout";
	
	public static final String intentExtraName_Navigation_FromTo = "com.obvarex.android.attendancechampion.intentExtraName_Navigation_FromTo";
	
	public static final String intentExtraName_Navigation_Mode = "com.obvarex.android.attendancechampion.intentExtraName_Navigation_Mode";
	
	public static final String intentExtraName_No_Navigation_Reason = "com.obvarex.android.attendancechampion.intentExtraName_No_Navigation_Reason";

	public static final String intentExtraName_Pay_Aid = "com.obvarex.android.attendancechampion.intentExtraName_Pay_Aid";

	public static final String intentExtraName_Pay_Nickname = "com.obvarex.android.attendancechampion.intentExtraName_Pay_Nickname";
	
	public static final String MARKER_TYPE_ARROW = "MARKER_TYPE_ARROW";
	
	public static final String MARKER_TYPE_DUTY = "MARKER_TYPE_DUTY";
	
	public static final String MARKER_TYPE_MEMBER = "MARKER_TYPE_MEMBER";
	
	public static final String GPOS_KIND_GPS = "gps";

	public static final String GPOS_KIND_DUTY = "duty";
	
	public static final float BANNER_POSSIBILITY = 0.5f;
	
	public static final float INTERSTITIAL_POSSIBILITY_GROUP_CHOOSED = 0.3f;
	
	public static final float INTERSTITIAL_POSSIBILITY_ROUTE_SHOWN = 0.45f;

	public static final String BUNDLE_MARKER_TYPE = "BUNDLE_MARKER_TYPE";

	public static final String BUNDLE_MARKER_INDEX = "BUNDLE_MARKER_INDEX";

	public static final String BUNDLE_MARKER_MAKETIME = "BUNDLE_MARKER_MAKETIME";
	
	public static final String BUNDLE_ARROW_MAKETIME = "BUNDLE_ARROW_MAKETIME";
	
	public static final String BUNDLE_ARROW_SPEED = "BUNDLE_ARROW_SPEED";
	
	public static final String BUNDLE_ARROW_ACCURACY= "BUNDLE_ARROW_ACCURACY";
	
	public static final String BUNDLE_DUTY_STATUS = "BUNDLE_DUTY_STATUS";
	
	public static final String BUNDLE_DUTY_TITLE = "BUNDLE_DUTY_TITLE";

	public static final int AD_ADMOB = 1;
	
	public static final int AD_MOGO = 2;
	
	public static final int AD_BAIDU = 3;
	
	public static final String DIRECTION_MODE_DRIVE = "drive";
	
	public static final String DIRECTION_MODE_BUS = "bus";
	
	public static final String DIRECTION_MODE_WALK = "walk";
	
	public static final String DIRECTION_MODE_BIKE = "bike";

	public static final int Navigation_Ok = 0;

	public static final int Navigation_No_Source_Position = 1;

	public static final int Navigation_No_Destination_Position = 2;

	public static final int Navigation_No_Both_Position = 3;

	public static final int Navigation_Source_is_Destination = 4;
	
	/**
	 * Radius in metres (6378.137 km times 1000), so getDistance and getDistance2 return metres.
	 */
	private static float EARTH_RADIUS = (float) 6378.137 * 1000;

	/**
	 * SharedPreferences工具方法, 取取String型PREF.
	 * 
	 * @param ctx 上下文
	 * @param strPref 所取的PREF名称
	 * @param strDefault 未取到时取的默认值
	 * @return 所取的值，未取到时为默认值
	 */
	public static final String getPref(final Context ctx, final String strPref, final String strDefault) {
		// Each call fetches the same named preferences file, and a missing key returns the
		// default. If the key holds a value of a different type, SharedPreferences throws
		// ClassCastException, so each key must be read with the overload matching the type it was
		// written with.
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(strPref, strDefault);
	}
	
	/**
	 * SharedPreferences工具方法, 取取int型PREF.
	 * 
	 * @param ctx 上下文
	 * @param strPref 所取的PREF名称
	 * @param iDefault 未取到时取的默认值
	 * @return 所取的值，未取到时为默认值
	 */
	public static final int getPref(final Context ctx, final String strPref, final int iDefault) {
		// The overload is chosen by the default's type: getPref(ctx, PREFS_GPSTime, 0L) calls
		// getLong, while a plain 0 would call this int version and throw against a stored long.
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(strPref, iDefault);
	}
	
	/**
	 * SharedPreferences工具方法, 取取long型PREF.
	 * 
	 * @param ctx 上下文
	 * @param strPref 所取的PREF名称
	 * @param lDefault 未取到时取的默认值
	 * @return 所取的值，未取到时为默认值
	 */
	public static final long getPref(final Context ctx, final String strPref, final long lDefault) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(strPref, lDefault);
	}
	
	/**
	 * SharedPreferences工具方法, 取取Float型Pref.
	 * 
	 * @param ctx 上下文
	 * @param strPref 所取的PREF名称
	 * @param fDefault 未取到时取的默认值
	 * @return 所取的值，未取到时为默认值
	 */
	public static final float getPref(final Context ctx, final String strPref, final float fDefault) {
		// Callers pass 0f to reach this float version; a literal 0.0 would be a double and match
		// no overload.
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getFloat(strPref, fDefault);
	}	
	
	/**
	 * SharedPreferences工具方法, 取取Boolean型PREF.
	 * 
	 * @param ctx 上下文
	 * @param strPref 所取的PREF名称
	 * @param bDefault 未取到时取的默认值
	 * @return 所取的值，未取到时为默认值
	 */
	public static final boolean getPref(final Context ctx, final String strPref, final boolean bDefault) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(strPref, bDefault);
	}
	
	/**
	 * SharedPreferences工具方法, 设置int型PREF.
	 * 
	 * @param ctx 上下文
	 * @param strPref 要设置的PREF名称
	 * @param iValue 对应的int值
	 */
	public static final void setPref(final Context ctx, final String strPref, final int iValue) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putInt(strPref, iValue);
		// commit writes synchronously before returning. Its boolean result is dropped here and in
		// the other setters, so a failed write is not reported to the caller.
		prefEditor.commit();
	}
	
	/**
	 * SharedPreferences工具方法, 设置String型Pref.
	 * 
	 * @param ctx 上下文
	 * @param strPref 要设置的PREF名称
	 * @param strValue 对应的字符串值
	 */
	public static final void setPref(final Context ctx, final String strPref, final String strValue) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(strPref, strValue);
		prefEditor.commit();
	}	
	
	/**
	 * SharedPreferences工具方法, 设置Long型Pref.
	 * 
	 * @param ctx 上下文
	 * @param strPref 要设置的PREF名称
	 * @param lValue 对应的Long值
	 */
	public static final void setPref(final Context ctx, final String strPref, final long lValue) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putLong(strPref, lValue);
		prefEditor.commit();
	}	
	
	/**
	 * SharedPreferences工具方法, 设置Float型Pref.
	 * 
	 * @param ctx 上下文
	 * @param strPref 要设置的PREF名称
	 * @param fValue 对应的Float值
	 */
	public static final void setPref(final Context ctx, final String strPref, final float fValue) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putFloat(strPref, fValue);
		prefEditor.commit();
	}
	
	/**
	 * SharedPreferences工具方法, 设置Boolean型PREF.
	 * 
	 * @param ctx 上下文
	 * @param strPref 要设置的PREF名称
	 * @param bValue 对应的Boolean值
	 */
	public static final void setPref(final Context ctx, final String strPref, final boolean bValue) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(strPref, bValue);
		prefEditor.commit();
	}
	
	/**
	 * Latitude and longitude are narrowed to float, which keeps about seven significant digits,
	 * for example around 1 metre of resolution at 116.39. One commit changes all three keys
	 * together.
	 */
	public static final void setCirclePref(final Context ctx, final double lat, final double lng, final int radius) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putFloat(PREFS_SCOPE_CIRCLE_LATITUDE, (float)lat);
		prefEditor.putFloat(PREFS_SCOPE_CIRCLE_LONGITUDE, (float)lng);
		prefEditor.putInt(PREFS_SCOPE_CIRCLE_RADIUS, radius);
		prefEditor.commit();
		
	}
	
	/**
	 * Writes the six values of one GPS reading in a single commit, so a reader sees either all old
	 * or all new values. The reply, SMS and photo builders read time, latitude and longitude back
	 * from these keys.
	 */
	public static final void saveGpsPref(final Context ctx, final float lat, final float lng, final float spd, final long thisTime, final float distance, final float accuracy) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putFloat(PREFS_GPSLatitude, lat);
		prefEditor.putFloat(PREFS_GPSLongitude, lng);
		prefEditor.putFloat(PREFS_GPSSpeed, spd);
		prefEditor.putLong(PREFS_GPSTime, thisTime);
		prefEditor.putFloat(PREFS_GPSDistance, distance);
		prefEditor.putFloat(PREFS_GPSAccuracy, accuracy);
		prefEditor.commit();
		
	}

	/**
	 * 从preference中读取服务器名称，呼叫getPref(strPref, strDefault).
	 * 
	 * @param ctx 上下文
	 * @return 服务器名称
	 */
	public static final String getServerName(final Context ctx) {
		// Returns the built-in serverName default until PREFS_ServerName has been stored.
		return getPref(ctx, PREFS_ServerName, serverName);
	}

	/**
	 * 从preference中读取服务器UDP端口，呼叫getPref(strPref, strDefault).
	 * 
	 * @param ctx 上下文
	 * @return 服务器UDP端口
	 */
	public static final int getServerUDPport(final Context ctx) {
		return getPref(ctx, PREFS_ServerUDPport, serverUDPport);
	}	
	
	/**
	 * 从preference中读取服务器TCP端口，呼叫getPref(strPref, strDefault).
	 * 
	 * @param ctx 上下文
	 * @return 服务器TCP端口
	 */
	public static final int getServerTCPport(final Context ctx) {
		return getPref(ctx, PREFS_ServerTCPport, serverTCPport);
	}
	
	/**
	 * Reports false when the flag has never been written.
	 */
	public static final boolean getIfGPSstarted(final Context ctx) {
		return getPref(ctx, PREFS_IfGPSstarted, false);
	}

	/**
	 * 设置服务器IP地址到preference中，呼叫setPref(strPref, strValue).
	 * 
	 * @param ctx 上下文
	 * @param serverIP 服务器IP地址
	 */
	public static final void setServerAddress(final Context ctx, final String serverIP) {
		// Writes PREFS_ServerAddress, a key separate from PREFS_ServerName, which is the key
		// getServerName reads.
		GP.setPref(ctx, PREFS_ServerAddress, serverIP);
	}
	
	/**
	 * 设置服务器TCP端口到preference中，呼叫setPref(strPref, iValue).
	 * 
	 * @param ctx 上下文
	 * @param tp 服务器TCP端口
	 */
	public static final void setServerTCPport(final Context ctx, final int tp) {
		GP.setPref(ctx, PREFS_ServerTCPport, tp);
	}
	
	/**
	 * 设置服务器UDP端口到preference中，呼叫setPref(strPref, iValue).
	 * 
	 * @param ctx 上下文
	 * @param up 服务器UDP端口
	 */
	public static final void setServerUDPport(final Context ctx, final int up) {
		GP.setPref(ctx, PREFS_ServerUDPport, up);
	}
	
	public static final void setIfGPSstarted(final Context ctx, final boolean bStarted) {
		GP.setPref(ctx, PREFS_IfGPSstarted, bStarted);
	}
	
	/**
	 * 显示Toast工具方法，显示strToast 以短的时间长度.
	 * 
	 * @param ctx 上下文
	 * @param strToast 要显示的Toast Text
	 */
	public static final void makeToast(final Context ctx, final String strToast) {
		// Toast.makeText needs a thread with a Looper, so this is normally called from the main
		// thread.
		Toast.makeText(ctx, strToast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Lays out a 15-byte packet: two fixed header bytes, the command code, a four-byte big-endian
	 * count in bytes 3 to 6 whose value 15 equals the array length, then eight id bytes in 7 to 14
	 * filled by sendAndroidIdToBuf.
	 */
	public static final byte[] makeHeartbeatBuf(final Context ctx) {
		// 37 69 40 长度 AndroidId
		byte[] heartBeatBuf = new byte[15];
		
		heartBeatBuf[0] = GP.firstByteInSendoutPacket;
		heartBeatBuf[1] = GP.secondByteInSendoutPacket;
		heartBeatBuf[2] = GP.CMDKIND_HEARTBEAT;
		heartBeatBuf[3] = 0; // 本命令的内容长度为0
		heartBeatBuf[4] = 0;
		heartBeatBuf[5] = 0;
		heartBeatBuf[6] = 15;
		sendAndroidIdToBuf(ctx, heartBeatBuf);
		
		return heartBeatBuf;
	}
	
	/**
	 * Same 15-byte layout as makeHeartbeatBuf, with CMDKIND_ZEROPHOTO in byte 2.
	 */
	public static final byte[] makeZeroPhotoBuf(final Context ctx) {
		// 37 69 4C 长度 AndroidId
		byte[] tcpBuf = new byte[15];
		
		tcpBuf[0] = GP.firstByteInSendoutPacket;
		tcpBuf[1] = GP.secondByteInSendoutPacket;
		tcpBuf[2] = GP.CMDKIND_ZEROPHOTO;
		tcpBuf[3] = 0; // 本命令的内容长度为0
		tcpBuf[4] = 0;
		tcpBuf[5] = 0;
		tcpBuf[6] = 15;
		sendAndroidIdToBuf(ctx, tcpBuf);
		
		return tcpBuf;
	}
	
	/**
	 * Parses the first 16 characters of getAndroidId as eight pairs of hex digits and writes them
	 * to buf[7] through buf[14]. The buffer therefore needs at least 15 bytes. If the buffer is
	 * shorter, the caught exception stops the loop and bytes already written stay.
	 */
	public static final void sendAndroidIdToBuf(final Context ctx, final byte[] buf) {
		
		String strAndroidId;
		int iHigh, iLow;
		strAndroidId = getAndroidId(ctx);
		try {
			// Pair i uses characters 2i and 2i+1. For example, "A1" gives high 10 and low 1, so 10
			// * 16 + 1 = 161, which is stored as the signed byte -95.
			for (int i = 0; i < 8; ++i ) {
				iHigh = 0;
				iLow = 0;

				// Any character at or above 'A' is treated as a letter digit; this relies on
				// getAndroidId upper-casing the id, since lowercase letters would also pass this
				// test but give larger values.
				if (strAndroidId.charAt(i * 2) >= 'A') {
					iHigh = 10 + strAndroidId.charAt(i * 2) - 'A';
				} else {
					iHigh = strAndroidId.charAt(i * 2) - '0';
				}
				
				if (strAndroidId.charAt(i * 2 + 1) >= 'A') {
					iLow = 10 + strAndroidId.charAt(i * 2 + 1) - 'A';
				} else {
					iLow = strAndroidId.charAt(i * 2 + 1) - '0';
				}

				// The & 0xff keeps the low eight bits before the narrowing cast.
				buf[i + 7] = (byte) ((iHigh * 16 + iLow) & 0xff);
			}
		} catch (Exception e) {
			// nothing to do
		}
	}
	
	/**
	 * Builds a 22-byte record: time in bytes 0 to 6, latitude 7 to 10, longitude 11 to 14,
	 * altitude 15 to 17, speed 18 to 19 and direction 20 to 21.
	 */
	private static byte[] convertGpsToArray(final long t1, final float lat, final float lng, final float alt, final float spd, final float drc) {
		
		byte[] buf = new byte[length_gpsPacket];
		convertTimeToArray(t1, buf, 0);
		convertFloatToArray4(lat, buf, 7);	
		convertFloatToArray4(lng, buf, 11);	
		convertFloatToArray3(alt, buf, 15);	
		convertFloatToArray2(spd, buf, 18);	
		convertFloatToArray2(drc, buf, 20);	
			
		return buf;	
	}

	/**
	 * Same layout as the 22-byte form, with accuracy appended in three bytes at 22 to 24, giving
	 * 25 bytes.
	 */
	public static byte[] convertGpsToArray(final long t1, final float lat, final float lng, final float alt, final float spd, final float drc, final float accuracy) {
		
		byte[] buf = new byte[length_gpsPacket_with_accuracy];
		convertTimeToArray(t1, buf, 0);
		convertFloatToArray4(lat, buf, 7);	
		convertFloatToArray4(lng, buf, 11);	
		convertFloatToArray3(alt, buf, 15);	
		convertFloatToArray2(spd, buf, 18);	
		convertFloatToArray2(drc, buf, 20);	
		convertFloatToArray3(accuracy, buf, 22);	
			
		return buf;	
	}
	
	/**
	 * Builds a 40-byte record: GPS time 0 to 6, latitude 7 to 10, longitude 11 to 14, reply time
	 * 15 to 21, taskId big-endian in 22 to 25, and up to 14 bytes of tc from 26. A shorter tc
	 * leaves the tail zero, and a null tc throws.
	 */
	public static byte[] convertReplyToArray(final long t1, final float lat, final float lng, final long t2, final int taskId, final byte[] tc) {
		
		int tcLength = 14;
		byte[] buf = new byte[length_replyPacket];
		
		if (tc.length < tcLength) {
			tcLength = tc.length;
		}

		convertTimeToArray(t1, buf, 0);
		convertFloatToArray4(lat, buf, 7);	
		convertFloatToArray4(lng, buf, 11);	
		convertTimeToArray(t2, buf, 15);
		// Each byte keeps the low eight bits after the shift. For taskId 0x80000001, the top mask
		// gives a negative int, and the arithmetic shift yields 0xFFFFFF80, whose low byte 0x80 is
		// what lands in buf[22].
		buf[25] = (byte)( taskId & 0xFF);          
		buf[24] = (byte)((taskId & 0xFF00) >> 8);     
		buf[23] = (byte)((taskId & 0xFF0000) >> 16);  
		buf[22] = (byte)((taskId & 0xFF000000) >> 24);        
		
		for(int i = 0; i < tcLength; ++i) {
			buf[i + 26] = tc[i];
		}	
			
		return buf;	
	}
	
	public static byte[] convertReplyToArray(final Context ctx, final int taskId, final byte[] tc) {
		
		byte[] buf = new byte[length_replyPacket];	

		// GPS time and position come from the last saveGpsPref values. If none was saved, time 0
		// and coordinates 0 are encoded.
		final long t1 = getPref(ctx, PREFS_GPSTime, 0L);
		final float lat = getPref(ctx, PREFS_GPSLatitude, 0f);	
		final float lng = getPref(ctx, PREFS_GPSLongitude, 0f);	
		final long t2 = System.currentTimeMillis();	
		int tcLength;
		// tc must hold at least one byte, because tc[0] is read below and an empty array throws
		// ArrayIndexOutOfBoundsException.
		if (tc.length < 14) {
			tcLength = tc.length;
		} else {
			tcLength = 14;
		}
		
		// When the first task byte equals 17, both time fields get the current time; otherwise
		// bytes 0 to 6 carry the stored GPS time.
		if (tc[0] == 17) { // 该任务类型用当前时间作为GPS时间
			convertTimeToArray(t2, buf, 0);
		} else {
			convertTimeToArray(t1, buf, 0);
		}
		
		convertFloatToArray4(lat, buf, 7);	
		convertFloatToArray4(lng, buf, 11);	
		convertTimeToArray(t2, buf, 15);
		
		buf[22] = (byte)((taskId >> 24) & 0xFF);        
		buf[23] = (byte)((taskId >> 16) & 0xFF);        
		buf[24] = (byte)((taskId >> 8) & 0xFF);        
		buf[25] = (byte)(taskId & 0xFF);       
		
		for(int i = 0; i < tcLength; ++i) {
			buf[i + 26] = tc[i];
		}	
			
		return buf;	
	}
	
	/**
	 * Same 40-byte layout as the tc variants, with the reply taken from a string instead of raw
	 * bytes.
	 */
	public static byte[] convertReplyToArray(final Context ctx, final int taskId, final String replyMsg) {

		byte[] replyBuf;
		int i;

		final long t1 = getPref(ctx, PREFS_GPSTime, 0L);
		final float lat = getPref(ctx, PREFS_GPSLatitude, 0f);	
		final float lng = getPref(ctx, PREFS_GPSLongitude, 0f);	
		final long t2 = System.currentTimeMillis();	
		
		// 回复内容最多14字节，共26+14=40
		byte[] buf = new byte[length_replyPacket];
		
		convertTimeToArray(t1, buf, 0);
		convertFloatToArray4(lat, buf, 7);	
		convertFloatToArray4(lng, buf, 11);	
		convertTimeToArray(t2, buf, 15);
		
		buf[22] = (byte)((taskId >> 24) & 0xFF);        
		buf[23] = (byte)((taskId >> 16) & 0xFF);        
		buf[24] = (byte)((taskId >> 8) & 0xFF);        
		buf[25] = (byte)(taskId & 0xFF);       
		
		try {
			// The 14-byte limit below counts encoded bytes, not characters. Five 3-byte UTF-8
			// characters make 15 bytes, so only the first 14 are copied and the fifth character is
			// cut after two of its bytes.
			replyBuf = replyMsg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(GP.TAG, "smsReceiver:utf8 encoding is not supported! ");
			replyBuf = replyMsg.getBytes();	
		}	
		int length;
		// This yields min(length, 14): a length of 14 takes this branch and keeps all 14, and 15
		// or more takes the else branch.
		if (replyBuf.length < 15) {
			length = replyBuf.length;
		} else {
			length = 14;
		}
		for(i = 0; i < length; ++i) {
			buf[i + 26] = replyBuf[i];
		}	
			
		return buf;	
	}
	
	/**
	 * Variable-length record: a two-byte big-endian total length, GPS time at 2 to 8, latitude 9
	 * to 12, longitude 13 to 16, send time 17 to 23, and the UTF-8 text from 24.
	 */
	public static byte[] convertSmsToArray(final long t1, final float lat, final float lng, final long t2, final String strSms) {
		
		byte[] smsBuf;

		try {
			smsBuf = strSms.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(GP.TAG, "smsReceiver:utf8 encoding is not supported! ");
			smsBuf = strSms.getBytes();	
		}	

		// 总长度为24+smsBuf.length
		int bufLength = 24 + smsBuf.length;
		byte[] buf = new byte[bufLength];
		
		// The length counts the whole buffer, header included. A 100-byte text gives 124, stored
		// as 0 and 124. Only the low 16 bits are kept, so a total of 65,560 (0x10018) is written
		// as 0x00, 0x18.
		buf[1] = (byte)(bufLength & 0xff);          
		buf[0] = (byte)((bufLength & 0xff00) >> 8);    
		
		convertTimeToArray(t1, buf, 2);
		convertFloatToArray4(lat, buf, 9);	
		convertFloatToArray4(lng, buf, 13);	
		convertTimeToArray(t2, buf, 17);
		
		for(int i = 0; i < smsBuf.length; ++i) {
			buf[i + 24] = smsBuf[i];
		}	
			
		return buf;	
	}
	
	/**
	 * Same layout as the explicit-argument version, with GPS time and position read from the last
	 * saveGpsPref values and the send time taken from the clock.
	 */
	public static byte[] convertSmsToArray(final Context ctx, final String strSms) {
		
		byte[] smsBuf;
		final long t1 = getPref(ctx, PREFS_GPSTime, 0L);
		final float lat = getPref(ctx, PREFS_GPSLatitude, 0f);	
		final float lng = getPref(ctx, PREFS_GPSLongitude, 0f);	
		final long t2 = System.currentTimeMillis();	
		
		try {
			smsBuf = strSms.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(GP.TAG, "smsReceiver:utf8 encoding is not supported! ");
			smsBuf = strSms.getBytes();	
		}	

		// 总长度为24+smsBuf.length
		int bufLength = 24 + smsBuf.length;
		byte[] buf = new byte[bufLength];
		
		buf[1] = (byte)(bufLength & 0xff);          
		buf[0] = (byte)((bufLength & 0xff00) >> 8);    
		
		convertTimeToArray(t1, buf, 2);
		convertFloatToArray4(lat, buf, 9);	
		convertFloatToArray4(lng, buf, 13);	
		convertTimeToArray(t2, buf, 17);
		
		for(int i = 0; i < smsBuf.length; ++i) {
			buf[i + 24] = smsBuf[i];
		}	
			
		return buf;	
	}
	
	/**
	 * 短信回复消息转换成数组，不含GPS信息.
	 */
	public static byte[] convertSmsToArrayNoGps(final String strSms) {
		
		byte[] smsBuf;
		
		try {
			smsBuf = strSms.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(GP.TAG, "smsReceiver:utf8 encoding is not supported! ");
			smsBuf = strSms.getBytes();	
		}	

		// Only a two-byte length prefix and the UTF-8 text. For "hi" the result is the four bytes
		// 0, 4, 'h', 'i'.
		int bufLength = 2 + smsBuf.length;
		byte[] buf = new byte[bufLength];
		
		buf[1] = (byte)(bufLength & 0xff);          
		buf[0] = (byte)((bufLength & 0xff00) >> 8);    
		
		for(int i = 0; i < smsBuf.length; ++i) {
			buf[i + 2] = smsBuf[i];
		}	
			
		return buf;	
	}	
	
	/**
	 * A 22-byte header (GPS time, latitude, longitude, capture time) followed by the raw photo
	 * bytes. The array carries no length field of its own.
	 */
	public static byte[] convertPhotoToArray(final long t1, final float lat, final float lng, final long t2, final byte[] photo) {
		
		int bufLength = 22 + photo.length;
		byte[] buf = new byte[bufLength];
		convertTimeToArray(t1, buf, 0);
		convertFloatToArray4(lat, buf, 7);	
		convertFloatToArray4(lng, buf, 11);	
		convertTimeToArray(t2, buf, 15);
		
		for(int i = 0; i < photo.length; ++i) {
			buf[i + 22] = photo[i];
		}	
			
		return buf;
	}
	
	/**
	 * A 26-byte header, the 22-byte time and position header plus taskId big-endian in 22 to 25,
	 * followed by the photo. Position and GPS time come from the stored preference values.
	 */
	public static byte[] convertPhotoToArray(final Context ctx, final byte[] photo, final int taskId) {
		
		int bufLength = 26 + photo.length;
		byte[] buf = new byte[bufLength];
		
		final long t1 = getPref(ctx, PREFS_GPSTime, 0L);
		final float lat = getPref(ctx, PREFS_GPSLatitude, 0f);	
		final float lng = getPref(ctx, PREFS_GPSLongitude, 0f);	
		final long t2 = System.currentTimeMillis();	
		
		convertTimeToArray(t1, buf, 0);
		convertFloatToArray4(lat, buf, 7);	
		convertFloatToArray4(lng, buf, 11);	
		convertTimeToArray(t2, buf, 15);
		buf[22] = (byte)((taskId >> 24) & 0xFF);        
		buf[23] = (byte)((taskId >> 16) & 0xFF);        
		buf[24] = (byte)((taskId >> 8) & 0xFF);        
		buf[25] = (byte)(taskId & 0xFF);       
		
		for(int i = 0; i < photo.length; ++i) {
			buf[i + 26] = photo[i];
		}	
			
		return buf;
	}
	
	private static void convertTimeToArray(final long t1, final byte[] buf, final int iStart) {	
		
		// Timestamp.toString renders the instant in the device's default time zone as "yyyy-mm-dd
		// hh:mm:ss.fffffffff", so the fixed substrings below pick out two-digit fields.
		final String strDate1 = new Timestamp(t1).toString();
			
		// Byte 0 is the constant 20, whatever the century. Bytes 1 to 6 hold the year's last two
		// digits, then month, day, hour, minute and second as plain binary values; for 14:05:09
		// bytes 4 to 6 are 14, 5 and 9.
		buf[iStart + 0] = (byte)20;
		buf[iStart + 1] = (byte)Integer.parseInt(strDate1.substring(2, 4));
		buf[iStart + 2] = (byte)Integer.parseInt(strDate1.substring(5, 7));
		buf[iStart + 3] = (byte)Integer.parseInt(strDate1.substring(8, 10));
		buf[iStart + 4] = (byte)Integer.parseInt(strDate1.substring(11, 13));
		buf[iStart + 5] = (byte)Integer.parseInt(strDate1.substring(14, 16));
		buf[iStart + 6] = (byte)Integer.parseInt(strDate1.substring(17, 19));
	}

	/**
	 * Packs a value as decimal digits, two per byte (0 to 99), in a fixed layout of three integer
	 * digits and five decimals. Bit 7 of byte 0 (adding 128) marks a negative value.
	 */
	private static void convertFloatToArray4(final float value, final byte[] buf, final int iStart) {
		
		float absValue;
		
		if (value >= 0) {
			absValue = value;
		} else {
			absValue = -value;	
		}
		
		// Padding with zeros lets the fixed character indexes below read past a short
		// Float.toString result, such as "39.9".
		final String strL = Float.valueOf(absValue).toString() + "00000000";
			
		// For 116.391 the string is "116.39100000000", so the bytes are 11, 63, 91 and 0, and
		// index 3, the point, is skipped. For 39.9 the middle branch gives 3, 99, 0 and 0, which
		// keeps the same digit positions with a hundreds digit of zero.
		if (absValue >= 100) {
			buf[iStart + 0] = (byte)(((value >= 0)?0:128) + 10 * Character.digit(strL.charAt(0), 10) + Character.digit(strL.charAt(1), 10));
			buf[iStart + 1] = (byte)(10 * Character.digit(strL.charAt(2), 10) + Character.digit(strL.charAt(4), 10));
			buf[iStart + 2] = (byte)(10 * Character.digit(strL.charAt(5), 10) + Character.digit(strL.charAt(6), 10));
			buf[iStart + 3] = (byte)(10 * Character.digit(strL.charAt(7), 10) + Character.digit(strL.charAt(8), 10));
		} else if (absValue >= 10) {
			buf[iStart + 0] = (byte)(((value >= 0)?0:128) + Character.digit(strL.charAt(0), 10));
			buf[iStart + 1] = (byte)(10 * Character.digit(strL.charAt(1), 10) + Character.digit(strL.charAt(3), 10));
			buf[iStart + 2] = (byte)(10 * Character.digit(strL.charAt(4), 10) + Character.digit(strL.charAt(5), 10));
			buf[iStart + 3] = (byte)(10 * Character.digit(strL.charAt(6), 10) + Character.digit(strL.charAt(7), 10));
		} else {
			// Below 10, byte 0 carries only the sign and byte 1 starts with the units digit. For
			// 7.5 the bytes are 0, 75, 0 and 0.
			buf[iStart + 0] = (byte)((value >= 0)?0:128);
			buf[iStart + 1] = (byte)(10 * Character.digit(strL.charAt(0), 10) + Character.digit(strL.charAt(2), 10));
			buf[iStart + 2] = (byte)(10 * Character.digit(strL.charAt(3), 10) + Character.digit(strL.charAt(4), 10));
			buf[iStart + 3] = (byte)(10 * Character.digit(strL.charAt(5), 10) + Character.digit(strL.charAt(6), 10));
		}
	}

	/**
	 * Three-byte packing: byte 0 holds the thousands digit plus flags, byte 1 hundreds and tens,
	 * and byte 2 units and one decimal.
	 */
	private static void convertFloatToArray3(final float value, final byte[] buf, final int iStart) {
		
		float absValue;
		
		if (value >= 0) {
			absValue = value;
		} else {
			absValue = -value;	
		}
		
		final String strL = Float.valueOf(absValue).toString() + "00000000";
			
		// From 1000 up, byte 0 adds 16 for non-negative values or 128 for negative ones. For
		// 1234.5 the bytes are 17, 23 and 45. Below 1000 byte 0 holds only 0 or 128.
		if (absValue >= 1000) {
			buf[iStart + 0] = (byte)(((value >= 0)?16:128) + Character.digit(strL.charAt(0), 10));
			buf[iStart + 1] = (byte)(10 * Character.digit(strL.charAt(1), 10) + Character.digit(strL.charAt(2), 10));
			buf[iStart + 2] = (byte)(10 * Character.digit(strL.charAt(3), 10) + Character.digit(strL.charAt(5), 10));
		} else if (absValue >= 100) {
			buf[iStart + 0] = (byte)((value >= 0)?0:128);
			buf[iStart + 1] = (byte)(10 * Character.digit(strL.charAt(0), 10) + Character.digit(strL.charAt(1), 10));
			buf[iStart + 2] = (byte)(10 * Character.digit(strL.charAt(2), 10) + Character.digit(strL.charAt(4), 10));
		} else if (absValue >= 10) {
			// For 56.7 the bytes are 0, 5 and 67: the tens digit sits alone in byte 1, matching a
			// hundreds digit of zero.
			buf[iStart + 0] = (byte)((value >= 0)?0:128);
			buf[iStart + 1] = (byte)Character.digit(strL.charAt(0), 10);
			buf[iStart + 2] = (byte)(10 * Character.digit(strL.charAt(1), 10) + Character.digit(strL.charAt(3), 10));
		} else {
			// Below 10, only the units digit and the first decimal survive: 7.25 gives 0, 0 and
			// 72.
			buf[iStart + 0] = (byte)((value >= 0)?0:128);
			buf[iStart + 1] = 0;
			buf[iStart + 2] = (byte)(10 * Character.digit(strL.charAt(0), 10) + Character.digit(strL.charAt(2), 10));
		}
	}

	/**
	 * Two-byte packing with the same digit positions, hundreds and tens then units and one
	 * decimal: 123.4 gives 12 and 34, and 5.67 gives 0 and 56. Unlike the four- and three-byte
	 * forms, no sign bit is set.
	 */
	private static void convertFloatToArray2(final float value, final byte[] buf, final int iStart) {
			
		final String strL = Float.valueOf(value).toString() + "00000000";
			
		if (value >= 100) {
			buf[iStart] = (byte)(10 * Character.digit(strL.charAt(0), 10) + Character.digit(strL.charAt(1), 10));
			buf[iStart + 1] = (byte)(10 * Character.digit(strL.charAt(2), 10) + Character.digit(strL.charAt(4), 10));
		} else if (value >= 10) {
			buf[iStart] = (byte)(Character.digit(strL.charAt(0), 10));
			buf[iStart + 1] = (byte)(10 * Character.digit(strL.charAt(1), 10) + Character.digit(strL.charAt(3), 10));
		} else {
			buf[iStart] = 0;
			buf[iStart + 1] = (byte)(10 * Character.digit(strL.charAt(0), 10) + Character.digit(strL.charAt(2), 10));
		}	
	}

	/**
	 * 检验所取GPS点是否合格.
	 * 时间在72小时以内，速度小于400，精度小于200，则返回true.
	 */	
	public static boolean ifCorrectGps(final long gpsTime, final float gpsSpeed, final float accuracy) {	

			// All three limits are checked against the clock at call time, and a reading must pass
			// all of them. A reading 80 hours old fails because 80 > 72 hours, and so does one
			// time-stamped more than three days ahead.
			final long thisTime = System.currentTimeMillis();
			
			if ((gpsSpeed >= MaxSpeedAllowed) || (Math.abs((gpsTime - thisTime)) > 3 * oneDay) || ( accuracy >= MAX_ACCURACY_DEFAULT)) {
				return false;
			} else {
				return true;
			}
	}
	
	/**
	 * The length selects a prefix of "yyyy-MM-dd HH:mm:ss" in local time: 10 gives the date, 16
	 * adds hours and minutes, and 19 adds seconds. Any length outside 1 to 19 returns an empty
	 * string.
	 */
	public static String long2Date(final long lTime, final int length) {	
		
		if (length < 1 || length > 19) {
			return "";
		} else {
			return new Timestamp(lTime).toString().substring(0, length);
		}
	}

	/**
	 * 将日期时间字符串转换成显示用的字符串.
	 * 
	 * @param thedate1 yyyy-MM-dd HH:mm:ss格式的日期时间
	 * @return 今天返回HH:mm，今年返回MM-dd HH:mm，否则返回yyyy-MM-dd HH:mm
	 */
	public static String convertDateString(final String strYesterdayHint, final String thedate1) {

		// thedate1 must hold at least 16 characters or the substrings throw. The first parameter
		// is not read.
		final String today1 = new Timestamp(System.currentTimeMillis()).toString().substring(0, 10);
		
		// On today's date it returns "HH:mm"; within the current year it drops the year, giving
		// "MM-dd HH:mm"; otherwise it returns "yyyy-MM-dd HH:mm".
		if (today1.equals(thedate1.substring(0, 10))) {
			return thedate1.substring(11, 16);
		} else if (today1.substring(0, 4).equals(thedate1.substring(0, 4))) {
			return thedate1.substring(5, 16);
		} else {
			return thedate1.substring(0, 16);
		}
	}
	
	public static String convertDateString(final String strYesterdayHint, final long lTime) {	
		// Formats the millisecond time with the full 19-character pattern, then applies the same
		// today/this-year trimming.
		return convertDateString(strYesterdayHint, long2Date(lTime, 19));
	}	
	
	/**
	 * 获取手机信息，Product,CPU_ABI,TAGS,VERSION_CODES.BASE,MODEL,SDK,VERSION.RELEASE,DEVICE,BRAND,BOARD,FINGERPRINT,ID,MANUFACTURER,USER.
	 */
	public static String getMobileInfo() {	

		// The fields are concatenated in a fixed order, separated by ", ". The VERSION_CODES.BASE
		// entry is the literal 1 rather than a field read from Build.
		return (
				"Product: " + android.os.Build.PRODUCT	+ 
				", CPU_ABI: " + android.os.Build.CPU_ABI +
				", TAGS: " + android.os.Build.TAGS +
				", VERSION_CODES.BASE: " + 1 +
				", MODEL: " + android.os.Build.MODEL +
				", SDK: " + android.os.Build.VERSION.SDK_INT +
				", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE +
				", DEVICE: " + android.os.Build.DEVICE +
				", BRAND: " + android.os.Build.BRAND +
				", BOARD: " + android.os.Build.BOARD +
				", FINGERPRINT: " + android.os.Build.FINGERPRINT +
				", ID: " + android.os.Build.ID +
				", MANUFACTURER: " + android.os.Build.MANUFACTURER +
				", USER: " + android.os.Build.USER
		);
	}

	/**
	 * Maps the default locale to a short code: zh_CN gives "cn", any other Chinese locale (for
	 * example zh_HK, or a bare zh) gives "tw", and a language not listed, such as fr, gives "en".
	 */
	public static String getLocalLanguage() {	
		
		// 返回cn,tw,en,ja,es,pt,ko,ru,de，其他语言返回en
Locale mLocale = Locale.getDefault(); 
String sl = mLocale.getLanguage();
if ("zh".equals(sl)) {
	if (Locale.CHINA.equals(mLocale)) { 
		sl = "cn";
	} else { 
		sl = "tw";
	}
} else if ("en".equals(sl)) {
	sl = "en";
} else if ("ja".equals(sl)) {
	sl = "ja";
} else if ("es".equals(sl)) {
	sl = "es";
} else if ("pt".equals(sl)) {
	sl = "pt";
} else if ("ko".equals(sl)) {
	sl = "ko";
} else if ("ja".equals(sl)) {
	sl = "ja";
} else if ("ru".equals(sl)) {
	sl = "ru";
} else if ("de".equals(sl)) {
	sl = "de";
} else {
	sl = "en";
}
return sl;
	}
	
	/**
	 * 如果网络联通，则返回true.
	 */	
	public static final boolean isInternetConnected(final Context ctx) {	

		// Returns false when the connectivity service or the active network is missing; otherwise
		// it reports that network's isConnected.
		final ConnectivityManager nm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (nm != null && nm.getActiveNetworkInfo() != null)?nm.getActiveNetworkInfo().isConnected():false;
	}

	/**
	 * 如果网络联通，则返回true.
	 */	
	public static final boolean isInternetConnected(final ConnectivityManager nm) {	

		// Same test as the Context version, for a caller that already holds a ConnectivityManager;
		// a null manager gives false.
		return (nm != null && nm.getActiveNetworkInfo() != null)?nm.getActiveNetworkInfo().isConnected():false;
	}

	/**
	 * 如果GPS定位开启，则返回true.
	 */	
	public static final boolean isGpsLocationEnabled(final LocationManager mLocationManager) {	
		// Any exception from the query, including a NullPointerException for a null manager, is
		// reported as disabled.
		boolean bResult = false;

		try {
			bResult = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			bResult = false;	
		}

		return bResult;
	}

	/**
	 * 如果网络定位开启，则返回true.
	 */	
	public static final boolean isNetworkLocationEnabled(final LocationManager mLocationManager) {
		
		// Same pattern as the GPS check, for the network provider.
		boolean bResult = false;

		try {
			bResult = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			bResult = false;	
		}

		return bResult;
	}

	/**
	 * Periodically call services via AlarmManager.
	 * 
	 * @param mContext Context
	 */	
	public static void doPeriodicService(final Context mContext) {

		final String strTimeNow = new Timestamp(System.currentTimeMillis()).toString();
		// strDateNow keeps 11 characters, including the trailing space, so the concatenations
		// below form "yyyy-mm-dd HH:mm:ss". strHMSNow is the current "HH:mm:ss", which is compared
		// below as text with the window bounds.
		final String strDateNow = strTimeNow.substring(0, 11);
		final String strHMSNow = strTimeNow.substring(11, 19);
		final String strGpsBeginTime = GP.getPref(mContext, GP.PREFS_GPSBeginTime, GP.gpsBeginTimeDefault) + ":00";
		final String strGpsEndTime = GP.getPref(mContext, GP.PREFS_GPSEndTime, GP.gpsEndTimeDefault) + ":00";
		Log.d(TAG, "GP:doPeriodicService: locate from " + strGpsBeginTime + " to " + strGpsEndTime);
		long lBeginTime = 0, lEndTime = 0; 
		
		try {
			// The extra nanosecond is below a millisecond, so getTime is unchanged by it. If
			// parsing fails, both times stay 0.
			lBeginTime = Timestamp.valueOf(strDateNow + strGpsBeginTime + ".000000001").getTime();
			lEndTime = Timestamp.valueOf(strDateNow + strGpsEndTime + ".000000001").getTime();
		} catch (Exception e) {
			// Only a toast is shown. Scheduling continues with the 0 times, which are past
			// triggers, so AlarmManager fires those alarms at once.
			GP.makeToast(mContext, "Critical Error in Timestamp, Please exit the app.");
		}
		
		AlarmManager mAlarmManager;	
		PendingIntent piOpenGps, piCloseGps, piCG;
		
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);	
		Intent intentLocationService= new Intent(mContext, BPS.class);
		intentLocationService.putExtra(intentExtraName_ifOpenGpsListener, "open");
		// Request codes 3 and 4 keep the open and close PendingIntents separate.
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same code, so repeated
		// calls do not pile up duplicates.
		piOpenGps = PendingIntent.getService(mContext, 3, intentLocationService, PendingIntent.FLAG_CANCEL_CURRENT);
		// From here on intentLocationService carries "close", because putExtra replaces the value
		// under the same key. Each later startService(intentLocationService) in this method
		// therefore sends "close"; only the copy in the overnight branch sends "open".
		intentLocationService.putExtra(intentExtraName_ifOpenGpsListener, "close");
		piCloseGps = PendingIntent.getService(mContext, 4, intentLocationService, PendingIntent.FLAG_CANCEL_CURRENT);
		Intent intentCG= new Intent(mContext, CG.class);
		piCG = PendingIntent.getService(mContext, 5, intentCG, PendingIntent.FLAG_CANCEL_CURRENT);
		// Fixed-width "HH:mm:ss" strings sort like times. Zero means equal bounds, negative a
		// window inside one day such as 08:00–20:00, and positive a window crossing midnight such
		// as 22:00–06:00.
		final int iCompareResult = strGpsBeginTime.compareTo(strGpsEndTime);
		if (iCompareResult == 0) { 
			// 起止时间相同：取消所有闹钟
			mContext.startService(intentLocationService);
			mAlarmManager.cancel(piOpenGps);	
			mAlarmManager.cancel(piCloseGps);	
			mAlarmManager.cancel(piCG);	
		} else if (iCompareResult < 0) {
			// With window 08:00–20:00 and a current time of 21:00, "21:00:00" >= "20:00:00" holds.
			// The listener closes now, and both alarms move to tomorrow's 08:00 and 20:00.
			if (strHMSNow.compareTo(strGpsEndTime) >= 0) { // 在时间段之后
				// 先启动一次，闹钟从明天开始
				mContext.startService(intentLocationService);
				lBeginTime = lBeginTime + oneDay;
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lBeginTime, oneDay, piOpenGps);
				lEndTime = lEndTime + oneDay;
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lEndTime, oneDay, piCloseGps);
			} else {
				// Before 08:00 the listener is closed now. At 10:00 nothing starts here, but the
				// open alarm's trigger of today's 08:00 has passed and AlarmManager fires it at
				// once, so location opens straight away.
				if (strHMSNow.compareTo(strGpsBeginTime) < 0) {// 在时间段之前，先启动一次
					mContext.startService(intentLocationService);
				}
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lBeginTime, oneDay, piOpenGps);
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lEndTime, oneDay, piCloseGps);
			}
		} else { // 起始时间晚于结束时间，跨越零点
			if (strHMSNow.compareTo(strGpsEndTime) < 0) { // 在结束GPS时间之前
				// Now is inside the window that began last night, so the service opens at once;
				// piOpenGps is kept for the begin time below.
				mContext.startService(new Intent(intentLocationService).putExtra(intentExtraName_ifOpenGpsListener, "open"));
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lEndTime, oneDay, piCloseGps);
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lBeginTime, oneDay, piOpenGps);
			} else if (strHMSNow.compareTo(strGpsBeginTime) > 0) { // 在开始GPS时间之后
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lBeginTime, oneDay, piOpenGps);
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lEndTime + oneDay, oneDay, piCloseGps);
			} else { // 在开始GPS时间之前
				// This branch covers times between the end and the begin, including exactly the
				// begin time. The listener closes now, opens at today's begin time and closes at
				// the next day's end time.
				mContext.startService(intentLocationService);
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lBeginTime, oneDay, piOpenGps);
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lEndTime + oneDay, oneDay, piCloseGps);
			}		
		}
		
		// Runs in every branch. The CG alarm starts now and repeats every five minutes; RTC_WAKEUP
		// wakes the device, and on newer Android versions repeating alarms are inexact and may be
		// batched.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), fiveMinutes, piCG);
	}

	public static void openOrCloseGPSByPref(final Context mContext) {		

		Intent intentLocation = new Intent(mContext, BPS.class);
		// The extra is "open" when automatic on-duty route upload is enabled and "close"
		// otherwise; a missing preference counts as disabled.
		intentLocation.putExtra(GP.intentExtraName_ifOpenGpsListener, GP.getPref(mContext, GP.PREFS_AUTO_UPLOAD_ONDUTY_ROUTE, false)?"open":"close");
		mContext.startService(intentLocation);
		AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intentCG = new Intent(mContext, CG.class);
		// Uses the same component, request code 5 and flag as doPeriodicService. The alarm set or
		// cancelled here is therefore the same CG alarm scheduled there, since AlarmManager.cancel
		// matches by intent identity, not extras.
		PendingIntent piCG = PendingIntent.getService(mContext, 5, intentCG, PendingIntent.FLAG_CANCEL_CURRENT);
		if (GP.getPref(mContext, GP.PREFS_AUTO_UPLOAD_ONDUTY_ROUTE, false)) {
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), fiveMinutes, piCG);	
		} else {
			mAlarmManager.cancel(piCG);
		}
	}

	public static void sendSms(final Context mContext, final String strSmsText, final String strSmsNumber) {

		String strMobile;
		Log.d(TAG, "GP:send SMS of '" + strSmsText + "' to " + strSmsNumber);
		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, new Intent(mContext, SmsMessage.class), 0);
		// Numbers are comma-separated and each one is trimmed. Empty entries are skipped, so "a,
		// ,b" sends to a and b only.
		String[] sa = strSmsNumber.split(",");
		for (int i = 0; i < sa.length; ++ i) {
			strMobile = sa[i].trim();
			if (!strMobile.equals("")) {
				// Text longer than 70 characters is split by divideMessage and sent as a multipart
				// message without status intents. Shorter text goes as one message with pi as its
				// sent intent.
				if (strSmsText.length() > 70) {
					ArrayList<String> msgs = smsManager.divideMessage(strSmsText);
					smsManager.sendMultipartTextMessage(strMobile, null, msgs, null, null);
					Log.d(TAG, "GP:Multipart SMS sent---");
				} else {
					smsManager.sendTextMessage(strMobile, null, strSmsText, pi, null);
					Log.d(TAG, "GP:SMS sent---");
				}
			}
		}
	} 	

	private static double rad(final double d){ 
		// Converts degrees to radians.
		return d * Math.PI / 180.0; 
	}  

	/**
	 * Haversine great-circle distance in metres, rounded to four decimal places. The result does
	 * not depend on which point is passed first. Moving 0.001 degrees in latitude at the same
	 * longitude gives about 6378137 * 0.001 * π/180 ≈ 111.32 m.
	 */
	public static double getDistance(final double afterLat, final double afterLng, final double beforeLat, final double beforeLng) { 

		final double radLat1 = rad(afterLat); 
		final double radLat2 = rad(beforeLat); 
		final double a = radLat1 - radLat2; 
		final double b = rad(afterLng) - rad(beforeLng); 
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2),2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2),2))); 
		s *= EARTH_RADIUS;
		s = Math.round((s * 10000)) / 10000.0;
		return s; 
	}

	public static double getDistance2(final Context ctx, final double beforeLat, final double beforeLng) { 

		// The circle centre comes from the floats saved by setCirclePref.
		final float centerLat = getPref(ctx, GP.PREFS_SCOPE_CIRCLE_LATITUDE, 0f);
		final float centerLng = getPref(ctx, GP.PREFS_SCOPE_CIRCLE_LONGITUDE, 0f);
		// Any stored centre latitude below 0.001, including the unset default 0 and every negative
		// value, makes the method return -1 instead of a distance.
		if (centerLat < 0.001) {
			return -1;
		}
		final double radLat1 = rad(centerLat); 
		final double radLat2 = rad(beforeLat); 
		final double a = radLat1 - radLat2; 
		final double b = rad(centerLng) - rad(beforeLng); 
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2),2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2),2))); 
		s *= EARTH_RADIUS;
		s = Math.round((s * 10000)) / 10000.0;
		return s; 
	}  
	
	public static String wellformedString(final String strText) {
		return strText.trim().replace('\'','`').replace('\"','`').replace('\n',' ').replace('\r',' ').replace('#','@');
	}
	
	public static float dpToPx(final float density, final int dp) {
		// Density 2.0 turns 10 dp into 20 px; unlike getPixelFromDip there is no rounding.
		return (dp * density);
	}
	
	public static float pxToDp(final float density, final int px) {
		// Density 2.0 turns 20 px into 10 dp; a density of 0 gives infinity.
		return (px / density);
	}

	public static boolean isInChinaMainland(final Location location) { 
		final double lat = location.getLatitude(), lng = location.getLongitude();
		// Requires a point inside the box of latitude 18–54 and longitude 73–135, and outside two
		// smaller rectangles. All bounds are strict, so a point exactly on an edge is excluded.
		// The point (30, 125) lies in the first rectangle and gives false.
		return lat > 18 && lat < 54 && lng > 73 && lng < 135 
				&& !(lat > 25 && lat < 40 && lng > 124.4 && lng < 135)
				&& !(lat > 21.80 && lat < 25.40 && lng > 120.00 && lng < 122.10);
	}
	
	public static boolean isChinaLocale() { 
		// Only an exact zh_CN default locale matches; zh alone or other Chinese regions do not.
		return Locale.getDefault().equals(Locale.CHINA);
	}	

    public static String getAndroidId(final Context context) {
    	// Pads the id with sixteen zeros, keeps 16 characters and upper-cases them in the US
    	// locale, so sendAndroidIdToBuf can index 16 characters and sees hex letters as A–F. "abc"
    	// becomes "ABC0000000000000", and a null id becomes "NULL000000000000" through string
    	// concatenation.
    	final String str = (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "0000000000000000").substring(0, 16).toUpperCase(Locale.US); 
    	return str; 
    }    
    
    public static boolean isAdPermitable(final Context context) {
		// True once the current time passes the stored install time plus 30 days. With no stored
		// install time the default 0 makes this true.
		if (System.currentTimeMillis() > (getPref(context, PREFS_FIRST_INSTALL_TIME, 0L) + adDelayDays)) {
			return true;
		} else {
			return false;
		}
    }
    
    public static int getPixelFromDip(final Context context,final int dips) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 11 dips
        // at density 1.5 gives 16.5 + 0.5 = 17.
        return (int)(dips * scale + 0.5f);
    }

    public static int getWindowWidth(final Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();    
        // Fills the metrics from the default display; widthPixels reflects the current
        // orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics) ;
        return metrics.widthPixels;
    }   
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void setIndicatorBounds(final Activity activity, final ExpandableListView elv, final int leftBound, final int rightBound) {

        // Both bounds are measured in from the right edge of the window. At width 1080 and density
        // 3, left 50 and right 10 give 1080 - 150 = 930 and 1080 - 30 = 1050.
        final int width = getWindowWidth(activity);
        
        // Below API 18 it sets the bounds directly; from API 18 it uses the relative form, which
        // follows layout direction. The annotation lets the newer call compile against the lower
        // minimum.
        if (android.os.Build.VERSION.SDK_INT < 18) {
        	elv.setIndicatorBounds(width - getPixelFromDip(activity,leftBound), width - getPixelFromDip(activity,rightBound));
        } else {
        	elv.setIndicatorBoundsRelative(width - getPixelFromDip(activity,leftBound), width - getPixelFromDip(activity,rightBound));
        }
    }
    
    public static long timeString2long(final String strTime) {
    	long lt = 0;
    	try { 
			// A 19-character string is assumed to be "yyyy-MM-dd HH:mm:ss" already and is parsed
			// directly; the appended zeros supply the fraction Timestamp.valueOf accepts.
			if (strTime.length() == 19) {
				lt = Timestamp.valueOf(strTime + ".000000000").getTime();
			} else {
				// Other strings are split on '-', ':' and spaces into six fields. Single-digit
				// fields get a leading zero, so hour "8" becomes "08". Fewer than six fields, or
				// unparseable ones, end in the catch and return 0.
				final String[] satime = strTime.replace('-', ' ').replace(':', ' ').split(" ");
				final StringBuffer sbtime = new StringBuffer();
				sbtime.append(satime[0]);
				sbtime.append("-");
				sbtime.append((satime[1].length() == 1) ? "0" : "");
				sbtime.append(satime[1]);
				sbtime.append("-");
				sbtime.append((satime[2].length() == 1) ? "0" : "");
				sbtime.append(satime[2]);
				sbtime.append(" ");
				sbtime.append((satime[3].length() == 1) ? "0" : "");
				sbtime.append(satime[3]);
				sbtime.append(":");
				sbtime.append((satime[4].length() == 1) ? "0" : "");
				sbtime.append(satime[4]);
				sbtime.append(":");
				sbtime.append((satime[5].length() == 1) ? "0" : "");
				sbtime.append(satime[5]);
				sbtime.append(".000000000");
				lt = Timestamp.valueOf(sbtime.toString()).getTime();
			}
		} catch (Exception e) {
			// nothing to do
		}
    	return lt;
    }
	
	/**
	 * Stores a BDLocation under the CURRENT_POSITION keys in one commit. Its time string goes
	 * through timeString2long, so an unparseable time is stored as 0. The radius is saved as the
	 * accuracy and the direction as the bearing.
	 */
	public static final void setLocationPref(final Context ctx, final BDLocation l) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putLong(PREFS_CURRENT_POSITION_TIME, timeString2long(l.getTime()));
		prefEditor.putFloat(PREFS_CURRENT_POSITION_LATITUDE, (float)l.getLatitude());
		prefEditor.putFloat(PREFS_CURRENT_POSITION_LONGITUDE, (float)l.getLongitude());
		prefEditor.putFloat(PREFS_CURRENT_POSITION_SPEED, l.getSpeed());
		prefEditor.putFloat(PREFS_CURRENT_POSITION_BEARING, l.getDirection());
		prefEditor.putFloat(PREFS_CURRENT_POSITION_ACCURACY, l.getRadius());
		prefEditor.commit();
	}
}
