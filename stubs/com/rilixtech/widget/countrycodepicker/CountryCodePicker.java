/*
 * Stand-in for CountryCodePicker (com.rilixtech.widget.countrycodepicker, not served here): a TextView showing
 * the selected country's dialling code ("+254"); a click opens a list of a few countries. The default country
 * comes from the layout attribute app:ccp_defaultNameCode (declared in the app's res/values/attrs_ccp.xml).
 * Only the members the app calls are here.
 */
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    private static final String[] NAME_CODES = {"KE", "UG", "TZ", "RW", "NG"};
    private static final String[] NAMES = {"Kenya", "Uganda", "Tanzania", "Rwanda", "Nigeria"};
    private static final String[] PHONE_CODES = {"254", "256", "255", "250", "234"};

    private int selected = 0;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("ccp_defaultNameCode", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            String nameCode = a.getString(0);
            a.recycle();
            for (int i = 0; i < NAME_CODES.length; i++) {
                if (NAME_CODES[i].equalsIgnoreCase(nameCode)) {
                    selected = i;
                }
            }
        }
        showSelected();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = new String[NAMES.length];
                for (int i = 0; i < NAMES.length; i++) {
                    items[i] = NAMES[i] + " (+" + PHONE_CODES[i] + ")";
                }
                new AlertDialog.Builder(getContext())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selected = which;
                                showSelected();
                            }
                        })
                        .show();
            }
        });
    }

    /** Dialling code of the selected country, digits only (e.g. "254"). */
    public String getSelectedCountryCode() {
        return PHONE_CODES[selected];
    }

    private void showSelected() {
        setText("+" + PHONE_CODES[selected]);
    }
}
