/*
 * Shows reviews from a JSONArray as review_item rows, each with the message text, a star rating
 * and a thumbnail image. Each bind reads the entry at the holder's current adapter position, and
 * binding the last row sends a Const.refreshMain broadcast.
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

public class ReviewAdp extends RecyclerView.Adapter<ReviewAdp.MyViewHolder> {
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
     * A failure to parse the stored login JSON is printed and leaves ldata null. initPD needs
     * activity, so it runs after activity is set.
     */
    public ReviewAdp(Activity activity, JSONArray list, int state) {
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
     * Only the reference changes; the caller must notify the adapter for the rows to redraw.
     */
    public void setL1(JSONArray list) {
        this.list = list;
    }




    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1;
        public RatingBar rt1;
        public ImageView pro_img;





        public MyViewHolder(View view) {
            super(view);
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
        // One try wraps the binding, so an error stops it where it occurs and is only printed.
        try {


            FontConfig.setFontNorm(activity,holder.txt1);


            holder.txt1.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("message")));

            // ratings goes through Const.getStrFrmBase64 and then Float.parseFloat, so "4.5" sets
            // four and a half stars. If it doesn't parse, the thumbnail and the broadcast below
            // are skipped for this row.
            String ratings=Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("ratings"));
            System.out.println("dfg------------"+ratings);
            Float f=Float.parseFloat(ratings);
            holder.rt1.setRating(f);
            ImageCaching.loadImageNorm(holder.pro_img,activity,list.getJSONObject(holder.getAdapterPosition()).getString("thumbnail1"));

            // Fires on every bind of the last row, not just the first.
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
