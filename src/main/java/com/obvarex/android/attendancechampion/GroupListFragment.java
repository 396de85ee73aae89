/*
 * Shows the user's groups and their members in an expandable list, and lets a long press share,
 * edit or delete a group or edit or delete a member. onAttach keeps the host GroupActivity, whose
 * cached JSON string strAllGroups is parsed through AllGroups into the groups and childs lists
 * that back the adapter built in onStart. A long press records groupPosition and childPosition and
 * opens a dialog activity; onActivityResult turns its answer into an UploadTask command, and
 * mHandler applies the reply to the lists, then starts a fresh download. The two position fields
 * are shared state that must stay valid from the long press until the reply arrives.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListFragment extends Fragment {
	/**
	 * Set in onAttach and read by onCreateView and onStart; the fragment lifecycle runs onAttach
	 * before both.
	 */
	private GroupActivity mActivity;
	private View mView;
	/**
	 * Indexes of the last long-pressed group and child, written by the long-click listener and
	 * read by onActivityResult and mHandler; a group long press leaves childPosition unchanged.
	 */
	private int groupPosition;
	private int childPosition;
	/**
	 * New values kept between sending an edit command and handling its reply, so mHandler can
	 * patch the row without reparsing.
	 */
	private String strNewGroupName;
	private String strNewGroupPwd;
	private String strNewNickname;
	private TextView tvListHint;
	/**
	 * groups holds one map per group, read through keys gnm, gno, gpd and gai; childs holds, at
	 * the same index, that group's member maps, read through nn, ai, ph and mt.
	 */
	private ArrayList<Map<String,Object>> groups;
	private ArrayList<ArrayList<Map<String,Object>>> childs;
	private SimpleExpandableListAdapter listAdapter;
	private ExpandableListView elvList;
	private Intent intentLongPressGroup;
	private Intent intentLongPressChild;

	public static GroupListFragment newInstance() {
		GroupListFragment fragment = new GroupListFragment();
		return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("attendanceChampion", "GroupList:onCreateView---");
		mView = inflater.inflate(R.layout.fragment_group_list, container, false);
		tvListHint = (TextView) mView.findViewById(R.id.tvListHint);
		elvList = (ExpandableListView) mView.findViewById(R.id.elvList);
		
		intentLongPressGroup = new Intent(mActivity, LongPressGroupActivity.class);
		intentLongPressChild = new Intent(mActivity, LongPressMemberActivity.class);
		
		tvListHint.setVisibility(View.GONE);
		// Without a joined group nothing is fetched, and the list is built from the cached
		// strAllGroups alone.
		if (GP.getPref(mActivity, "PREFS_IS_GROUP_JOINED", false)) { // if has already joined a group:
			downloadGroups();
		}
        return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("attendanceChampion", "GroupList:onAttach---");
		super.onAttach(activity);
	    // The cast throws ClassCastException if the host activity is not a GroupActivity.
	    mActivity = (GroupActivity) activity;
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
	    Log.d("attendanceChampion", "GroupList:onStart---");

	    // Passing false matters: on the first start listAdapter is still null, and
	    // processAllGroups only touches the adapter when asked to refresh.
	    processAllGroups(mActivity.strAllGroups, false);
		// Group rows bind key gnm to group_name; child rows bind nn and mt to child_name and
		// child_date. The adapter, both listeners and the first-group expansion are rebuilt on
		// every onStart.
		listAdapter = new SimpleExpandableListAdapter( 
				mActivity, 
				groups, 
				R.layout.group, 
				new String[] {"gnm"}, 
				new int[] { R.id.group_name }, 
				childs, 
				R.layout.child, 
				new String[] {"nn", "mt"}, 
				new int[] { R.id.child_name, R.id.child_date } 
				);
		elvList.setAdapter(listAdapter);

		elvList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
		});
		
		elvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	            boolean longPressHandled = false;
		           // The row type comes from the packed id, while the group and child indexes come
		           // from turning the flat list position into a packed expandable position.
		           if(ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD){    
		                long expandable_position = ((ExpandableListView)parent).getExpandableListPosition(position);
		                groupPosition = ExpandableListView.getPackedPositionGroup(expandable_position);
		                childPosition = ExpandableListView.getPackedPositionChild(expandable_position);
		                Log.d("attendanceChampion", "---Child longpress:"+groupPosition+":"+childPosition);
		                
		                Map<String,Object> aChild = childs.get(groupPosition).get(childPosition);
		                // The member dialog receives nickname, ai and phone, in that order, as one
		                // string array.
		                intentLongPressChild.putExtra("com.obvarex.android.attendancechampion.intentExtraName_memberInfo", new String[]{(String)aChild.get("nn"), (String)aChild.get("ai"), (String)aChild.get("ph")});
		    			startActivityForResult(intentLongPressChild, GP.REQUESTCODE_LONGPRESS_MEMBER);
		                longPressHandled = true;
		           }    
		           else if(ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
		                long expandable_position = ((ExpandableListView)parent).getExpandableListPosition(position);
		                groupPosition = ExpandableListView.getPackedPositionGroup(expandable_position);
		                Log.d("attendanceChampion", "---Group longpress:"+groupPosition);
		                // The group dialog receives gnm, gno, gpd and gai, in that order.
		                intentLongPressGroup.putExtra("com.obvarex.android.attendancechampion.intentExtraName_groupInfo", new String[]{(String)groups.get(groupPosition).get("gnm"), (String)groups.get(groupPosition).get("gno"), (String)groups.get(groupPosition).get("gpd"), (String)groups.get(groupPosition).get("gai") });
		    			startActivityForResult(intentLongPressGroup, GP.REQUESTCODE_LONGPRESS_GROUP); 
		                longPressHandled = true;
		           } 
	        	
	            // Returning true for a handled row consumes the long press, so it is not also
	            // treated as a click.
	            return longPressHandled;
	        }
	      });

		GP.setIndicatorBounds(mActivity, elvList, 35, 10); // make indicator at right side of the group item
		if (groups.size() > 0) {
			elvList.expandGroup(0); // default to expand the first item.
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("attendanceChampion", "GroupList:onActivityResult---"+requestCode+","+resultCode);
		if (GP.REQUESTCODE_LONGPRESS_GROUP == requestCode || GP.REQUESTCODE_LONGPRESS_MEMBER == requestCode) {
			// groupPosition is the value stored by the long-press listener, so both branches act
			// on the row that was pressed.
			Map<String,Object> theGroup = groups.get(groupPosition);
			if (GP.REQUESTCODE_LONGPRESS_GROUP == requestCode) {
				if (GP.RESULTCODE_INVITE_ATTEND == resultCode) { // invite
		            // The share text joins the group name, number and password with localized
		            // labels and ", " separators, then goes out as plain text through a system
		            // chooser.
		            String strMsg = new StringBuilder(getString(R.string.please_join_group)).append(getString(R.string.group_name_colon)).append((String)theGroup.get("gnm")).append(", ")
		            		.append(getString(R.string.group_no_colon)).append((String)theGroup.get("gno")).append(", ")
		            		.append(getString(R.string.group_pwd_colon)).append((String)theGroup.get("gpd")).toString();
		            Intent intentShare = new Intent(Intent.ACTION_SEND); 
		            intentShare.setType("text/plain"); 
		            intentShare.putExtra(Intent.EXTRA_TEXT, strMsg); 
		            startActivity(Intent.createChooser(intentShare, mActivity.getString(R.string.invite_attend))); 
		            Log.d("attendanceChampion", "GroupList invite to attend:"+strMsg);
				} else if (GP.RESULTCODE_DELETE_GROUP_OK == resultCode) { // click Delete button.
					new UploadTask(mActivity, "", mHandler).execute(new String[]{"HTTPCOMMAND_DELETE_GROUP",(String)theGroup.get("gno"),(String)theGroup.get("gpd")});
				} else if (GP.RESULTCODE_EDIT_GROUP_OK == resultCode) { // click Edit button.
		            // The edit dialog returns the new name and the new password; they are kept in
		            // fields for mHandler and sent after the group's current gno and gpd.
		            String[] saNewInfo = data.getStringArrayExtra("com.obvarex.android.attendancechampion.intentExtraName_groupInfo");
					strNewGroupName = saNewInfo[0];
					strNewGroupPwd = saNewInfo[1];
					new UploadTask(mActivity, "", mHandler).execute(new String[]{"HTTPCOMMAND_EDIT_GROUP",(String)theGroup.get("gno"),(String)theGroup.get("gpd"),saNewInfo[0],saNewInfo[1]});
				} 
			} else if (GP.REQUESTCODE_LONGPRESS_MEMBER == requestCode) {
				Map<String,Object> theChild = childs.get(groupPosition).get(childPosition);
				if (GP.RESULTCODE_EDIT_MEMBER_OK == resultCode) { //longpress - edit:
		            String[] saMemberInfo = data.getStringArrayExtra("com.obvarex.android.attendancechampion.intentExtraName_memberInfo"); 
					strNewNickname = saMemberInfo[0];
					// The command carries the group number, group password, the member's ai, the
					// new nickname and the dialog's second value, in that order.
					new UploadTask(mActivity, "", mHandler).execute(new String[]{"HTTPCOMMAND_EDIT_MEMBER", (String)theGroup.get("gno"), (String)theGroup.get("gpd"), (String)theChild.get("ai"), strNewNickname, saMemberInfo[1]});
				} else if (GP.RESULTCODE_DELETE_MEMBER_OK == resultCode) { //longpress - delete:
					new UploadTask(mActivity, "", mHandler).execute(new String[]{"HTTPCOMMAND_DELETE_MEMBER", (String)theGroup.get("gno"), (String)theGroup.get("gpd"), (String)theChild.get("ai")});
				}
			}
		}
	}
	
	/**
	 * Created as a field, this Handler binds to the looper of the thread that constructs the
	 * fragment, so replies are handled on that thread and may touch views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies arrive as strings in msg.obj; null or text without '{' is dropped silently.
			// For example "OK{\"total\":1}" is cut to "{\"total\":1}" before parsing.
			String strMsg = (String)msg.obj;
			if (null == strMsg) return;
			int ifrom = strMsg.indexOf("{"); // skip anything before the JSON object
			if (-1 == ifrom) return;
			
			strMsg = strMsg.substring(ifrom);
			// A download reply clears the activity's needToDownload flag and replaces its cached
			// strAllGroups, so a later onStart rebuilds from it, then reparses with refresh so the
			// visible list updates.
			if (msg.what == GP.MSGWHAT_DOWNLOAD_GROUPS_RESULT) {
				Log.d("attendanceChampion", "---GroupList download:"+strMsg);
				mActivity.needToDownload = false;
				mActivity.strAllGroups = strMsg;
				processAllGroups(strMsg, true);
				return;
			} else {
				// -100 stays when parsing fails, so a malformed reply ends in the failure toast
				// just like a total of 0.
				int iTotal = -100;
				try {
					JSONObject jsonResult = new JSONObject(strMsg);
					iTotal = (Integer)jsonResult.get("total");
				} catch (JSONException e) { }
				if (iTotal < 1) {
					GP.makeToast(mActivity,mActivity.getString(R.string.no_success));
					return;
				}
				// On success each case starts a background download, then patches the local lists
				// at once from the saved positions and strNew fields, so the list changes before
				// the downloaded data replaces it.
				switch (msg.what) {
				case GP.MSGWHAT_EDIT_GROUP_RESULT:
			        downloadGroups(); //need to download Groups in background again.
					Log.d("attendanceChampion", "---GroupList edit---------");
					groups.get(groupPosition).put("gnm", strNewGroupName);
					groups.get(groupPosition).put("gpd", strNewGroupPwd);
					listAdapter.notifyDataSetChanged();
					break;
				case GP.MSGWHAT_EDIT_MEMBER_RESULT:
			        downloadGroups(); //need to download Groups in background again.
					childs.get(groupPosition).get(childPosition).put("nn", strNewNickname);
					listAdapter.notifyDataSetChanged();
					break;
				case GP.MSGWHAT_DELETE_GROUP_RESULT:
			        downloadGroups(); //need to download Groups in background again.
					// groups and childs lose the same index, which keeps the two lists parallel.
					groups.remove(groupPosition);
					childs.remove(groupPosition);
					listAdapter.notifyDataSetChanged();
					break;
				case GP.MSGWHAT_DELETE_MEMBER_RESULT:
			        downloadGroups(); //need to download Groups in background again.
					childs.get(groupPosition).remove(childPosition);
					listAdapter.notifyDataSetChanged();
					break;
				// Once total is at least 1, the success toast shows even for an unknown message
				// code.
				default:
					Log.v("attendanceChampion", "Unhandled message: " + msg.what);
					break;
				}
				GP.makeToast(mActivity,mActivity.getString(R.string.success));
			}
		}
	};

	public void processAllGroups(String strAllGroups, boolean needToRefresh) {
		if (null == tvListHint) {
			Log.d("attendanceChampion", "-----view not created.---");
		}
		// AllGroups parses the JSON, and its group and member lists become this fragment's groups
		// and childs.
		AllGroups.initGroups(strAllGroups);
		groups = AllGroups.getGroups();
		childs = AllGroups.getMembers();
		// The hint is shown when at least one group exists and hidden otherwise.
		tvListHint.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
		// Pass true only once listAdapter is set, since this branch notifies it and expands the
		// first group.
		if (needToRefresh) {
			listAdapter.notifyDataSetChanged();
			if (groups.size() > 0) elvList.expandGroup(0); // default to expand the first item.
		}
	}

	/**
	 * Rebuilds groups and childs straight from the JSON: a missing or null "all" leaves both
	 * empty; each group keeps gnm, gno, gpd, gai and the first 16 characters of gmt, and its
	 * members go under child_name, child_ai, child_date and child_phone. Any error, such as a date
	 * shorter than 16 characters, is logged and caught, which keeps the groups parsed so far.
	 */
	private void processAllGroups_old(String strAllGroups) {
		groups.clear();
		childs.clear();
		try{
			JSONObject jsonResult = new JSONObject(strAllGroups);
			if (jsonResult.isNull("all")) return;
			JSONArray jsonGroupArray  = jsonResult.getJSONArray("all");
			int iGroupLength  = jsonGroupArray.length();
			for (int i=0; i<iGroupLength; i++) {
				JSONObject jsonGroup = (JSONObject) jsonGroupArray.get(i);
				Map<String,Object> aGroup = new HashMap<String, Object>();
				aGroup.put("gnm", jsonGroup.getString("gnm"));
				aGroup.put("gno", jsonGroup.getString("gno"));
				aGroup.put("gpd", jsonGroup.getString("gpd"));
				aGroup.put("gai", jsonGroup.getString("gai"));
				aGroup.put("gmt", jsonGroup.getString("gmt").substring(0, 16));
				groups.add(aGroup);
				
				JSONArray jsonMemberArray  = jsonGroup.getJSONArray("ms");
				int iMemberLength  = jsonMemberArray.length();
				ArrayList<Map<String,Object>> aGroupChild = new ArrayList<Map<String,Object>>();
				for (int j=0; j<iMemberLength; j++) {
					JSONObject jsonMember = (JSONObject) jsonMemberArray.get(j);
					Map<String,Object> aChild = new HashMap<String, Object>();
					aChild.put("child_name", jsonMember.getString("nn"));
					aChild.put("child_ai", jsonMember.getString("ai"));
					aChild.put("child_date", jsonMember.getString("mt").substring(0, 16));
					aChild.put("child_phone", jsonMember.getString("ph"));
					aGroupChild.add(aChild);
				}
				childs.add(aGroupChild);
			}
		} catch (Exception e) {
			Log.i("attendanceChampion", "Main:parse JSON error:"+strAllGroups);
			e.printStackTrace();
		}
		// The hint is only made visible here; with no groups its visibility is left as it was.
		if (groups.size() > 0) tvListHint.setVisibility(View.VISIBLE);
	}
 	
	/**
	 * Sends the DOWNLOAD_GROUPS command with this device's Android id and the literal "2", passing
	 * mHandler so the reply can reach its download branch.
	 */
	private void downloadGroups() {
        UploadTask task = new UploadTask(mActivity, "", mHandler);
        task.execute(new String[]{"DOWNLOAD_GROUPS", GP.getAndroidId(mActivity), "2"});
	}
}
