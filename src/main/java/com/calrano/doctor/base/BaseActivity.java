package com.calrano.doctor.base;

import android.app.Activity;

/**
 * An Activity subclass that adds no members of its own.
 */
public class BaseActivity extends Activity {

}
