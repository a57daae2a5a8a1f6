package com.mibenex.blurphoto.blurpics;

/**
 * Common base of the app's AppCompat activities (editor and help screens).
 */
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
}
