/*
 * Restarts GCMRegistrationIntentService whenever Firebase reports a refreshed instance token, so
 * the new token can be registered.
 */
package comet.buster.com.Fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Intent intent = new Intent(getApplicationContext(),
                GCMRegistrationIntentService.class);
        startService(intent);
    }
}
