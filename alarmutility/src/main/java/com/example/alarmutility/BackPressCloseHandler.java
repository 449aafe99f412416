/*
 * Handles the back key with a two-step exit. A first press shows a toast. A second press within
 * 2000 ms opens a full-screen close popup that holds a medium-rectangle ad plus Cancel and Finish
 * buttons. State carries over between presses in the fields: backKeyPressedTime for the two-second
 * window, toast for the hint, and mPopupWindow, adLayout and adMobView for the popup and its ad.
 * The popup opens after a short handler delay, and Finish ends the activity.
 */
package com.example.alarmutility;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Activity에서 뒤로가기 버튼을 눌렀을 때 2초안에 한번 더 버튼을 클릭하면 종료 팝업을 띄워주는 핸들러
 */
public class BackPressCloseHandler {
    private Activity activity;
    private Toast toast;

    private AdView adMobView;
    private AdRequest adRequest;

    PopupWindow mPopupWindow;
    RelativeLayout adLayout;

    /**
     * Time of the last hint press in ms. It starts at 0, so the first press always falls outside
     * the two-second window and shows the toast.
     */
    private long backKeyPressedTime = 0;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // Each press creates a fresh ad view and starts loading it, replacing the one a popup may
        // hold.
        adMobView = new AdView(activity);

        if(adMobView != null){
            adMobView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
            adMobView.setAdSize(AdSize.MEDIUM_RECTANGLE);

            adRequest = new AdRequest.Builder().build();
            adMobView.loadAd(adRequest);
        }

        // While the popup is open, back only closes it and leaves the timer as it was.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }

        // E.g. a hint at t=0 and a next press at 1500 ms opens the popup; a press at 2500 ms
        // instead restarts the window and shows the hint again.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            // toast was set by the earlier hint press, which must have happened for this branch to
            // be reached.
            toast.cancel();
            // 종료 팝업 표시
            EndDlgDelayTime(200);
        }

    }

    public void showGuide() {
        toast = Toast.makeText(activity, (String)activity.getResources().getText(R.string.backpress_onemore_finish), Toast.LENGTH_SHORT);
        toast.show();
    }

    // End Dialog Call Method
    public void showEndDlg() {
        // Toggles the popup: an open one is closed with its ad removed, otherwise a new popup is
        // built.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                adLayout.removeAllViews();
                mPopupWindow.dismiss();
            } else
                popupCloseDialog();
        } else
            popupCloseDialog();
    }

    // EndDialog Start Delay Time
    public void EndDlgDelayTime(long delay_time) {

        // The outer handler waits delay_time ms. The runnable then sends a message whose
        // START_EndDlg flag makes the inner handler call showEndDlg.
        final Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Handler mHandler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        if (msg.getData().getBoolean("START_EndDlg")) {
                            showEndDlg();
                        }
                    };
                };

                android.os.Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("START_EndDlg", true);
                message.setData(bundle);
                mHandler.sendMessage(message);

            }
        }, delay_time);
    }

    // 종료 팝업
    private void popupCloseDialog() {
        // Inflated with no parent; the PopupWindow created below becomes its window.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_close_with_ad, null);

        adLayout = (RelativeLayout)view.findViewById(R.id.ad_layout);
        // The ad area stays hidden until onAdLoaded shows it.
        adLayout.setVisibility(View.GONE);

        // Requests an ad only when the view is not already loading one, so the request started in
        // onBackPressed is not repeated.
        if (!adMobView.isLoading()) {
            adMobView.loadAd(adRequest);
        }

        FrameLayout mainLayout = (FrameLayout)view.findViewById(R.id.main_layout);
        // Touching the background removes the ad and closes the popup without finishing.
        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adLayout.removeAllViews();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        Button cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        Button finishButton = (Button)view.findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // Ends the activity after the popup is closed.
                activity.finish();
            }
        });

        if (adMobView != null) {
            adMobView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the area stays hidden; the dialog's next opening requests an ad again.
                    adLayout.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.

                    adLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });

            if (adLayout != null) {
                // A view can have only one parent, so the ad view is detached from any earlier
                // popup before being added here.
                ViewGroup parentViewGroup = (ViewGroup) adMobView.getParent();

                if (parentViewGroup != null) {
                    parentViewGroup.removeView(adMobView);
                }

                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adLayout.addView(adMobView, params);
            }

        }

        // Each call builds a new full-screen popup and stores it in mPopupWindow, which
        // onBackPressed and showEndDlg check later.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        // A style of 0 turns off the open and close animation.
        mPopupWindow.setAnimationStyle(0);
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

}
