/*
 * Declares an activity with no members of its own, so all its behavior comes from Activity.
 */
package com.belvarel.xnote.activity;

import android.app.Activity;

public class ShareActivity extends Activity {
}
