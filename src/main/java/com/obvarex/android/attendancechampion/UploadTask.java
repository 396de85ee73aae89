/*
 * Sends form-encoded HTTP POST requests for a set of named commands on a background thread and
 * hands the response text back on the UI thread. The first string passed to execute picks the
 * command, and the remaining strings fill that command's form fields in a fixed positional order.
 * doInBackground builds the field list and calls submit, which posts it and returns the body.
 * onPostExecute then either forwards the text to the caller's Handler as a Message or, when no
 * Handler was given, records the success of the two upload commands in preferences or the
 * database.
 */
package com.obvarex.android.attendancechampion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obvarex.android.libcommonsv7.MyToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The String parameter carries the command and its arguments, and the String result is the raw
 * response body; progress values are never published.
 */
public class UploadTask extends AsyncTask<String, Integer, String> {
    Context mContext;
    /**
     * Text shown as a toast when the task finishes; the empty string suppresses the toast.
     */
    String strFinishedHint;
    /**
     * Starts empty, so a command that matches no branch, or that fails before submit returns,
     * yields an empty result.
     */
    String strUploadResult = "";
    /**
     * Set only by the database constructor and used only after a successful duty upload.
     */
    MyDatabaseAdapter mydb;
    /**
     * When non-null, results are delivered as Messages instead of being handled inside this task.
     */
    Handler mHandler;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the value is set before it is read.
     */
    String command;
	
	/**
	 * Leaves mHandler null and the hint empty, so completion shows no toast and takes the
	 * no-Handler path, the only one that marks duties as sent.
	 */
	public UploadTask(Context context, MyDatabaseAdapter db) {
		mContext = context;
		strFinishedHint = "";
		mydb = db;
	}

    /**
     * Without a Handler or database, the only completion effect is the preference update for
     * UPLOAD_MOBILEINFO_TIME.
     */
    public UploadTask(Context context, String strHint) {
        mContext = context;
        strFinishedHint = strHint;
        mHandler = null;
    }

