/*
 * Asks for WRITE_SECURE_SETTINGS when launched with the extra
 * "request_permission_to_write_settings" set to "yes", then makes this app's input method the
 * secure default and finishes. onCreate reads the flag and onResume acts on it. When the
 * permission is already held, the default is written at once. Otherwise it is written from
 * onRequestPermissionsResult if the user grants it. Every path that reaches the request or the
 * write ends with finish().
 */
package com.android.inputmethodcommon;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talvatix.sellinam.R;

public class LanguageSelectionActivity extends Activity {

    private static final String TAG = "LatinIME-LSA";
    private static final int WRITE_SECURE_SETTINGS_PERMISSIONS_REQUEST = 1;
    /**
     * Stays false unless the extra is present and exactly "yes", so a plain launch shows the
     * layout and does nothing more.
     */
    boolean askPermissionToWriteSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        Bundle extras = getIntent().getExtras();
        if( extras != null ){
            String value = extras.getString("request_permission_to_write_settings");
            if( value != null ) {
                Log.d(TAG, "value = " + value);
                // The match is case-sensitive: "Yes" or "true" leave the flag false.
                askPermissionToWriteSettings = value.equals("yes");
            }
        }
    }

    public void onResume() {
        super.onResume();

        Log.d(TAG, "Should I ask permissions to write settings?");
        if( askPermissionToWriteSettings ) {
            Log.d(TAG, "Asking permission for WRITE_SECURE_SETTINGS");
            // This runs on every resume, so the permission check happens each time the activity
            // comes back to the foreground while the flag is set.
            getPermissionToForceSwitchKeyboard();
        }
    }

    public void getPermissionToForceSwitchKeyboard() {
        Log.d(TAG, "Checking if we already have the permission");
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_SECURE_SETTINGS) != PackageManager.PERMISSION_GRANTED) { // permission not granted
            Log.d(TAG, "Not granted. Let's ask for it");
            requestPermissions(new String[]{android.Manifest.permission.WRITE_SECURE_SETTINGS},
                    WRITE_SECURE_SETTINGS_PERMISSIONS_REQUEST);
        } else { // permission granted
            Log.d(TAG, "Looks like we already have the permission");
            forceEnglishIME();
            // The screen closes right after the default is written, with no confirmation.
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        Log.d(TAG, "On Permission Granted");
        switch (requestCode) {
            case WRITE_SECURE_SETTINGS_PERMISSIONS_REQUEST:
                // Only a single-entry, granted result counts as success. An empty result, as from
                // a cancelled request, takes the denied branch.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Write secure settings permission granted", Toast.LENGTH_SHORT).show();
                    forceEnglishIME();
                } else {
                    Toast.makeText(this, "Write secure settings permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The activity finishes whatever the outcome, including for request codes handled by the
        // superclass.
        this.finish();
    }

    /**
     * Makes this app's own input method, found by package among the enabled ones, the system's
     * default.
     */
    private void forceEnglishIME() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(getPackageName())) {
                // Each matching entry overwrites the setting, so the last match in the enabled
                // list wins. If nothing matches, the setting is left unchanged.
                Settings.Secure.putString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
            }
        }
    }
}
