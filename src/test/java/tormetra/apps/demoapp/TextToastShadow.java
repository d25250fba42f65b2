package tormetra.apps.demoapp;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText builds a toast without a view. Android gives a text toast its own view
 * (the framework's transient_notification layout) to apps targeting 29 or lower, as this app does, and
 * App.showToast reads it: this shadow adds that view. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        Resources system = Resources.getSystem();
        View view = LayoutInflater.from(context).inflate(
                system.getIdentifier("transient_notification", "layout", "android"), null);
        ((TextView) view.findViewById(system.getIdentifier("message", "id", "android"))).setText(text);
        toast.setView(view);
        return toast;
    }
}
