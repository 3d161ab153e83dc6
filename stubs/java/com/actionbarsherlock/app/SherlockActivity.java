// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.SherlockActivity (the served 4.4.0 AAR's
// resources clash with AppCompat's): on API 11+ Sherlock is the platform Activity with its native
// action bar, which is all the app uses (getActionBar()); the activity's theme must have one.
package com.actionbarsherlock.app;

import android.app.Activity;

public class SherlockActivity extends Activity {
}
