/*
 * Runs the main map screen: it shows group members as markers, tracks the device's own position,
 * replays a member's stored route and duties for a chosen day, and plans a route to a selected
 * member. Group JSON arrives on mHandler, is split by AllGroups and rendered by
 * processChoosedGroup, which selects a member through doMemberClickAction and asks the geocoder
 * for an address. Own fixes arrive as local broadcasts between onResume and onPause. Replay reads
 * the local database first and downloads only for other members. iCurrentOperationStatus, set
 * before each render, decides whether the view is reset or the selection kept.
 */
package com.obvarex.android.attendancechampion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.umeng.analytics.MobclickAgent;
import com.obvarex.android.attendancechampion.common.BPS;
import com.obvarex.android.libcommonsv7.MyToast;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for nearly every control, dispatching on view id in onClick, and as
 * the reverse-geocode listener of mGeoCoder, whose replies fill the address line of the member
 * last shown. Most state lives in fields shared between the UI callbacks, the mHandler replies and
 * the position receiver, all of which run on the main thread.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener,
		OnGetGeoCoderResultListener {
	/**
	 * Zoom used when centring on the own position or on a clicked member. animateMapToPosition
	 * treats any value below 3 as keep the current zoom, which is how setWhetherSatellite
	 * re-centres without zooming by passing -1.
	 */
	private final static float DEFAULT_ZOOM_LEVEL = 17f;

	private Context mContext;
	private Activity mActivity;
	private Resources mResources;
	private LayoutInflater mInflater;
	private float mDensity;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Opened in onCreate and closed in onDestroy. It serves cached routes and duties for replay,
	 * stores downloaded ones for other members, keeps phone numbers per member aid and supplies
	 * unsent duties for upload.
	 */
	private MyDatabaseAdapter myDB;
	private String strAndroidId = "";
	private Intent intentGroup;
	private Intent intentLocation;
	/**
	 * Colour and width of replayed route lines, handed to each new Route; an alpha of 160 out of
	 * 255 keeps the map visible under the red line.
	 */
	private final int CURRENT_ROUTE_COLOR = Color.argb(160, 255, 30, 30);
	private final int CURRENT_ROUTE_WIDTH = 10;
	private DecimalFormat decimalFormat;
	private ImageView ivGroup; // Group
	/**
	 * tvMemberArray and markerArray are both sized to the current group's member count and indexed
	 * by member position, the same index used in memberArray and stored as BUNDLE_MARKER_INDEX. A
	 * markerArray slot stays null for the own member and for members without an "rt" value.
	 */
	private TextView[] tvMemberArray;
	private Marker[] markerArray;
	private ImageView ivAction; // Action
	private String strMeterHint;
	private String strYesterdayHint;
	private RelativeLayout rlMembers;
	private LinearLayout llMembers; // Layout container of members
	/**
	 * The member entry currently highlighted; doMemberClickAction clears its background before
	 * highlighting the next one, so only one entry is marked at a time.
	 */
	private TextView clickedMemberView;

	private int screenWidth;
	private int screenHeight;
	private int actionLayoutWidth;
	private ImageView ivPlayback, ivDutyInfo, ivCall, ivDutyAdd;
	private ScrollView svSetting;
	private int settingWidth;
	private int colorOfSettingText, colorOfSelectedSettingText,
			colorOfSelectedSettingBackground;
	private TextView tvTraffic, tvSatellite, tvShowZoomButton;
	private TextView tvAddGroup, tvLocationSetting, tvHelp, tvFeedback,
			tvDownload;
	private LinearLayout llDutyList, llBottom;
	private ListView lvDuty;
	private View vNull;

	private MapView mapView;
	private BaiduMap bMap;
	private LatLng currentLocation;

	/**
	 * -1 means no group has been chosen yet; processChoosedGroup maps any out-of-range value, -1
	 * included, to group 0. iClickedMemberItem indexes into that group's member list.
	 */
	private int iChoosedGroupItem = -1;
	private int iClickedMemberItem = -1;
	/**
	 * Counts group downloads handled by mHandler. The first one switches the action button to the
	 * self state, and from the second on processChoosedGroup discards the bounds it built so a
	 * refresh does not re-fit the map.
	 */
	private int iAutoDownloadNumber;
	/**
	 * Counts position broadcasts since this activity was created: the first centres the map, the
	 * second triggers the city lookup for transit search, and while it is 0 the from-to text stays
	 * empty when the action chooser opens.
	 */
	private int iPositionNumber;
	/**
	 * Time of the last own fix as read in the receiver. Values below 10 are treated as no fix by
	 * showMyInfo and doMemberClickAction, while setWhetherSatellite only tests for 0.
	 */
	private long lCurrentPositionTime;
	private double dCurrentPositionLat;
	private double dCurrentPositionLng;
	private float fCurrentSpeed;
	private float fCurrentAccuracy;
	/**
	 * Bounds of member positions collected by processChoosedGroup.
	 * putCurrentLocationInBoundsToShow adds the own position once and fits the map;
	 * isCurrentLocationInBounds then blocks further fits until a new builder is made, so later
	 * location updates do not keep moving the camera.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private int iLatLngNumberInBounds;
	private boolean isCurrentLocationInBounds;

	private GeoCoder mGeoCoder;
	/**
	 * Replay parameters filled from the chooser result in onActivityResult and read by
	 * processReplayAction and processDownloadMemberRoute: a day string, start and end times of day
	 * compared as text, and the replay length in seconds, 0 for a whole day.
	 */
	private String strRouteReplayDate;
	private String strReplayStart, strReplayEnd;
	private int iReplayDuration;

	private TextView tvMemberName, tvMemberSpeed, tvMemberAddress;
	private LinearLayout llMemberInfo;

	private BroadcastReceiver broadcastReceiver;
	private Route route;
	private DutyListAndMarker dutyListAndMarker;

	private LinearLayout llReplayProgress;
	private ProgressBar pbReplay;
	private TextView tvReplayTime;
	
	private LocationManager mLocationManager;
	
	@SuppressLint("JavascriptInterface") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Initialises the map SDK with the application context before setContentView inflates the
		// layout holding the MapView, since the SDK must be set up before any map view is created.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.activity_main);
		Log.d("attendanceChampion", "Main:onCreate()---");

		mContext = this;
		mActivity = this;
		
		mResources = getResources();
		
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDensity = mResources.getDisplayMetrics().density;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		// The database stays open for the activity's whole life; onDestroy closes it, and every
		// myDB call in between relies on that.
		myDB = new MyDatabaseAdapter(this);
		myDB.open();
		strAndroidId = GP.getAndroidId(this);

		strYesterdayHint = getString(R.string.yesterday);
		strMeterHint = getString(R.string.meter);
		decimalFormat = new DecimalFormat("##0.0");
		// Empty until a group download or the group screen supplies JSON; goGroupActivity passes
		// whatever is held here.
		strAllGroups = "";

		intentGroup = new Intent(mContext, GroupActivity.class);
		intentLocation = new Intent(mContext, BPS.class);

		/**************************************************************************************/

		// group
		ivGroup = (ImageView) findViewById(R.id.ivGroup);
		ivAction = (ImageView) findViewById(R.id.ivAction);
		rlMembers = (RelativeLayout) findViewById(R.id.rlMembers);
		llMembers = (LinearLayout) findViewById(R.id.llMembers);
		ivGroup.setOnClickListener(this);
		ivAction.setOnClickListener(this);
		rlMembers.setVisibility(View.GONE);

		// Zoom
		findViewById(R.id.ivZoomUp).setOnClickListener(this); // Big
		findViewById(R.id.ivZoomDown).setOnClickListener(this); // Small

		// Settings
		svSetting = (ScrollView) findViewById(R.id.svSetting);
		tvTraffic = (TextView) findViewById(R.id.tvTraffic);
		tvSatellite = (TextView) findViewById(R.id.tvSatellite);
		tvShowZoomButton = (TextView) findViewById(R.id.tvShowZoomButton);
		tvAddGroup = (TextView) findViewById(R.id.tvAddGroup);
		tvLocationSetting = (TextView) findViewById(R.id.tvLocationSetting);
		tvHelp = (TextView) findViewById(R.id.tvHelp);
		tvFeedback = (TextView) findViewById(R.id.tvFeedback);
		tvDownload = (TextView) findViewById(R.id.tvDownload);

		/**************************************************************************************/
		// Duty List
		lvDuty = (ListView) findViewById(R.id.lvDuty);
		llDutyList = (LinearLayout) findViewById(R.id.llDutyList);
		// The duty list can be dragged: each touch goes to a GestureDetector whose scroll callback
		// moves the list by changing its margins in scrollLayout.
		final GestureDetector dutyListScrollDetector = viewScrollDetector(llDutyList);
		llDutyList.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return dutyListScrollDetector.onTouchEvent(event);
			}
		});
		// Setting a click listener, even an empty one, makes the list clickable, so its own touch
		// handling consumes the events the detector leaves unconsumed.
		llDutyList.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		tvTraffic.setOnClickListener(this);
		tvSatellite.setOnClickListener(this);
		tvShowZoomButton.setOnClickListener(this);
		tvAddGroup.setOnClickListener(this);
		tvLocationSetting.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvDownload.setOnClickListener(this);

		ivPlayback = (ImageView) findViewById(R.id.ivPlayback);
		ivDutyInfo = (ImageView) findViewById(R.id.ivDutyInfo);
		ivCall = (ImageView) findViewById(R.id.ivCall);
		ivDutyAdd = (ImageView) findViewById(R.id.ivDutyAdd);

		ivCall.setOnClickListener(this);
		ivPlayback.setOnClickListener(this);
		ivDutyAdd.setOnClickListener(this);
		ivDutyInfo.setOnClickListener(this);

		findViewById(R.id.ivSetting).setOnClickListener(this);
		findViewById(R.id.ivRemoveDutylist).setOnClickListener(this);

		vNull = findViewById(R.id.vNull);
		// vNull is made visible only while the settings panel is open, so a tap outside the panel
		// lands here and slides the panel away.
		vNull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSettingVisible) {
					leftAnimateInvisible(svSetting);
				}
			}
		});

		/**************************************************************************************/
		// Member Info in Replay
		llMemberInfo = (LinearLayout) findViewById(R.id.llMemberInfo);
		tvMemberName = (TextView) findViewById(R.id.tvMemberName);
		tvMemberSpeed = (TextView) findViewById(R.id.tvMemberSpeed);
		tvMemberAddress = (TextView) findViewById(R.id.tvMemberAddress);
		llMemberInfo.setVisibility(View.GONE);

		/**************************************************************************************/
		// Replay Progress Bar
		llReplayProgress = (LinearLayout) findViewById(R.id.llReplayProgress);
		tvReplayTime = (TextView) findViewById(R.id.tvReplayTime);
		pbReplay = (ProgressBar) findViewById(R.id.pbReplay);

		/**************************************************************************************/
		// Get screen width & Height
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Captured once here; setActionLayout and the fit in putCurrentLocationInBoundsToShow use
		// these pixel sizes, while setWidthOfMembers measures the display again each time it runs.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Action Layout
		actionLayoutWidth = screenWidth;
		// Must run after ivPlayback, ivDutyInfo and llDutyList are looked up above, because it
		// replaces their layout parameters.
		setActionLayout();

		// Measuring with unspecified sizes gives the panel's natural width before the first layout
		// pass; animateSettingVisible slides the panel in from that far to the left.
		svSetting.measure(0, 0);
		settingWidth = svSetting.getMeasuredWidth();

		colorOfSettingText = mResources.getColor(R.color.setting_text_color);
		colorOfSelectedSettingText = mResources
				.getColor(R.color.setting_selected_text_color);
		colorOfSelectedSettingBackground = mResources
				.getColor(R.color.setting_selected_background_color);

		/**************************************************************************************/
		// Map and location
		mapView = (MapView) findViewById(R.id.bmap);
		mapView.showZoomControls(false);
		bMap = mapView.getMap();
		bMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		bMap.setMyLocationEnabled(true);

		// A fixed wide view at zoom 5 is shown until the first own fix, which the position
		// receiver turns into a centred view at DEFAULT_ZOOM_LEVEL.
		MapStatus ms = new MapStatus.Builder().target(
				new LatLng(36.066, 109.731)).zoom(5f).build();
		bMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));

		// Markers are told apart by the BUNDLE_MARKER_TYPE string in their extra info. Member
		// markers only consume the tap, arrow and duty markers open an info window, and untagged
		// markers return false so the map's default handling applies. showNavigation later
		// replaces this listener with a route overlay.
		bMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			// 标识物点击监听
			public boolean onMarkerClick(final Marker marker) {
				boolean isEnabled = false;
				Bundle bundle = marker.getExtraInfo();
				if (bundle != null) {
					String strType = bundle.getString("BUNDLE_MARKER_TYPE");
					if (strType != null) {
						if ("MARKER_TYPE_MEMBER".equals(strType)) {
							isEnabled = true;
						} else if ("MARKER_TYPE_ARROW".equals(strType)) {
							buildArrowInfoWindow(marker);
							isEnabled = true;
						} else if ("MARKER_TYPE_DUTY".equals(strType)) {
							buildDutyInfoWindow(marker);
							isEnabled = true;
						}
					}
				}
				return isEnabled;
			}
		});
		// A tap on empty map closes any open info window; POI taps are consumed and do nothing.
		bMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng arg0) {
				bMap.hideInfoWindow();
			}

			public boolean onMapPoiClick(MapPoi arg0) {
				return true;
			}
		});

		mUiSettings = bMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(false);

		// A single geocoder answers the address lookups for the member info panel, with replies
		// arriving in onGetReverseGeoCodeResult. getCurrentCityForTransit uses its own instance so
		// city lookups do not land in that callback.
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);

		/**************************************************************************************/
		// Get groups information from server
		setFirstInstallTime();
		// Without a network none of these uploads or the first group download happen, so the
		// periodic group refresh starts only after groups arrive some other way, such as from the
		// group screen.
		if (GP.isInternetConnected(mContext)) {
			uploadMobileInfo(); // Upload mobile infomation if it is the first
								// time to run the app
			uploadUnsentDutys();
			if (GP.getPref(mContext, "PREFS_IS_GROUP_CREATED", false)) {
				// Only users for whom PREFS_IS_GROUP_CREATED is set get an automatic download
				// here; processAllGroups sets that flag after the first non-empty group list.
				refreshGroups();
			}

		}
		
		// The three map toggles are restored and applied before any fix exists, so
		// setWhetherSatellite does not animate here because lCurrentPositionTime is still 0.
		isZoomButtonVisible = GP.getPref(this, "PREFS_SHOW_ZOOM_BUTTON", false);
		setWhetherShowZoomButton();
		
		isTraffic = GP.getPref(this, "PREFS_IS_TRAFFIC", false);
		setWhetherTraffic();
		
		isSatellite = GP.getPref(this, "PREFS_IS_SATELLITE", false);
		setWhetherSatellite();
		
		// Until a group is loaded the selected member is a placeholder holding the own aid and an
		// empty nickname, so the position receiver updates the own info line and ivRemoveDutylist
		// chooses ACTION_MINE.
		MemberAction.setAction(mActivity, "ACTION_MINE");
		strClickedMemberAid = "";
		strClickedMemberNickname = "";
		mapClickedMember = new HashMap<String,Object>();
		mapClickedMember.put("ai", strAndroidId);
		mapClickedMember.put("nn", "");
		
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		MyAdShow.init(mActivity);
		MyAdShow.insertBanner(llBottom, GP.AD_BAIDU);
		// Runs last because it reads isZoomButtonVisible and needs llBottom, tvMemberName,
		// tvMemberAddress and rlMembers already set.
		setWidthOfMembers();
	}	

	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu has nothing to show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Group Choose and Add Group Actions

	private int iCurrentOperationStatus;
	/**
	 * Raw group JSON as last received; processAllGroups parses it and goGroupActivity hands it to
	 * the group screen.
	 */
	protected String strAllGroups;
	protected String strChoosedGroupPositions;
	private ArrayList<Map<String, Object>> groupArray;
	private ArrayList<ArrayList<Map<String, Object>>> memberArray;
	private String[] groupNameArray;
	private void refreshGroups() {
		// Get groups information from server
		Log.d("attendanceChampion", "refresh group---");
		// Requests the group list for this device's aid. mHandler is passed so the reply can come
		// back as a message, handled in the MSGWHAT_DOWNLOAD_GROUPS_RESULT case.
		new UploadTask(this, "", mHandler).execute("DOWNLOAD_GROUPS",
				strAndroidId, "1");
	}

	/**
	 * Parses strAllGroups through AllGroups into three lists that share one index: group names for
	 * the choice dialog, group maps, and each group's member maps. A non-empty result re-renders
	 * the chosen group with the previous group and member indices; an empty one hides the member
	 * strip and falls back to ACTION_MINE.
	 */
	private void processAllGroups() {
		AllGroups.initGroups(strAllGroups);
		groupNameArray = AllGroups.getGroupNames();
		groupArray = AllGroups.getGroups();
		memberArray = AllGroups.getMembers();

		// Each successful download schedules one more refresh after the refresh interval set in
		// LocationSettingActivity (minutes, 1 by default). Message 14214 calls
		// refreshGroups, its reply 14206 comes back here, and that forms a loop. A pending 14214 is
		// dropped before queuing, so only one loop runs; onDestroy removes the pending 14214.
		if (groupArray != null && groupArray.size() >= 1) {
			GP.setPref(mContext, "PREFS_IS_GROUP_CREATED", true);
			// Update Groups again after the refresh interval
			mHandler.removeMessages(GP.MSGWHAT_REFRESH_GROUPS);
			mHandler.sendEmptyMessageDelayed(GP.MSGWHAT_REFRESH_GROUPS, GP.getPref(mContext, "PREFS_Refresh_Interval", GP.refreshIntervalDefault) * 60000L);

			rlMembers.setVisibility(View.VISIBLE);
			processChoosedGroup(iChoosedGroupItem, iClickedMemberItem);
		} else {
			rlMembers.setVisibility(View.GONE);
			MemberAction.setAction(mActivity, "ACTION_MINE");
		}
	}
	
	private void processChoosedGroup(int groupPosition, int memberPosition) {
		Log.d("attendanceChampion", "process choosed group:" + groupPosition);
		if (groupPosition < groupArray.size() && groupPosition >= 0) {
			iChoosedGroupItem = groupPosition;
		} else {
			iChoosedGroupItem = 0;
		}
		// iCurrentOperationStatus tells what triggered this call: STATUS_GROUP_CHOOSED from the
		// group dialog, STATUS_AUTO_REFRESH from a download or the group screen. An interstitial
		// may be shown only when the user picks the third group or a later one; a refresh never
		// shows one.
		if (iChoosedGroupItem >= 2 && iCurrentOperationStatus == GP.STATUS_GROUP_CHOOSED) {
			MyAdShow.displayInterstitialAd(0.3F);
		}

		if (iCurrentOperationStatus == GP.STATUS_GROUP_CHOOSED) {
			// only when choosing the group
			strClickedMemberAid = "";
			strClickedMemberNickname = "";
			llMemberInfo.setVisibility(View.GONE);
			llReplayProgress.setVisibility(View.GONE);
			clearLastRoute();
			clearLastDutyMarkers();
			clearNavigationRoute();
		}

		// The member strip and member markers are always rebuilt from scratch; without this each
		// refresh would stack another copy on the map and in the list.
		llMembers.removeAllViews();
		clearAllMemberMarkers();

		// The chosen group's member list is also stored in the static MyApplication.memberArray,
		// replacing the previous group's list.
		MyApplication.memberArray = memberArray.get(iChoosedGroupItem);
		int iMemberLength = MyApplication.memberArray.size();
		tvMemberArray = new TextView[iMemberLength];
		markerArray = new Marker[iMemberLength];
		Map<String, Object> mapMember = new HashMap<String, Object>();
		String strMemberNickname, strMemberAid;

		// Each render starts a fresh bounds builder with no points and the own position not yet
		// added.
		boundsBuilder = new LatLngBounds.Builder();
		iLatLngNumberInBounds = 0;
		isCurrentLocationInBounds = false;
		Drawable drawable = mResources.getDrawable(R.drawable.icon_marka);
		int dWidth = drawable.getIntrinsicWidth();
		int dHeight = drawable.getIntrinsicHeight();
		Rect rectangle = new Rect(-dWidth / 2, -dHeight + 3, dWidth / 2, 3);
		int drawableResourceId;
		// Marker colours are handed out in member order from DRAWABLES, restarting at the first
		// icon on each render; with members self, A and B, A gets icon_marka and B icon_markb, and
		// an eleventh other member wraps back to icon_marka.
		iDrawableIndex = 0;
		for (int i = 0; i < iMemberLength; i++) {
			mapMember = MyApplication.memberArray.get(i);
			strMemberNickname = (String) mapMember.get("nn");
			strMemberAid = (String) mapMember.get("ai");

			// Get the resource id for the marker of this member.
			if (!strMemberAid.equals(strAndroidId)) {
				drawableResourceId = getDrawableRid();
			} else {
				// The own member gets my_marker without using up a colour, and its nickname
				// becomes the start label in getRouteFromTo.
				drawableResourceId = R.drawable.my_marker;
				strAndroidName = strMemberNickname;
			}

			// Add members to member list
			View viewMember = mInflater
					.inflate(R.layout.member_item, null);
			tvMemberArray[i] = (TextView) viewMember
					.findViewById(R.id.member_item);
			drawable = mResources.getDrawable(drawableResourceId);
			drawable.setBounds(rectangle);
			tvMemberArray[i].setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
			tvMemberArray[i].setText(strMemberNickname);
			llMembers.addView(viewMember);
			// A final copy of the index for the listener; tapping an entry marks the status as
			// STATUS_MEMBER_CLICKED so doMemberClickAction clears old overlays and moves the map.
			final int iClickedIndex = i;
			tvMemberArray[i].setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					iCurrentOperationStatus = GP.STATUS_MEMBER_CLICKED;
					doMemberClickAction(iClickedIndex);
				}
			});

			// On a refresh, the previously selected member is found again by aid rather than by
			// index, so the highlight and the selection below follow them even if the member order
			// has changed.
			if (iCurrentOperationStatus == GP.STATUS_AUTO_REFRESH
					&& strMemberAid.equals(strClickedMemberAid)) {
				memberPosition = i;
				iClickedMemberItem = i;
				clickedMemberView = tvMemberArray[i];
				tvMemberArray[i].setBackgroundResource(R.color.member_clicked_background);
			}

			// No marker is added for the own member; the own position is drawn by
			// setMyLocationData in the position receiver.
			if (strMemberAid.equals(strAndroidId)) {
				// Current Location Marker shows whenever we get location

			} else {
				// Members without an "rt" value have no known position, so they get neither a
				// marker nor a bounds entry. "lat" and "lng" are cast to Double, so they must be
				// stored as Double values.
				if (mapMember.get("rt") != null) {
					LatLng latlng = new LatLng((Double) mapMember.get("lat"),
							(Double) mapMember.get("lng"));

					// Show the marker
					markerArray[i] = (Marker) (bMap
							.addOverlay(new MarkerOptions().position(latlng)
									.icon(BitmapDescriptorFactory
											.fromResource(drawableResourceId))));
					// The extra info tags the marker as a member so onMarkerClick consumes the
					// tap, and records its report time and member index.
					Bundle bundle = new Bundle();
					bundle.putString("BUNDLE_MARKER_TYPE", "MARKER_TYPE_MEMBER");
					bundle.putString("BUNDLE_MARKER_MAKETIME",
							(String) mapMember.get("rt"));
					bundle.putInt("BUNDLE_MARKER_INDEX", i);
					markerArray[i].setExtraInfo(bundle);

					boundsBuilder.include(latlng);
					iLatLngNumberInBounds++;

					// Members whose "np" value is 1 have their marker hidden, though their
					// position still counts in the bounds; selecting them opens the payment screen
					// instead of moving the map.
					if (((Integer) mapMember.get("np")).intValue() == 1) {
						markerArray[i].setVisible(false);
					}
				}
			}
		}
		// After a group choice the map fits all member positions now. On refreshes after the
		// first, the bounds are discarded so the position receiver does not re-fit. On the first
		// download they are kept, so the next fix adds the own position and fits once.
		if (iCurrentOperationStatus == GP.STATUS_GROUP_CHOOSED) {
			putCurrentLocationInBoundsToShow();
		} else if (iCurrentOperationStatus == GP.STATUS_AUTO_REFRESH && iAutoDownloadNumber > 1) {
			boundsBuilder = new LatLngBounds.Builder();
			iLatLngNumberInBounds = 0;
			isCurrentLocationInBounds = false;
		}
		// Index 0 and any out-of-range index select the first member. On a refresh memberPosition
		// is the index found by aid above; if that member is gone, the old index is used as long
		// as it still lies within the new list.
		if (memberPosition > 0 && memberPosition < iMemberLength) {
			doMemberClickAction(memberPosition);
		} else {
			doMemberClickAction(0);
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	private void clearAllMemberMarkers() {
		// Removes every member marker from the map and drops the array; null slots for the own
		// member or members without a position are skipped.
		if (markerArray != null) {
			Log.d("attendanceChampion","removed markers:"+markerArray.length);
			for (int i = 0; i < markerArray.length; i++) {
				if (markerArray[i] != null) {
					markerArray[i].remove();
				}
			}
			markerArray = null;
		}
	}
	
	/**
	 * Acts only when at least one member position is in the builder and the own position has not
	 * been added. With a fix it adds the own position and sets the flag, so it runs once per
	 * builder. Without a fix it still fits the members and leaves the flag clear, so the next fix
	 * fits again. The fit uses 70 percent of the screen, e.g. 756 by 1344 pixels on a 1080 by 1920
	 * screen.
	 */
	private void putCurrentLocationInBoundsToShow() {
		if (iLatLngNumberInBounds >= 1 && boundsBuilder != null
				&& !isCurrentLocationInBounds) {
			if (currentLocation != null) {
				boundsBuilder.include(currentLocation);
				iLatLngNumberInBounds++;
				isCurrentLocationInBounds = true;
			}
			if (bMap != null) {
				bMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
						boundsBuilder.build(), (int) (screenWidth * 0.7),
						(int) (screenHeight * 0.7)));
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	private void doMemberClickAction(int index) {	
		// Selects the member at index in the current group: moves the highlight, hides the replay
		// progress, updates mapClickedMember and the clicked aid and nickname, and fills the info
		// panel. Except on an automatic refresh it also clears old replay overlays, sets the
		// action state and either moves the map or opens the payment screen.
		iClickedMemberItem = index;
		if (clickedMemberView != null) {
			clickedMemberView.setBackgroundResource(0);
		}
		if (tvMemberArray[index] != null) {
			tvMemberArray[index].setBackgroundResource(R.color.member_clicked_background);
			clickedMemberView = tvMemberArray[index];				
		}
		llReplayProgress.setVisibility(View.GONE);

		// The member map comes from memberArray, not MyApplication.memberArray, using the current
		// group index and the stored member index.
		mapClickedMember = memberArray.get(iChoosedGroupItem).get(iClickedMemberItem);
		strClickedMemberAid = (String) mapClickedMember.get("ai");
		strClickedMemberNickname = (String) mapClickedMember.get("nn");

		if (strClickedMemberAid.equals(strAndroidId)) {
			showMyInfo(mapClickedMember);
		} else if (mapClickedMember.get("rt") != null) {
			showMemberInfo(mapClickedMember);
		} else {
			llMemberInfo.setVisibility(View.GONE);
			MyToast.show(mContext, getString(R.string.no_position),
					Toast.LENGTH_SHORT);
		}

		// A refresh only re-selects; replayed routes, duty markers, the action state and the
		// camera stay as they are.
		if (iCurrentOperationStatus != GP.STATUS_AUTO_REFRESH) {
			clearLastRoute();
			clearLastDutyMarkers();

			if (strClickedMemberAid.equals(strAndroidId)) {
				// Clicked member is me

				MemberAction.setAction(mActivity,
						"ACTION_MEMBER_CLICKED_MYSELF");
				// Above 10 means at least one fix has arrived; otherwise the map is not moved.
				if (lCurrentPositionTime > 10) {
					animateMapToCurrentPosition(DEFAULT_ZOOM_LEVEL);
				}

			} else if (((Integer) mapClickedMember.get("np")).intValue() == 1) {
				// Clicked member need to pay

				MemberAction.setAction(mActivity,
						"ACTION_MEMBER_CLICKED_OTHERS");

				// For members with "np" equal to 1 the replay and duty buttons are hidden, the
				// info panel is closed and the payment screen opens with request code 107, whose
				// result is handled in onActivityResult.
				MemberAction.setReplayVisibility(mActivity, View.GONE);
				MemberAction.setDutyInfoVisibility(mActivity, View.GONE);

				llMemberInfo.setVisibility(View.GONE);
				Intent intentAlipay = new Intent(mActivity, AlipayActivity.class);
				intentAlipay.putExtra("com.obvarex.android.attendancechampion.intentExtraName_Pay_Aid", strClickedMemberAid);
				intentAlipay.putExtra("com.obvarex.android.attendancechampion.intentExtraName_Pay_Nickname",
						strClickedMemberNickname);
				startActivityForResult(intentAlipay, 107);
			} else {
				MemberAction.setAction(mActivity,
						"ACTION_MEMBER_CLICKED_OTHERS");

				// markerArray[index] exists here, because processChoosedGroup adds a marker for
				// every other member with an "rt" value.
				if (mapClickedMember.get("rt") != null) {
					bMap.animateMapStatus(MapStatusUpdateFactory
							.newLatLngZoom(
									markerArray[index].getPosition(), DEFAULT_ZOOM_LEVEL));
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	private void showMyInfo(Map<String, Object> thisMemberMap) {
		// Fills the info panel from the last own fix rather than from the member map; the nickname
		// is the only value taken from the map.
		llMemberInfo.setVisibility(View.VISIBLE);
		double speed = fCurrentSpeed;
		long accuracy = Math.round(fCurrentAccuracy);
		// Accuracy is rounded to a whole number and hidden when it rounds to 0; 23.6 becomes "
		// ~24" followed by the meter string.
		String strAccuracy = (accuracy == 0) ? "" : "    ~" + accuracy + strMeterHint;

		// With no fix only the name is shown. With a fix, a speed over 0.1 adds a speed line such
		// as "12.3km/h" plus the accuracy; otherwise the accuracy follows the time on the name
		// line.
		if (lCurrentPositionTime < 10L) {
			tvMemberName.setText((String) thisMemberMap.get("nn"));
			tvMemberSpeed.setVisibility(View.GONE);
		} else if (speed > 0.1) {
			tvMemberName.setText((String) thisMemberMap.get("nn") + "   "
					+ GP.convertDateString(strYesterdayHint,
							GP.long2Date(lCurrentPositionTime, 19)));
			tvMemberSpeed.setVisibility(View.VISIBLE);
			tvMemberSpeed.setText(decimalFormat.format(speed)+"km/h"+strAccuracy);
		} else {
			tvMemberName.setText((String) thisMemberMap.get("nn")
					+ "   "
					+ GP.convertDateString(strYesterdayHint,
							GP.long2Date(lCurrentPositionTime, 19)) + strAccuracy);
			tvMemberSpeed.setVisibility(View.GONE);
		}

		// Get address information
		tvMemberAddress.setVisibility(View.GONE);
		// The address line stays hidden until the reverse-geocode reply fills it, and without a
		// fix no lookup is made.
		if (lCurrentPositionTime > 10L) {
			doReverseGeocode(dCurrentPositionLat, dCurrentPositionLng);
		}
	}
	
	/**
	 * Same layout as showMyInfo, but speed, accuracy and the "rt" time come from the member map;
	 * "spd" and "acc" must be Double values. Callers reach it only for members with a non-null
	 * "rt".
	 */
	private void showMemberInfo(Map<String,Object> thisMemberMap) {
		llMemberInfo.setVisibility(View.VISIBLE);
		double speed = (Double) thisMemberMap.get("spd");
		long accuracy = Math.round((Double) thisMemberMap.get("acc"));
		String strAccuracy = (accuracy == 0) ? "" : "    ~" + accuracy + strMeterHint;
		if (speed > 0.1) {
			tvMemberName
					.setText((String) thisMemberMap.get("nn")
							+ "   "
							+ GP.convertDateString(strYesterdayHint,
									(String) thisMemberMap.get("rt")));
			tvMemberSpeed.setVisibility(View.VISIBLE);
			tvMemberSpeed.setText(decimalFormat.format(speed) + "km/h" + strAccuracy);
		} else {
			tvMemberName
					.setText((String) thisMemberMap.get("nn")
							+ "   "
							+ GP.convertDateString(strYesterdayHint,
									(String) thisMemberMap.get("rt")) + strAccuracy);
			tvMemberSpeed.setVisibility(View.GONE);
		}

		// Get address information
		tvMemberAddress.setVisibility(View.GONE);
		// The lookup uses mapClickedMember's coordinates; every caller passes mapClickedMember, so
		// they match the panel.
		doReverseGeocode((Double) mapClickedMember.get("lat"),
				(Double) mapClickedMember.get("lng"));
	}
	
	//---------------------------------------------------------------------------------------------
	// Replay of historical route and duty
	
	private void processReplayAction() {
		// Replays route and duties for the selected member over the chosen window. The window ends
		// are built as "<day> <time>" and parsed with Timestamp.valueOf, so the day must be
		// yyyy-mm-dd and the times hh:mm:ss with optional fractional seconds. Route and duties are
		// handled independently, each from the local database first.
		ArrayList<Map<String, Object>> alResult;
		String aid = (String) mapClickedMember.get("ai");
		long lstart = Timestamp.valueOf(strRouteReplayDate + " "
				+ strReplayStart).getTime();
		long lend = Timestamp.valueOf(strRouteReplayDate + " "
				+ strReplayEnd).getTime();

		// Whether the locally saved database has route or not.
		alResult = myDB.getRoute(aid, lstart, lend);
		if (alResult.size() >= 1) {
			replayHistoricalRoute(alResult);
		} else {
			// Check if route is null for others. If it is mine, cannot redo the
			// upload and download.
			if (aid.equals(strAndroidId)) {
				Log.d("attendanceChampion","route empty----");
				MyToast.show(mContext, R.string.no_route, Toast.LENGTH_SHORT);
			} else {
				// The request covers the full day from its first to its last nanosecond, whatever
				// window was chosen, and passes the member's "mt" value.
				new UploadTask(this, "", mHandler).execute("DOWNLOAD_ROUTE", aid,
						(String) mapClickedMember.get("mt"), strRouteReplayDate
								+ " 00:00:00.000000001", strRouteReplayDate
								+ " 23:59:59.999999999");
			}
		}

		// Whether the locally saved database has duty or not.
		alResult = myDB.getDuty(aid, lstart, lend);
		// Duties follow the same rule as the route: local first, a toast for the own member, a
		// whole-day download for others.
		if (alResult.size() >= 1) {
			replayHistoricalDuty(alResult);
		} else {
			// Check if duty is null for others. If it is mine, cannot redo the
			// upload and download.
			if (aid.equals(strAndroidId)) {
				Log.d("attendanceChampion","duty empty----");
				MyToast.show(mContext, R.string.no_duty, Toast.LENGTH_SHORT);
			} else {
				new UploadTask(this, "", mHandler).execute("HTTPCOMMAND_DOWNLOAD_DUTY",
						aid, "9", strRouteReplayDate + " 00:00:00.000000001",
						strRouteReplayDate + " 23:59:59.999999999");
			}
		}
	}
	
	/**
	 * Builds a new Route over the points and lets it draw them over iReplayDuration seconds
	 * converted to milliseconds, with 0 used for a whole-day replay. The action state switches to
	 * ACTION_SHOW_CANCEL.
	 */
	private void replayHistoricalRoute(ArrayList<Map<String, Object>> alRoute) {
		Log.d("attendanceChampion","route points:" + alRoute.size());
		MemberAction.setAction(mActivity, "ACTION_SHOW_CANCEL");
		route = new Route(bMap, CURRENT_ROUTE_COLOR, CURRENT_ROUTE_WIDTH,
				llMemberInfo, llReplayProgress, pbReplay, tvReplayTime);
		route.setLocations(alRoute);
		route.drawDynamically2(iReplayDuration*1000L, strRouteReplayDate, strReplayStart,
				strReplayEnd);
	}
	
	/**
	 * Hands the duties to a new DutyListAndMarker together with the map, the duty list layout and
	 * its ListView, and switches the action state to ACTION_SHOW_CANCEL.
	 */
	private void replayHistoricalDuty(ArrayList<Map<String, Object>> alDuty) {
		Log.d("attendanceChampion","dutys:" + alDuty.size());
		MemberAction.setAction(mActivity, "ACTION_SHOW_CANCEL");
		dutyListAndMarker = new DutyListAndMarker(mContext, bMap, llDutyList,
				lvDuty, alDuty);
		dutyListAndMarker.drawAndMatch();
	}
	/**
	 * Also hides the info window, since arrow markers of a replayed route open one.
	 */
	private void clearLastRoute() {
		if (route != null) {
			route.clearAll();
			bMap.hideInfoWindow();
		}
	}
	
	private void clearLastDutyMarkers() {
		if (dutyListAndMarker != null) {
			dutyListAndMarker.clearAll();
		}
	}
	
	//---------------------------------------------------------------------------------------------
	// Process Historical Position Route
	
	private void processDownloadMemberRoute(String strRoute) {
		// Turns a downloaded day of positions into replay points. The JSON holds "all" with the
		// points, "aid" and an optional "others" flag. Points are optionally cached, cut to the
		// replay window, and filtered by accuracy and by the speed implied between consecutive
		// kept points before replayHistoricalRoute draws them. Any parse or format error is logged
		// and nothing is drawn.
		String strDateTime, thisAid;
		long thistime, lasttime = 0;
		double lastlat = 0, lastlng = 0;
		double thislat, thislng, thisacc;
		int maxspeed, maxaccuracy, iLength;
		boolean shouldSavedLocally = false;
		ArrayList<Map<String, Object>> locationArray = new ArrayList<Map<String, Object>>();
		try {

			JSONObject jsonResult = new JSONObject(strRoute);
			if (jsonResult.isNull("all")) {
				return;
			}
			JSONArray jsonLocationArray = jsonResult.getJSONArray("all");
			iLength = jsonLocationArray.length();
			// With at most one point there is nothing to draw, so a toast ends it. With 2 to 9
			// points the count is shown as a toast and processing continues.
			if (iLength <= 1) {
				MyToast.show(mContext, getString(R.string.no_route),
						Toast.LENGTH_SHORT);
				return;
			}
			if (iLength < 10) {
				MyToast.show(mContext, String.valueOf(iLength),
						Toast.LENGTH_SHORT);
			}
			// "others" equal to 1 turns on local caching of the points in the loop below.
			if (!jsonResult.isNull("others") && jsonResult.getInt("others") == 1) {
				shouldSavedLocally = true;
			}
			thisAid = jsonResult.getString("aid");
			// -1 disables a limit. Both limits come into force only when PREFS_Adjust_Route is
			// set; otherwise every point in the window is kept.
			maxspeed = -1;
			maxaccuracy = -1;
			if (GP.getPref(mContext, "PREFS_Adjust_Route", false)) {
				maxspeed = GP.getPref(mContext, "PREFS_Max_Speed", GP.MAX_SPEED_DEFAULT);
				maxaccuracy = GP.getPref(mContext, "PREFS_Max_Accuracy", GP.MAX_ACCURACY_DEFAULT);
			}
			// Positions rejected for implausible speed, keyed as "lat,lng" text, so an exact
			// repeat of a bad position can be recognised later.
			HashSet<String> errorPositionSet = new HashSet<String>(100);
			JSONObject jsonLocation;
			for (int i = 0; i < iLength; i++) {
				jsonLocation = (JSONObject) jsonLocationArray.get(i);
				strDateTime = jsonLocation.getString("rt");
				// Every point of the day is cached. Downloaded points carry no rotation, so 0 is
				// stored; getRoute applies the window and the limits when a later replay reads them.
				if (shouldSavedLocally) {
					myDB.saveMemberLocation(thisAid, Timestamp.valueOf(strDateTime).getTime(),
							jsonLocation.getDouble("lat"), jsonLocation.getDouble("lng"), 0d,
							jsonLocation.getDouble("acc"), jsonLocation.getDouble("spd"),
							jsonLocation.getInt("drt"));
				}
				
				String strTime;
				// Takes the time of day from "yyyy-mm-dd hh:mm:ss...": characters 11 to 19 give
				// hh:mm:ss, and a string shorter than 13 characters keeps everything from index
				// 11.
				if (strDateTime.length() < 13) {
					strTime = strDateTime.substring(11);
				} else {
					strTime = strDateTime.substring(11,19);
				}
				// Times are compared as text. For a whole day, "23:59:59" sorts before
				// "23:59:59.999999999" because it is a prefix, so the last second is kept, while
				// "00:00:00" sorts before "00:00:00.000000001" and a point at exactly midnight is
				// skipped.
				if (strTime.compareTo(strReplayStart) < 0
						|| strTime.compareTo(strReplayEnd) > 0) {
					continue;
				}						
				thistime = Timestamp.valueOf(strDateTime).getTime();
				
				thislat = jsonLocation.getDouble("lat");
				thislng = jsonLocation.getDouble("lng");
				thisacc = jsonLocation.getDouble("acc");
				
				// The first kept point only has to pass the accuracy limit; it becomes the
				// reference for the speed check on later points.
				if (lasttime == 0) {
					// lasttime == 0, this is the first point of the
					// route, then this location should be included.
					if (maxaccuracy == -1 || thisacc < maxaccuracy) {
						saveMemberLocation(strDateTime, thislat, thislng, jsonLocation.getDouble("spd"), thisacc, jsonLocation.getInt("drt"), locationArray);
						lastlat = thislat;
						lastlng = thislng;
						lasttime = thistime;
					}
					continue;
				}
				
				// With no speed limit only accuracy decides, and every kept point becomes the new
				// reference.
				if (maxspeed == -1) {
					// Can't avoid the mistake location
					if (maxaccuracy == -1 || thisacc < maxaccuracy) {
						saveMemberLocation(strDateTime, thislat, thislng, jsonLocation.getDouble("spd"), thisacc, jsonLocation.getInt("drt"), locationArray);
						lastlat = thislat;
						lastlng = thislng;
						lasttime = thistime;
					}
					continue;
				}
				
				// From here a speed limit is set; points at or above the accuracy limit are
				// dropped without changing the reference.
				if (maxaccuracy != -1 && thisacc >= maxaccuracy) {
					// Avoid wrong position when location is very
					// inaccurate
					continue;
				}
				
				double distance = GP.getDistance(thislat, thislng, lastlat, lastlng);
				// Implied speed is 3600 times the distance over the elapsed milliseconds; a
				// distance of 500 over 60000 ms gives 30. A point with the same timestamp as the
				// reference gives Infinity or NaN, which fails the comparison below.
				double speedCalculated = 3600 * distance / (thistime - lasttime);
				// A point is kept when its implied speed is under the limit and it is either less
				// than 180000 ms after the reference or not an exact repeat of an earlier rejected
				// position. So after a gap of three minutes or more, a previously rejected
				// position stays rejected even at a plausible speed. A rejected point leaves the
				// reference unchanged, so the next point is measured from the last kept one.
				if (speedCalculated < maxspeed
						&& (thistime - lasttime < 180000L
								|| !errorPositionSet.contains(thislat + "," + thislng))) {
					// Speed is reasonable, or the position was not rejected
					// before after a long duration.
					saveMemberLocation(strDateTime, thislat, thislng, jsonLocation.getDouble("spd"), thisacc, jsonLocation.getInt("drt"), locationArray);
					lastlat = thislat;
					lastlng = thislng;
					lasttime = thistime;
				} else {
					// Remember the rejected position
					errorPositionSet.add(thislat + "," + thislng);
				}
			}
			// Replays even when filtering left no points; Route receives the list as it is.
			replayHistoricalRoute(locationArray);
		} catch (Exception e) {
			Log.i("attendanceChampion","Main:parse JSON error:" + strRoute);
			e.printStackTrace();
		}

	}
	
	/**
	 * Appends one replay point to locationArray under the keys rt, lat, lng, spd, acc and drt;
	 * despite its name it writes nothing to the database.
	 */
	private void saveMemberLocation(String strTime, double lat, double lng, double speed, double acc, int direction, ArrayList<Map<String, Object>> locationArray){
		Map<String, Object> mapLocation = new HashMap<String, Object>();
		mapLocation.put("rt", strTime);
		mapLocation.put("lat", lat);
		mapLocation.put("lng", lng);
		mapLocation.put("spd", speed);
		mapLocation.put("acc", acc);
		mapLocation.put("drt", direction);
		locationArray.add(mapLocation);
	}
	
	/**
	 * Turns downloaded duties into the maps DutyListAndMarker receives, renaming keys: rt to
	 * dutyTime, cnm to dutyName, rpt to dutyReport, stt to dutyStatus, and lat, lng, acc to
	 * dutyLat, dutyLng, dutyAcc. Unlike the route, no window filter is applied, so every duty of
	 * the downloaded day is shown.
	 */
	private void processDownloadMemberDutys(String strDutys) {

		try {

			JSONObject jsonResult = new JSONObject(strDutys);
			if (jsonResult.isNull("all")) {
				return;
			}
			JSONArray jaDuty = jsonResult.getJSONArray("all");
			int iLength = jaDuty.length();
			if (iLength < 1) {
				return;
			}
			JSONObject jsonDuty;
			String strCnm, strRpt, strTime;
			double lat, lng, acc;
			long ltime;
			int status;
			Map<String, Object> mapDuty;
			String strAid = jsonResult.getString("aid");
			boolean shouldSavedLocally = false;
			// With "others" equal to 1 each duty is also inserted into myDB with its time in
			// milliseconds, so the next replay of that day is served locally.
			if (!jsonResult.isNull("others") && jsonResult.getInt("others") == 1) {
				shouldSavedLocally = true;
			}

			ArrayList<Map<String, Object>> dutys = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < iLength; i++) {
				jsonDuty = (JSONObject) jaDuty.get(i);
				mapDuty = new HashMap<String, Object>();
				strTime = jsonDuty.getString("rt");	
				strCnm = jsonDuty.getString("cnm");
				strRpt = jsonDuty.getString("rpt");
				status = jsonDuty.getInt("stt");
				lat = jsonDuty.getDouble("lat");
				lng = jsonDuty.getDouble("lng");
				acc = jsonDuty.getDouble("acc");
				// A time string Timestamp.valueOf cannot parse throws, and the catch below
				// abandons the whole list, including duties already collected.
				ltime = Timestamp.valueOf(strTime).getTime();

				mapDuty.put("dutyTime", strTime);
				mapDuty.put("dutyName", strCnm);
				mapDuty.put("dutyReport", strRpt);
				mapDuty.put("dutyStatus", status);
				mapDuty.put("dutyLat", lat);
				mapDuty.put("dutyLng", lng);
				mapDuty.put("dutyAcc", acc);
				dutys.add(mapDuty);
				
				if (shouldSavedLocally) {
					myDB.insertDutyDetail(strAid, status, ltime, lat,
							lng, acc, strCnm, strRpt);
				}
			}
			replayHistoricalDuty(dutys);
		} catch (Exception e) {
			Log.e("attendanceChampion", "AllGroups:parse JSON error:" + strDutys);
			e.printStackTrace();
		}

	}
	
	//---------------------------------------------------------------------------------------------
	// Reverse GeoCoding
	
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		// NOT USED
	}
	
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup shows a fixed message; a successful one with an empty address leaves the
		// line hidden as the caller left it.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			MyToast.show(mContext, "抱歉，未能找到结果", Toast.LENGTH_SHORT);
		} else {
			String strAddress = result.getAddress();
			if (!"".equals(strAddress)) {
				tvMemberAddress.setVisibility(View.VISIBLE);
				tvMemberAddress.setText(simplifyAddress(strAddress));
			}
		}
	}
	
	private void doReverseGeocode(double lat, double lng) {
		// The lookup is asynchronous and its answer comes through onGetReverseGeoCodeResult, so if
		// several members are clicked quickly, whichever reply arrives last fills the address
		// line. An exception from starting the request is only logged.
		try {
			mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(new LatLng(lat, lng)));
		} catch (Exception e) {
			Log.e("attendanceChampion", "ReverseGeocode Exception:" + lat + "," + lng);
		}
	}
	
	//---------------------------------------------------------------------------------------------
	// Info Window
	

	private void buildArrowInfoWindow(Marker marker) {
		// Builds the info window for an arrow marker from three strings in its extra info: the
		// time on the first line, speed and accuracy on the second, with the speed and its spacing
		// left out when the speed string is empty. The window is drawn with a y offset of -10.
		Bundle bundle = marker.getExtraInfo();

		String arrowSpeed = bundle.getString("BUNDLE_ARROW_SPEED");
		String arrowTime = bundle.getString("BUNDLE_ARROW_MAKETIME");
		String arrowAccuracy = bundle.getString("BUNDLE_ARROW_ACCURACY");

		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.infowindow, null);

		TextView tvLine1 = (TextView) layout.findViewById(R.id.tvLine1);
		tvLine1.setText(arrowTime);
		TextView tvLine2 = (TextView) layout.findViewById(R.id.tvLine2);
		tvLine2.setText(((arrowSpeed.equals("")) ? "" : (arrowSpeed + "    "))
				+ arrowAccuracy);
		TextView tvLine3 = (TextView) layout.findViewById(R.id.tvLine3);
		tvLine3.setVisibility(View.GONE);

		bMap.showInfoWindow(new InfoWindow(layout, marker.getPosition(), -10));
	}
	
	private void buildDutyInfoWindow(Marker marker) {
		// The duty title is rendered as HTML. The anchor is moved 120 pixels down on screen and
		// converted back to map coordinates, so the window sits that much lower than at the marker
		// itself, whatever the zoom.
		Bundle bundle = marker.getExtraInfo();

		String strTitle = bundle.getString("BUNDLE_DUTY_TITLE");

		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.infowindow, null);

		TextView tvLine1 = (TextView) layout.findViewById(R.id.tvLine1);
		tvLine1.setText(Html.fromHtml(strTitle));
		TextView tvLine2 = (TextView) layout.findViewById(R.id.tvLine2);
		tvLine2.setVisibility(View.GONE);
		TextView tvLine3 = (TextView) layout.findViewById(R.id.tvLine3);
		tvLine3.setVisibility(View.GONE);

		Point p = bMap.getProjection().toScreenLocation(marker.getPosition());
		p.y += 120;
		LatLng ll = bMap.getProjection().fromScreenLocation(p);

		InfoWindow infoWindow = new InfoWindow(layout, ll, 0);
		bMap.showInfoWindow(infoWindow);
	}
	
	//---------------------------------------------------------------------------------------------
	// Setting
	// Their default value is still the last time they were changed

	private boolean isTraffic = false;
	private boolean isSatellite = false;
	private boolean isZoomButtonVisible = false;
	/**
	 * Applies isTraffic to the menu entry's colours and to the map's traffic layer; the map call
	 * is skipped while bMap is null.
	 */
	private void setWhetherTraffic() {		
		if (isTraffic) {
			tvTraffic.setBackgroundColor(colorOfSelectedSettingBackground);
			tvTraffic.setTextColor(colorOfSelectedSettingText);			
		} else {
			tvTraffic.setBackgroundResource(0);
			tvTraffic.setTextColor(colorOfSettingText);
		}
		
		if (bMap != null) {
			bMap.setTrafficEnabled(isTraffic);
		}
	}

	/**
	 * Switches between satellite and normal map type and, once a fix time is stored, re-centres on
	 * the own position at the current zoom by passing -1.
	 */
	private void setWhetherSatellite() {		
		if (isSatellite) {
			tvSatellite.setBackgroundColor(colorOfSelectedSettingBackground);
			tvSatellite.setTextColor(colorOfSelectedSettingText);
		} else {
			tvSatellite.setBackgroundResource(0);
			tvSatellite.setTextColor(colorOfSettingText);
		}
		if (bMap != null) {
			bMap.setMapType((isSatellite) ? BaiduMap.MAP_TYPE_SATELLITE
					: BaiduMap.MAP_TYPE_NORMAL);
			if (lCurrentPositionTime != 0L) {
				animateMapToCurrentPosition(-1);
			}
		}
	}	
	/**
	 * Shows or hides the zoom controls layout; setWidthOfMembers reads the same flag to choose its
	 * text width margin, but only when it runs.
	 */
	private void setWhetherShowZoomButton() {
		if (isZoomButtonVisible) {
			tvShowZoomButton.setBackgroundColor(colorOfSelectedSettingBackground);
			tvShowZoomButton.setTextColor(colorOfSelectedSettingText);
			findViewById(R.id.llZooms).setVisibility(View.VISIBLE);
		} else {
			tvShowZoomButton.setBackgroundResource(0);
			tvShowZoomButton.setTextColor(colorOfSettingText);
			findViewById(R.id.llZooms).setVisibility(View.GONE);
		}
	}	
	
	//---------------------------------------------------------------------------------------------
	// HandlerWhat
	// To handle result when uploading ended
	
	private final Handler mHandler = new Handler() {
		// Receives replies and timers on the main thread. Every reply case ignores a null text or
		// one without "{", and passes the text from the first "{" onward, so anything before the
		// JSON is dropped.
		public void handleMessage(Message msg) {

			String strMsg = (String) msg.obj;
			int ifrom;
			switch (msg.what) {			
			case GP.MSGWHAT_REFRESH_GROUPS:
				Log.d("attendanceChampion","Main:receive REFRESH_GROUPS---");
				refreshGroups();
				break;
			// Processing after downloading groups in order to update to user
			// interface
			case GP.MSGWHAT_DOWNLOAD_GROUPS_RESULT:
				if (strMsg == null) {
					break;
				}
				ifrom = strMsg.indexOf("{");
				if (ifrom == -1) {
					break;
				}
				Log.d("attendanceChampion","Main:receive DOWNLOAD_GROUPS_RESULT---");
				rlMembers.setVisibility(View.VISIBLE);				
				strAllGroups = strMsg.substring(ifrom);
				// Only the first download switches the action button to the self state;
				// STATUS_AUTO_REFRESH then makes processChoosedGroup keep the current selection.
				iAutoDownloadNumber++;
				if (iAutoDownloadNumber == 1) {
					MemberAction.setAction(mActivity,
							"ACTION_MEMBER_CLICKED_MYSELF");
				}

				iCurrentOperationStatus = GP.STATUS_AUTO_REFRESH;
				processAllGroups();
				break;
			case GP.MSGWHAT_DOWNLOAD_DUTY_RESULT:
				if (strMsg == null) {
					break;
				}
				ifrom = strMsg.indexOf("{");
				if (ifrom == -1) {
					break;
				}
				Log.d("attendanceChampion","Main:receive DOWNLOAD_DUTY_RESULT---");
				processDownloadMemberDutys(strMsg.substring(ifrom));
				break;
			case GP.MSGWHAT_DOWNLOAD_ROUTE_RESULT:
				if (strMsg == null) {
					break;
				}
				ifrom = strMsg.indexOf("{");
				if (ifrom == -1) {
					break;
				}
				Log.d("attendanceChampion","Main:receive DOWNLOAD_ROUTE_RESULT---");
				processDownloadMemberRoute(strMsg.substring(ifrom));
				break;
			default:
				Log.v("attendanceChampion", "Unhandled message: " + msg.what);
				break;
			}
		}
	};
	
	//---------------------------------------------------------------------------------------------
	// Activity Result
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Log.d("attendanceChampion","main:onActivityResult---");
		// Only results whose code equals GP.RESULTCODE_OK are handled; any other result is
		// ignored.
		if (GP.RESULTCODE_OK == resultCode) {
			switch (requestCode) {
			case GP.REQUESTCODE_GROUP:
				// the choosed group information
				String strGroupInfo = data
						.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_groupInfo");
				// An empty group string asks for a fresh download; otherwise the returned JSON
				// replaces strAllGroups and is rendered as a refresh, keeping the current
				// selection.
				if ("".equals(strGroupInfo)) {
					new UploadTask(mContext, "", mHandler).execute(
							"DOWNLOAD_GROUPS", strAndroidId, "1");
				} else {
					strAllGroups = strGroupInfo;
					iCurrentOperationStatus = GP.STATUS_AUTO_REFRESH;
					processAllGroups();
				}
				break;
			case GP.REQUESTCODE_CHOOSE_DUTY:
				break;
			case 107:
				// Request 107 is the payment screen opened by doMemberClickAction; a resultCode of
				// 1 downloads the groups again.
				if (resultCode == 1) {
					refreshGroups();
				}
				break;
			case GP.REQUESTCODE_CHOOSE_ACTION:
				int iActionType = data.getIntExtra("com.obvarex.android.attendancechampion.intentExtraName_Action_Type", 0);
				switch (iActionType) {
				case GP.Action_Call:
					String phone = data.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Member_Phone");
					if (phone != null && !"".equals(phone)) {
						// The number is stored under the clicked member's aid so the call button
						// can dial directly next time; ACTION_DIAL only opens the dialer with the
						// number filled in.
						saveMemberPhone(phone);
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))); 
					}	
					break;
				case GP.Action_Navigation:
					String strNavigationMode = data.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Navigation_Mode");
					Log.d("attendanceChampion","ChooseActionActivity return2: Navigation,"+strNavigationMode);
					// The mode string is "drive", "walk" or "bus"; showNavigation starts no search
					// for any other value after clearing old routes.
					showNavigation(strNavigationMode);
					break;
				case GP.Action_Replay:
					strRouteReplayDate = data
							.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_routeDate");
					boolean bTodayYesterday = data
							.getBooleanExtra("com.obvarex.android.attendancechampion.intentExtraName_replayTodayYesterday", true);
					// For today or yesterday, the window is the whole day, drawn at once. A chosen
					// window is replayed over the chosen duration in seconds.
					if (bTodayYesterday) {
						strReplayStart = "00:00:00.000000001";
						strReplayEnd = "23:59:59.999999999";
						iReplayDuration = 0;
					} else {
						strReplayStart = data
								.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_replayStart");
						strReplayEnd = data
								.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_replayEnd");
						iReplayDuration = data.getIntExtra("com.obvarex.android.attendancechampion.intentExtraName_replayDuration", 0);
					}
					Log.d("attendanceChampion","Choose date:"+strRouteReplayDate
							+ " to show ruote of:" + iChoosedGroupItem + "," + iClickedMemberItem);
					// A day in the future, or on or before the fixed lower bound in
					// isRouteDateProper, is rejected with a toast and nothing is replayed.
					if (isRouteDateProper(strRouteReplayDate)) {
						processReplayAction();
						MyAdShow.init(this);
						MyAdShow.displayInterstitialAd(0.2F);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------
	// onConfigurationChanged

	@Override	
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("attendanceChampion","Main:onConfigurationChanged---");
		super.onConfigurationChanged(newConfig);     
		// Member text widths and the member strip's size are recalculated for the new orientation.
		setWidthOfMembers();
	}	

	// ---------------------------------------------------------------------------------------------
	// Activity Status Manage

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("attendanceChampion","Main:onStart()---");
	}

	/**
	 * Holds the map's UI settings: compass, scroll and zoom gestures on, rotation gestures off, as
	 * set in onCreate.
	 */
	private UiSettings mUiSettings;
	
	@Override
	protected void onResume() {
		// Each resume closes the settings panel, registers a fresh position receiver and starts
		// the positioning service with the ifOpenGpsListener extra set to "fast". onPause
		// unregisters the receiver, so the two calls must stay paired.
		super.onResume();
		MobclickAgent.onResume(this);
		Log.d("attendanceChampion","Main:onResume()---");
		if (isSettingVisible) {
			leftAnimateInvisible(svSetting);
		}

		startReceivePositionInfo();
		intentLocation.putExtra("com.obvarex.android.attendancechampion.intentExtraName_ifOpenGpsListener",
				"fast");
		mContext.startService(intentLocation); // Start BPS Positioning

		if (!GP.isInternetConnected(mContext)) {
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.open_network)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = null;
									// Above API level 10 the wireless settings action is used;
									// older systems get the settings app's wireless screen by
									// component name.
									if (Build.VERSION.SDK_INT > 10) {
										intent = new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									} else {
										intent = new Intent()
												.setComponent(new ComponentName(
														"com.android.settings",
														"com.android.settings.WirelessSettings"))
												.setAction(Intent.ACTION_VIEW);
									}
									startActivity(intent);
									dialog.dismiss();
								}
							})
					.create().show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.d("attendanceChampion","Main:onPause()---");
		GP.openOrCloseGPSByPref(mActivity);

		// Position updates stop while paused; the next onResume registers a new receiver.
		stopReceivePositionInfo();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyAdShow.onDestroy();
		super.onDestroy();
		Log.d("attendanceChampion","Main:onDestroy()---");
		mHandler.removeMessages(GP.MSGWHAT_REFRESH_GROUPS);

		if (myDB != null) {
			myDB.close();
		}
		// Releases the geocoder and the map view; the city lookup's separate geocoder is destroyed
		// in its own callback instead.
		mGeoCoder.destroy();
		mapView.onDestroy();
	}

	// ---------------------------------------------------------------------------------------------
	// OnClick

	public void onClick(View v) {
		// Both intents are built on every click, but only some cases use them.
		final Intent intentChooseAction = new Intent(mContext,
				ChooseActionActivity.class);
		Intent intentDuty = new Intent(mContext, AttendanceActivity.class);

		switch (v.getId()) {
		// Settings
		case R.id.ivSetting:
			// The settings button toggles the panel; opening it clears the highlight the menu
			// entries kept from their last tap.
			if (isSettingVisible) {
				leftAnimateInvisible(svSetting);
			} else {
				tvAddGroup.setBackgroundResource(0);
				tvLocationSetting.setBackgroundResource(0);
				tvHelp.setBackgroundResource(0);
				tvFeedback.setBackgroundResource(0);
				tvDownload.setBackgroundResource(0);
				animateSettingVisible();
			}
			break;
		case R.id.ivCall:
			// A known phone number dials directly; otherwise the chooser opens in call mode with
			// an empty number and the member's nickname, and its result is handled in the
			// Action_Call branch of onActivityResult.
			String strPhone = getMemberPhone(strClickedMemberAid);
			if (!"".equals(strPhone)) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ strPhone)));
			} else {
				intentChooseAction
						.putExtra(
								"com.obvarex.android.attendancechampion.intentExtraName_Action_Type",
								GP.Action_Call)
						.putExtra(
								"com.obvarex.android.attendancechampion.intentExtraName_Member_Phone",
								"")
						.putExtra(
								"com.obvarex.android.attendancechampion.intentExtraName_Navigation_FromTo",
								"")
						.putExtra(
								"com.obvarex.android.attendancechampion.intentExtraName_Member_Nickname",
								(String) mapClickedMember.get("nn"));
				startActivityForResult(intentChooseAction, GP.REQUESTCODE_CHOOSE_ACTION);
			}
			break;
		case R.id.ivPlayback:
			intentChooseAction.putExtra(
					"com.obvarex.android.attendancechampion.intentExtraName_Action_Type",
					GP.Action_Replay);
			startActivityForResult(intentChooseAction, GP.REQUESTCODE_CHOOSE_ACTION);
			break;
		case R.id.ivDutyInfo:
			intentDuty.putExtra(
					"com.obvarex.android.attendancechampion.intentExtraName_Action_Type",
					GP.Action_Duty_Info);
			intentDuty
					.putExtra(
							"com.obvarex.android.attendancechampion.intentExtraName_Member_Aid",
							strClickedMemberAid);
			intentDuty
					.putExtra(
							"com.obvarex.android.attendancechampion.intentExtraName_Member_Nickname",
							strClickedMemberNickname);
			startActivityForResult(intentDuty, GP.REQUESTCODE_CHOOSE_DUTY);
			break;
		case R.id.ivDutyAdd:
			startActivity(new Intent(mContext, NewDutyActivity.class));
			break;
		// Close DutyList
		case R.id.ivRemoveDutylist:
			// Closing the duty list removes the replayed route and duty markers and returns the
			// action button to the self or other-member state of the selected member.
			if (route != null) {
				route.clearAll();
			}
			if (dutyListAndMarker != null) {
				dutyListAndMarker.clearAll();
			}
			bMap.hideInfoWindow();
			MemberAction.setAction(
					mActivity,
					(strAndroidId.equals(mapClickedMember.get("ai"))) ? "ACTION_MINE"
							: "ACTION_MEMBER_CLICKED_OTHERS");

			break;
		case R.id.ivGroup:
			if (groupArray != null && groupArray.size() > 0) {
				// The dialog marks iChoosedGroupItem as checked; while it is still -1 no item is
				// marked. Picking a group resets the view and selects that group's first member.
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.please_choose_group)
						.setSingleChoiceItems(groupNameArray, iChoosedGroupItem,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (memberArray != null
												&& memberArray.size() > 0) {
											iCurrentOperationStatus = GP.STATUS_GROUP_CHOOSED;
											MemberAction.setAction(mActivity,
													"ACTION_GROUP_CHOOSED");
											processChoosedGroup(which, 0);
										}
										dialog.dismiss();
									}
								}).show();
			} else {
				MyToast.show(mContext, R.string.no_group, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ivAction:	
			// The action button depends on the state string in MemberAction: in
			// ACTION_GROUP_CHOOSED it does nothing, for the own member it opens the chooser with
			// no extras, and for another member it passes the route label, phone and nickname.
			if ("ACTION_GROUP_CHOOSED".equals(MemberAction.getAction())) {							
			} else if ("ACTION_MEMBER_CLICKED_MYSELF".equals(MemberAction.getAction())) {
				Intent intent = new Intent(mContext, ChooseActionActivity.class);
				startActivityForResult(intent, GP.REQUESTCODE_CHOOSE_ACTION);						
			} else if ("ACTION_MEMBER_CLICKED_OTHERS".equals(MemberAction.getAction())) {
				String strFromTo = "";
				// The from-to label needs at least one own fix and a known member position;
				// getRouteFromTo can still return empty if either nickname is missing.
				if (iPositionNumber != 0 && mapClickedMember.get("rt") != null) {
					strFromTo = getRouteFromTo();
				}
				Intent intent = new Intent(mContext, ChooseActionActivity.class)
						.putExtra(
								"com.obvarex.android.attendancechampion.intentExtraName_Navigation_FromTo",
								strFromTo)
						.putExtra(
								"com.obvarex.android.attendancechampion.intentExtraName_Member_Phone",
								getMemberPhone(strClickedMemberAid))
						.putExtra(
								"com.obvarex.android.attendancechampion.intentExtraName_Member_Nickname",
								strClickedMemberNickname);
				startActivityForResult(intent, GP.REQUESTCODE_CHOOSE_ACTION);			
			}

			break;

		// Zoom-up, Zoom-down
		case R.id.ivZoomUp:
			if (bMap != null) {
				bMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			}
			break;
		case R.id.ivZoomDown:
			if (bMap != null) {
				bMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			}
			break;

		case R.id.tvTraffic:
			// Each map toggle flips its flag, stores it, applies it and slides the settings panel
			// away.
			isTraffic = !isTraffic;
			GP.setPref(mContext, "PREFS_IS_TRAFFIC", isTraffic);
			setWhetherTraffic();			
			leftAnimateInvisible(svSetting);
			break;
		case R.id.tvSatellite:
			isSatellite = !isSatellite;
			GP.setPref(mContext, "PREFS_IS_SATELLITE", isSatellite);
			setWhetherSatellite();			
			leftAnimateInvisible(svSetting);
			break;
		case R.id.tvShowZoomButton:
			isZoomButtonVisible = !isZoomButtonVisible;
			GP.setPref(mContext, "PREFS_SHOW_ZOOM_BUTTON", isZoomButtonVisible);
			setWhetherShowZoomButton();			
			leftAnimateInvisible(svSetting);
			break;
		case R.id.tvAddGroup:
			// Menu entries that open another screen stay highlighted until the settings panel is
			// next opened.
			tvAddGroup.setBackgroundColor(colorOfSelectedSettingBackground);
			goGroupActivity();
			break;
		case R.id.tvLocationSetting:
			tvLocationSetting.setBackgroundColor(colorOfSelectedSettingBackground);
			startActivity(new Intent(mContext, LocationSettingActivity.class));
			break;
		case R.id.tvFeedback:
			tvFeedback.setBackgroundColor(colorOfSelectedSettingBackground);
			startActivity(new Intent(mContext, FeedbackActivity.class));
			break;
		case R.id.tvDownload:
			tvDownload.setBackgroundColor(colorOfSelectedSettingBackground);
			startActivity(new Intent(mContext, AllAppsActivity.class));
			break;
		case R.id.tvHelp:
			tvHelp.setBackgroundColor(colorOfSelectedSettingBackground);
			startActivity(new Intent(mContext, HelpActivity.class));
			break;
		default:
			break;
		}

	}
	
	//---------------------------------------------------------------------------------------------

	// BroadcastReceiver
	
	private void startReceivePositionInfo() {
		// Handles each position broadcast: nothing is read from the intent's extras, the position
		// fields are re-read through GP.getPref under the CURRENT_POSITION_ keys. The own location
		// marker, the camera and, when the own member is selected, the info text are then updated.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.obvarex.android.attendancechampion.latlngDisplay".equals(intent.getAction())) {

					iPositionNumber++;
					lCurrentPositionTime = GP.getPref(context,
							"CURRENT_POSITION_TIME", 0L);
					dCurrentPositionLat = GP.getPref(context,
							"CURRENT_POSITION_LATITUDE", 0.0f);
					dCurrentPositionLng = GP.getPref(context,
							"CURRENT_POSITION_LONGITUDE", 0.0f);
					fCurrentSpeed = GP.getPref(context, "CURRENT_POSITION_SPEED", 0.0f);
					fCurrentAccuracy = GP.getPref(context, "CURRENT_POSITION_ACCURACY", 0.0f);
					float fCurrentBearing = GP.getPref(context, "CURRENT_POSITION_BEARING", 0.0f);

					currentLocation = new LatLng(dCurrentPositionLat,
							dCurrentPositionLng);
					
					// Draws the own location with its accuracy and bearing; this is the only
					// marker the own member has.
					bMap.setMyLocationData(new MyLocationData.Builder()
							.accuracy(fCurrentAccuracy)
							.direction(fCurrentBearing)
						    .latitude(dCurrentPositionLat)
						    .longitude(dCurrentPositionLng).build());

					// The first broadcast centres the map at DEFAULT_ZOOM_LEVEL. Later ones try
					// the bounds fit, which acts only while the own position is not yet in the
					// current builder. The second also looks up the city for transit search.
					if (iPositionNumber < 2) {
						// if it is the first location, put it in the map center
						animateMapToCurrentPosition(DEFAULT_ZOOM_LEVEL);
					} else {
						putCurrentLocationInBoundsToShow();
						
						if (iPositionNumber == 2) {
							// Get the current city for transit navigation
							getCurrentCityForTransit(currentLocation);
						}
					}
					Log.d("attendanceChampion","Main:location-"+iPositionNumber 
							+ "," + GP.long2Date(lCurrentPositionTime, 19)	);	
					// When the own member is selected, the name and speed lines are refreshed in
					// place with the same format as showMyInfo, but without a new address lookup.
					if (mapClickedMember != null && strAndroidId.equals((String) mapClickedMember.get("ai"))) {
						long accuracy = Math.round(fCurrentAccuracy);
						String strAccuracy = (accuracy == 0) ? "" : "    ~"+accuracy+strMeterHint;
						if (fCurrentSpeed > 0.1) {
							tvMemberName.setText((String)mapClickedMember.get("nn")
									+ "   "
									+ GP.convertDateString(
											strYesterdayHint,
											GP.long2Date(lCurrentPositionTime, 19)));
							tvMemberSpeed.setVisibility(View.VISIBLE);
							tvMemberSpeed.setText(decimalFormat.format(fCurrentSpeed)
									+ "km/h" + strAccuracy);
						} else {
							tvMemberName.setText((String)mapClickedMember.get("nn")
									+ "   "
									+ GP.convertDateString(strYesterdayHint,
											GP.long2Date(lCurrentPositionTime, 19))
									+ strAccuracy);
							tvMemberSpeed.setVisibility(View.GONE);
						}
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvarex.android.attendancechampion.latlngDisplay");
		mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
	}
	
	private void stopReceivePositionInfo() {
		// Unregisters the receiver created by the latest startReceivePositionInfo.
		mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
	}

	// ---------------------------------------------------------------------------------------------
	// Utility
	
	@SuppressLint("NewApi")
	private void setWidthOfMembers() {
		// Limits the member name and address width to the display width less GP.dpToPx of 130 when
		// zoom buttons show, or of 72 otherwise. In landscape the member strip takes half the
		// display width and the banner is turned off; in portrait it spans the width with margins
		// and the banner returns. Other orientation values leave the strip unchanged.
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenwidth;
		// API level 13 and later report the width through getSize; older versions use getWidth.
		if(Build.VERSION.SDK_INT >= 13) {
			Point point = new Point();
			display.getSize(point);
			screenwidth = point.x;
		} else {
			screenwidth = display.getWidth();
		}
		int maxWidth;
		if (isZoomButtonVisible) {
			maxWidth = screenwidth - (int) GP.dpToPx(mDensity, 130);
		} else {
			maxWidth = screenwidth - (int) GP.dpToPx(mDensity, 72);
		}
		tvMemberName.setMaxWidth(maxWidth);
		tvMemberAddress.setMaxWidth(maxWidth);
		
		if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MyAdShow.setNoBanner();
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlMembers.getLayoutParams();
			layoutParams.width = screenwidth/2;
			layoutParams.topMargin = (int) GP.dpToPx(mDensity, 6);
			layoutParams.leftMargin = (int) GP.dpToPx(mDensity, 6);
			rlMembers.setLayoutParams(layoutParams);	
        } else if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	MyAdShow.setBannerShow(llBottom, GP.AD_BAIDU);
        	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlMembers.getLayoutParams();
			layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layoutParams.topMargin = (int) GP.dpToPx(mDensity, 9);
			layoutParams.leftMargin = (int) GP.dpToPx(mDensity, 9);
			layoutParams.rightMargin = (int) GP.dpToPx(mDensity, 9);
			rlMembers.setLayoutParams(layoutParams);	
        }
	}

	private GestureDetector viewScrollDetector(final View view) {
		// Returns a detector whose scroll callback drags view by the finger's offset from the
		// gesture's start.
		return new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						scrollLayout(view, e1, e2);
						return false;
					}
				});
	}

	private void scrollLayout(View view, MotionEvent e1, MotionEvent e2) {
		float xmove, ymove;
		FrameLayout.LayoutParams oldParams, newParams;
		// The offset is measured from the gesture's down event and added to the current margins.
		// The events are in the list's own coordinates, which move with it, so the list follows
		// the finger; its gravity is kept. Returning false leaves the event unconsumed.
		xmove = e2.getX() - e1.getX();
		ymove = e2.getY() - e1.getY();

		oldParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		newParams = new FrameLayout.LayoutParams(oldParams.width,
				oldParams.height, oldParams.gravity);
		newParams.setMargins(oldParams.leftMargin + (int) xmove,
				oldParams.topMargin + (int) ymove, 0, 0);
		view.setLayoutParams(newParams);
	}
	
	// ---------------------------------------------------------------------------------------------
	// UI Sizes
	
	private boolean isSettingVisible = false;
	/**
	 * Opens the settings panel at the left edge by replacing its layout parameters with START
	 * gravity, and animates it in from settingWidth pixels to the left over 300 ms.
	 * isSettingVisible and vNull mark it as open, so a tap outside or the next tap on the settings
	 * button closes it.
	 */
	private void animateSettingVisible() {
		FrameLayout.LayoutParams oldParams, newParams;
		
		// Change gravity
		oldParams = (FrameLayout.LayoutParams) svSetting.getLayoutParams();
		newParams = new FrameLayout.LayoutParams(oldParams.width,
												 oldParams.height,
												 Gravity.START);
		svSetting.setLayoutParams(newParams);
		svSetting.setVisibility(View.VISIBLE);
		
		TranslateAnimation ta = new TranslateAnimation(0 - settingWidth, 0, 0,
				0);
		ta.setDuration(300);
		svSetting.setAnimation(ta);
		isSettingVisible = true;
		vNull.setVisibility(View.VISIBLE);
		ta.startNow();
	}
	
	private void leftAnimateInvisible(View ll) {
		// Hides a view by moving it off the left edge rather than changing its visibility: its
		// left margin becomes -llWidth, llWidth being GP.dpToPx of 1.1 times its measured width.
		// The 400 ms animation starts iMovePixels to the right of the new spot, which is its
		// previous left edge, so the view slides left out of sight. Only the settings panel clears
		// isSettingVisible and hides vNull.
		int llWidth = (int) GP.dpToPx(mDensity,
				(int) (ll.getMeasuredWidth() * 1.1));
		FrameLayout.LayoutParams oldParams, newParams;

		oldParams = (FrameLayout.LayoutParams) ll.getLayoutParams();
		int iMovePixels = llWidth + oldParams.leftMargin;
		newParams = new FrameLayout.LayoutParams(oldParams.width,
				oldParams.height);
		if (ll.getId() == R.id.svSetting) {
			isSettingVisible = false;
			vNull.setVisibility(View.GONE);
		}
		newParams.setMargins(-llWidth, oldParams.topMargin, 0, 0);
		ll.setLayoutParams(newParams);
		ll.setVisibility(View.VISIBLE);

		TranslateAnimation ta = new TranslateAnimation(iMovePixels, 0, 0, 0);
		ta.setDuration(400);
		ll.setAnimation(ta);
		ta.startNow();
	}
	
	private void setFirstInstallTime() {
		// A FIRST_INSTALL_TIME below 10, including the default 0, counts as unset, so only the
		// first run records the current time.
		if (GP.getPref(this, "FIRST_INSTALL_TIME", 0L) < 10) {
			GP.setPref(this, "FIRST_INSTALL_TIME", System.currentTimeMillis());
		}
	}
	
	private void setActionLayout() {
		int actionSize = (int) GP.dpToPx(mDensity, 52);
		// Spreads four buttons of GP.dpToPx(52) pixels across the width with three equal gaps;
		// with a 156 pixel button on a 1080 pixel screen each gap is (1080 - 624) / 3 = 152.
		// ivPlayback follows ivSetting and ivDutyInfo follows ivPlayback, each after one gap.
		final int distance = (actionLayoutWidth - 4 * actionSize) / 3;
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
				actionSize, actionSize);
		rp1.addRule(RelativeLayout.RIGHT_OF, R.id.ivSetting);
		rp1.setMargins(distance, 0, 0, 0);
		ivPlayback.setLayoutParams(rp1);
		ivPlayback.requestLayout();

		// ivDutyInfo - playback
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
				actionSize, actionSize);
		rp2.addRule(RelativeLayout.RIGHT_OF, R.id.ivPlayback);
		rp2.setMargins(distance, 0, 0, 0);
		ivDutyInfo.setLayoutParams(rp2);
		ivDutyInfo.requestLayout();

		// The duty list takes 9/20 of the screen width, 486 pixels on a 1080 pixel screen, centred
		// vertically at the left.
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
				screenWidth * 9 / 20, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		llDutyList.setLayoutParams(fp);
		llDutyList.setBackgroundResource(R.drawable.dutylist_background_shape);
		llDutyList.requestLayout();
	}
	
	// ---------------------------------------------------------------------------------------------
	// Mobile Information
	private void uploadMobileInfo() {
		// Device details are sent only while UPLOAD_MOBILEINFO_TIME is below 10, that is on runs
		// where no upload time is stored yet.
		if (GP.getPref(this, "UPLOAD_MOBILEINFO_TIME", 0L) < 10) {
		new UploadTask(
				this,
				"")
				.execute("UPLOAD_MOBILEINFO_TIME", GP.getAndroidId(this),
						GP.getLocalLanguage(),
						getString(R.string.app_name_en),
						getString(R.string.app_version),
						Build.PRODUCT,
						Build.CPU_ABI,
						Build.VERSION.RELEASE,
						Build.DEVICE,
						Build.FINGERPRINT,
						Build.MANUFACTURER);
		}
	}
	
	private void uploadUnsentDutys() {

		// Unsent duties are sent only for users who have joined a group, and only when the
		// database returns a non-null object; the database adapter goes to the task along with
		// them.
		if (GP.getPref(mActivity, "PREFS_IS_GROUP_JOINED", false)) {
			JSONObject jsonDutys = myDB.getUnsentDutys();
			if (jsonDutys != null && !"".equals(jsonDutys.toString())) {
				Log.d("attendanceChampion","uploading dutys---");
				UploadTask uploadTask = new UploadTask(mActivity, myDB);
				uploadTask.execute("HTTPCOMMAND_UPLOAD_DUTY", jsonDutys.toString());
			}
		}
		
	}

	// ---------------------------------------------------------------------------------------------
	// Members

	private String strAndroidName = "";
	/**
	 * Selected member state shared by the click handlers, navigation and the position receiver.
	 * strAndroidName is the own nickname found while rendering a group.
	 */
	private String strClickedMemberAid = "";
	private String strClickedMemberNickname = "";
	private Map<String, Object> mapClickedMember;

	// ---------------------------------------------------------------------------------------------
	// Navigation
	private String currentCityForTransit = "";

	/**
	 * One overlay per navigation mode, created on first use and reused; clearNavigationRoute
	 * removes all three from the map. currentCityForTransit stays empty until the city lookup
	 * started by the second position broadcast answers.
	 */
	private DrivingRouteOverlay drivingRouteOverlay;
	private WalkingRouteOverlay walkingRouteOverlay;
	private TransitRouteOverlay transitRouteOverlay;

	private void setNavigationInfo(RouteLine firstRouteLine, String strNavigationMode){
		// Formats the first route's distance and duration into the info panel. Duration is in
		// seconds: 3725 gives 1 hour and 2 minutes, 3600 gives only the hour part, and under 60
		// gives "0" minutes. Distance is divided by 1000 and shown with one decimal, so 12345
		// becomes 12.3km.
		int distance = firstRouteLine.getDistance();
		int duration = firstRouteLine.getDuration();
		int hours = duration / 3600;
		int minutes = (duration % 3600) / 60;
		String strHour, strMinute;
		strHour = (hours == 0) ? "" : (hours + getString(R.string.hour));
		strMinute = (minutes == 0) ? ("".equals(strHour) ? ("0" + getString(R.string.minute)) : "") : (minutes + getString(R.string.minute));
		String strMode = "";

        if ("drive".equals(strNavigationMode)) {
			strMode = getString(R.string.drive) + "：";				
		} else if ("walk".equals(strNavigationMode)) {
			strMode = getString(R.string.walk) + "：";
		} else if ("bus".equals(strNavigationMode)) {
			strMode = getString(R.string.bus) + "：";
		}
		DecimalFormat df = new DecimalFormat("##0.0");
		
		llMemberInfo.setVisibility(View.VISIBLE);
		tvMemberName.setText(strMode + getString(R.string.distance_hint)
				+ df.format(distance / 1000f) + "km, "
				+ getString(R.string.duration_hint) + strHour + strMinute);
		tvMemberSpeed.setVisibility(View.GONE);
		tvMemberAddress.setVisibility(View.GONE);
	}
	
	private void showNavigation(String strNavigationMode) {
		// Plans a route from the own fix to the selected member. A latitude below 0.001 is treated
		// as no fix; with no fix, no selected member or no member position, a toast ends it. Old
		// route overlays are cleared before the new search.
		if (dCurrentPositionLat < 0.001f || mapClickedMember == null || mapClickedMember.get("rt") == null){
			MyToast.show(mContext, R.string.cannot_navigate, Toast.LENGTH_SHORT);
			return;
		}
		clearNavigationRoute();
		PlanNode startNode, endNode;
		
		startNode = PlanNode.withLocation(new LatLng(dCurrentPositionLat,
				dCurrentPositionLng));
		endNode = PlanNode.withLocation((new LatLng(
				(Double) mapClickedMember.get("lat"),
				(Double) mapClickedMember.get("lng"))));

		// 获取路线规划数据
		RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
		// A new search object is made for each request and destroyed in whichever callback
		// answers. Each callback toasts on any failure, only logs an ambiguous address, and on
		// success shows the first route line, reusing its mode's overlay.
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				Log.d("attendanceChampion","Directions：getResult----");
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					MyToast.show(mContext, R.string.no_navigate_route, Toast.LENGTH_SHORT);
				}
				if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义
					Log.d("attendanceChampion","Directions：AMBIGUOUS_ROURE_ADDR----");

				} else if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					Log.d("attendanceChampion","Directions：ROURE_OK----");
		    	    WalkingRouteLine firstRouteLine = result.getRouteLines().get(0);
		            setNavigationInfo(firstRouteLine, strNavigationMode);
					if (walkingRouteOverlay == null) {
					    walkingRouteOverlay = new WalkingRouteOverlay(bMap);
					} else {
						walkingRouteOverlay.removeFromMap();
					}
					walkingRouteOverlay.setData(firstRouteLine);
					walkingRouteOverlay.addToMap();
					walkingRouteOverlay.zoomToSpan();
					
					// From here on marker taps go to the route overlay instead of the listener set
					// in onCreate.
					bMap.setOnMarkerClickListener(walkingRouteOverlay);
				}
				mSearch.destroy();
			}
			
		    @Override
		    public void onGetTransitRouteResult(TransitRouteResult result){
		    	Log.d("attendanceChampion","Directions：getResult----");
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					MyToast.show(mContext, R.string.no_navigate_route, Toast.LENGTH_SHORT);
				}
				if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义
					Log.d("attendanceChampion","Directions：AMBIGUOUS_ROURE_ADDR----");

				} else if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					Log.d("attendanceChampion","Directions：ROURE_OK----");
		    	    TransitRouteLine firstRouteLine = result.getRouteLines().get(0);
		            setNavigationInfo(firstRouteLine, strNavigationMode);
					if (transitRouteOverlay == null) {
						transitRouteOverlay = new TransitRouteOverlay(bMap);
					} else {
						transitRouteOverlay.removeFromMap();
					}
					transitRouteOverlay.setData(firstRouteLine);
					transitRouteOverlay.addToMap();
					transitRouteOverlay.zoomToSpan();
					
					bMap.setOnMarkerClickListener(transitRouteOverlay);
				}
				mSearch.destroy();
		    }
			
		    @Override
		    public void onGetDrivingRouteResult(DrivingRouteResult result){
		    	Log.d("attendanceChampion","Directions：getResult----");
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					MyToast.show(mContext, R.string.no_navigate_route, Toast.LENGTH_SHORT);
				}
				if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义
					Log.d("attendanceChampion","Directions：AMBIGUOUS_ROURE_ADDR----");

				} else if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					Log.d("attendanceChampion","Directions：ROURE_OK----");
		    	    DrivingRouteLine firstRouteLine = result.getRouteLines().get(0);
		            setNavigationInfo(firstRouteLine, strNavigationMode);
					if (drivingRouteOverlay == null) { 
						drivingRouteOverlay = new DrivingRouteOverlay(bMap);
					} else {
						drivingRouteOverlay.removeFromMap();
					}
					drivingRouteOverlay.setData(firstRouteLine); 
					drivingRouteOverlay.addToMap(); 
					drivingRouteOverlay.zoomToSpan();
					
					bMap.setOnMarkerClickListener(drivingRouteOverlay);
				}
				mSearch.destroy();
		    }
		});
		
		
		// The info panel is hidden until the result arrives; an exception from starting the search
		// shows a no-data toast.
		if ("drive".equals(strNavigationMode)) {
			Log.d("attendanceChampion","GP.DIRECTION_MODE_DRIVING---");
			llMemberInfo.setVisibility(View.GONE);
			try {
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(startNode)
						.to(endNode));
				
			} catch (Exception e) {
				MyToast.show(mContext, R.string.no_navigate_data, Toast.LENGTH_SHORT);
			}

		} else if ("walk".equals(strNavigationMode)) {
			Log.d("attendanceChampion","GP.DIRECTION_MODE_WALKING---");
			llMemberInfo.setVisibility(View.GONE);
			try {
				mSearch.walkingSearch((new WalkingRoutePlanOption())
	                    .from(startNode)
	                    .to(endNode));
			} catch (Exception e) {
				MyToast.show(mContext, R.string.no_navigate_data, Toast.LENGTH_SHORT);
			} 

		} else if ("bus".equals(strNavigationMode)) {
			// Transit search uses the city found by getCurrentCityForTransit, which is still empty
			// before the second position broadcast.
			Log.d("attendanceChampion","GP.DIRECTION_MODE_BUS---" + currentCityForTransit);
			llMemberInfo.setVisibility(View.GONE);		
			try {
				mSearch.transitSearch((new TransitRoutePlanOption())
	                    .policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST)
	                    .city(currentCityForTransit)
	                    .from(startNode)
	                    .to(endNode));
			} catch (Exception e) {
				MyToast.show(mContext, R.string.no_navigate_data, Toast.LENGTH_SHORT);
			}
			
		}
	}
	
	private void clearNavigationRoute() {
		// Removes whichever overlays exist; the overlay objects are kept for reuse by
		// showNavigation.
		if (walkingRouteOverlay != null) {
			walkingRouteOverlay.removeFromMap();
		}
		if (drivingRouteOverlay != null) {
			drivingRouteOverlay.removeFromMap();
		}
		if (transitRouteOverlay != null) {
			transitRouteOverlay.removeFromMap();
		}
	}
	
	 private void getCurrentCityForTransit(LatLng location) {
	    if (location != null) {
	    	// A separate geocoder is used so the city reply does not reach
	    	// onGetReverseGeoCodeResult and overwrite the address line; it is destroyed in
	    	// whichever callback answers, and a failed lookup leaves the previous city in place.
	    	GeoCoder mSearch = GeoCoder.newInstance();  
	        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
	  		
	  			@Override
	  			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	  				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	  				} else {
	  					currentCityForTransit = result.getAddressDetail().city;
	  				}
	  				mSearch.destroy();
	  			}
				
	 			@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
	 				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	 				} else {	 					
	 				}
	 				mSearch.destroy();
				}
	        });
	        
	        try {
	        	mSearch.reverseGeoCode(new ReverseGeoCodeOption()
		        .location(location));
	        } catch (Exception e) {
	        	Log.e("attendanceChampion", "Exception of Reverse GeoCode to get current city.");
	        }
		}
	 }
	 
	//---------------------------------------------------------------------------------------------
	// Utilities
	
	private void saveMemberPhone(String newphone) {
		if (newphone != null && !"".equals(newphone)) {
			// The number is stored under strClickedMemberAid, the member currently selected.
			myDB.savePhone(strClickedMemberAid, newphone);
		}
	}
	
	private String getMemberPhone(String aid) {
		// Looks up a number for aid in the database first, then falls back to the "ph" value of
		// mapClickedMember. A null or empty aid gives an empty string.
		String phone = "";
		if (aid != null && !"".equals(aid)) {
			phone = myDB.getPhone(aid);
			if ("".equals(phone)) {
				if (mapClickedMember.containsKey("ph")) {
					phone = (String) mapClickedMember.get("ph");
				}
			}
		}
		return phone;
	}
	
	private boolean isRouteDateProper(String strDate) {
		boolean isProper = false;
		// Dates are compared as yyyy-mm-dd text, which orders them chronologically; the day
		// GP.long2Date returns for the current time is the upper bound.
		String strToday = GP.long2Date(System.currentTimeMillis(), 10);
		if (strDate.compareTo(strToday) > 0 || strDate.compareTo("2015-01-01") <= 0) {
			MyToast.show(mContext, getString(R.string.no_route), Toast.LENGTH_SHORT);
		} else {
			isProper = true;
		}
		return isProper;
	}
	
	
	private String simplifyAddress(String strAddress) {
		// Applies only when the default locale equals Locale.CHINA: a leading "中国" is dropped and
		// the text is cut before "邮政编码" when that appears. Other locales get the address
		// unchanged.
		if (Locale.getDefault().equals(Locale.CHINA)) {
			int ifrom = 0;
			if (strAddress.startsWith("中国")) {
				ifrom = 2;
			}
			int iend = strAddress.indexOf("邮政编码");
			if (iend < 0) {
				strAddress = strAddress.substring(ifrom);
			} else {
				strAddress = strAddress
						.substring(ifrom, iend);
			}				
		}
		return strAddress;
	}
	
	/**
	 * Ten marker icons, handed out in turn by getDrawableRid.
	 */
	private final int[] DRAWABLES ={R.drawable.icon_marka, R.drawable.icon_markb, R.drawable.icon_markc,R.drawable.icon_markd,R.drawable.icon_marke,
								   R.drawable.icon_markf,R.drawable.icon_markg, R.drawable.icon_markh,R.drawable.icon_marki,R.drawable.icon_markj};
	private int iDrawableIndex = 0;				  
	/**
	 * Returns the next icon and advances the shared counter; processChoosedGroup resets the
	 * counter to 0 before each render.
	 */
	private int getDrawableRid() {
		return DRAWABLES[(iDrawableIndex++) % DRAWABLES.length];
	}
	
	private void goGroupActivity() {
		// The group screen receives the current group JSON, and its answer returns to
		// onActivityResult under GP.REQUESTCODE_GROUP.
		intentGroup.putExtra(
				"com.obvarex.android.attendancechampion.intentExtraName_allGroups",
				strAllGroups);
		startActivityForResult(intentGroup, GP.REQUESTCODE_GROUP);
	}
	
	private String getRouteFromTo() {
		String strto = "";
		if (mapClickedMember != null && mapClickedMember.containsKey("nn")) {
			strto = (String) mapClickedMember.get("nn");
		}
		// Gives "own   ->   member" nicknames, or an empty string when either name is unknown,
		// e.g. before any group render has set strAndroidName.
		return ("".equals(strAndroidName) || "".equals(strto)) ? ""
				: (strAndroidName + "   ->   " + strto);
	}

	//---------------------------------------------------------------------------------------------
	// Animate Map Status
		
	private void animateMapToCurrentPosition(float zoomLevel) {
		// Both coordinates at zero mean no fix has been read, so the map is left alone.
		if (Math.abs(dCurrentPositionLat) < 0.000001
				&& Math.abs(dCurrentPositionLng) < 0.000001) {
			return;
		}
		animateMapToPosition(
				new LatLng(dCurrentPositionLat, dCurrentPositionLng), zoomLevel);
	}
	
	private void animateMapToPosition(LatLng ll, float zoomLevel) {
		if (bMap == null) {
			return;
		}
		MapStatusUpdate update;
		// Zoom levels of 3 and up are applied; anything lower, such as -1, only moves the centre.
		if (zoomLevel >= 3.0f) {
			update = MapStatusUpdateFactory.newLatLngZoom(ll, zoomLevel);
		} else {
			update = MapStatusUpdateFactory.newLatLng(ll);
		}
		bMap.animateMapStatus(update);
	}

}
