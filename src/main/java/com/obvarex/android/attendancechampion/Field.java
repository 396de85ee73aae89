/*
 * Defines string constants only, grouped by name prefix: table_, stat_, duty_, gps_, order_,
 * orderStatus_, notice_, sentout_ and short_, plus _id. There are no methods or state, so callers
 * just read the values. The prefixes keep the names apart, but the values are not unique across
 * groups: "sentTime", "makeTime", "orderStatus" and "remark" each appear under more than one
 * prefix, so a value alone does not tell which group it came from.
 */
package com.obvarex.android.attendancechampion;

/**
 * Every member is static final and set from a string literal, which makes each a compile-time
 * constant; Java copies such values into the classes that read them, so changing one here needs
 * those classes rebuilt as well.
 */
public class Field {
	
	static public final String table_no = "no";
	static public final String table_report = "report";
	static public final String table_order_total = "order_total";
	static public final String table_order_received = "order_received";
	static public final String table_order_returned = "order_returned";
	static public final String table_order_finished = "order_finished";
	static public final String table_order_unfinished = "order_unfinished";
	/**
	 * Unlike its neighbours, the name and the value differ here: table_customer holds
	 * "customer_name".
	 */
	static public final String table_customer = "customer_name";
	static public final String table_onduty_time = "onduty_time";
	static public final String table_offduty_time = "offduty_time";
	static public final String table_arrive_time = "arrive_time";
	static public final String table_leave_time = "leave_time";
	static public final String table_onduty_lng = "onduty_lng";
	static public final String table_onduty_lat = "onduty_lat";
	static public final String table_offduty_lng = "offduty_lng";
	static public final String table_offduty_lat = "offduty_lat";
	static public final String table_date = "date";

	static public final String stat_journey_distance_submit = "journey_distance_submit";
	static public final String stat_journey_distance = "journey_distance";
	static public final String stat_journey_expense_submit = "journey_expense_submit";
	
	/**
	 * duty_sent_time shares the value "sentTime" with gps_sent_time, orderStatus_sent_time and
	 * sentout_sent_time.
	 */
	static public final String duty_sent_time = "sentTime";
	static public final String duty_acc = "dutyAcc";
	static public final String duty_aid = "dutyAid";
	static public final String duty_lat = "dutyLat";
	static public final String duty_lng = "dutyLng";
	static public final String duty_date = "dutyDate";
	static public final String duty_name = "dutyName";
	static public final String duty_report = "dutyReport";
	static public final String duty_status = "dutyStatus";
	static public final String duty_time = "dutyTime";
	/**
	 * duty_make_time is one of five constants holding "makeTime"; the others are order_make_time,
	 * orderStatus_make_time, notice_make_time and sentout_make_time.
	 */
	static public final String duty_make_time = "makeTime";
	
	static public final String gps_sent_time = "sentTime";
	static public final String gps_accuracy = "accuracy";
	static public final String gps_lat = "lat";
	static public final String gps_lng = "lng";
	static public final String gps_alt = "alt";
	static public final String gps_speed = "speed";
	static public final String gps_bearing = "bearing";
	static public final String gps_time = "gpsTime";
	
	static public final String order_sid = "orderSid";
	static public final String order_no = "orderNo";
	static public final String order_desc = "orderDesc";
	static public final String order_kind = "orderKind";
	static public final String order_trouble_id = "orderTroubleId";
	/**
	 * order_status and orderStatus_status both hold "orderStatus", just as order_remark and
	 * orderStatus_remark both hold "remark".
	 */
	static public final String order_status = "orderStatus";
	static public final String order_urgency = "orderUrgency";
	static public final String order_arrive_time = "arriveTime";
	static public final String order_leave_time = "leaveTime";
	static public final String order_make_time = "makeTime";
	static public final String order_customer_name = "customerName";
	static public final String order_customer_city = "customerCity";
	static public final String order_customer_address = "customerAddress";
	static public final String order_customer_phone = "customerPhone";
	static public final String order_contactee = "contactee";
	static public final String order_remark = "remark";

	static public final String orderStatus_oid  = "orderOid";
	static public final String orderStatus_sid  = "orderServerId";
	static public final String orderStatus_make_time = "makeTime";
	static public final String orderStatus_status = "orderStatus";
	static public final String orderStatus_remark = "remark";
	static public final String orderStatus_sent_time = "sentTime";
	
	static public final String notice_title = "title";
	static public final String notice_content = "content";
	static public final String notice_make_time = "makeTime";
	
	/**
	 * The value matches the row-id column name that Android cursor adapters require, and it has no
	 * prefix, so it is not tied to one group.
	 */
	static public final String _id = "_id";
	static public final String sentout_make_time = "makeTime";
	static public final String sentout_sent_time = "sentTime";
	static public final String sentout_cmd_kind = "cmdKind";
	static public final String sentout_cmd_data = "cmdData";
    
	/**
	 * short_ values are keys of two to four letters, and several repeat across record kinds:
	 * short_gps_lng and short_duty_lng are both "lg", the lat pair both "lt", the accuracy pair
	 * both "ac". Code that reads these keys must learn the record kind some other way.
	 */
	static public final String short_result_sets = "sets";
	static public final String short_gpos_kind = "gpos";
	static public final String short_gps_speed = "sp";
	static public final String short_gps_time = "gt";
	static public final String short_gps_lng = "lg";
	static public final String short_gps_lat = "lt";
	static public final String short_gps_accuracy = "ac";
	static public final String short_gps_bearing = "br";
	static public final String short_gps_maxid = "mx";
	
	static public final String short_imei = "im";
	static public final String short_duty_make_time = "mt";
	static public final String short_duty_report = "rp";
	static public final String short_duty_status = "st";
	static public final String short_duty_time = "pt";
	static public final String short_duty_name = "nm";
	static public final String short_duty_lng = "lg";
	static public final String short_duty_lat = "lt";
	static public final String short_duty_acc = "ac";

	/**
	 * Among the orderStatus short keys only "mt" is shared, with short_duty_make_time; "si", "os"
	 * and "rk" appear once each.
	 */
	static public final String short_orderStatus_sid = "si";
	static public final String short_orderStatus_make_time = "mt";
	static public final String short_orderStatus_status = "os";
	static public final String short_orderStatus_remark = "rk";
}
