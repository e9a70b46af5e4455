/*
 * Does for an AdapterView what MainAdp does for a RecyclerView: each getView call builds a
 * main_item card from one JSON product row, with the heading passed through Const.getStrFrmBase64,
 * the price block, an ImageCaching thumbnail and a tap action chosen by state. Its constructor
 * takes items before activity, the reverse order of MainAdp.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MainAdp1 extends BaseAdapter {
    private JSONArray items;
    private LayoutInflater inflate;
    private Activity activity;
    /**
     * 0 makes a tap open ProductList, 1 opens ProductDetails for the row's product_id, and any
     * other value gives the tap no effect.
     */
    private int state;

    public MainAdp1(JSONArray items, Activity activity, int state) {
        this.items = items;
        this.activity = activity;
        this.state = state;
        inflate = LayoutInflater.from(this.activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the JSONObject at position, or null after printing the exception when the entry
        // is missing or not an object.
        Object o = null;
        try {
            o = items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when items change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is unused. Because of this, price_layout
        // always starts at its layout default and only the hiding branches need to set visibility.
        final View v = inflate.inflate(R.layout.main_item, parent, false);
        TextView out_of_stock = (TextView) v.findViewById(R.id.out_of_stock);
        LinearLayout price_layout = (LinearLayout) v.findViewById(R.id.price_layout);
        TextView txt2 = (TextView) v.findViewById(R.id.txt2);
        TextView txt3 = (TextView) v.findViewById(R.id.txt3);
        TextView txt4 = (TextView) v.findViewById(R.id.txt4);
        ImageView pro_img = (ImageView) v.findViewById(R.id.pro_img);
        RelativeLayout rl1 = (RelativeLayout) v.findViewById(R.id.rl1);
        try {
            System.out.println("refreshmain_------1-----------");
            FontConfig.setFontNorm(activity, txt2);
            FontConfig.setFontBold(activity, txt3);
            FontConfig.setFontBold(activity, txt4);

            // Kept final so the listener below reads product_id from the row bound into this view.
            final  JSONObject row = items.getJSONObject(position);

            txt2.setText(Const.getStrFrmBase64(row.getString("heading")));
            try {
                // A price of "250" fills txt3 and txt4; "0" or "-5" hides the block here, while a
                // non-number or missing key hides it through the catch.
                if(Integer.parseInt(row.getString("mrp_price"))>0){
                    txt3.setText(row.getString("mrp_price"));
                    txt4.setText(row.getString("price_app"));
                }else{
                    price_layout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                price_layout.setVisibility(View.GONE);
            }

            // A failure here or in the heading skips the click listener, and the partly filled
            // view is still returned.
            ImageCaching.loadImageNorm(pro_img, activity, row.getString("thumbnail1"));

            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (state) {
                        case 0:
                            activity.startActivity(new Intent(activity.getApplicationContext(), ProductList.class));
                            break;

                        case 1:
                            // If product_id cannot be read, ProductDetails still opens without
                            // that extra.
                            Intent intent = new Intent(activity.getApplicationContext(), ProductDetails.class);
                            try {
                                intent.putExtra(Const.product_id, row.getString("product_id"));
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

        return v;
    }
}
