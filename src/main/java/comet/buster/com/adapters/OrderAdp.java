/*
 * Shows a list of orders held in a JSONArray as rows of a RecyclerView, one order_item layout per
 * JSON object. onCreateViewHolder inflates a row, and MyViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the object at the holder's current adapter position
 * and wires the row's clicks. Every text view in a row passes its click on to rl1, whose listener
 * opens OrderDetails for that order. Binding the last row sends a Const.refreshMain broadcast
 * through the activity, and getL1 and setL1 read and swap the backing list.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.activity.OrderDetails;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAdp extends RecyclerView.Adapter<OrderAdp.MyViewHolder> {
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
     * The login JSON stored under Const.ldata is parsed once here; if it is absent or not valid
     * JSON the exception is printed and ldata stays null. initPD runs last because it reads
     * activity, which must already be set.
     */
    public OrderAdp(Activity activity, JSONArray list, int state) {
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
     * Only swaps the reference; the RecyclerView shows the new rows after the caller notifies the
     * adapter of the change.
     */
    public void setL1(JSONArray list) {
        this.list = list;
    }




    /**
     * Holds the views of one row, found once per inflated layout, so rebinding a recycled row
     * needs no new lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1,txt2,txt3,txt0,price,qty,view_more;

        public RelativeLayout rl1;





        public MyViewHolder(View view)
        {
            super(view);

            txt1=(TextView)view.findViewById(R.id.txt1);
            txt2=(TextView)view.findViewById(R.id.txt2);
            txt3=(TextView)view.findViewById(R.id.txt3);
            txt0=(TextView)view.findViewById(R.id.txt0);


            price=(TextView)view.findViewById(R.id.price);
            qty=(TextView)view.findViewById(R.id.qty);
            view_more=(TextView)view.findViewById(R.id.view_more);


            rl1=(RelativeLayout)view.findViewById(R.id.rl1);

        }
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item, parent, false);






        return new MyViewHolder(itemView);
    }
    private JSONObject ldata;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Everything below shares one try, so a missing key or bad value stops the binding at that
        // point. Fields set before it keep their new text, while later fields, the broadcast and
        // the click listeners stay as they were on the recycled row.
        try {

            FontConfig.setFontBold(activity,holder.txt1);
            FontConfig.setFontNorm(activity,holder.txt2);
            FontConfig.setFontBold(activity,holder.txt0);
            FontConfig.setFontNorm(activity,holder.txt3);

            FontConfig.setFontBold(activity,holder.qty);
            FontConfig.setFontBold(activity,holder.price);
            FontConfig.setFontBold(activity,holder.view_more);



            // Fields are read at holder.getAdapterPosition() rather than the position argument. If
            // that returns NO_POSITION (-1), getJSONObject throws and the catch below ends the
            // binding.
            holder.txt1.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("order_no")));
            holder.txt2.setText(list.getJSONObject(holder.getAdapterPosition()).getString("date"));
            holder.txt0.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("status")));
            holder.txt3.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("product_heading")));
            holder.qty.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("quantity")));
            // The price string is parsed as a double and cast, which drops the fraction toward
            // zero: "149.99" shows as 149 and "-2.5" as -2.
            int price=(int)Double.parseDouble(list.getJSONObject(holder.getAdapterPosition()).getString("price"));
            holder.price.setText(""+price);






            // Fires each time the last row is bound, so scrolling it out and back sends the
            // broadcast again.
            if (holder.getAdapterPosition()==list.length()-1) {
                activity.sendBroadcast(new Intent(Const.refreshMain) );
            }

            // Each text view passes its click on to rl1, so tapping anywhere on the row takes the
            // same path as tapping the row itself.
            holder.txt0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.rl1.performClick();
                }
            });
            holder.txt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.rl1.performClick();
                }
            });
            holder.txt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.rl1.performClick();
                }
            });
            holder.txt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.rl1.performClick();
                }
            });
            holder.qty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.rl1.performClick();
                }
            });
            holder.view_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.rl1.performClick();
                }
            });



            // The position is looked up when the click happens, not when the row is bound, so the
            // order opened matches the row even after items shift. The order_id goes under the
            // Const.product_id key; if it can't be read, the details screen still starts without
            // that extra.
            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity.getApplicationContext(), OrderDetails.class);
                    try {
                        intent.putExtra(Const.product_id, list.getJSONObject(holder.getAdapterPosition()).getString("order_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // list must not be null here, or the count throws.
        return list.length();
    }


}
