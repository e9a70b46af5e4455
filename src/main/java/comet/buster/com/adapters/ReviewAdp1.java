/*
 * Shows reviews from a JSONArray as review_item rows with a heading, the message, a star rating
 * and a thumbnail. Each bind reads the entry at the holder's current adapter position, and binding
 * the last row sends a Const.refreshMain broadcast.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;
import comet.buster.com.other.MySharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewAdp1 extends RecyclerView.Adapter<ReviewAdp1.MyViewHolder> {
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
     * If the login JSON stored under Const.ldata can't be parsed, the exception is printed and
     * ldata stays null. initPD runs after activity is set because it uses it.
     */
    public ReviewAdp1(Activity activity, JSONArray list, int state) {
        this.list = list;
        this.activity = activity;
        this.state=state;
        try {
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        initPD();

    }

    public JSONArray getL1() {
        return list;
    }

    /**
     * The new list shows on screen only after the caller notifies the adapter.
     */
    public void setL1(JSONArray list) {
        this.list = list;
    }




    /**
     * Inflated from the same review_item layout as ReviewAdp, but also binds txt0 for the heading.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt0,txt1;
        public RatingBar rt1;
        public ImageView pro_img;





        public MyViewHolder(View view) {
            super(view);
            txt0=(TextView)view.findViewById(R.id.txt0);
            txt1=(TextView)view.findViewById(R.id.txt1);
            rt1=(RatingBar) view.findViewById(R.id.rt1);
            pro_img=(ImageView) view.findViewById(R.id.pro_img);

        }
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_item, parent, false);




        return new MyViewHolder(itemView);
    }
    private JSONObject ldata;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // An error anywhere in the try ends the binding there and is only printed, so fields after
        // it keep their previous row's values.
        try {


            FontConfig.setFontBold(activity,holder.txt0);
            FontConfig.setFontNorm(activity,holder.txt1);


            holder.txt0.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("heading")));
            holder.txt1.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("message")));

            // The ratings string runs through Const.getStrFrmBase64 and Float.parseFloat before
            // reaching the bar, so "3" fills three stars. A value that doesn't parse stops the
            // bind before the thumbnail loads and before the broadcast.
            String ratings=Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("ratings"));
            System.out.println("dfg------------"+ratings);
            Float f=Float.parseFloat(ratings);
            holder.rt1.setRating(f);
            ImageCaching.loadImageNorm(holder.pro_img,activity,list.getJSONObject(holder.getAdapterPosition()).getString("thumbnail1"));

            // Rebinding the last row, for example after scrolling back to it, sends the broadcast
            // again.
            if (holder.getAdapterPosition()==list.length()-1) {
                activity.sendBroadcast(new Intent(Const.refreshMain) );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return list.length();
    }


}
