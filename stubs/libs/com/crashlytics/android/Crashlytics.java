// Stand-in for Crashlytics (not served by any registry): a Fabric kit that records nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
