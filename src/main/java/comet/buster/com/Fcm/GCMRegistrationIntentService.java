/*
 * Runs on the IntentService worker thread, so the blocking WebOperations.doPost is allowed here.
 * It reads the login JSON saved under Const.ldata, turns its name and user_id plus the current
 * FirebaseInstanceId token into form fields, and posts them. The reply body is not read.
 */
package comet.buster.com.Fcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends the refreshed push token of the logged-in user to Const.updateTokeUrl, as
 * MainActivity.TokenUpTsk does. Nothing is sent when no user is logged in.
 */
public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String ldata = new MySharedPref().getData(getApplicationContext(), Const.ldata, "");
        if (ldata.length() == 0) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(ldata);
            List<NameKeyDto> l1 = new ArrayList<>();
            // The saved name is Base64 and is decoded before posting; a value that fails to decode
            // is sent as stored.
            l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(jo.getString("name"))));
            l1.add(new NameKeyDto(Const.user_id, jo.getString("user_id")));
            // A null token makes doPost's URL encoding throw, which doPost catches, returning ""
            // before any connection is opened.
            l1.add(new NameKeyDto(Const.android_token, FirebaseInstanceId.getInstance().getToken()));
            WebOperations wo = new WebOperations(getApplicationContext());
            wo.setUrl(Const.updateTokeUrl);
            wo.setL1(l1);
            wo.doPost();
        } catch (Exception e) {
            // Login JSON that fails to parse or lacks name or user_id throws above, so nothing is
            // posted.
            e.printStackTrace();
        }
    }
}
