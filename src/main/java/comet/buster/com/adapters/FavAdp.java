/*
 * Shows favourite products in a RecyclerView and lets the user drop one by tapping its cross icon.
 * Binding fills each row's heading, price and thumbnail from a JSON row, and binding the last row
 * broadcasts Const.refreshMain. A tap starts MyBgTsk, which posts the row's wishlist, user and
 * product ids to Const.removeFromFavUrl off the UI thread. On an ok status it lowers the stored
 * favourite count, hands the row to Const.removeEntry and redraws. Every removal task shares the
 * user JSON in ldata and the one progress dialog.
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

public class FavAdp extends RecyclerView.Adapter<FavAdp.MyViewHolder> {
    /**
     * Binding, item count and removal all read this array; setL1 swaps it without any notify call,
     * so the list only redraws when something else notifies the adapter.
     */
    private JSONArray items;
    private Activity activity;
    private int state;
    /**
     * Saved user JSON read from MySharedPref under Const.ldata in the constructor; if the stored
     * text does not parse, the exception is printed and ldata stays null.
     */
    private JSONObject ldata;
    private ProgressDialog progressDialog;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1, txt2;
        public ImageView cross_icon,pro_img;
        public RelativeLayout rl1;

        public MyViewHolder(View view) {
            super(view);
            txt1 = (TextView) view.findViewById(R.id.txt1);
            txt2 = (TextView) view.findViewById(R.id.txt2);

            cross_icon = (ImageView) view.findViewById(R.id.cross_icon);
            pro_img = (ImageView) view.findViewById(R.id.pro_img);
            rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
        }
    }

    /**
     * One dialog serves every MyBgTsk, shown before each request and dismissed after it;
     * setCancelable(true) lets the back key close it.
     */
    private void initPD() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getString(R.string.loading));
    }


    public FavAdp(Activity activity, JSONArray items,int state) {
        this.items = items;
        this.activity = activity;
        this.state = state;
        try {
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPD();
    }

    public JSONArray getL1() {
        return items;
    }

    public void setL1(JSONArray items) {
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        try {
            FontConfig.setFontNorm(activity, holder.txt1);
            FontConfig.setFontBold(activity, holder.txt2);

            // Fields are read by the holder's current adapter position; any lookup that throws
            // skips the rest of this binding, including the click listener.
            holder.txt1.setText(Const.getStrFrmBase64(items.getJSONObject(holder.getAdapterPosition()).getString("heading")));
            holder.txt2.setText(items.getJSONObject(holder.getAdapterPosition()).getString("price_app"));

            ImageCaching.loadImageNorm(holder.pro_img, activity, items.getJSONObject(holder.getAdapterPosition()).getString("thumbnail1"));

            // With five items the broadcast goes out when position 4 binds, and again each time
            // that row is rebound.
            if(holder.getAdapterPosition()==items.length()-1){
                activity.sendBroadcast(new Intent(Const.refreshMain));
            }

            holder.cross_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at click time rather than bind time, so earlier
                    // removals are already reflected.
                    new MyBgTsk(holder.getAdapterPosition()).execute();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the row at position in items, as it was when the click happened. The row itself is
     * kept, as an earlier removal may shift the rows before this task runs.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {
        private JSONObject row;

        public MyBgTsk(int position) {
            // optJSONObject yields null instead of throwing for an out-of-range position such as
            // RecyclerView.NO_POSITION (-1).
            row = items.optJSONObject(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String[] param) {
            WebOperations web = new WebOperations(activity.getApplicationContext());
            List<NameKeyDto> params = new ArrayList<NameKeyDto>();
            // URL and parameter list must be set on WebOperations before doPost, whose response
            // text goes to onPostExecute.
            web.setUrl(Const.removeFromFavUrl);
            try {
                // A lookup that throws stops adding the remaining ids, and the request is still
                // posted with those already in the list.
                params.add(new NameKeyDto(Const.wishlists_id,row.getString("wishlists_id")));
                params.add(new NameKeyDto(Const.user_id,ldata.getString("user_id")));
                params.add(new NameKeyDto(Const.product_id,row.getString("product_id")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            web.setL1(params);
            return web.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the dialog closes even when the response is not JSON or
            // has no status.
            progressDialog.dismiss();
            try {
                JSONObject response = new JSONObject(s);
                if (response.getString(Const.status).equals(Const.ok)) {
                    // The count is stored as text: a saved "3" is parsed, lowered to 2 and written
                    // back as "2"; an absent value reads as "0".
                    int count = Integer.parseInt(new MySharedPref().getData(activity.getApplicationContext(), Const.fav_count, "0"));
                    count = count -1;
                    new MySharedPref().saveData(activity.getApplicationContext(), Const.fav_count,count+"");
                    Const.removeEntry(items, row);
                    // Rebinds every row, which also recomputes which row is last for the refresh
                    // broadcast.
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.length();
    }
}
