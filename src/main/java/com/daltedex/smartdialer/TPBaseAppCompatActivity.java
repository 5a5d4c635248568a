package com.daltedex.smartdialer;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's pages.
 */
public class TPBaseAppCompatActivity extends AppCompatActivity {
}
