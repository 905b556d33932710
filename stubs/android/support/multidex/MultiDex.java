// Stand-in for the multidex library's MultiDex: install does nothing, as on Android 5+ where the runtime loads every dex itself.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
