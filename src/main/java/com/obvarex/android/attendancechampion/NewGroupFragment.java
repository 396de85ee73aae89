/*
 * Form for creating a group. It is prefilled with the saved phone and a password derived from the
 * device id. On confirm it checks the fields, saves the phone and a created flag, and runs a
 * NEWGROUP upload whose reply returns through mHandler. The handler drops text before the first
 * "{" and hands the JSON to processMessage, which branches on "total". On success it stores the
 * reply in the host GroupActivity, marks the group joined and offers to share the join details.
 * The database is opened in onStart and closed in onStop.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.obvarex.android.libcommonsv7.ToolsUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupFragment extends Fragment implements View.OnClickListener {
	/**
	 * Hold the values read at the last confirm; the share dialog reads the name, number and
	 * password after the reply arrives.
	 */
	private String strGroupName, strGroupNo, strGroupPassword, strNickname, strPhone, strAndroidId, strConfirm, strCancel, strNewGroupSuccess;
	private View mView;
	private Context mContext;
	private Locale mLocale;
	private MyDatabaseAdapter myDB;
	private Intent intentSender;
	private GroupActivity mActivity;

	private Button btnConfirm;
	private EditText etGroupName, etGroupNo, etGroupPassword, etNickname, etPhone;

	public static NewGroupFragment newInstance() {
		NewGroupFragment fragment = new NewGroupFragment();
		return fragment;
	}
	public NewGroupFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_new_group, container, false);
		mContext = getActivity();
		mLocale = Locale.getDefault();
		strAndroidId = GP.getAndroidId(mContext);

		// A plain-text share intent; its text is filled in only after a successful create.
		intentSender = new Intent(android.content.Intent.ACTION_SEND);
		intentSender.setType("text/plain");

		btnConfirm = (Button)mView.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		etGroupName = (EditText)mView.findViewById(R.id.etGroupName);
		etGroupNo = (EditText)mView.findViewById(R.id.etGroupNo);
		etGroupPassword = (EditText)mView.findViewById(R.id.etGroupPassword);
		etNickname = (EditText)mView.findViewById(R.id.etNickname);
		etPhone = (EditText)mView.findViewById(R.id.etPhone);
		etPhone.setText(GP.getPref(mContext, "PREFS_MY_PHONE", ""));
		// Takes characters 9 to 14 of the device id, which must be at least 15 long. Hex letters
		// are mapped to digits, e.g. "3fa91c" becomes "350912".
		etGroupPassword.setText(convertToDigital(strAndroidId.substring(9, 15)));

		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GroupActivity or this cast throws. The strings are loaded here
		// because onAttach runs before any reply can arrive.
		mActivity = (GroupActivity)activity;
		strConfirm = mActivity.getString(R.string.confirm);
		strCancel = mActivity.getString(R.string.cancel);
		strNewGroupSuccess = mActivity.getString(R.string.new_group_success);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		myDB = new MyDatabaseAdapter(mContext);
		myDB.open();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(myDB != null) {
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
			strGroupName = ToolsUtil.wellformedString(etGroupName.getText().toString().trim());
			strGroupNo = etGroupNo.getText().toString().trim();
			strGroupPassword = etGroupPassword.getText().toString().trim();
			strNickname = ToolsUtil.wellformedString(etNickname.getText().toString().trim());
			strPhone = etPhone.getText().toString().trim();

			if("".equals(strGroupName)) {
				GP.makeToast(mContext, getString(R.string.cannot_be_empty)); 
				etGroupName.setFocusable(true);
				return;
			}
			// Locale.CHINA is zh_CN, where the group number needs at least 11 characters;
			// elsewhere it needs 6. Only the length is checked.
			if(Locale.CHINA.equals(mLocale)) {
				if(strGroupNo.length()<11) {
					GP.makeToast(mContext, getString(R.string.error_mobileno));
					return;
				}
			}else {
				if(strGroupNo.length()<6) {
					GP.makeToast(mContext, getString(R.string.error_mobileno));
					return;
				}
			}

			// Needs at least 4 characters; the prefilled password has 6.
			if(strGroupPassword.length()<4) {
				GP.makeToast(mContext, getString(R.string.atleast_4_numbers)); 
				etGroupPassword.setFocusable(true);
				return;
			}
			if("".equals(strNickname)) {
				GP.makeToast(mContext, getString(R.string.cannot_be_empty)); 
				etNickname.setFocusable(true);
				return;
			} 

			//save your phone as my phone;
			GP.setPref(mContext, "PREFS_MY_PHONE", strPhone);
			//mark that this user has created a group
			GP.setPref(mContext, "PREFS_IS_GROUP_CREATED", true);
			//upload to server
			UploadTask uploadTask = new UploadTask(mContext, "", mHandler);
			// The argument order is command, device id, name, number, password, nickname, phone.
			uploadTask.execute(new String[]{"NEWGROUP", strAndroidId, strGroupName, strGroupNo, strGroupPassword, strNickname, strPhone});
		break;
		default:
		break;
		}
	}
	
	private void processMessage(String strResult) {
		// The -100 sentinel survives bad JSON or a missing "total" and falls to the last branch,
		// which shows the raw reply.
		int iTotal=-100;
		try{
			JSONObject jsonObject = new JSONObject(strResult);
			iTotal = jsonObject.getInt("total");
		}catch(JSONException e){
		}
		if(iTotal==1) {
			// Hands the reply to the host activity and clears its needToDownload flag.
			mActivity.needToDownload = false;
			mActivity.strAllGroups = strResult;
			//the creator is a member of the group too, so mark it joined as joining does
			GP.setPref(mContext, "PREFS_IS_GROUP_JOINED", true);
			// The first-join time is written only while it is still the default 0, so later
			// creates keep the earlier time.
			if (GP.getPref(mContext, "PREFS_FIRST_JOIN_GROUP_TIME", 0L) == 0L) {
				GP.setPref(mContext, "PREFS_FIRST_JOIN_GROUP_TIME", System.currentTimeMillis());
			}
			new AlertDialog.Builder(mContext)
			.setMessage(strNewGroupSuccess)
			.setPositiveButton(strConfirm, new AlertDialog.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//share the group's join info
					String strMsgFull = getString(R.string.please_join_group) +
							getString(R.string.group_name_colon) + strGroupName + ", " +
							getString(R.string.group_no_colon) + strGroupNo + ", " +
							getString(R.string.group_pwd_colon) + strGroupPassword;
					intentSender.putExtra(android.content.Intent.EXTRA_TEXT, strMsgFull);
					// The message doubles as the chooser title.
					startActivity(Intent.createChooser(intentSender, strMsgFull));	
				}
			})
			.setNegativeButton(strCancel, null)
			.show();	
			// Runs as soon as the dialog shows, not after a button press; the share text is built
			// from the fields, not the views, so clearing is safe. The phone field is kept.
			clearEditText();
		}else if(iTotal==0) {
			GP.makeToast(mContext, mContext.getString(R.string.new_group_conflict));
		}else if(iTotal==-1) {
			GP.makeToast(mContext, mContext.getString(R.string.new_group_fail));
		}else if(iTotal==-2) {
			GP.makeToast(mContext, mContext.getString(R.string.new_group_error));
		}else{
			GP.makeToast(mContext, mContext.getString(R.string.new_group_unknown)+":"+strResult);
		}
	}

	
	private final Handler mHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			String strMsg=(String)msg.obj;
			if(strMsg!=null) {
				// A null obj or a message without "{" is dropped silently.
				int iJsonStart =strMsg.indexOf("{");
				if(iJsonStart!=-1) {
					strMsg = strMsg.substring(iJsonStart);
					switch(msg.what) {
					case GP.MSGWHAT_NEWGROUP_RESULT:
						Log.d("attendanceChampion","New Group result:"+strMsg);
						processMessage(strMsg);
					break;
					default:
						Log.v("attendanceChampion", "Unhandled message: " + msg.what);
					}
				}
			}
		}
	};
	
	private void clearEditText(){
		etGroupName.setText("");
		etGroupNo.setText("");
		etGroupPassword.setText("");
		etNickname.setText("");
	}


	/**
	 * Maps A-F and a-f to 0-5 by offset and leaves other characters as they are. Because replace
	 * changes every occurrence, later repeats of a letter are already digits when the loop reaches
	 * them.
	 */
	private String convertToDigital(String strHex) {
		String strResult = strHex;
		int iLength = strHex.length();
		for(int i=0;i<iLength;i++) {
			char c = strResult.charAt(i);
			if(c>='A' && c<='F') {
				strResult = strResult.replace(c, (char)((c-'A')+'0'));
			}else if(c>='a' && c<='f') {
				strResult = strResult.replace(c, (char)((c-'a')+'0'));
			}
		}
		return strResult;
	}

}
