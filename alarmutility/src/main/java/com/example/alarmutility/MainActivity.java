/*
 * Main screen that lists saved alarms and sends edits to AlarmSettingActivity. On creation it
 * loads every row from DBHelper into AlarmListAdapter and binds the list view. The floating button
 * opens the settings screen with position -1 for a new alarm, and a row tap opens it with that
 * row's position, but only in edit mode. onActivityResult takes the returned item, replaces or
 * appends it in the adapter, and registers it with AlarmRegistryManager. The edit menu item is
 * captured in onCreateOptionsMenu, and setEditState later retitles it.
 */
package com.example.alarmutility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity 
{
	public static final int SETTING_ACTIVITY_DEFAULT = -1;
	private final static int REQUEST_CODE_ACTIVITY = 1001;
	/**
	 * A static reference to the running activity, assigned in onCreate, so code elsewhere can
	 * reach this screen without being passed a context.
	 */
	public static Context context;
	private BackPressCloseHandler backPressCloseHandler;
	
	private ListView mAlarmList;
	private AlarmListAdapter mAdapter;
	private FloatingActionButton fabtn;
	private MenuItem mMenuItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		context = this;
		
		getSupportActionBar().setTitle((String) getResources().getText(R.string.app_name));
		
		AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();        
        adView.loadAd(adRequest);
		
		backPressCloseHandler = new BackPressCloseHandler(this);
				
		fabtn = (FloatingActionButton) findViewById(R.id.fab);
		fabtn.setOnClickListener(new View.OnClickListener()
	    {
            public void onClick(View v)
            {
            	// Position -1 tells the settings screen that no existing row is being edited,
            	// which makes the result an append.
            	startAlarmSettingActivity(SETTING_ACTIVITY_DEFAULT);
            }
		});
		
		mAdapter = new AlarmListAdapter(this);
		mAlarmList = (ListView) findViewById(R.id.list);
		mAlarmList.setAdapter(mAdapter);
		
		mAlarmList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Outside edit mode, a row tap does nothing.
                if(mAdapter.getItemEdit())
                {
                    startAlarmSettingActivity(position);
                }
            }
        });
		// Runs after the adapter is attached, so the loaded rows appear once notifyDataSetChanged
		// is called.
		setSQLiteToListItems();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// The first item of main_menu is assumed to be the edit action; setMenuEditTitle writes to
		// it.
		mMenuItem = menu.getItem(0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		switch (item.getItemId())
		{
			case R.id.action_edit:
				setEditState();
				break;
			case R.id.menu_setting:
				Intent Setting_Intent = new Intent(getApplicationContext(), SettingActivity.class);
		        startActivity(Setting_Intent);
		        break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_ACTIVITY)
        {
        	try
        	{
        		// If the settings screen closes without result data, data is null and the
        		// NullPointerException caught below skips the whole update.
        		boolean register = data.getExtras().getBoolean("register", false);
        		int position = data.getExtras().getInt("position", -1);
        		AlarmItemData itemDatas = (AlarmItemData) data.getSerializableExtra("item_datas");
        		if(register)
                {
	                // A returned position of 0 or more replaces that row; -1, also the default
	                // when the extra is missing, appends a new row.
	                if(position > -1)
	                	mAdapter.setItem(position, itemDatas);
	                else
	                	mAdapter.addItem(itemDatas);
	                mAdapter.notifyDataSetChanged();
	                // The alarm is registered only when the settings screen reports register as
	                // true, after the list has been updated.
	                AlarmRegistryManager.onRegistAlarm(getApplicationContext(), itemDatas);
                }
        	} catch(NullPointerException e) {}
        	// Any return from the settings screen leaves edit mode if it was on.
        	if(mAdapter.getItemEdit())
            	setEditState();
        }
    }

	@Override
	public void onBackPressed()
	{
		backPressCloseHandler.onBackPressed();
	}
	
	public void setMenuEditTitle(String str)
	{
		// mMenuItem stays null until the options menu is created, so this must not run earlier.
		mMenuItem.setTitle(str);
	}
	
	public void setEditState()
	{
		// With an empty list the toggle does nothing. The title shows what the next tap will do,
		// so it reads "Done" while editing.
		if(mAdapter.getCount() > 0)
		{
            setMenuEditTitle(mAdapter.getItemEdit() ? (String)getResources().getText(R.string.main_menu_edit) :
				(String)getResources().getText(R.string.main_menu_edit_complete));
            mAdapter.setItemEdit(!mAdapter.getItemEdit());
            mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setSQLiteToListItems()
	{
		// The returned list is the helper's shared one, so its items are copied into the adapter
		// before another getAllResult call can clear it.
		ArrayList<AlarmItemData> ListitemData = DBHelper.getInstance(this).getAllResult();
        for(int i = 0; i < ListitemData.size(); i++)
            mAdapter.addItem(ListitemData.get(i));
        mAdapter.notifyDataSetChanged();
	}
	
	public void startAlarmSettingActivity(int position)
	{
		Intent intent = new Intent(getApplicationContext(), AlarmSettingActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_CODE_ACTIVITY);
	}
	
	public void setListItemEnable(AlarmItemData itemDatas)
    {
       // The item's database id is used as the adapter position, which relies on ids matching list
       // positions.
       mAdapter.setItem(itemDatas.mID, itemDatas);
       mAdapter.notifyDataSetChanged();
    }
}
