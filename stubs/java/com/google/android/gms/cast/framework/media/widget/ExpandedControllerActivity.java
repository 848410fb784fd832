// Stand-in for the Google Cast framework's ExpandedControllerActivity (a cast device, not served
// here). No cast session ever starts, so there is no media to control and the screen stays plain.
package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
