/*
 * Shows notifications from a JSON array in a RecyclerView and lets the user remove them. Binding
 * fills a row's heading, description and image. Tapping the row's cross starts a task that posts
 * the notification id with user fields read from the Const.ldata preference. On an ok reply the
 * task lowers the stored notification count, removes that entry from the backing array and
 * redraws. A counter keeps the shared progress dialog up until every started removal has replied.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotiAdp extends RecyclerView.Adapter<NotiAdp.MyViewHolder> {
    private JSONArray notifications;
    private Activity activity;
    private int state;
    private ProgressDialog progressDialog;
    /**
     * Both AsyncTask callbacks run on the UI thread, so this counter needs no locking. Two quick
     * taps make it 1 and then 2; the first reply brings it to 1 and the dialog stays, and the
     * second brings it to 0 and dismisses it.
     */
    private int running=0;
    /**
     * One dialog is shared by every removal task. It is shown in onPreExecute and dismissed in
     * onPostExecute of the last running task.
     */
    private void initPD(){
        progressDialog=new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getString(R.string.loading));
    }

    /**
     * Parsed once in the constructor; if reading or parsing fails it stays null. Each removal then
     * sends only the notification id, because the ldata lookups throw and are caught after that
     * first field is added.
     */
    private JSONObject ldata;
    public NotiAdp(Activity activity, JSONArray notifications,int state) {
        this.notifications=notifications;
        this.activity=activity;
        this.state=state;
        try{
            ldata=new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata,""));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        initPD();
    }
    public JSONArray getL1(){
        return notifications;
    }
    /**
     * Replaces the backing array without notifying, so the caller must call notifyDataSetChanged
     * afterwards. A removal task that replies after the swap removes its entry from the new array.
     */
    public void setL1(JSONArray l1){
        this.notifications=l1;
    }

    @Override
    public NotiAdp.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.noti_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try{
            FontConfig.setFontNorm(activity,holder.txt1);
            FontConfig.setFontBold(activity,holder.txt2);
            holder.txt1.setText(Const.getStrFrmBase64(notifications.getJSONObject(holder.getAdapterPosition()).getString("heading")));
            holder.txt2.setText(Const.getStrFrmBase64(notifications.getJSONObject(holder.getAdapterPosition()).getString("description")));
            ImageCaching.loadImageNorm(holder.pro_img,activity,notifications.getJSONObject(holder.getAdapterPosition()).getString("images"));
            if(holder.getAdapterPosition()==notifications.length()-1) {
                Intent intent = new Intent(Const.refreshMain);
                activity.sendBroadcast(intent);
            }
            holder.cross_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it already reflects removals that have
                    // been applied.
                    new MyBgTsk(holder.getAdapterPosition()).execute();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return notifications.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txt1;
        public TextView txt2;
        public ImageView cross_icon;
        public ImageView pro_img;
        public RelativeLayout rl1;
        public MyViewHolder(View view) {
            super(view);
            txt1=view.findViewById(R.id.txt1);
            txt2=view.findViewById(R.id.txt2);
            cross_icon=view.findViewById(R.id.cross_icon);
            pro_img=view.findViewById(R.id.pro_img);
            rl1=view.findViewById(R.id.rl1);
        }
    }

    public class MyBgTsk extends AsyncTask<String,String,String>{
        // The row sent for removal, taken at its adapter position, so that removals finishing
        // first cannot shift it.
        private JSONObject item;
        public MyBgTsk(int position){
            // optJSONObject returns null instead of throwing when the position is out of range.
            this.item=notifications.optJSONObject(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running++;
            // Called for every task; showing a dialog that is already up keeps the single shared
            // dialog.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String[] strings) {
            WebOperations webOperations=new WebOperations(activity.getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<>();
            webOperations.setUrl(Const.removeNotiUrl);
            try {
                l1.add(new NameKeyDto(Const.notification_id,item.getString("notification_id")));
                l1.add(new NameKeyDto(Const.user_id,ldata.getString("user_id")));
                l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            webOperations.setL1(l1);
            return webOperations.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The count drops before parsing, so a failed or unparsable reply still releases the
            // dialog.
            if(--running==0) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonObject=new JSONObject(s);
                if(jsonObject.getString(Const.status).equals(Const.ok)){
                    // For example, a stored count of "3" is saved back as "2"; a missing
                    // preference is read as "0".
                    int count=Integer.parseInt(new MySharedPref().getData(activity.getApplicationContext(),Const.noti_count,"0"));
                    count=count-1;
                    new MySharedPref().saveData(activity.getApplicationContext(),Const.noti_count,count+"");
                    // Removes the row captured at tap time, wherever earlier removals moved it, then
                    // redraws the whole list.
                    Const.removeEntry(notifications, item);
                    notifyDataSetChanged();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
