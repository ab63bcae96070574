// Stand-in for the Android support library's Fragment (not served by any registry): the framework Fragment, which the app's fragments extend through this class.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
