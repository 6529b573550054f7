package quarolor.hymnapp;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

/**
 * Registers the app with the push messaging service and keeps the token it hands out.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
        Log.d("push", "registered, token " + token);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("push_token", token).apply();
    }
}
