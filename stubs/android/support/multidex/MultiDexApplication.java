// Stand-in for the multidex library's MultiDexApplication: a plain Application (MultiDex.install is a no-op).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