    /**
     * Only the Handler path delivers results back to the caller, so commands whose answers are
     * needed must use this form.
     */
    public UploadTask(Context context, String strHint, Handler handler) {
        mContext = context;
        strFinishedHint = strHint;
        mHandler = handler;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    /**
     * Each branch needs params to hold at least as many entries as its highest index, because a
     * shorter array throws ArrayIndexOutOfBoundsException. The outer catch logs it and the empty
     * result is kept. For example, NEWGROUP reads params[1] through params[6], so it needs seven
     * strings including the command.
     */
    @Override
    protected String doInBackground(String... params) {
    	command = params[0];    	
    	try {
    		// Ten device and app values, params[1] to params[10], go to a path relative to the app
    		// server.
    		if("UPLOAD_MOBILEINFO_TIME".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        		parameters.add(new BasicNameValuePair("i", params[1]));
        		parameters.add(new BasicNameValuePair("l", params[2]));
        		parameters.add(new BasicNameValuePair("an", params[3]));
        		parameters.add(new BasicNameValuePair("av", params[4]));
    	    	parameters.add(new BasicNameValuePair("p", params[5]));
    	    	parameters.add(new BasicNameValuePair("c", params[6]));
    	    	parameters.add(new BasicNameValuePair("r", params[7]));
    	    	parameters.add(new BasicNameValuePair("d", params[8]));
    	    	parameters.add(new BasicNameValuePair("f", params[9]));
    	    	parameters.add(new BasicNameValuePair("m", params[10]));
    	    	strUploadResult = submit(mContext, "uploadMobileInfo.jsp", parameters);
    		}
    		else if("HTTPCOMMAND_UPLOAD_DUTY".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			try{
    				parameters.add(new BasicNameValuePair("p", URLEncoder.encode(params[1], "UTF-8")));
    			}catch (UnsupportedEncodingException e) {
    				Log.e("attendanceChampion", "Feedback: UTF-8 is not supported.");
    			} finally {
    				parameters.add(new BasicNameValuePair("p", params[1]));
    			}
    			strUploadResult = submit(mContext, "attendancechampion/UploadDuty.jsp", parameters);
    		}
    		else if("HTTPCOMMAND_DOWNLOAD_DUTY".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			parameters.add(new BasicNameValuePair("ai", params[1]));
    			parameters.add(new BasicNameValuePair("dp", params[2]));
    			parameters.add(new BasicNameValuePair("ft", params[3]));
    			parameters.add(new BasicNameValuePair("tt", params[4]));
    	    	strUploadResult = submit(mContext, "attendancechampion/GetDuty.jsp", parameters);
    		}
    		else if("NEWGROUP".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			// Callers pass the arguments as ai, nm, no, pw, nn, ph at indices 1 to 6, even
    			// though the fields are added in another order; the server receives them by name.
    			parameters.add(new BasicNameValuePair("ai", params[1]));
    			parameters.add(new BasicNameValuePair("no", params[3]));
    			parameters.add(new BasicNameValuePair("pw", params[4]));
    			try{
    				parameters.add(new BasicNameValuePair("nm", URLEncoder.encode(params[2], "UTF-8")));
    				parameters.add(new BasicNameValuePair("nn", URLEncoder.encode(params[5], "UTF-8")));
    			}catch (UnsupportedEncodingException e) {
    				Log.e("attendanceChampion", "UTF-8 is not supported.");
    			} finally {
    				parameters.add(new BasicNameValuePair("nm", params[2]));
    				parameters.add(new BasicNameValuePair("nn", params[5]));
    			}    			
    			parameters.add(new BasicNameValuePair("ph", params[6]));
    			// lt is a fixed literal, not taken from params, and the device and manufacturer
    			// come from Build, so callers supply only the group and member data.
    			parameters.add(new BasicNameValuePair("lt", "bd09ll"));
    			parameters.add(new BasicNameValuePair("dv", Build.DEVICE));
                parameters.add(new BasicNameValuePair("mf", Build.MANUFACTURER));
    	    	strUploadResult = submit(mContext, "attendancechampion/NewGroup.jsp", parameters);
    		}
    		else if("JOINGROUP".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			// Unlike NEWGROUP, JOINGROUP takes no group name, so its indices shift down by
    			// one: number at params[2], password at params[3], nickname at params[4].
    			parameters.add(new BasicNameValuePair("ai", params[1]));
    			parameters.add(new BasicNameValuePair("no", params[2]));
    			parameters.add(new BasicNameValuePair("pw", params[3]));
    			try{
    				parameters.add(new BasicNameValuePair("nn", URLEncoder.encode(params[4], "UTF-8")));
    			} catch (UnsupportedEncodingException e) {
    				Log.e("attendanceChampion", "UTF-8 is not supported.");
    			} finally {
    				parameters.add(new BasicNameValuePair("nn", params[4]));
    			}
    			parameters.add(new BasicNameValuePair("ph", params[5]));
    			parameters.add(new BasicNameValuePair("lt", "bd09ll"));
    			parameters.add(new BasicNameValuePair("dv", Build.DEVICE));
                parameters.add(new BasicNameValuePair("mf", Build.MANUFACTURER));
    	    	strUploadResult = submit(mContext, "attendancechampion/AddMemberToGroup.jsp", parameters);
    		}
    		else if("DOWNLOAD_GROUPS".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			parameters.add(new BasicNameValuePair("ai", params[1]));
    			parameters.add(new BasicNameValuePair("kd", params[2]));
    	    	strUploadResult = submit(mContext, "attendancechampion/GetGroupMembers.jsp", parameters);
    		}
    		else if("DOWNLOAD_ROUTE".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			parameters.add(new BasicNameValuePair("ai", params[1]));
    			parameters.add(new BasicNameValuePair("mt", params[2]));    			
    			parameters.add(new BasicNameValuePair("start", params[3]));
    			parameters.add(new BasicNameValuePair("end", params[4]));
    	    	strUploadResult = submit(mContext, "attendancechampion/GetRoute.jsp", parameters);
    		}
    		else if("GEOCODE".equals(command)) {
    			// Null parameters make submit send a POST with no body, so the coordinates travel
    			// only in the query string, as params[1] and params[2] joined by a comma.
    			List<NameValuePair> parameters = null;
    			// Only an exact match with Locale.CHINA, language and country both, picks the
    			// first host; any other default locale uses the second.
    			if(Locale.getDefault().equals(Locale.CHINA)) {
    				strUploadResult = submit(mContext, "http://ditu.google.cn/maps/api/geocode/json?latlng=" + params[1] + "," + params[2], parameters);
    			} else {
    				strUploadResult = submit(mContext, "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + params[1] + "," + params[2], parameters);
    			}
    		}
    		else if("HTTPCOMMAND_DELETE_GROUP".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			// The delete and edit commands all start with gno and gpd from params[1] and
    			// params[2]; the member variants add ai from params[3].
    			parameters.add(new BasicNameValuePair("gno", params[1]));
    			parameters.add(new BasicNameValuePair("gpd", params[2]));
    	    	strUploadResult = submit(mContext, "attendancechampion/DeleteGroup.jsp", parameters);
    		}
    		else if("HTTPCOMMAND_DELETE_MEMBER".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			parameters.add(new BasicNameValuePair("gno", params[1]));
    			parameters.add(new BasicNameValuePair("gpd", params[2]));
    			parameters.add(new BasicNameValuePair("ai", params[3]));
    	    	strUploadResult = submit(mContext, "attendancechampion/RemoveMemberFromGroup.jsp", parameters);
    		}
    		else if("HTTPCOMMAND_EDIT_GROUP".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			parameters.add(new BasicNameValuePair("gno", params[1]));
    			parameters.add(new BasicNameValuePair("gpd", params[2]));
    			try {
    				parameters.add(new BasicNameValuePair("nnm", URLEncoder.encode(params[3], "UTF-8")));
    			}
    			catch (UnsupportedEncodingException e1) {
                    Log.e("attendanceChampion", "UploadTask: UTF-8 is not supported.");
    			} finally {
    			parameters.add(new BasicNameValuePair("nnm", params[3]));
    			}
    			parameters.add(new BasicNameValuePair("npd", params[4]));
    	    	strUploadResult = submit(mContext, "attendancechampion/EditGroup.jsp", parameters);
    		}
    		else if("HTTPCOMMAND_EDIT_MEMBER".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			parameters.add(new BasicNameValuePair("gno", params[1]));
    			parameters.add(new BasicNameValuePair("gpd", params[2]));
    			parameters.add(new BasicNameValuePair("ai", params[3]));
    			try {
					parameters.add(new BasicNameValuePair("nnm", URLEncoder.encode(params[4], "UTF-8")));    			
    			} catch (UnsupportedEncodingException e) {
    				Log.e("attendanceChampion", "UploadTask: UTF-8 is not supported.");
    			} finally {
    				parameters.add(new BasicNameValuePair("nnm", params[4]));
    			}
    			parameters.add(new BasicNameValuePair("ph", params[5]));
    	    	strUploadResult = submit(mContext, "attendancechampion/EditMember.jsp", parameters);
    		}
    		else if("HTTPCOMMAND_CHECKPAY".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			// checkPay.jsp and Feedback.jsp sit directly in the server's base directory,
    			// unlike the attendancechampion paths used by the group and duty commands.
    			parameters.add(new BasicNameValuePair("im", params[1]));
    			parameters.add(new BasicNameValuePair("an", params[2]));
    			parameters.add(new BasicNameValuePair("af", params[3]));
    	    	strUploadResult = submit(mContext, "checkPay.jsp", parameters);
    		}
    		else if("HTTPCOMMAND_FEEDBACK".equals(command)) {
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			parameters.add(new BasicNameValuePair("im", params[1]));
    			try{
    				parameters.add(new BasicNameValuePair("fb", URLEncoder.encode(params[2], "UTF-8")));
    			} catch (UnsupportedEncodingException e) {
    				Log.e("attendanceChampion", "Feedback: UTF-8 is not supported.");
    			} finally {
    				parameters.add(new BasicNameValuePair("fb", params[2]));
    			}
    			parameters.add(new BasicNameValuePair("mi", params[3]));
    	    	strUploadResult = submit(mContext, "Feedback.jsp", parameters);
    		}
		} catch (Exception e) {
			// Any runtime failure while building fields, including a missing argument, ends here
			// and is only printed; the task still completes and reports whatever result was
			// already set.
			e.printStackTrace();
		}
    	// The same value stays in strUploadResult, which onPostExecute reads for the Handler
    	// messages instead of its argument.
    	return strUploadResult;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    	
    }
    
    @Override
    protected void onPostExecute(String result) {
    	// Any hint other than the empty string is shown, whatever the command and whether or not
    	// the request succeeded.
    	if(!"".equals(strFinishedHint)) {
    		MyToast.show(mContext, strFinishedHint, Toast.LENGTH_SHORT);
    	}
    	
    	JSONObject jo;
		// Stays 0 when the result is not JSON or lacks an integer total, which the duty upload
		// branch treats as failure; for example {"total":3} gives 3, while " Exception" gives 0.
		int iInsertNumber=0;

		try {
			jo = new JSONObject(result);
			iInsertNumber = jo.getInt("total");			
		} catch(Exception e) {
    	}
    	// With a Handler present, the result text goes out for each command listed below and
    	// nothing is recorded locally, apart from the download time for DOWNLOAD_GROUPS; the two
    	// upload commands send no message on this path.
    	if(mHandler != null) {
    		if("NEWGROUP".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_NEWGROUP_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("JOINGROUP".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_JOINGROUP_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("DOWNLOAD_GROUPS".equals(command)) {
        		// Stored before the message is sent and regardless of whether the download
        		// returned data or the failure marker.
        		GP.setPref(mContext, "PREFS_EVERY_DOWNLOAD_TIME", System.currentTimeMillis());
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_DOWNLOAD_GROUPS_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("DOWNLOAD_ROUTE".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_DOWNLOAD_ROUTE_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("GEOCODE".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_GEOCODE, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("HTTPCOMMAND_DELETE_GROUP".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_DELETE_GROUP_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("HTTPCOMMAND_DELETE_MEMBER".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_DELETE_MEMBER_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("HTTPCOMMAND_EDIT_GROUP".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_EDIT_GROUP_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("HTTPCOMMAND_EDIT_MEMBER".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_EDIT_MEMBER_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("HTTPCOMMAND_CHECKPAY".equals(command)) {
    			Message msg = mHandler.obtainMessage(14215, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("HTTPCOMMAND_DOWNLOAD_DUTY".equals(command)) {
    			Message msg = mHandler.obtainMessage(GP.MSGWHAT_DOWNLOAD_DUTY_RESULT, strUploadResult);
    			mHandler.sendMessage(msg);
    		} else if("HTTPCOMMAND_FEEDBACK".equals(command)) {
    			Message msg = mHandler.obtainMessage(14217, strUploadResult);
    			mHandler.sendMessage(msg);
    		}
    	} else {
	    	// Without a Handler, only the two upload commands have an effect; other commands
	    	// finish silently apart from the optional toast.
	    	if("UPLOAD_MOBILEINFO_TIME".equals(command)) {
	    		// A substring test, so "1", "10" or any body containing that digit counts as
	    		// success, while the " Exception" marker from submit does not.
	    		if(result.contains("1")) {
		    		GP.setPref(mContext, "UPLOAD_MOBILEINFO_TIME", System.currentTimeMillis());
		    	} else {
		    		Log.d("attendanceChampion", "UPLOAD_MOBILEINFO failed:" + result);
		    	}
	    	} else if("HTTPCOMMAND_UPLOAD_DUTY".equals(command)) {
	    		// Success depends on the parsed total rather than the raw text, so a positive
	    		// count is required before duties are marked.
	    		if(iInsertNumber > 0) {
	    			Log.d("attendanceChampion", "UPLOAD_DUTY finished:" + iInsertNumber);
	    			// Only the database constructor supplies mydb; with the hint constructors the
	    			// upload is logged but nothing is marked as sent.
	    			if(mydb != null) {
	    				mydb.setDutySent();
	    			}
	    		} else {
	    			Log.d("attendanceChampion", "UPLOAD_DUTY failed:" + result);
	    		}
	    	}
    	}
    	
    	super.onPostExecute(result);
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    

	
    /**
     * Returns the response body decoded as UTF-8, or the text " Exception" when building, sending
     * or reading the request throws. The ctx argument supplies the server address preference.
     */
    public String submit(Context ctx, String strServerRecipient, List<NameValuePair> parameters) {
    	StringBuilder sbResult = new StringBuilder();
    	
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post;
			// Absolute URLs are posted as given, relative ones go to the app server
			if(strServerRecipient.startsWith("http:")) {
				post = new HttpPost(strServerRecipient);
			} else {
				post = new HttpPost("http://" + GP.getPref(ctx, GP.PREFS_ServerAddress, "www.attendance-server.example") + "/z3/jsp2/" + strServerRecipient);
			}
			// Null parameters, as GEOCODE passes, leave the POST with no body, while an empty list
			// would still attach an empty form entity.
			if(parameters != null) {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
				post.setEntity(entity);
			}
			// A blocking call; it runs on the worker thread because submit is invoked from
			// doInBackground.
			HttpResponse response = client.execute(post);
			sbResult.append(EntityUtils.toString(response.getEntity(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the returned text is only this marker, because the body is appended only
			// after it has been read in full.
			sbResult.append(" Exception");

			MyToast.show(mContext, R.string.network_error, Toast.LENGTH_SHORT);
		}
		
		return sbResult.toString();
    }
}
