// Stand-in for the Android support library's FragmentActivity (not served by any registry): a plain Activity; Glide's overloaded with(...) needs the class to exist.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
