/*
 * Binds product JSON rows to main_item cards in a RecyclerView: the heading passed through
 * Const.getStrFrmBase64, MRP and app prices, and a thumbnail loaded by ImageCaching. The price
 * block is shown only when mrp_price parses as a whole number above zero. Tapping a card opens
 * ProductList when state is 0, or ProductDetails with the row's product_id when state is 1.
 * MainHomeAdp builds it with state 1 for each category's horizontal strip.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.activity.ProductDetails;
import comet.buster.com.activity.ProductList;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainAdp extends RecyclerView.Adapter<MainAdp.MyViewHolder> {
    private JSONArray items;
    private Activity activity;
    /**
     * Chooses the click target; any value other than 0 or 1 leaves the card doing nothing on tap.
     */
    private int state;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt2, txt3, txt4, out_of_stock;
        private LinearLayout price_layout;
        public ImageView  pro_img;
        public RelativeLayout rl1;

        public MyViewHolder(View view) {
            super(view);

            out_of_stock = (TextView) view.findViewById(R.id.out_of_stock);
            price_layout = (LinearLayout) view.findViewById(R.id.price_layout);
            txt2 = (TextView) view.findViewById(R.id.txt2);
            txt3 = (TextView) view.findViewById(R.id.txt3);
            txt4 = (TextView) view.findViewById(R.id.txt4);

            pro_img = (ImageView) view.findViewById(R.id.pro_img);
            rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
        }
    }

    public MainAdp(Activity activity, JSONArray items,int state) {
        this.items = items;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        try {
            System.out.println("refreshmain_------1-----------");
            FontConfig.setFontNorm(activity, holder.txt2);
            FontConfig.setFontBold(activity, holder.txt3);
            FontConfig.setFontBold(activity, holder.txt4);

           // Captured final so the click listener opens the product bound here, read by the
           // holder's position at bind time.
           final JSONObject row = items.getJSONObject(holder.getAdapterPosition());

            holder.txt2.setText(Const.getStrFrmBase64(row.getString("heading")));
            try {
                // For example "120" shows the block with 120 and price_app, "0" hides it, and a
                // non-number or missing key throws into the catch below, which hides it too.
                if(Integer.parseInt(row.getString("mrp_price"))>0){
                    // recycled holders may have had the price hidden
                    holder.price_layout.setVisibility(View.VISIBLE);
                    holder.txt3.setText(row.getString("mrp_price"));
                    holder.txt4.setText(row.getString("price_app"));
                }else{
                    holder.price_layout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.price_layout.setVisibility(View.GONE);
            }

            // The inner try keeps price failures from reaching this line, but a missing thumbnail1
            // key throws to the outer catch and skips the click listener.
            ImageCaching.loadImageNorm(holder.pro_img, activity, row.getString("thumbnail1"));

            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (state){
                        case 0:
                            // This path passes no extras to ProductList.
                            activity.startActivity(new Intent(activity.getApplicationContext(), ProductList.class));
                            break;

                        case 1:
                            Intent intent = new Intent(activity.getApplicationContext(), ProductDetails.class);
                            try {
                                // If product_id cannot be read, the exception is printed and
                                // ProductDetails still starts, just without the extra.
                                intent.putExtra(Const.product_id,row.getString("product_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            activity.startActivity(intent);
                            break;
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }
}
