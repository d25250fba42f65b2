/*
 * Sets up process-wide state when the app starts. onCreate first stores a static reference to
 * itself and the pixel size of the size_8 dimension, then calls EndPoints.checkStatus, gets the
 * Crashlytics instance, installs a named default Realm configuration, and enables the PIN app lock
 * with CustomPinActivity as its screen. The static helpers report exceptions to Crashlytics, show
 * toasts, and may close the calling activity. They read the crashlytics field, so they depend on
 * onCreate having already run.
 */
package tormetra.apps.demoapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.auth.CustomPinActivity;
import tormetra.github.omadahealth.lollipin.lib.managers.LockManager;

public class App extends Application {

    public static App app;
    static FirebaseCrashlytics crashlytics;
    public static int space;

    @Override
    public void onCreate() {

        super.onCreate();

        app = this;
        // Pixels for size_8 on this device's density, kept in a static field so other code can
        // read it without a Context.
        space = this.getResources().getDimensionPixelSize(R.dimen.size_8);

        EndPoints.checkStatus();

        crashlytics= FirebaseCrashlytics.getInstance();

        Realm.init(this);
        // When the stored schema no longer matches the model classes, Realm deletes the local
        // database instead of migrating it, so any locally stored data is lost.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("tormetra.apps.demo")
                .deleteRealmIfMigrationNeeded()
                .build());


        // Enables the lock screen for the whole application, shows the forgot option, and leaves
        // fingerprint unlock off.
        LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
        lockManager.enableAppLock(this, CustomPinActivity.class);
        lockManager.getAppLock().setShouldShowForgot(true);
        lockManager.getAppLock().setFingerprintAuthEnabled(false);

    }

    /**
     * Records the Volley error and shows a short generic message on the given activity.
     */
    public static void postError(Activity context, VolleyError error)
    {
        crashlytics.recordException(error);

        Toast.makeText(context , "Experienced Problems",Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context,String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Reaches into the toast's default view and treats its first child as the TextView, so
        // this relies on the toast using its standard layout.
        TextView tempView = (TextView)((ViewGroup)toast.getView()).getChildAt(0);
        tempView.setTextSize(16);
        toast.show();
    }

    /**
     * Always finishes the activity after the message; the overload below finishes only when close
     * is true.
     */
    public static void failed(Activity context){
        showToast(context,context.getString(R.string.request_failed));
        context.finish();
    }

    public static void failed(Activity context,boolean close){
        showToast(context,context.getString(R.string.request_failed));
        if(close)context.finish();
    }

    /**
     * Reports the exception and shows the request_failed message, but leaves the activity open.
     */
    public static void error(Exception e, Activity context){
        crashlytics.recordException(e);
        showToast(context,context.getString(R.string.request_failed));
    }

    /**
     * Records the exception only, with no visible feedback.
     */
    public static void postError(Exception e)
    {
        crashlytics.recordException(e);
    }


}
