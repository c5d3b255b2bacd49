/*
 * Shows a permission-purpose dialog built from resources looked up by name at runtime. When
 * ConfigManager's language value is not "1", it skips the dialog and runs the agree callback
 * directly. Both buttons dismiss the dialog, and only the agree button runs onAgreeTip.
 */
package com.rentedor.syscommon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.rentedor.config.ConfigManager;

public class PermissionTipDialog {
    public PermissionTipDialog() {
    }

    public void showPurposeTip(Context context, String purpose, String primaryKey, Runnable onAgreeTip, Runnable onConfirm) throws Exception {
        String content;
        // Throws when primaryKey is null or purpose is empty, before any callback runs.
        if (primaryKey == null || purpose.isEmpty()) {
            throw new Exception("Purpose cannot be null");
        } else if (!"1".equals(ConfigManager.getLanguage())) {
            if (onAgreeTip != null) {
                onAgreeTip.run();
            }
        } else {
            // primaryKey has the form "<method>_<tip>"
            String[] splits = primaryKey.split("_");
            // primaryKey must contain an underscore. For "camera_photo", firstTerm is "camera" and
            // secondTerm is "photo"; any further underscore-separated parts are ignored.
            String firstTerm = splits[0], secondTerm = splits[1];
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // The layout, view ids and strings are resolved with getIdentifier from the context's
            // package, so the app must provide permission_custom_dialog and the pm-prefixed ids
            // and strings. A missing view is skipped by the null checks below.
            dialog.setContentView(context.getResources().getIdentifier("permission_custom_dialog", "layout", context.getPackageName()));

            TextView method = dialog.findViewById(context.getResources().getIdentifier("pmMethod", "id", context.getPackageName()));
            if (method != null) {
                String pMethodString = context.getString(context.getResources().getIdentifier("pmmethod", "string", context.getPackageName()));
                content = String.format(pMethodString, firstTerm);
                method.setText(content);
            }

            int pTipFormatId = context.getResources().getIdentifier("pmtipformat", "string", context.getPackageName());
            TextView tipText = dialog.findViewById(context.getResources().getIdentifier("pmTip", "id", context.getPackageName()));
            if(tipText != null) {
                // pmtipformat is filled with purpose first and secondTerm second.
                tipText.setText(String.format(context.getString(pTipFormatId), purpose, secondTerm));
            }
            Button ok = dialog.findViewById(context.getResources().getIdentifier("pmYes", "id", context.getPackageName()));
            Button cancel = dialog.findViewById(context.getResources().getIdentifier("pmNo", "id", context.getPackageName()));
            // The window background is transparent, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (ok != null) {
                // The dialog is dismissed before onAgreeTip runs.
                ok.setOnClickListener((v) -> {
                    dialog.dismiss();
                    if (onAgreeTip != null) {
                        onAgreeTip.run();
                    }
                });
            }
            if (cancel != null) {
                cancel.setOnClickListener((v) -> {
                    dialog.dismiss();
                });
            }
            dialog.show();
        }
    }
}
