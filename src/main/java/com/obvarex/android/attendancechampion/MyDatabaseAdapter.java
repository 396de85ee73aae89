/*
 * Wraps one SQLite database holding a queue of outgoing binary command records, the device's own
 * location fixes, other members' fixes, one phone number per member, and duty events such as
 * on/off duty and arrive/leave. open() must run first: it builds the nested helper, which creates
 * every table on first use, and every query method works through the shared mSQLiteDatabase.
 * Queued rows start with sentTime 0 and count as unsent while sentTime is under 10000.
 * fetchRecordAndMakeBuf packs recent unsent rows into a framed byte buffer, setSentTime deletes
 * rows, and deleteRecordsFromSentoutTable prunes old ones. The remaining readers turn location and
 * duty rows into maps or JSON, and setDutySent stamps this device's duty rows so getUnsentDutys
 * stops returning them.
 */
package com.obvarex.android.attendancechampion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.baidu.location.BDLocation;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDatabaseAdapter {

    private static final int DATABASE_VERSION = 1;	

    /**
     * Static and empty until the constructor assigns it, so a MyDatabaseAdapter must be
     * constructed before DatabaseHelper reads it as the file name.
     */
    private static String DATABASE_NAME = "";	

    private static final String SENTOUT_TABLE_NAME = "tSentout";	
    private static final String MY_LOCATION_TABLE_NAME = "tMyLocation";	
    private static final String MEMBER_LOCATION_TABLE_NAME = "tMemberLocation";	
    private static final String PHONE_TABLE_NAME = "tPhone";	
    private static final String DUTY_TABLE_NAME = "tDuty";	
	
    private static final String DATABASE_FILE_NAME = "attendancechampion1.sql";	

    private Context mContext = null;
    private SQLiteDatabase mSQLiteDatabase	= null;
    private DatabaseHelper mDatabaseHelper	= null;
    /**
     * This device's id from GP.getAndroidId, read once in the constructor. It is pasted into the
     * duty-table filters that select this device's own rows.
     */
    private String strMyAid = "";

    /**
     * Opens or creates the database file named by DATABASE_NAME at DATABASE_VERSION. onCreate runs
     * only when the file is first created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
	    DatabaseHelper(Context context) {
	
		    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
	
	    /**
	     * Builds all five tables plus the unique index on the phone table in one pass. The duty
	     * table statement has no IF NOT EXISTS, unlike the others.
	     */
	    @Override
	    public void onCreate(SQLiteDatabase database) {
			//SENTOUT
		    database.execSQL(CREATE_SENTOUT_TABLE);
			//MY LOCATION
		    database.execSQL(CREATE_MY_LOCATION_TABLE);
			//OTHERS LOCATION
		    database.execSQL(CREATE_MEMBER_LOCATION_TABLE);
			//phone recoder
		    database.execSQL(CREATE_PHONE_TABLE);
		    // Must run after CREATE_PHONE_TABLE, since the index is built on that table's aid
		    // column.
		    database.execSQL(CREATE_PHONE_INDEX);
			//dutyDetail
		    database.execSQL(CREATE_DUTY_TABLE);
	    }

		//updating from a lower version.
		//It is called when the Database is upgraded by enlarging its version number of DATABASE_VERSION.
	    @Override
	    public void onUpgrade(SQLiteDatabase database, int oldVersion,	int newVersion) {
		    Log.d("attendanceChampion", "===Upgrading database from version " + oldVersion + " to "+ newVersion);
			for(int i = oldVersion + 1; i < newVersion; i++){
		    }
	    }//public void onUpgrade(SQLiteDatabase
    }
 
    /**
     * Sets the shared static file name and caches the device id. It does not open the database;
     * open() does that.
     */
    public MyDatabaseAdapter(Context context) {
	    DATABASE_NAME = "attendancechampion1.sql";
	
	    this.mContext = context;
		this.strMyAid = GP.getAndroidId(mContext);
    }

    /**
     * Creates a fresh helper and opens the database writable, creating the tables on first run.
     * SQLException from the open propagates to the caller.
     */
    public void open()  throws SQLException {
    	mDatabaseHelper = new DatabaseHelper(mContext); 
    	mSQLiteDatabase = mDatabaseHelper.getWritableDatabase(); 
    }

    /**
     * Closing the helper also closes the database it opened, after which isOpen() reports false
     * and the guarded methods return their failure values.
     */
    public void close() { 
        mDatabaseHelper.close();		
    }

    public boolean isOpen() {
        return mSQLiteDatabase.isOpen();
    }
	
	/**
	 * Despite the name, this deletes rows rather than stamping them. It removes every unsent row
	 * of the given kind whose _id is at least rid, and returns true when at least one row went.
	 * For example, rid 40 removes unsent rows 40, 41 and so on of that kind.
	 */
	public boolean setSentTime(int cmd, int rid){
		int cmdKind = cmd;
	    ContentValues args = new ContentValues();
		// Continuous-send photo packets are stored under the plain photo kind, so the kind is
		// mapped back before matching rows.
		if(cmdKind == GP.CMDKIND_PHOTO_CONTINUOUSSEND){
			cmdKind = GP.CMDKIND_PHOTO;
		}
		
	    args.put("sentTime", System.currentTimeMillis());
	    if(mSQLiteDatabase != null && mSQLiteDatabase.isOpen()){
		    return mSQLiteDatabase.delete(SENTOUT_TABLE_NAME, " "
                            + "cmdKind=" + cmdKind + " and sentTime<10000 and _id>=" + rid, null) > 0;
    	}
		else
			return false;
	}

    /**
     * Queues one raw command blob and returns the new row id. It returns -1 when the insert fails
     * or the database is not open. sentTime takes its column default of 0, so the row counts as
     * unsent.
     */
    public long saveInSentOutTable(int cmdKind, byte[] cmdData) {
	    long nReturn = -1;
	    ContentValues initialValues = new ContentValues();
			
	    initialValues.put("cmdKind", cmdKind);
	    initialValues.put("cmdData", cmdData);
	    initialValues.put("createdTime", System.currentTimeMillis());
	    if(mSQLiteDatabase != null && mSQLiteDatabase.isOpen())
		    nReturn = mSQLiteDatabase.insert(SENTOUT_TABLE_NAME, "_id", initialValues);
	    return	nReturn;
	}	

    /**
     * Writes the same fix twice: once as numeric columns in the own-location table for route
     * display, and once as a packed blob queued under cmdKind in the send-out table. The returned
     * id is the send-out row's id, because the first insert's id is overwritten.
     */
    public long saveMyLocationToSendout(int cmdKind, BDLocation location) {
	    long nReturn = -1;
	    ContentValues initialValues;
		
		if(mSQLiteDatabase != null && mSQLiteDatabase.isOpen()){
			// The library fix carries its time as text, so it is converted to epoch milliseconds
			// once and reused for both rows.
			long lTime = GP.timeString2long(location.getTime());
			initialValues = new ContentValues();
			
			initialValues.put("lat", location.getLatitude());
			initialValues.put("lng", location.getLongitude());
			initialValues.put("alt", location.getAltitude());
			initialValues.put("speed", location.getSpeed());
			initialValues.put("bearing", location.getDirection());
			initialValues.put("accuracy", location.getRadius());
			initialValues.put("locationtime", lTime);
			nReturn = mSQLiteDatabase.insert(MY_LOCATION_TABLE_NAME, "_id", initialValues);
			
			
			initialValues = new ContentValues();			
			initialValues.put("cmdKind", cmdKind);
			// The doubles are narrowed to float before packing, so the queued copy keeps less
			// precision than the own-location row.
			initialValues.put("cmdData", GP.convertGpsToArray( lTime, 
			    							(float)location.getLatitude(), 
											(float)location.getLongitude(), 
											(float)location.getAltitude(), 
											(float)location.getSpeed(),
											(float)location.getDirection(), 
											(float)location.getRadius() 
									));
			initialValues.put("createdTime", System.currentTimeMillis());
			nReturn = mSQLiteDatabase.insert(SENTOUT_TABLE_NAME, "_id", initialValues);
			
		}//if(mSQLiteDatabase != null
		return	nReturn;
	}	

    /**
     * Stores another member's fix, keyed by their aid. getRoute later reads it back by aid. It
     * returns the row id, or -1 when the database is not open or the insert fails.
     */
    public long saveMemberLocation(String aid, long Time, double Lat, double Lng, double Alt, double Acc, double Speed, double Direction) {
	    long nReturn = -1;
	    ContentValues initialValues;
		
		if(mSQLiteDatabase != null && mSQLiteDatabase.isOpen()){
			initialValues = new ContentValues();
			
			initialValues.put("aid", aid);
			initialValues.put("lat", Lat);
			initialValues.put("lng", Lng);
			initialValues.put("alt", Alt);
			initialValues.put("speed", Speed);
			initialValues.put("bearing", Direction);
			initialValues.put("accuracy", Acc);
			initialValues.put("locationtime", Time);
			nReturn = mSQLiteDatabase.insert(MEMBER_LOCATION_TABLE_NAME, "_id", initialValues);
			
		}
		return	nReturn;
	}	
	
	/**
	 * Deletes queued rows created before midnight of the oldest day to keep. The number of days
	 * comes from the "DaysPreserve" preference, falling back to GP.daysPreserve. It returns true
	 * if any row was removed.
	 */
	public boolean deleteRecordsFromSentoutTable(Context ctx){
		int iDaysPreserve = GP.getPref(ctx, "DaysPreserve", GP.daysPreserve);
		
		long  iNowTime = System.currentTimeMillis();
		long iFromTime;
		GregorianCalendar today = new GregorianCalendar();
		long day_ms = 24 * 3600 * 1000;
		long hour_ms = 3600 * 1000;
		long minute_ms = 60 * 1000;

		today.setTimeInMillis(iNowTime);
        // Worked example: with 3 days kept and the clock at 14:30:20 local time, this subtracts 2
        // days, 14 h, 30 min and 20 s, giving 00:00:00 two days back. Only the current millisecond
        // fraction is left over.
        iFromTime = iNowTime - (iDaysPreserve - 1) * day_ms
                            - today.get(Calendar.HOUR_OF_DAY) * hour_ms
                            - today.get(Calendar.MINUTE) * minute_ms
                            - today.get(Calendar.SECOND) * 1000;

	    return mSQLiteDatabase.delete(SENTOUT_TABLE_NAME, "createdTime<"+iFromTime, null) > 0;
	}

	/**
	 * Returns unsent rows of one kind created since midnight (days-1) days ago, newest first. The
	 * columns are _id, cmdKind and cmdData, at indexes 0, 1 and 2. The caller must close the
	 * cursor.
	 */
	public Cursor fetchLatestRecords(int cmdKind, int days, int counts){
		long iNowTime = System.currentTimeMillis();
		long iFromTime;
		GregorianCalendar today = new GregorianCalendar();
		long day_ms = 24 * 3600 * 1000;
		long hour_ms = 3600 * 1000;
		long minute_ms = 60 * 1000;

		today.setTimeInMillis(iNowTime);
		iFromTime = iNowTime - (days - 1) * day_ms 
							- today.get(Calendar.HOUR_OF_DAY) * hour_ms
							- today.get(Calendar.MINUTE) * minute_ms
							- today.get(Calendar.SECOND) * 1000;
							
		// A count of 0 means no LIMIT, so every matching row is returned. Any other count becomes
		// the LIMIT text, for example "5".
		if(counts==0)
		    return mSQLiteDatabase.query(SENTOUT_TABLE_NAME, new String[] {"_id", "cmdKind", "cmdData"}, 
                        " cmdKind=" + cmdKind + " and sentTime<10000 and createdTime>=" + iFromTime, 
				        null, null, null, " createdTime DESC ", null);
	  	else
	        return mSQLiteDatabase.query(SENTOUT_TABLE_NAME, new String[] {"_id", "cmdKind", "cmdData"}, 
                        " cmdKind=" + cmdKind + " and sentTime<10000 and createdTime>=" + iFromTime, 
		 		        	null, null, null, " createdTime DESC ", "" + counts);
    }
	
	/**
	 * Builds one outgoing packet from the newest unsent rows of a kind, looking back to
	 * yesterday's midnight. The first 15 bytes are a header, and record data is copied from offset
	 * 15. With no matching rows, the heartbeat buffer from GP is returned instead.
	 */
	public byte[] fetchRecordAndMakeBuf(int cmdKind, int counts){
		byte[] tcpBuf = null;
		Cursor mCursor = null;
		int iLen = 0;
		int iCurrentRecId = -1;
  		int iBaseBytes = 15;
		int iTotalRecordNumber = 0;
		int iRecordCount = 0;
		// Photo, login-setting and add-mobile packets carry a single record, so counts is ignored
		// for them here. Other kinds take up to counts rows, or all rows when counts is 0.
		switch(cmdKind){
		    case GP.CMDKIND_PHOTO:
		    case GP.CMDKIND_LOGINSETTING:
		    case GP.CMDKIND_ADDMOBILE:
				//fetch only 1 record
			    mCursor = fetchLatestRecords(cmdKind, 2, 1);
			    break;
		    default:
                mCursor = fetchLatestRecords(cmdKind, 2, counts);
			    break;
		}
		
		iTotalRecordNumber = mCursor.getCount();
		if(iTotalRecordNumber == 0){
			tcpBuf = GP.makeHeartbeatBuf(mContext);
		}
		else{ 
			byte[] buf;
			
			// A photo packet holds just one blob, so its buffer is sized exactly to the header
			// plus that blob.
			if(cmdKind == GP.CMDKIND_PHOTO){
				if (mCursor.moveToNext()){
					iCurrentRecId = mCursor.getInt(0);				
					buf = mCursor.getBlob(2);
					iLen = buf.length;
					tcpBuf = new byte[iBaseBytes + iLen];
					
					tcpBuf[0] = '7';
					tcpBuf[1] = 'i';
					// For photos, counts only chooses the kind byte: 0 marks a continuous-send
					// packet, and anything else marks a plain photo.
					if(counts == 0)
						tcpBuf[2] = GP.CMDKIND_PHOTO_CONTINUOUSSEND;
					else
						tcpBuf[2] = GP.CMDKIND_PHOTO;
						
					// Called after the kind byte is set and before the payload copy. It receives
					// the whole buffer.
					GP.sendAndroidIdToBuf(mContext, tcpBuf);
					
                	//cmdData only
					for(int i=0; i<iLen; i++){
						tcpBuf[iBaseBytes + i] = buf[i];
					}
					iBaseBytes = iBaseBytes + iLen;
    			
					// Total length is written big-endian across bytes 3 to 6. Example: a 1000-byte
					// photo gives 1015 = 0x3F7, so these bytes become 0, 0, 3 and 0xF7.
					tcpBuf[3] = (byte)(iBaseBytes >> 24 & 0xff);//hi
  					tcpBuf[4] = (byte)(iBaseBytes >> 16 & 0xff);
  					tcpBuf[5] = (byte)(iBaseBytes >> 8 & 0xff);
  					tcpBuf[6] = (byte)(iBaseBytes & 0xff);
					tcpBuf[4] = (byte)(iCurrentRecId & 0xff);
					tcpBuf[3] = (byte)((iCurrentRecId >> 8) & 0xff);
					tcpBuf[1] = (byte)((iCurrentRecId >> 16) & 0xff);
					tcpBuf[0] = (byte)((iCurrentRecId >> 24) & 0xff);
							
				}
				
			}
			else{
                // Fixed-size kinds size the buffer as record length times row count plus 15. SMS
                // gets a 64 KiB buffer and login/add-mobile get 600 bytes, since their record
                // lengths are only known per row.
                switch (cmdKind){
                    case GP.CMDKIND_GPS_WITH_ACCURACY:
                        iLen = GP.length_gpsPacket_with_accuracy;
                        tcpBuf = new byte[iLen*iTotalRecordNumber + iBaseBytes];
                        break;
                    case GP.CMDKIND_REPLY:
                        iLen = GP.length_replyPacket;
                        tcpBuf = new byte[iLen*iTotalRecordNumber + iBaseBytes];
                        break;
                    case GP.CMDKIND_SMS:
                        iLen = 0;
                        tcpBuf = new byte[1024*64];
                        break;
                    case GP.CMDKIND_LOGINSETTING:
                    case GP.CMDKIND_ADDMOBILE:
                        iLen = 0;
                        tcpBuf = new byte[600];
                        break;
                    default:
                        break;
                }//switch
                tcpBuf[0] = '7';
                tcpBuf[1] = 'i';
                tcpBuf[2] = (byte)(cmdKind & 0xff);
				
                GP.sendAndroidIdToBuf(mContext, tcpBuf);
				
                // Appends each row's bytes back to back after the header, counting records as it
                // goes. The cursor is newest first, so iCurrentRecId ends as the oldest row's id.
                while(mCursor.moveToNext()){
                    iCurrentRecId = mCursor.getInt(0);
				
                    buf = mCursor.getBlob(2);
					
                    // Worked example: a blob starting 0x01 0x2C gives 256 + 44 = 300. The copy
                    // below then takes 300 bytes starting at buf[0], so the two length bytes
                    // themselves are included.
                    if(cmdKind == GP.CMDKIND_SMS || 
                        cmdKind == GP.CMDKIND_LOGINSETTING || 
                        cmdKind == GP.CMDKIND_ADDMOBILE) {
                        //the first two bytes of these records hold their length
                        iLen = (((buf[0] & 0xff) <<8) + (buf[1] & 0xff));
                    }
                    // For GPS and reply kinds, iLen stays the fixed packet length set above, so
                    // each record occupies exactly that many bytes.
                    for (int i=0; i<iLen; i++) {
                        tcpBuf[iBaseBytes + i] = buf[i];
                    }
                    iBaseBytes = iBaseBytes + iLen;
                    iRecordCount++;
                }
                // Record count goes big-endian into bytes 3 and 4, and the low 16 bits of the
                // total length into bytes 5 and 6. Example: SMS records of 300 and 120 bytes give
                // count 2 and length 435 = 0x1B3, so bytes 5 and 6 become 0x01 and 0xB3.
                tcpBuf[3] = (byte)(iRecordCount >> 8);
                tcpBuf[4] = (byte)(iRecordCount & 0xff);
                tcpBuf[5] = (byte)(iBaseBytes >> 8 & 0xff);
                tcpBuf[6] = (byte)(iBaseBytes & 0xff);
                tcpBuf[4] = (byte)(iCurrentRecId & 0xff);
                tcpBuf[3] = (byte)((iCurrentRecId >> 8) & 0xff);
                tcpBuf[1] = (byte)((iCurrentRecId >> 16) & 0xff);
                tcpBuf[0] = (byte)((iCurrentRecId >> 24) & 0xff);
			}//else
		}
		// The heartbeat path also opened a cursor, so it is closed on both paths.
		if(mCursor!=null){
			mCursor.close();
		}
		return tcpBuf;		
	}

    /**
     * Walks every own fix in time order and logs the poor ones, those with accuracy of 300 or
     * more, each as time, lat, lng and accuracy. The last good fix before a run of poor ones is
     * logged once ahead of that run. The builder receives no rows, so the returned text is just
     * the opening and closing brackets.
     */
    public String getMyRouteErrorLog(String fromtime, String totime, String title) {
	    StringBuilder sbRoute = new StringBuilder("{\"all\":[");
 	    double thisacc;
 	    long lasttime;
 	    double lastlat, lastlng, lastacc;

        // The single column string expands to seven columns in SQL, so indexes 0 to 6 map to
        // locationtime, lat, lng, alt, speed, accuracy and bearing.
        Cursor cMyRoute = mSQLiteDatabase.query(MY_LOCATION_TABLE_NAME, new String[] {"locationtime, lat, lng, alt, speed, accuracy, bearing"}, null, null, null, null, " locationtime ASC ");

 	    lasttime = 0;
        lastlat = 0; lastlng = 0; lastacc = 0;

        Log.d("attendanceChampion", "-----DB: my route:" + cMyRoute.getCount());
        while (cMyRoute.moveToNext()) {
			thisacc = cMyRoute.getDouble(5);

            // lasttime is reset after the good fix is logged, so a run of consecutive poor fixes
            // prints that preceding good fix only once.
            if(thisacc >= 300){
                if(lasttime > 0){
                    Log.d("attendanceChampion", "===" + GP.long2Date(lasttime, 19) + "," + lastlat + "," + lastlng + "," + lastacc);
                    lasttime = 0;
                }
                Log.d("attendanceChampion", "===" + GP.long2Date(cMyRoute.getLong(0), 19) + "," + cMyRoute.getDouble(1) + "," + cMyRoute.getDouble(2) + "," + cMyRoute.getDouble(5));
                continue;
            }else{
                lasttime = cMyRoute.getLong(0);
                lastlat = cMyRoute.getDouble(1);
                lastlng = cMyRoute.getDouble(2);
                lastacc = cMyRoute.getDouble(5);
            }
		}//while
		sbRoute.append("]}");
		
        if(cMyRoute != null) {
            cMyRoute.close();
        }
		
		return sbRoute.toString();
	}

  	/**
  	 * Returns the fixes of one member in [Start, End), oldest first, as maps keyed rt, lat, lng,
  	 * att, spd, acc and drt. When the "PREFS_Adjust_Route" preference is on, rows over the speed
  	 * and accuracy caps are dropped in SQL, and implausible jumps between kept points are also
  	 * dropped.
  	 */
  	public ArrayList<Map<String,Object>> getRoute(String aid, long Start, long End){
        // 180000 ms is three minutes. Within that gap a point can be kept even if its exact
        // coordinates were rejected before.
        final long MAX_LAST_TIME = 180000;//in ms

        String query_table_name = MY_LOCATION_TABLE_NAME;
        String query_where = "";
        String[] query_args = null;
 		Map<String,Object> map;
	    long lasttime, thistime;
 	    double thislat, thislng, lastlat, lastlng;
		
 	    thistime = 0; thislat = 0; thislng = 0;
        lasttime = 0; lastlat = 0; lastlng = 0;

        query_where = " locationtime>=" + Start + " and locationtime<" + End;
        int maxspeed = -1;

        // Turning filtering on also sets maxspeed from -1 to a real cap, which is what enables the
        // jump check further down.
        if(GP.getPref(mContext, "PREFS_Adjust_Route", false)){
            maxspeed = GP.getPref(mContext, "PREFS_Max_Speed", GP.MAX_SPEED_DEFAULT);
            int maxaccuracy = GP.getPref(mContext, "PREFS_Max_Accuracy", GP.MAX_ACCURACY_DEFAULT);

            query_where += " and speed<" + maxspeed + " and accuracy<" + maxaccuracy;
        }
   
 		ArrayList<Map<String, Object>> alResult = new ArrayList<Map<String,Object>>();
	    // Only another member's id switches to the member table, filtered by a bound aid. The
	    // device's own id reads the own-location table, which has no aid column.
	    if(!aid.equals(GP.getAndroidId(mContext))){
            query_table_name = MEMBER_LOCATION_TABLE_NAME;
            query_where += " and aid=?";
            query_args = new String[]{aid};
        }

        Cursor cMyRoute = mSQLiteDatabase.query(query_table_name, new String[] {"locationtime, lat, lng, alt, speed, accuracy, bearing"}, query_where, query_args, null, null, " locationtime ASC ");

        // Holds "lat,lng" strings of rejected points, so a later fix at exactly the same
        // coordinates after a long gap is treated as the same bad position.
        HashSet<String> errorPositionSet = new HashSet<String>(100);

        while (cMyRoute.moveToNext()) {
			thistime = cMyRoute.getLong(0);
			thislat = cMyRoute.getDouble(1);
			thislng = cMyRoute.getDouble(2);

			map = new HashMap<String, Object>();
			map.put("rt", 	GP.long2Date(thistime, 19));
			map.put("lat", 	thislat);
			map.put("lng", 	thislng);
			map.put("att", 	cMyRoute.getDouble(3));
			map.put("spd", 	cMyRoute.getDouble(4));
			map.put("acc", 	cMyRoute.getDouble(5));
			map.put("drt", 	cMyRoute.getInt(6));
							
			// The first row has nothing to compare with, so it is always kept and becomes the
			// reference point.
			if(lasttime == 0){
				alResult.add(map);
				lasttime = thistime;
				lastlat = thislat;
			    lastlng = thislng;						
				continue;
			}

			// With filtering off, every row is kept and no distance is computed.
			if(maxspeed == -1){
				alResult.add(map);
				lasttime = thistime;
				lastlat = thislat;
			    lastlng = thislng;
				continue;
			}

            double distance = GP.getDistance(thislat, thislng, lastlat, lastlng);

            // Compares against the last kept point, not the previous row. Example: distance 500
            // over 60000 ms gives 3600*500/60000 = 30. A zero time gap yields Infinity or NaN,
            // which fails the < test, so that point is rejected.
            double speed = 3600 * distance / (thistime - lasttime);

            // A point is kept only if its computed speed is under the cap, and it is either within
            // three minutes of the last kept point or at coordinates not rejected before.
            if(speed < maxspeed && ((thistime - lasttime)<MAX_LAST_TIME || (!errorPositionSet.contains(thislat + "," + thislng)))){
				alResult.add(map);
				lasttime = thistime;
				lastlat = thislat;
			    lastlng = thislng;
			}
			else{
                // A rejected point does not move the reference, so the next row is still measured
                // from the last kept point.
                errorPositionSet.add(thislat + "," + thislng);
			}
		}//while

        if(cMyRoute != null) {
            cMyRoute.close();
        }
		return alResult;
	}


  	/**
  	 * Lists every duty event of the given member in [Start, End), oldest first, with the time
  	 * formatted by GP.long2Date. The aid is passed as a bound argument.
  	 */
  	public ArrayList<Map<String,Object>> getDuty(String aid, long Start, long End){
		Map<String,Object> map;
		int    dutyStatus;
		long   dutyTime;
		double dutyLat, dutyLng, dutyAcc;
		String dutyName, dutyReport;
        String query_where = " dutyTime>=" + Start + " and dutyTime<" + End + " and dutyAid=?";
	   
 	    Cursor cMyLastDuty = mSQLiteDatabase.query(
            DUTY_TABLE_NAME,
            new String[]{"_id", "dutyStatus", "dutyTime", "dutyLat", "dutyLng", "dutyAcc", "dutyName", "dutyReport"},
			query_where,
            new String[]{String.valueOf(aid)}, 
            null, 
            null, 
            "dutyTime ASC ");

		ArrayList<Map<String, Object>> alResult = new ArrayList<Map<String,Object>>();
	    while (cMyLastDuty.moveToNext()) {
            map = new HashMap<String, Object>();
			dutyStatus = cMyLastDuty.getInt(1);
			dutyTime	= cMyLastDuty.getLong(2);
			dutyLat	= cMyLastDuty.getDouble(3);
			dutyLng	= cMyLastDuty.getDouble(4);
			dutyAcc	= cMyLastDuty.getDouble(5);
			dutyName	= cMyLastDuty.getString(6);
			dutyReport = cMyLastDuty.getString(7);
			
			map.put("dutyStatus", dutyStatus);
			map.put("dutyTime", 	GP.long2Date(dutyTime, 19));
			map.put("dutyLat", 	dutyLat);
			map.put("dutyLng", 	dutyLng);
			map.put("dutyAcc", 	dutyAcc);
			map.put("dutyName", 	dutyName);
			map.put("dutyReport", 	dutyReport);

			alResult.add(map);
        }//while
        if(cMyLastDuty != null) {
            cMyLastDuty.close();
        }
		return alResult;
	}

	
