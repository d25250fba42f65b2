package tormetra.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

/**
 * Holds the app's one PIN lock. enableAppLock sets it up for the given PIN activity (the app's screens
 * start that activity themselves).
 */
public class LockManager<T extends AppLockActivity> {

    private static LockManager instance;
    private AppLock appLock;

    public static LockManager getInstance() {
        if (instance == null) instance = new LockManager();
        return instance;
    }

    public void enableAppLock(Context context, Class<T> activityClass) {
        appLock = new AppLock(context);
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
