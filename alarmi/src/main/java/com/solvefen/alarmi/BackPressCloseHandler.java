/*
 * Handles the back key for an activity. A first press shows a toast, a second press within 2000 ms
 * opens a full-screen close popup after 200 ms, and a press while that popup is open only closes
 * it. The popup shows a medium-rectangle ad that every back press recreates and starts loading.
 * popupCloseDialog uses that AdView and AdRequest, so onBackPressed must run before the popup is
 * built, and the popup's finish button closes the activity.
 */
package com.solvefen.alarmi;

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

public class BackPressCloseHandler {
 
    private Activity activity;
    /**
     * Time of the last press that showed the toast; starting at 0 makes the very first press
     * always show it.
     */
    private long backKeyPressedTime = 0;
    private Toast toast;
    private AdView adMobView;
    private AdRequest adRequest;
    RelativeLayout adLayout;
    PopupWindow mPopupWindow;
 
    public BackPressCloseHandler(Activity context) {
 
        this.activity = context;
    }
 
    public void onBackPressed() {

         // A new AdView replaces the previous one on each press, and loading starts before the
         // popup check, so the ad can already be on its way when the dialog opens.
         adMobView = new AdView(activity);
        if (adMobView != null) {
            adMobView.setAdUnitId("");
            adMobView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adRequest = new AdRequest.Builder().build();
            adMobView.loadAd(adRequest);
        }

        // While the popup is showing, back only closes it and leaves the timing as it was.
        if (mPopupWindow != null &&mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        } else {
            // 2초가 지난 뒤 누르면 안내 메세지 발생
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                // Example: a press at t = 10000 shows the toast; another press up to t = 12000
                // opens the dialog, and a later one starts the cycle again.
                backKeyPressedTime = System.currentTimeMillis();
                showGuide();
            }
            // 2초 내에 다시 클릭이 있을 경우 안내 메세지 삭제 후 종료 다이얼로그 표시
            else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                // toast was set by the showGuide call earlier in this cycle, so it is not null
                // here.
                toast.cancel();
                EndDlgDelayTime(200);
            }
        }
    }
 
    public void showGuide() {
        toast = Toast.makeText(activity, (String)activity.getResources().getText(R.string.backpress_onemore_finish), Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showEndDlg() {
        // Works as a toggle: an open popup has its ad views detached and is dismissed; otherwise a
        // new popup is built.
        if(mPopupWindow != null)
        {
            if(mPopupWindow.isShowing()) {
                adLayout.removeAllViews();
                mPopupWindow.dismiss();
            }
            else {
                popupCloseDialog();
            }
        }
        else {
            popupCloseDialog();
        }
    }

    // 지정 시간 후 종료 다이얼로그 표시
    public void EndDlgDelayTime(long delay_time)
    {
        // new Handler() binds to the calling thread's looper, and the inner Handler created inside
        // run binds to the same thread, so showEndDlg runs there.
        Handler handler_close_dialog = new Handler();
        handler_close_dialog.postDelayed(new Runnable(){
            @Override
            public void run() {
                Handler mHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        Bundle bundle = msg.getData();

                        // Only a message carrying START_EndDlg set to true opens the dialog.
                        if (bundle.getBoolean("START_EndDlg") == true) {
                            showEndDlg();
                        }
                    }
                };
                Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("START_EndDlg", true);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }, delay_time);
    }

    private void popupCloseDialog() {
        // initialize a pop up window type
        View popupView = activity.getLayoutInflater().inflate(R.layout.dialog_close_with_ad, null);

        adLayout = (RelativeLayout) popupView.findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
        // Requests the ad again unless a load is already running.
        if (!adMobView.isLoading())
            adMobView.loadAd(adRequest);

        final FrameLayout mainLayout = (FrameLayout) popupView.findViewById(R.id.main_layout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background removes the ad from the layout before closing the popup.
                adLayout.removeAllViews();
                if(mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });

        final Button btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });

        final Button btn_finish = (Button) popupView.findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPopupWindow != null)
                    mPopupWindow.dismiss();

                activity.finish();
            }
        });

        if (adMobView != null) {
            adMobView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    // The ad area stays GONE until an ad arrives.
                    adLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the area stays hidden; the dialog's next opening requests an ad again.
                    adLayout.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdClosed() {
                }
            });

            if (adLayout != null) {
                // A view can have only one parent, so the AdView is removed from any earlier
                // popup's layout before it is added here.
                ViewGroup parentViewGroup = (ViewGroup) adMobView.getParent();
                if (parentViewGroup != null)
                    parentViewGroup.removeView(adMobView);

                RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                adParam.addRule(RelativeLayout.CENTER_IN_PARENT);

                adLayout.addView(adMobView, adParam);
            }
        }

        // Each call creates a new full-screen popup and replaces the old reference; style 0 turns
        // off the animation, and the popup is centered over the activity's decor view.
        mPopupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        mPopupWindow.setAnimationStyle(0);
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