//------------------ table tPhone -----------
    public long savePhone(String aid, String phone) {
	   // Return codes: -2 for an empty or null aid, -3 for an empty or null phone, -1 when the
	   // database is not open or the insert fails. Otherwise the new row id is returned.
	   long nReturn = -1;
	   ContentValues cv;
	   
	   if(aid == null || "".equals(aid))
	        return -2;
	   
	   if(phone == null || "".equals(phone))
		    return -3;
	   
	   cv = new ContentValues();	   
	   cv.put("aid", aid);
	   cv.put("phone", phone);
	   // The unique index on aid plus CONFLICT_REPLACE keeps one row per member. Saving again for
	   // the same aid deletes the old row and inserts a new one, with a new _id.
	   if(mSQLiteDatabase != null && mSQLiteDatabase.isOpen())
		   nReturn = mSQLiteDatabase.insertWithOnConflict(
                   PHONE_TABLE_NAME,
				   null,
				   cv, SQLiteDatabase.CONFLICT_REPLACE);
	   
	   return nReturn;
	}

    /**
     * Returns the member's stored phone, or "" when there is no row or the database is not open.
     */
    public String getPhone(String aid){
	    String strPhone = "";
		Cursor c;
		if(mSQLiteDatabase != null && mSQLiteDatabase.isOpen()){
            c = mSQLiteDatabase.query(PHONE_TABLE_NAME, new String[]{"phone"}, " aid=?", new String[]{String.valueOf(aid)}, null, null, null);
            if(c.moveToNext()){
			    strPhone = c.getString(0);
            }
            c.close();
        }
		return strPhone;
	}
	
