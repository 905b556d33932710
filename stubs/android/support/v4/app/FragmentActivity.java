// Stand-in for the support library's FragmentActivity: only so that Glide 3.7, which names the type, loads.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
