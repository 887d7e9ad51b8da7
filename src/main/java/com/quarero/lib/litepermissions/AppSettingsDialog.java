/*
 * Builds and shows a custom alert dialog that explains why permissions are needed and can send the
 * user to this app's details screen in system settings. The nested Builder collects a host (an
 * Activity or a Fragment), a context, texts, cancelability, a negative-button listener and a
 * request code. create() passes these to the private constructor, which inflates the layout and
 * wires both buttons. The positive button starts the settings screen for a result through the
 * host, so the host receives the request code on return. show() and dismiss() act on the
 * AlertDialog that the constructor builds.
 */
package com.quarero.lib.litepermissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quarero.lib.main.common.R;

/**
 * The class that allows the user to open Settings.
 *
 */
public class AppSettingsDialog {

    /** The default setting screen request code if you didn't specify it. */
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    /**
     * Built once in the constructor, so it is set before show() or dismiss() can be called.
     */
    private AlertDialog alertDialog;

    /**
     * Reachable only through Builder.create(). The settings button starts something only when
     * target is an Activity, a support Fragment or a platform Fragment, because startForResult
     * does nothing for other types.
     */
    private AppSettingsDialog(@NonNull final Object target,
                              @NonNull final Context context,
                              @Nullable String rationale,
                              @Nullable boolean cancelable,
                              @Nullable String positiveButton,
                              @Nullable String negativeButton,
                              @Nullable final View.OnClickListener listener,
                              @NonNull final int requestCode,
                              @NonNull String... perms) {
        // Uses the library's own theme and a custom layout instead of the builder's title, message
        // and buttons, so each text is set on the inflated views directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.liteTheme);
        View permissionDialog = LayoutInflater.from(context).inflate(R.layout.permisson_dialog, null);
        TextView tvRationalMsg = permissionDialog.findViewById(R.id.tv_rational_message);
        // When no rationale is given, the text is generated instead; see getRationaleText.
        tvRationalMsg.setText(getRationaleText(context, rationale, perms));
        TextView btnCancel = permissionDialog.findViewById(R.id.permission_btn_cancel);
        // A null button text leaves the button empty rather than hiding it.
        btnCancel.setText(negativeButton);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before handing the click to the caller's optional listener.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        TextView btnGoSettings = permissionDialog.findViewById(R.id.permission_btn_go_settings);
        btnGoSettings.setText(positiveButton);

        // Non-positive codes, including the Builder's default of -1, fall back to the default
        // code. For example, setRequestCode(0) yields 16061, while 5 stays 5.
        final int req = requestCode <= 0 ? DEFAULT_SETTINGS_REQ_CODE : requestCode;
        btnGoSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets this app's own details page. The package URI built from the context's
                // package name selects the app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                // Started through the host, so its onActivityResult receives req when the user
                // comes back.
                AppSettingsDialog.launchSettings(AppSettingsDialog.this, target, intent, req);
                AppSettingsDialog.this.dismiss();
            }
        });
        builder.setView(permissionDialog);
        // With cancelable false, Back and outside taps do not close the dialog, which leaves only
        // the two buttons.
        builder.setCancelable(cancelable);
        alertDialog = builder.create();
    }

    /**
     * Returns the caller's rationale when it is non-empty; otherwise builds text from resources.
     * dangerous_permissions and dangerous_permissions_prompt are parallel arrays, so the name at
     * index j maps to the prompt at index j.
     */
    private String getRationaleText(@NonNull Context context,
                                    @Nullable String rationale,
                                    @NonNull String... perms) {
        if (TextUtils.isEmpty(rationale)) {
            Resources resource = context.getResources();
            String[] permissionName = resource.getStringArray(R.array.dangerous_permissions);
            String[] permissionPrompt = resource.getStringArray(R.array.dangerous_permissions_prompt);
            StringBuilder sb = new StringBuilder();
            if (perms.length == 1) {
                // Stays empty when the permission is not listed, so the format receives an empty
                // prompt.
                String t_info = "";
                // The last matching entry wins
                for (int j = 0; j < permissionName.length; j++) {
                    if (permissionName[j].equals(perms[0])) {
                        t_info = permissionPrompt[j];
                    }
                }
                // The single permission's prompt is substituted into format_rationale_one.
                sb.append(String.format(resource.getString(R.string.format_rationale_one), t_info));
            } else {
                // Both zero permissions and several permissions get the one generic message.
                sb.append(resource.getString(R.string.format_rationale_other));
            }
            return sb.toString();
        } else {
            return rationale;
        }
    }

    /**
     * Dispatches on the host's runtime type, checking the support Fragment before the platform
     * Fragment. Any other object starts nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startForResult(Object object, Intent intent, int requestCode) {
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Static entry used by the settings button to reach the private startForResult of the given
     * dialog instance.
     */
    public static void launchSettings(AppSettingsDialog dialog, Object object, Intent intent, int requestCode) {
        dialog.startForResult(object, intent, requestCode);
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public void show() {
        alertDialog.show();
    }

    /**
     * Unset texts stay null, cancelable defaults to false, and requestCode defaults to -1, which
     * the dialog maps to the default code.
     */
    public static class Builder {

        private Object host;
        private Context context;
        private String rationale;
        private boolean cancelable;
        private String[] perms;
        private String positiveButton;
        private String negativeButton;
        private View.OnClickListener negativeListener;
        private int requestCode = -1;

        /**
         * The three rationale constructors leave perms null. The varargs constructor below does
         * the reverse: it has no rationale, so text is generated unless setRationale is called.
         */
        public Builder(@NonNull Activity activity,
                       @NonNull String rationalTitle) {
            host = activity;
            context = activity;
            rationale = rationalTitle;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public Builder(@NonNull android.app.Fragment fragment,
                       @NonNull String rationalTitle) {
            host = fragment;
            // The context is the fragment's activity, which is null while the fragment is not
            // attached.
            context = fragment.getActivity();
            rationale = rationalTitle;
        }

        public Builder(@NonNull Fragment fragment,
                       @NonNull String rationalTitle) {
            host = fragment;
            context = fragment.getContext();
            rationale = rationalTitle;
        }

        public Builder(@NonNull Activity activity, @NonNull String... perms) {
            host = activity;
            context = activity;
            this.perms = perms;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, View.OnClickListener negativeListener) {
            negativeButton = negativeButtonText;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setPositiveButton(String positive) {
            positiveButton = positive;
            return this;
        }

        public Builder setRationale(String rationalText) {
            rationale = rationalText;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Each call builds a new dialog from the current field values.
         */
        public AppSettingsDialog create() {
            return new AppSettingsDialog(
                    host,
                    context,
                    rationale,
                    cancelable,
                    positiveButton,
                    negativeButton,
                    negativeListener,
                    requestCode,
                    perms);
        }
    }

}
