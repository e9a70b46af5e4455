/*
 * Lists payment methods from a JSONArray as cards and, when a card is tapped, posts a checkout
 * request for that method. onBindViewHolder fills each card's texts and image and sets its click
 * listener, which starts MyBgTsk only when state is 0. MyBgTsk shows the shared progress dialog,
 * builds the request from the chosen row plus values stored in shared preferences, and posts it to
 * Const.checkOutUrl off the main thread. On return it dismisses the dialog, shows the server's
 * message and, on success, clears the cart count and leaves the activity. Binding the last row
 * sends a Const.refreshMain broadcast.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.activity.WebPageT;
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

public class PayTypeAdp extends RecyclerView.Adapter<PayTypeAdp.MyViewHolder> {
    private JSONArray list;
    private Activity activity;
    private ProgressDialog pd;
    private void initPD()
    {
        pd=new ProgressDialog(activity);
        pd.setCancelable(true);
        pd.setMessage(activity.getString(R.string.loading));
    }


    private int state;
    /**
     * pd is created here and reused by every MyBgTsk, so overlapping taps show and dismiss the
     * same dialog.
     */
    public PayTypeAdp(Activity activity, JSONArray list, int state) {
        this.list = list;
        this.activity = activity;
        this.state=state;


        initPD();

    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pay_type_item, parent, false);






        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // One try covers the whole binding; an exception ends it early and is only printed, so a
        // row whose data fails to read keeps the texts and listener it already had.
        try
        {
            FontConfig.setFontBold(activity,holder.txt1);
            FontConfig.setFontNorm(activity,holder.txt2);


            holder.txt1.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("payment_mode")));
            holder.txt2.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("heading")));
            // The images value is handed to ImageCaching as it is, without the
            // Const.getStrFrmBase64 step used for the two texts.
            ImageCaching.loadImageNorm(holder.imv,activity,list.getJSONObject(holder.getAdapterPosition()).getString("images"));

            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // With any state other than 0 the card ignores taps. The adapter position is
                    // taken at tap time and fixed in the task, so later list changes don't alter
                    // which payment_mode_id is sent.
                    if (state==0) {
                        new MyBgTsk(holder.getAdapterPosition()).execute();
                    }

                }
            });



            if (holder.getAdapterPosition()==list.length()-1)
            {
                activity.sendBroadcast(new Intent(Const.refreshMain) );
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1,txt2;
        public ImageView imv;
        public CardView rl1;





        public MyViewHolder(View view) {
            super(view);
            imv=(ImageView)view.findViewById(R.id.imv);
            txt1=(TextView)view.findViewById(R.id.txt1);
            txt2=(TextView)view.findViewById(R.id.txt2);
            rl1=(CardView) view.findViewById(R.id.rl1);
        }
    }



    /**
     * Runs one checkout post for the row index it was built with. That index is read again in
     * onPostExecute for the page title, so list must still hold that row when the reply arrives.
     */
    public class MyBgTsk extends AsyncTask<String,String,String>
    {
        private int position;

        public MyBgTsk(int position)
        {
            this.position=position;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd.show();
        }

        /**
         * Runs on a worker thread, so only the request is built and sent here; the views and the
         * dialog are touched in onPostExecute on the main thread.
         */
        @Override
        protected String doInBackground(String...strings)
        {
            WebOperations webOperations=new WebOperations(activity.getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<NameKeyDto>();
            webOperations.setUrl(Const.checkOutUrl);

            try
            {
                // The body carries is_order "3", the payment_mode_id of the chosen row, the
                // billing and shipping address ids saved in shared preferences (blank if unset)
                // and the user_id from the stored login JSON. setL1 is reached only if every step
                // succeeds, but doPost runs either way.
                JSONObject ldata=new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
                l1.add(new NameKeyDto(Const.is_order, "3"));
                l1.add(new NameKeyDto(Const.payment_mode_id, list.getJSONObject(position).getString("payment_mode_id")));
                l1.add(new NameKeyDto(Const.billing_address_id,new MySharedPref().getData(activity.getApplicationContext(),Const.billing_address,"")));
                l1.add(new NameKeyDto(Const.shipping_address_id,new MySharedPref().getData(activity.getApplicationContext(),Const.shipping_address,"")));
                l1.add(new NameKeyDto(Const.user_id,ldata.getString(Const.user_id)));
                webOperations.setL1(l1);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return webOperations.doPost();
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            pd.dismiss();

            try
            {
                // A null or non-JSON reply, or one lacking msg or status, lands in the catch,
                // which shows the generic req_failed toast after the dialog is already gone.
                JSONObject jsonObject=new JSONObject(s);
                Toast.makeText(activity.getApplicationContext(),jsonObject.getString(Const.msg),Toast.LENGTH_LONG).show();

                // On ok the cart count is reset to "0"; with a non-empty url the url then opens in
                // WebPageT, titled with the decoded payment mode. On ok without a url the activity
                // just finishes. On any other status it stays open.
                if (jsonObject.getString(Const.status).equals(Const.ok)) {
                    new MySharedPref().saveData(activity.getApplicationContext(),Const.cart_count,"0");
                    if (jsonObject.optString(Const.url).length()>0) {



                        Intent intent = new Intent(activity.getApplicationContext(), WebPageT.class);
                        intent.putExtra(Const.url, jsonObject.optString(Const.url));
                        intent.putExtra(Const.title, Const.getStrFrmBase64(list.getJSONObject(position).getString("payment_mode")));

                        activity.startActivity(intent);
                        activity.finish();
                    }

                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.req_failed),Toast.LENGTH_LONG).show();
            }
        }
    }




    @Override
    public int getItemCount() {
        return list.length();
    }


}
