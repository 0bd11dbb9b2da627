package com.baidu.mobstat;

import android.app.Activity;

/** Stand-in for the Baidu statistics SDK: an activity base class that records nothing. */
public class StatActivity extends Activity {
}
