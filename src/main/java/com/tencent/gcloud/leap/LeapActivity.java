package com.tencent.gcloud.leap;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.abase.TX;

/**
 * Drives the native client from this activity: Update runs on the main thread, repeatedly, from
 * the first frame until the activity is destroyed.
 */
public class LeapActivity extends Activity
{
	private Handler mHandler = null;
    private Runnable mR = new Runnable() {
        public void run() {
            LeapClient.Instance.Update();
            // Re-posts itself every 33 ms, so Update runs about 30 times a second.
            mHandler.postDelayed(this, 33);
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		TX.Instance.Initialize(this);

		mHandler = new Handler();
        mHandler.post(mR);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mR);
        super.onDestroy();
    }
}
