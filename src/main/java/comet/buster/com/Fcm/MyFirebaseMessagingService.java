/*
 * Turns incoming FCM data messages into system notifications. onMessageReceived parses the
 * Const.my_data payload as a JSON array. parseData then reports receipt through
 * BgProcessService.recNoti, shows a notification that opens the Notification activity, and plays a
 * bundled sound. On Android O and later, the channel is created on first use and kept in mChannel
 * for the life of this service instance.
 */
package comet.buster.com.Fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import comet.buster.com.R;
import comet.buster.com.other.Const;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Cached so that createNotificationChannel runs once per service instance. Later notifications
     * reuse the channel even when their title differs from the one that named it.
     */
    private NotificationChannel mChannel;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("remoteMessage-----------------------------------------"+remoteMessage.getData());
        System.out.println("remoteMessage---------------1--------------------------"+remoteMessage.getData().get(Const.my_data));
        JSONArray array;
        try {
            // Messages without the my_data key are ignored, and malformed JSON is caught and
            // logged.
            if(remoteMessage.getData().get(Const.my_data)!=null)
            {
                array = new JSONArray(remoteMessage.getData().get(Const.my_data));
                parseData(array);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is read by position: element 0 is the notification id and also the group key, and
     * elements 1 and 3 are Base64-decoded into the title and message. Receipt is reported before
     * display, so a failure reading element 1 or 3 still sends the received request but skips the
     * notification and sound.
     */
    private void parseData(JSONArray ary) {
        try {
            BgProcessService.recNoti(getApplicationContext(), ary.getString(0));
            // The random value, from 0 to 10000, serves as both the notify id and the
            // PendingIntent request code, so separate messages normally get separate notifications
            // and separate click intents.
            displayCustomNotificationForOrders(new Random().nextInt(10001), ary.getString(0),
                    new Intent(getApplicationContext(), comet.buster.com.activity.Notification.class),
                    Const.getStrFrmBase64(ary.getString(1)),
                    Const.getStrFrmBase64(ary.getString(3)));
            playNotificationSound();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    public void playNotificationSound() {
        try {
            // The sound is played here from res/raw/notification because the channel and both
            // builders set their own sound to null.
            Uri alarmSound = Uri.parse("android.resource://"
                    + getApplicationContext().getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void displayCustomNotificationForOrders(int intID, String grp,
                                                    Intent intent, String title, String msg) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title);
            inboxStyle.addLine(msg);
            // On O and later a builder must name a channel, so the app name string serves as the
            // channel id. Older versions use the builder without a channel and set the primary
            // colour instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mChannel == null) {
                    mChannel = new NotificationChannel(getString(R.string.app_name), title, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setSound(null, null);
                    mChannel.setShowBadge(true);
                    mChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(mChannel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name));
                // CLEAR_TOP together with SINGLE_TOP brings an existing Notification activity
                // forward, clears the activities above it and hands it the intent, rather than
                // creating another copy. FLAG_ONE_SHOT lets the pending intent fire only once.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this,
                        intID, intent, PendingIntent.FLAG_ONE_SHOT);
                notificationBuilder.setSmallIcon(R.drawable.logo).
                        setContentTitle(title)
                        .setContentText(msg).setDefaults(Notification.DEFAULT_ALL).setStyle(inboxStyle)
                        .setSound(null).setGroup(grp).setGroupSummary(true).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).setContentIntent(pendingNotificationIntent);
                notificationManager.notify(intID, notificationBuilder.build());
            } else {
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        intID, intent, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).
                        setContentTitle(title).
                        setContentText(msg).
                        setStyle(inboxStyle).setGroup(grp).setSound(null).setGroupSummary(true)
                        .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary))
                        .setSmallIcon(R.drawable.logo).
                        setContentIntent(pendingIntent);
                notificationManager.notify(intID, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
