/*
 * Queues notification requests to the server through static helpers and sends them in the
 * background. deleteNoti, deleteAllNoti, recNoti and viewNoti each start this service with an
 * action from Const. All but delete-all also pass the notification text as an extra.
 * onHandleIntent maps the action to a request type and launches an AsyncTask. MyBgTsk builds one
 * POST from the logged-in user's id and decoded name, plus the id where needed. MyBgTsk1 walks a
 * JSON array of notifications, starting the next request only after the previous one ends.
 */
package comet.buster.com.Fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles notification related server requests (delete, received, viewed) off the main thread.
 */
public class BgProcessService extends IntentService {


    public BgProcessService() {
        super("BgProcessService");
    }


    /**
     * Callers pass the notification id, which travels as the Const.notiId extra and is read back
     * in onHandleIntent.
     */
    public static void deleteNoti(Context context, String notiId) {
        Intent intent = new Intent(context, BgProcessService.class);
        intent.setAction(Const.del_noti);
        intent.putExtra(Const.notiId, notiId);
        context.startService(intent);
    }

    public static void deleteAllNoti(Context context) {
        Intent intent = new Intent(context, BgProcessService.class);
        intent.setAction(Const.del_all_noti);
        context.startService(intent);
    }

    public static void recNoti(Context context, String notiId) {
        Intent intent = new Intent(context, BgProcessService.class);
        intent.setAction(Const.rec_noti);
        intent.putExtra(Const.notiId, notiId);
        context.startService(intent);
    }

    /**
     * Despite the extra's name, notiId here must hold the text of a JSON array of notification
     * objects, because onHandleIntent parses it with JSONArray. A plain id fails that parse and no
     * request is sent.
     */
    public static void viewNoti(Context context, String notiId) {
        Intent intent = new Intent(context, BgProcessService.class);
        intent.setAction(Const.view_noti);
        intent.putExtra(Const.notiId, notiId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            // Each action maps to a MyBgTsk request type: delete one is 0, delete all is 1 with an
            // empty id, and received is 2. An action not listed here sends no request.
            if (Const.del_noti.equals(action)) {
                String notiId = intent.getStringExtra(Const.notiId);
                new MyBgTsk(notiId, 0).execute();
            } else if (Const.del_all_noti.equals(action)) {
                new MyBgTsk("", 1).execute();
            } else if (Const.rec_noti.equals(action)) {
                String notiId = intent.getStringExtra(Const.notiId);
                new MyBgTsk(notiId, 2).execute();
            } else if (Const.view_noti.equals(action)) {
                String notiId = intent.getStringExtra(Const.notiId);
                try {
                    // View requests start at position 0 of the parsed array. A parse failure is
                    // caught and logged, so no view request goes out.
                    JSONArray arr = new JSONArray(notiId);
                    new MyBgTsk1(arr, 0).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Sends one POST whose URL and fields depend on rtype, running doPost on the AsyncTask worker
     * thread. The response is returned, but onPostExecute does nothing with it.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {
        private String notiId;
        private int rtype;

        public MyBgTsk(String notiId, int rtype) {
            this.notiId = notiId;
            this.rtype = rtype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String[] strings) {
            WebOperations serviceAccess = new WebOperations(getApplicationContext());
            List<NameKeyDto> l1 = new ArrayList<>();
            JSONObject mainObj;
            // Types 0, 2 and 3 send the user id, decoded name and notification id to their own
            // URLs, while type 1 leaves out the id. An rtype outside 0–3 leaves the URL unset and
            // the list empty, yet doPost still runs.
            switch (rtype) {
                case 0:
                    serviceAccess.setUrl(Const.deleteNoti);
                    try {
                        // Login data is stored as JSON under Const.ldata. If it is missing, the
                        // empty default makes JSONObject throw and the exception is caught. The
                        // POST is still sent with whatever fields were added before the failure,
                        // here none.
                        mainObj = new JSONObject(new MySharedPref().getData(getApplicationContext(),
                                Const.ldata, ""));
                        l1.add(new NameKeyDto(Const.user_id, mainObj.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(mainObj.getString("name"))));
                        l1.add(new NameKeyDto(Const.notification_id, notiId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    serviceAccess.setUrl(Const.deleteAllNoti);
                    try {
                        mainObj = new JSONObject(new MySharedPref().getData(getApplicationContext(),
                                Const.ldata, ""));
                        l1.add(new NameKeyDto(Const.user_id, mainObj.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(mainObj.getString("name"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    serviceAccess.setUrl(Const.recNoti);
                    try {
                        mainObj = new JSONObject(new MySharedPref().getData(getApplicationContext(),
                                Const.ldata, ""));
                        l1.add(new NameKeyDto(Const.user_id, mainObj.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(mainObj.getString("name"))));
                        l1.add(new NameKeyDto(Const.notification_id, notiId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    serviceAccess.setUrl(Const.viewNoti);
                    try {
                        mainObj = new JSONObject(new MySharedPref().getData(getApplicationContext(),
                                Const.ldata, ""));
                        l1.add(new NameKeyDto(Const.user_id, mainObj.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(mainObj.getString("name"))));
                        l1.add(new NameKeyDto(Const.notification_id, notiId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // The list is set after the switch so that every branch shares one send path.
            serviceAccess.setL1(l1);
            String result = serviceAccess.doPost();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Marks the notifications of the array as viewed one after another, starting at the given position.
     */
    public class MyBgTsk1 extends AsyncTask<String, String, String> {
        /**
         * arr holds notification objects carrying is_open and notification_id strings, and
         * position is the index this task handles.
         */
        private JSONArray arr;
        private int position;

        public MyBgTsk1(JSONArray arr, int position) {
            this.arr = arr;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String[] strings) {
            try {
                // Only entries whose is_open is "0" send a request; other entries return an empty
                // string at once. Any JSON error, such as a missing key or an empty array, is
                // caught and also returns "", so the chain still moves on.
                if (arr.getJSONObject(position).getString("is_open").equals("0")) {
                    WebOperations serviceAccess = new WebOperations(getApplicationContext());
                    List<NameKeyDto> l1 = new ArrayList<>();
                    JSONObject mainObj;
                    // The user fields come from the same stored login JSON as in MyBgTsk, and the
                    // id comes from the current array entry.
                    serviceAccess.setUrl(Const.viewNoti);
                    try {
                        mainObj = new JSONObject(new MySharedPref().getData(getApplicationContext(),
                                Const.ldata, ""));
                        l1.add(new NameKeyDto(Const.user_id, mainObj.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(mainObj.getString("name"))));
                        l1.add(new NameKeyDto(Const.notification_id, arr.getJSONObject(position).getString("notification_id")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    serviceAccess.setL1(l1);
                    String result = serviceAccess.doPost();
                    return result;
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Chaining from onPostExecute keeps the requests strictly one after another, since
                // each task starts the next only after its own POST has finished. For a
                // three-element array, tasks run at positions 0, 1 and 2, and at 2 the check 2 < 2
                // fails, so the chain stops. An empty array stops after position 0 because 0 < -1
                // is false.
                if (position < (arr.length() - 1)) {
                    position = position + 1;
                    new MyBgTsk1(arr, position).execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
