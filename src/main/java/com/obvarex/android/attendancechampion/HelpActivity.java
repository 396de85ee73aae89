/*
 * Shows a help screen as an expandable list of headings, each opening into a few lines of help
 * text, all read from string resources. onCreate finds the list and adds a banner ad, and onResume
 * rebuilds two parallel lists and a fresh adapter through loadHelpData each time the screen comes
 * back. getHashMap wraps each string in a one-entry map under the key that the adapter binds to a
 * text view. Analytics sessions are opened in onResume and closed in onPause, and the home button
 * closes the screen.
 */
package com.obvarex.android.attendancechampion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import com.umeng.analytics.MobclickAgent;
import com.obvarex.android.libcommonsv7.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener{
	
	private Resources mResources;
	
	private ExpandableListView elvHelp;
	/**
	 * One single-entry map per heading, keyed "helphead"; index i here pairs with index i of
	 * childs, so both lists must grow in the same order.
	 */
	private List<Map<String, String>> groups;  
    /**
     * For each heading, the list of its help lines as single-entry maps keyed "helptext"; ten
     * headings need ten inner lists here.
     */
    private List<List<Map<String, String>>> childs;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// Kept so loadHelpData can read strings on every resume through one reference.
		mResources = getResources();

		elvHelp = (ExpandableListView) findViewById(R.id.elvHelp); 
        ToolsUtil.setIndicatorBounds(this, elvHelp, 35, 10);

		// The ad helper is initialised before a banner is placed into the bottom layout.
		MyAdShow.init(this);
		//加入广告
		MyAdShow.insertBanner((LinearLayout)findViewById(R.id.llBottom), GP.AD_BAIDU);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    	// Paired with the onPause call below so the analytics library sees a matching session
    	// start and end.
    	MobclickAgent.onResume(this);
		// Built here rather than in onCreate, so the list is rebuilt and given a new adapter each
		// time the activity returns to the foreground.
		loadHelpData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The home (up) item closes this screen and reports the event as handled; any other item
		// goes to the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:			
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * Fills groups and childs from string resources and attaches them to the list through a
	 * SimpleExpandableListAdapter. Both fields are replaced with new lists on each call, so
	 * nothing carries over between resumes.
	 */
	private void loadHelpData() {
		// 显示列表
		groups = new ArrayList<Map<String, String>>();  
        childs = new ArrayList<List<Map<String, String>>>();
        
		// Ten headings in display order; the second one is hh11 and there is no hh7, so each
		// heading's texts are matched to it by position, not by number.
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh1)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh11)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh2)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh3)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh4)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh5)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh6)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh8)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh9)));
		groups.add(getHashMap("helphead", mResources.getString(R.string.hh10)));
        
        // Reused for each heading's block: a new list is created, filled and appended to childs,
        // giving block sizes 4, 3, 4, 6, 3, 4, 8, 4, 1 and 1.
        List<Map<String, String>> aChild;
		aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht11)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht12)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht13)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht14)));
        childs.add(aChild);

		aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht111)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht112)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht113)));
        childs.add(aChild);

		aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht21)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht22)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht23)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht24)));
        childs.add(aChild);
        
        aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht31)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht32)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht33)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht34)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht35)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht36)));
        childs.add(aChild);

        aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht41)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht42)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht43)));
        childs.add(aChild);

        aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht51)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht52)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht53)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht54)));
        childs.add(aChild);

        aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht61)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht62)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht63)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht64)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht65)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht66)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht67)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht68)));
        childs.add(aChild);

        aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht81)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht82)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht83)));
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht84)));
        childs.add(aChild);

        aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht91)));
        childs.add(aChild);

        aChild = new ArrayList<Map<String, String>>();  
        aChild.add(getHashMap("helptext", mResources.getString(R.string.ht101)));
        childs.add(aChild);
        
        // Group rows put the "helphead" value into R.id.helphead of helpgroup, and child rows put
        // the "helptext" value into R.id.helptext of helpchild; for example group 0 shows hh1 and
        // expands to the four rows ht11 to ht14.
        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(this, groups, R.layout.helpgroup,
                new String[] { "helphead" }, new int[] { R.id.helphead }, childs, R.layout.helpchild,
                new String[] { "helptext" }, new int[] { R.id.helptext });  
        
        elvHelp.setAdapter(adapter);
        
        // Returning false reports the child click as not handled, so the list applies its default
        // behaviour.
        elvHelp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});
	}
	
    /**
     * Wraps one value under the given key; the keys used must equal the ones named in the
     * adapter's from arrays, or the adapter finds no value to show.
     */
    private HashMap<String, String> getHashMap(String key, String value) {  
    	HashMap<String, String> item = new HashMap<String, String>();  
    	item.put(key, value);  
        return item;  
    }
}