//------------------ table tDuty -----------
    public long insertDutyDetail(String aid, int iStatus, long ltime, int iacc, double[] dll) {	
        // dll[0] is the latitude and dll[1] the longitude. The int accuracy widens to double, and
        // name and report are stored empty.
        return insertDutyDetail(aid, iStatus, ltime, dll[0], dll[1], iacc, "", "");
	}

    /**
     * Records one duty event. makeTime is the insert moment, while dutyTime is the event time
     * supplied by the caller. sentTime is left at its default 0, so the row counts as unsent for
     * getUnsentDutys.
     */
    public long insertDutyDetail(String aid, int iStatus, long ltime, double lat, double lng, double acc, String strName, String strReport) {	
		ContentValues cv;
	    long nReturn = -1;
		cv = new ContentValues();
		cv.put("dutyAid", aid);
		cv.put("dutyStatus", iStatus);
		cv.put("makeTime", System.currentTimeMillis());
		cv.put("dutyTime", ltime);
		cv.put("dutyLat", lat);
		cv.put("dutyLng", lng);
		cv.put("dutyAcc", acc);
		cv.put("dutyName", strName);
		cv.put("dutyReport", strReport);
		
		nReturn = mSQLiteDatabase.insert(DUTY_TABLE_NAME, "_id", cv);
		return nReturn;
	}

	public int setDutySent(){
			Log.d("attendanceChampion", "setDutySent---");
		    ContentValues args = new ContentValues();
			args.put("sentTime", System.currentTimeMillis());
			
			// Stamps every unsent duty row of this device with the current time and returns how
			// many rows changed. The new value is far above 1000, so getUnsentDutys skips those
			// rows afterwards.
			return mSQLiteDatabase.update(DUTY_TABLE_NAME, args, "sentTime<1000  and dutyAid='"+this.strMyAid+"' ", null) ;
	}

	/**
	 * Returns null when this device has no unsent duty rows. Otherwise it returns {"im": own id,
	 * "gpos": "duty", "sets": [...]}, with one object per row in makeTime order, using the short
	 * keys pt, lt, lg, ac, st, nm, rp and mt.
	 */
	public JSONObject getUnsentDutys(){
		JSONArray jaDutys = new JSONArray();
		JSONObject jsonResult;
		JSONObject jsonDuty;

		// A stored join time above 1000 limits the result to rows made after joining. The default
		// of 0 applies no such limit.
		long lJoinGroupTime = GP.getPref(mContext, "PREFS_FIRST_JOIN_GROUP_TIME", 0l);
        String strWhere = "sentTime<1000   and dutyAid='"+this.strMyAid+"' ";
        if(lJoinGroupTime > 1000l)
            strWhere += (" and makeTime>"+lJoinGroupTime);
		
 	    Cursor cMyLastDuty = mSQLiteDatabase.query(
            DUTY_TABLE_NAME, new String[]{"_id", "dutyTime", "dutyLat", "dutyLng", "dutyAcc", "dutyStatus", "dutyName", "dutyReport", "makeTime"},
			strWhere,
            null, 
            null, 
            null, 
            "makeTime ASC ");

		// The cursor is closed here too, because this early return skips the close at the end.
		if(cMyLastDuty.getCount() < 1) {
			cMyLastDuty.close();
			return null;
		}
		
		jsonResult = new JSONObject();
		try{
	        while (cMyLastDuty.moveToNext()) {
				jsonDuty = new JSONObject();
				jsonDuty.put("pt", 	cMyLastDuty.getLong(1));
				jsonDuty.put("lt", 	cMyLastDuty.getDouble(2));
				jsonDuty.put("lg", 	cMyLastDuty.getDouble(3));
				jsonDuty.put("ac", 	cMyLastDuty.getDouble(4));
				jsonDuty.put("st",  cMyLastDuty.getInt(5));
				jsonDuty.put("nm", 	cMyLastDuty.getString(6));
				jsonDuty.put("rp",  cMyLastDuty.getString(7));
				jsonDuty.put("mt",  cMyLastDuty.getLong(8));
			
				jaDutys.put(jsonDuty);
	        }
			jsonResult.put("im", 	this.strMyAid);
			jsonResult.put("gpos", 	"duty");
			jsonResult.put("sets", 	jaDutys);
		}catch(Exception e){
			
		}
       if(cMyLastDuty!=null)
        cMyLastDuty.close();
		
		return jsonResult;
	}

	/**
	 * Lists the given member's duty events from local midnight today onward, with status,
	 * formatted time, name and report.
	 */
	public List<Map<String,Object>> getTodayDuty(String aid){
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		Map<String,Object> map;
		String  strFromtime = "";
		long	fromtime;
						
 	    // The text appended after the day makes a full Timestamp string. Timestamp.valueOf needs
 	    // the yyyy-mm-dd hh:mm:ss.fffffffff form and throws IllegalArgumentException otherwise.
 	    // The single nanosecond rounds away, so getTime() gives today's midnight in milliseconds.
 	    strFromtime = GP.long2Date(System.currentTimeMillis(), 10) + " 00:00:00.000000001";
	    fromtime = Timestamp.valueOf(strFromtime).getTime();

 	    Cursor cMyLastDuty = mSQLiteDatabase.query(
            DUTY_TABLE_NAME, new String[]{"_id", "dutyStatus", "dutyTime", "dutyLat", "dutyLng", "dutyName", "dutyReport"},
			"dutyTime>=" + fromtime + " and " + "dutyAid=? ",
            new String[]{String.valueOf(aid)}, 
            null, 
            null, 
            "dutyTime ASC ");

        while (cMyLastDuty.moveToNext()) {
			strFromtime = GP.long2Date(cMyLastDuty.getLong(2), 19);
            map = new HashMap<String, Object>();

			map.put("dutyStatus", cMyLastDuty.getInt(1));
			map.put("dutyTime", GP.long2Date(cMyLastDuty.getLong(2), 19));
			map.put("dutyName", 	cMyLastDuty.getString(5));
			map.put("dutyReport",  cMyLastDuty.getString(6));
			listData.add(map);
        }//while
       if(cMyLastDuty!=null)
        cMyLastDuty.close();
		
		return listData;
	}



	/**
	 * Pairs on-duty and off-duty events (statuses 1 and 2) in [fromtime, totime) into numbered
	 * rows with date, onduty_time and offduty_time. Dates use the first 10 characters of the
	 * formatted time, and times use characters 11 to 16.
	 */
	public List<Map<String,Object>> getDutyStat(String aid, long fromtime, long totime){
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = null;
		int iLine = 0;
		int dutyStatus = 0;
		String  strFromtime = "", strTotime;

 	    Cursor cDuty = mSQLiteDatabase.query(
            DUTY_TABLE_NAME,
            new String[]{"_id", "dutyStatus", "dutyTime", "dutyLat", "dutyLng"},
			"dutyTime>=" + fromtime + " and dutyTime<" + totime+ " and dutyAid=?  and (dutyStatus=1 or dutyStatus=2) ",
            new String[]{String.valueOf(aid)}, 
            null, 
            null, 
            "dutyTime ASC ");

        while (cDuty.moveToNext()) {
			dutyStatus = cDuty.getInt(1);

			// A new on-duty event opens a new row. An earlier row that never got an off-duty is
			// flushed with an empty offduty_time.
			if(dutyStatus == GP.position_status_onduty){
				if(map != null)
					listData.add(map);

				iLine = iLine + 1;
                map = new HashMap<String, Object>();
			    strFromtime = GP.long2Date(cDuty.getLong(2), 19);
				map.put("no", String.valueOf(iLine));
			    map.put("date", strFromtime.substring(0,10));
			    map.put("onduty_time", strFromtime.substring(11,16));
				map.put("offduty_time", "");
			}
			
			else{
			    strTotime = GP.long2Date(cDuty.getLong(2), 19);

				// An off-duty event with no open row gets its own row with an empty onduty_time.
				if(map==null){
					iLine = iLine + 1;
                    map = new HashMap<String, Object>();
				    map.put("no", String.valueOf(iLine));
				    map.put("date", strTotime.substring(0,10));
				    map.put("onduty_time", "");
			        map.put("offduty_time", strTotime.substring(11,16));
				}
				else if((strFromtime.subSequence(0, 10)).equals(strTotime.subSequence(0, 10))){
				    map.put("offduty_time", strTotime.substring(11,16));
				}	
				else{
				    // An off-duty event on a later day keeps its date, giving the "yyyy-MM-dd
				    // HH:mm" form, so a shift crossing midnight stays readable.
				    map.put("offduty_time", strTotime.substring(0,16));
				}	

				// Every off-duty event closes the row, so the next event always starts fresh.
				listData.add(map);

			    map = null;
			    strFromtime = "";
			}
        }//while

		if(map != null)
			listData.add(map);
			
        if(cDuty != null) {
            cDuty.close();
        }
		return listData;
	}


	/**
	 * Works like getDutyStat for arrive and leave events (statuses 3 and 4). Each row also carries
	 * the customer name and the report text.
	 */
	public List<Map<String,Object>> getVisitStat(String aid, long fromtime, long totime){
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = null;
		int iLine = 0;
		int status = 0;
		String  strFromtime = "",  strTotime;

 	    Cursor cDuty = mSQLiteDatabase.query(
            DUTY_TABLE_NAME,
            new String[]{"_id", "dutyStatus", "dutyTime", "dutyLat", "dutyLng", "dutyName", "dutyReport"},
			"dutyTime>=" + fromtime + " and dutyTime<" + totime+ " and dutyAid=?  and (dutyStatus=3 or dutyStatus=4) ",
            new String[]{String.valueOf(aid)}, 
            null, 
            null, 
            "dutyTime ASC ");

        while (cDuty.moveToNext()) {
			status = cDuty.getInt(1);

			// An arrive event opens a row with the customer name taken from that event. A previous
			// row still waiting for a leave is flushed first.
			if(status == GP.position_status_arrive){
				if(map != null)
					listData.add(map);

				iLine = iLine + 1;
                map = new HashMap<String, Object>();
			    strFromtime = GP.long2Date(cDuty.getLong(2), 19);
				map.put("no", String.valueOf(iLine));
				map.put("customer_name", cDuty.getString(5));
			    map.put("date", strFromtime.substring(0,10));
			    map.put("arrive_time", strFromtime.substring(11,16));

				map.put("leave_time", "");
			    map.put("report", "");
			}
			
			else{
			    strTotime = GP.long2Date(cDuty.getLong(2), 19);

				// A leave with no open arrive starts its own row, with the name taken from the
				// leave event.
				if(map==null){
					iLine = iLine + 1;
                    map = new HashMap<String, Object>();
				    map.put("no", String.valueOf(iLine));
					map.put("customer_name", cDuty.getString(5));
				    map.put("date", strTotime.substring(0,10));
				    map.put("arrive_time", "");
			        map.put("leave_time", strTotime.substring(11,16));
				}
				else if((strFromtime.subSequence(0, 10)).equals(strTotime.subSequence(0, 10))){
				    map.put("leave_time", strTotime.substring(11,16));
				}	
				else{
				    map.put("leave_time", strTotime.substring(0,16));
				}	

				// The report comes from the leave event and replaces the empty placeholder set on
				// arrive.
				map.put("report", cDuty.getString(6));
				listData.add(map);

			    map = null;
			    strFromtime = "";
			}
        }//while

		if(map != null)
			listData.add(map);
			
        if(cDuty != null) {
            cDuty.close();
        }//end of if


		return listData;
	}

	/**
	 * Lists this device's own duty events in [fromtime, totime), filtered by a status group.
	 * On/off duty maps to 1 and 2, arrive/leave to 3 and 4, others to 5, and all to 1 through 9.
	 */
	public List<Map<String,Object>> getMyDutyQuery(int dutytype, long fromtime, long totime){
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		Map<String,Object> map;
		String  strFromtime = "", strWhereStatus = "";
					
		// Any dutytype outside these groups leaves strWhereStatus empty, so no status filter is
		// applied.
		if(dutytype == GP.position_status_onduty || dutytype == GP.position_status_offduty){
			strWhereStatus = " and (dutyStatus=1 or dutyStatus=2) ";
		}			
 		else if(dutytype == GP.position_status_arrive || dutytype == GP.position_status_leave){
			strWhereStatus = " and (dutyStatus=3 or dutyStatus=4) ";
		}			
		else if(dutytype == GP.position_status_others){
			strWhereStatus = " and (dutyStatus=5)  ";
		}
		else if(dutytype == GP.position_status_all){
			strWhereStatus = " and (dutyStatus>0 and dutyStatus<10) ";
		}
 		Cursor cMyLastDuty = mSQLiteDatabase.query(
            DUTY_TABLE_NAME, new String[]{"_id", "dutyStatus", "dutyTime", "dutyLat", "dutyLng", "dutyName", "dutyReport"},
			"dutyTime>=" + fromtime + " and dutyTime<" + totime + strWhereStatus + " and dutyAid='" + strMyAid + "' ",
            null, 
            null, 
            null, 
            "dutyTime ASC ");

        while (cMyLastDuty.moveToNext()) {
			int dutyStatus = cMyLastDuty.getInt(1);
			strFromtime = GP.long2Date(cMyLastDuty.getLong(2), 19);
            map = new HashMap<String, Object>();

			map.put("dutyStatus", dutyStatus);
			map.put("dutyDate",   strFromtime.substring(0,10));
			map.put("dutyTime", strFromtime.substring(11,16));
			map.put("dutyName",   cMyLastDuty.getString(5));
			map.put("dutyReport", cMyLastDuty.getString(6));
			listData.add(map);
        }
		
        if(cMyLastDuty != null) {
            cMyLastDuty.close();
        }
		return listData;
	}
	
  	/**
  	 * The queued-command table. sentTime defaults to 0, which is below the 10000 threshold the
  	 * queue queries use, so new rows read as unsent. SQLite matches column names without regard to
  	 * case, so "SentTime" here is the same column as "sentTime".
  	 */
  	private static final String CREATE_SENTOUT_TABLE =
   	"CREATE TABLE IF NOT EXISTS " + SENTOUT_TABLE_NAME + " " +
    "(_id INTEGER PRIMARY KEY," + 
    "cmdKind INTEGER default 0," +
    "cmdData BLOB," +
    "createdTime INTEGER default 0," +
    "SentTime INTEGER default 0)";

  	/**
  	 * Own fixes. Missing altitude, speed, bearing or accuracy default to -1.
  	 */
  	private static final String CREATE_MY_LOCATION_TABLE =
   	"CREATE TABLE IF NOT EXISTS " + MY_LOCATION_TABLE_NAME + " " +
    "(_id INTEGER PRIMARY KEY," + 
    "locationtime INTEGER default 0," +
    "lat REAL," +
    "lng REAL," +
    "alt REAL default -1," + 
    "speed REAL default -1," + 
    "bearing REAL default -1," + 
    "accuracy REAL default -1)";

  	/**
  	 * Same layout as the own-location table plus the member's aid, which getRoute filters on.
  	 */
  	private static final String CREATE_MEMBER_LOCATION_TABLE =
   	"CREATE TABLE IF NOT EXISTS " + MEMBER_LOCATION_TABLE_NAME + " " +
    "(_id INTEGER PRIMARY KEY," + 
    "aid TEXT default ''," +
    "locationtime INTEGER default 0," +
    "lat REAL," +
    "lng REAL," +
    "alt REAL default -1," + 
    "speed REAL default -1," + 
    "bearing REAL default -1," + 
    "accuracy REAL default -1)";

  	private static final String CREATE_PHONE_TABLE =
   	"CREATE TABLE IF NOT EXISTS " + PHONE_TABLE_NAME + " " +
    "(_id INTEGER PRIMARY KEY," + 
    "aid   TEXT default ''," +
    "phone TEXT default '')";

  	/**
  	 * The uniqueness on aid is what lets savePhone's CONFLICT_REPLACE keep exactly one phone per
  	 * member.
  	 */
  	private static final String CREATE_PHONE_INDEX =
   	"CREATE UNIQUE INDEX IF NOT EXISTS aidindex  ON " + PHONE_TABLE_NAME + " (aid)";

  	/**
  	 * Duty events. makeTime records when the row was inserted and dutyTime when the event
  	 * happened. A sentTime under 1000 marks a row not yet sent.
  	 */
  	private static final String CREATE_DUTY_TABLE =
   	"CREATE TABLE " + DUTY_TABLE_NAME + " " +
    "(_id INTEGER PRIMARY KEY," + 
    "dutyAid TEXT default ''," +
    "dutyStatus INTEGER default 0," + 
    "dutyLat REAL default 0," + 
    "dutyLng REAL default 0," + 
    "dutyAcc REAL default 0," + 
    "dutyTime INTEGER default 0," +
    "makeTime INTEGER default 0," +
    "sentTime INTEGER default 0," + 
    "dutyName TEXT default ''," + 
    "dutyReport TEXT default '' )";

}//public class MyDatabaseAdapter
