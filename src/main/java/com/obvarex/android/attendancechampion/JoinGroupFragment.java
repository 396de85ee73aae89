/*
 * Lets the user join a group by entering its number, password, a nickname and an optional phone
 * number, then sends the request and reports the server's answer. onClick checks the fields and
 * starts an UploadTask whose reply arrives through mHandler, which trims the text to its JSON part
 * and passes it to processMessage. On success the reply is handed to the host GroupActivity and
 * preference flags are set. A database adapter is opened in onStart and closed in onStop.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private View mView;
	private GroupActivity mActivity;
	private MyDatabaseAdapter myDB;
	
	private String strGroupNo, strGroupPassword;
	
	private Button btnConfirm;
	private EditText etGroupNo, etGroupPassword, etNickname, etPhone;
	private String strAndroidId, strNickname, strPhone;
	
	public static JoinGroupFragment newInstance() {
		JoinGroupFragment fragment = new JoinGroupFragment();
        return fragment;
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_group, container, false);
        mContext = getActivity();
        
        // Sent as the first value after the action name in each join request.
        strAndroidId = GP.getAndroidId(mContext);

        btnConfirm = (Button) mView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        etGroupNo = (EditText) mView.findViewById(R.id.etGroupNo);
        etGroupPassword = (EditText) mView.findViewById(R.id.etGroupPassword);
        etNickname = (EditText) mView.findViewById(R.id.etNickname);
        etPhone = (EditText) mView.findViewById(R.id.etPhone);
        // Prefilled with the phone saved by the last join attempt, or left empty if none was
        // saved.
        etPhone.setText(GP.getPref(mContext, "PREFS_MY_PHONE", ""));

        return mView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GroupActivity; any other activity makes this cast throw a
        // ClassCastException.
        mActivity = (GroupActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
	
	@Override
    public void onStart() {
    	super.onStart();
		
   		// 初始化数据库对象
    	myDB = new MyDatabaseAdapter(mContext);
    	// Opened here and closed in onStop, so the connection only lives while the fragment is
    	// started.
    	myDB.open();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("attendanceChampion", "AddGroupFragment-----------");
	}

	@Override
	public void onStop() {
		super.onStop();
        // 释放数据库资源
        if (myDB != null) {
        	myDB.close(); 
        }
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnConfirm:
			// Fields are checked in order and only the first empty one is reported; the phone is
			// the one field allowed to stay empty.
			strGroupNo = etGroupNo.getText().toString().trim();
			strGroupPassword = etGroupPassword.getText().toString().trim();
			strNickname = etNickname.getText().toString().trim();
			strPhone = etPhone.getText().toString().trim();
			
			if ("".equals(strGroupNo)) {
				GP.makeToast(mContext, getString(R.string.cannot_be_empty));
				etGroupNo.setFocusable(true);
				break;
			}
			if ("".equals(strGroupPassword)) {
				GP.makeToast(mContext, getString(R.string.cannot_be_empty));
				etGroupPassword.setFocusable(true);
				break;
			}
			if ("".equals(strNickname)) {
				GP.makeToast(mContext, getString(R.string.cannot_be_empty));
				etNickname.setFocusable(true);
				break;
			}
			// The phone is saved when the request is sent; the join itself only once the server
			// accepts it.
			GP.setPref(mContext, "PREFS_MY_PHONE", strPhone);
			new UploadTask(mContext, "", mHandler).execute(
					"JOINGROUP", strAndroidId, strGroupNo, strGroupPassword, strNickname, strPhone);
			break;
		}
	}
    
	// 处理网络操作的反馈
	private final Handler mHandler = new Handler() {
		// Replies that are null or contain no "{" are dropped without notice; otherwise everything
		// before the first brace is cut, so ok{"total":1} becomes {"total":1} before parsing.
		@Override
		public void handleMessage(Message msg) {
			String strMsg = (String) msg.obj;
			if (strMsg != null) {
				int intPos = strMsg.indexOf("{");
				if (intPos != -1) {
					strMsg = strMsg.substring(intPos);
					switch (msg.what) {
					case GP.MSGWHAT_JOINGROUP_RESULT:
						Log.d("attendanceChampion", "Add Group result:" + strMsg);
						processMessage(strMsg);
						
						break;
					default:
						Log.v("attendanceChampion", "Unhandled message: " + msg.what);
						break;
					}
				}
			}
		}
	};

	// 处理服务器返回的信息
	private void processMessage(String strResult) {
		// Starts at -100 so a reply that is not JSON or lacks "total" falls to the last branch,
		// which shows the raw reply to the user.
		int iTotal=-100;
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			iTotal = jsonObj.getInt("total");
		} catch (JSONException e) {
		}
		if (iTotal == 1) {
			// The host activity keeps this reply in strAllGroups and has its needToDownload flag
			// cleared.
			mActivity.needToDownload = false;
			mActivity.strAllGroups = strResult;
			GP.setPref(mContext, "PREFS_IS_GROUP_JOINED", true);
			// The first join time is stored only while it is still 0, so later joins keep the
			// earliest time.
			if (GP.getPref(mContext, "PREFS_FIRST_JOIN_GROUP_TIME", 0L) == 0L) {
				GP.setPref(mContext, "PREFS_FIRST_JOIN_GROUP_TIME", System.currentTimeMillis());
			}
			GP.makeToast(mContext, mContext.getString(R.string.add_group_success));
			clearEditText();
		} else if (iTotal == 0){
			GP.makeToast(mContext, mContext.getString(R.string.add_group_conflict));
		} else if (iTotal == -1){
			GP.makeToast(mContext, mContext.getString(R.string.add_group_fail));
		} else if (iTotal == -2){
			GP.makeToast(mContext, mContext.getString(R.string.add_group_error));
		} else {
			GP.makeToast(mContext, mContext.getString(R.string.add_group_unknown)+":"+strResult);
		}
	}
	
	
	/**
	 * The phone field is left as it is, since its value is also kept in preferences.
	 */
	private void clearEditText() {
		etGroupNo.setText("");
		etGroupPassword.setText("");
		etNickname.setText("");
	}
}
