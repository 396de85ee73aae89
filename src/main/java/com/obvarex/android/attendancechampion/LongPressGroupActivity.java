/*
 * Screen opened for a long-pressed group, driven by a four-element string array extra: [0] name,
 * used as the title and in the name field; [1] number, shown read-only; [2] password; and [3],
 * compared with GP.getAndroidId. When [3] differs from that value, the edit and delete rows are
 * hidden, leaving only invite. Choosing invite finishes at once, while choosing edit or delete
 * records strStatus and reveals the content area. Confirm then returns a result code, plus the new
 * name and password when an edit changed something.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LongPressGroupActivity extends Activity {	
	private EditText etGroupName;
	private EditText etGroupPwd;
	private EditText etGroupNo;

	private String[] saGroupInfo;
	/**
	 * Null until the user picks edit or delete. The confirm handler branches on it.
	 */
	private String strStatus;
	
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longpress_group);
		
		mContext = this;
		
		Intent data = getIntent();
		saGroupInfo = data.getStringArrayExtra("com.obvarex.android.attendancechampion.intentExtraName_groupInfo");
		// Any other length, or a missing extra, closes the screen. The return stops onCreate
		// before any element is read.
		if( saGroupInfo==null || saGroupInfo.length!=4 ) {
			finish();	//something must be wrong
			return;
		}		
		this.setTitle(saGroupInfo[0]);
		
		if( !saGroupInfo[3].equals(GP.getAndroidId(this)) ) {
			((LinearLayout)findViewById(R.id.llEdit)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.llDelete)).setVisibility(View.GONE);
		}
		
		etGroupName = (EditText)findViewById(R.id.etGroupName);
		etGroupPwd = (EditText)findViewById(R.id.etGroupPwd);
		etGroupNo = (EditText)findViewById(R.id.etGroupNo);
		etGroupName.setText(saGroupInfo[0]);
		etGroupNo.setText(saGroupInfo[1]);
		etGroupPwd.setText(saGroupInfo[2]);
		// The number is shown but cannot be edited, and it is not part of the returned edit data.
		etGroupNo.setEnabled(false);		
		
		((LinearLayout)findViewById(R.id.llContent)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.llInvite)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invite returns immediately with its own result code, without going through
				// confirm.
				strStatus = "invite";
				setResult( GP.RESULTCODE_INVITE_ATTEND );
				finish();
			}
		});
		
		((LinearLayout)findViewById(R.id.llEdit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinearLayout)findViewById(R.id.llInvite)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llEdit)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llDelete)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llContent)).setVisibility( View.VISIBLE );
				((TextView)findViewById(R.id.tvDeleteHint)).setVisibility( View.GONE );
				
				// Edit hides the three action rows and the delete hint, and shows the content area
				// with its name and password fields.
				strStatus = "edit";
			}
		});
		((LinearLayout)findViewById(R.id.llDelete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinearLayout)findViewById(R.id.llInvite)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llEdit)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llDelete)).setVisibility( View.GONE );
				((LinearLayout)findViewById(R.id.llContent)).setVisibility( View.VISIBLE );
				((LinearLayout)findViewById(R.id.llEditContent)).setVisibility( View.GONE );
				
				// Delete shows the content area but hides the edit fields, so confirm acts only as
				// a yes.
				strStatus = "delete";
			}
		});
		
		((Button)findViewById(R.id.btnCancel)).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult( GP.RESULTCODE_CANCEL );
				finish();
			}
		});
		
		((Button)findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// If neither edit nor delete was chosen, strStatus is null and confirm does
				// nothing.
				if( "delete".equals(strStatus) ) {
					setResult( GP.RESULTCODE_DELETE_GROUP_OK );
					finish();
				} else if( "edit".equals(strStatus) ) {
					String strNewName = GP.wellformedString(etGroupName.getText().toString());
					String strNewPwd = etGroupPwd.getText().toString();
					if("".equals(strNewName))	//empty group name
					{
						GP.makeToast( mContext, getString(R.string.empty_group_info));
						etGroupName.requestFocus();
					} else if( strNewPwd.length()<4 ) {	//at least 4 characters
						GP.makeToast( mContext, getString(R.string.atleast_4_numbers));
						etGroupPwd.requestFocus();
					} else if( saGroupInfo[0].equals(strNewName) && saGroupInfo[2].equals(strNewPwd) ) {
						setResult( GP.RESULTCODE_CANCEL );
						finish();
					} else {
						Intent intent = new Intent();
						// Uses the same key as the incoming extra, but carries only two elements:
						// {new name, new password}.
						intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_groupInfo", new String[]{strNewName, strNewPwd} );
						setResult( GP.RESULTCODE_EDIT_GROUP_OK, intent );
						finish();
					}
				}
			}
		});
	}
}
