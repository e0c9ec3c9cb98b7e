/*
 * Base activity for the app's screens. It hides the title bar, keeps the soft keyboard hidden with
 * the window resizing, locks portrait and adds itself to the ExitApplication list, leaving it
 * again in onDestroy. Back shows ServiceHomeActivity's exit tips.
 */
package com.telvezo.youjia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.telvezo.youjia.update.MyApplication;
import com.telvezo.youjia.util.ExitApplication;

public class WcActivity extends Activity {
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, so subclasses must call super.onCreate before setting
        // their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ExitApplication.getInstance().addActivity(WcActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            ServiceHomeActivity.showTips(this);
        }

        // Back is consumed, in place of its default behaviour, in every subclass that does not
        // override this method; other keys keep theirs.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the entry here keeps destroyed activities out of the exit list.
        ExitApplication.getInstance().getActivityList().remove(WcActivity.this);
    }

}
