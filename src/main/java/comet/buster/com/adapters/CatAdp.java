/*
 * Lists categories in a RecyclerView from a JSONArray, showing each row's thumbnail and a name
 * taken from category1, else category2, else category3. Tapping a row broadcasts Const.change_cat
 * carrying that row's category1 id and name, and binding the last row broadcasts refreshMain.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatAdp extends RecyclerView.Adapter<CatAdp.MyViewHolder> {

    /**
     * Category rows; each element must be a JSONObject, and the array length is the item count.
     */
    private JSONArray items;
    private Activity activity;
    private int state;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1;
        public ImageView pro_img;
        public RelativeLayout rl1;


        public MyViewHolder(View v) {
            super(v);

            txt1 = v.findViewById(R.id.txt1);
            pro_img = v.findViewById(R.id.pro_img);
            rl1 = v.findViewById(R.id.rl1);
        }
    }


    public CatAdp(Activity activity, JSONArray items, int state) {
        this.items = items;
        this.activity = activity;
        this.state = state;

    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cat_item, parent, false);
        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        try {
            FontConfig.setFontBold(activity, holder.txt1);

            // The image load and last-row broadcast come before the name, so a missing thumbnail1
            // jumps to the outer catch and leaves the name and click listener unset for this bind.
            JSONObject o = items.getJSONObject(holder.getAdapterPosition());
            ImageCaching.loadImageNorm(holder.pro_img, activity, o.getString("thumbnail1"));

            // Sent each time the final row is bound, so scrolling back to the end sends it again.
            if (holder.getAdapterPosition() == items.length() - 1) {
                activity.sendBroadcast(new Intent(Const.refreshMain));
            }

            // Each fallback is tried only when the previous step throws, e.g. a row lacking
            // category1 but holding category2 shows the decoded category2.
            try {
                holder.txt1.setText(Const.getStrFrmBase64(items.getJSONObject(holder.getAdapterPosition()).getString("category1")));
            } catch (Exception exp) {
                exp.printStackTrace();

                try {
                    holder.txt1.setText(Const.getStrFrmBase64(items.getJSONObject(holder.getAdapterPosition()).getString("category2")));
                } catch (Exception exp1) {
                    exp1.printStackTrace();
                    try {
                        holder.txt1.setText(Const.getStrFrmBase64(items.getJSONObject(holder.getAdapterPosition()).getString("category3")));
                    } catch (Exception exp2) {
                        exp2.printStackTrace();
                    }


                }

            }


            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras always come from category1_id and category1, the name sent
                    // undecoded, whichever key filled the label. A row without those keys throws
                    // here and no broadcast is sent.
                    Intent i = new Intent(Const.change_cat);

                    try {


                        String cat_id, cat_name;

                        // The position is read at tap time, so it reflects the row's current place
                        // in items.
                        cat_id = items.getJSONObject(holder.getAdapterPosition()).getString("category1_id");
                        cat_name = items.getJSONObject(holder.getAdapterPosition()).getString("category1");

                        i.putExtra(Const.category1_id, cat_id);
                        i.putExtra(Const.category1, cat_name);
                        i.putExtra(Const.rtype, 1);



                        activity.sendBroadcast(i);

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }


    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.length();
    }
}
