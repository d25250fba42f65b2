package tormetra.apps.demoapp;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import com.google.firebase.FirebaseApp;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Robolectric uses Test&lt;AppName&gt; in place of the manifest's application class when it finds
 * one. Robolectric never instantiates manifest content providers before Application.onCreate
 * (robolectric#8461), but a device does (ActivityThread.installContentProviders): do that here,
 * highest initOrder first, so Firebase's FirebaseInitProvider creates the default FirebaseApp.
 * FirebaseApp keeps its instances in a static map, which outlives one test's application in
 * Robolectric's shared sandbox: drop the previous test's apps first.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        installManifestProviders();
        super.onCreate();
    }

    private void installManifestProviders() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA)
                    .providers;
            if (providers == null) return;
            ProviderInfo[] sorted = providers.clone();
            Arrays.sort(sorted, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo info : sorted) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
