/*
 * Settings screen that shows a banner ad and the app's version name under an action bar with an up
 * arrow. Pressing the up arrow finishes this activity, which returns to the screen that started
 * it; any other menu item goes to the default handling.
 */
package com.example.alarmutility;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		getSupportActionBar().setTitle((String) getResources().getText(R.string.setting_title));
		getSupportActionBar().setHomeButtonEnabled(true);
		// Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();        
        adView.loadAd(adRequest);
        
        
        TextView txtVersion = (TextView) findViewById(R.id.txt_version);
		try
        {
			// Flags 0 ask for only the basic package fields, which include versionName.
			PackageInfo pkinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        txtVersion.setText(pkinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result;
		switch (item.getItemId()) 
		{
		    case android.R.id.home:
		    	// Finishing returns to the screen underneath instead of starting a new one.
		    	finish();
		    	result = true;
		    	break;
		    default:
		    	result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
