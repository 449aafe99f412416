/*
 * Settings screen with two switches that start and stop the BcrossAd and PopupAd services, plus a
 * label showing the app's version name. Each switch starts from the service's current running
 * state. Its listener starts or stops the service, then reads the state back so the switch shows
 * what actually happened. The Bcross row is hidden above Android 4.4, but its listener is still
 * attached. The action bar's up button closes the screen.
 */
package com.solvefen.alarmi;

import quabevik.ad.sdk.QuabevikServerData;
import quabevik.ad.sdk.BcrossAd;
import quabevik.ad.sdk.BcrossAdInfomation;
import quabevik.ad.sdk.PopupAd;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        //액션바 타이틀
        getSupportActionBar().setTitle((String) getResources().getText(R.string.setting_title));
        // Together with the next line, this shows the up arrow, whose press reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final LinearLayout liBcross = (LinearLayout) findViewById(R.id.li_bcross);
        final View viBcross = findViewById(R.id.vi_bcross);
        final SwitchCompat switBcross = (SwitchCompat) findViewById(R.id.switch_bcross);
        final SwitchCompat switPopup = (SwitchCompat) findViewById(R.id.switch_popup);

        //OS 설치버전 - 4.4 이하에서만 뷰 표시
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            liBcross.setVisibility(View.GONE);
            viBcross.setVisibility(View.GONE);
        }

        //Bcross
        switBcross.setChecked( BcrossAd.runnigPermmission( getApplicationContext() ));
        switBcross.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {

                // This listener is attached only to switBcross, so this case is the only one
                // reached.
                switch (buttonView.getId()){
                    case R.id.switch_bcross:
                        if(!BcrossAdInfomation.checkPermissionSetting( getApplicationContext() ))
                        {
                            // Forcing the switch off, and showing the message, happens whether the
                            // user turned it on or off.
                            switBcross.setChecked(false);
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.bcrossad_setting_msg), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                                if (isChecked) {
                                    BcrossAd.restart(getApplicationContext());
                                    // If the service does not report running after restart,
                                    // setChecked(false) re-enters this listener with isChecked
                                    // false, which goes through the permission check and then the
                                    // stop branch.
                                    switBcross.setChecked(BcrossAd.runnigPermmission(getApplicationContext()));
                                } else {
                                    // A log request is sent before stopping; the Popup switch
                                    // makes the same call with "5".
                                    QuabevikServerData.requestQuabevikServerLogData(getApplicationContext(), "nused", "3");
                                    BcrossAd.stop(getApplicationContext());
                            }
                        }
                        break;
                }
            }
        });

        //Popup
        switPopup.setChecked(PopupAd.running( getApplicationContext()));
        switPopup.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                switch (buttonView.getId())
                {
                    case R.id.switch_popup:
                        if(isChecked){
                            PopupAd.restart(getApplicationContext());
                            // As with Bcross, a false result re-enters this listener and runs the
                            // stop branch.
                            switPopup.setChecked(PopupAd.running(getApplicationContext()));

                        }else{
                            QuabevikServerData.requestQuabevikServerLogData(getApplicationContext(), "nused", "5");
                            PopupAd.stop(getApplicationContext());
                        }
                        break;
                }
            }
        });

        final TextView txtVersion = (TextView) findViewById(R.id.txt_version);

        //버전정보
        PackageInfo pkinfo = null;
        try
        {
            // Flags 0 request only the basic package info, which includes versionName.
            pkinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 );
            // If the package lookup fails, the exception is swallowed and the label keeps its
            // layout text.
            txtVersion.setText(pkinfo.versionName);
        }catch (PackageManager.NameNotFoundException e)
        {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this activity, returning to whatever screen is below it on
                // the back stack.
                finish();
                result = true;
                break;
            default:
                // All other menu items are left to the default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
