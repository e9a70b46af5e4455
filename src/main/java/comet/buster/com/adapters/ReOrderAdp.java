/*
 * Shows return requests from a JSONArray as re_order_item rows in a RecyclerView. Each outer entry
 * carries an order_data array whose first object supplies the order number, date, status, quantity
 * and price; the outer entry itself supplies the reason and the return_id. Every text view
 * forwards its clicks to rl1, which opens ReOrderDetails for the return. Binding the last row
 * sends a Const.refreshMain broadcast, and getL1 and setL1 read and swap the backing list.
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
import comet.buster.com.activity.ReOrderDetails;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReOrderAdp extends RecyclerView.Adapter<ReOrderAdp.MyViewHolder> {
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
     * Parses the login JSON stored under Const.ldata; if that fails, the exception is printed and
     * ldata stays null. initPD runs last because it needs activity.
     */
    public ReOrderAdp(Activity activity, JSONArray list, int state) {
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
     * Swapping the list does not refresh the view; the caller still has to notify the adapter.
     */
    public void setL1(JSONArray list) {
        this.list = list;
    }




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
                .inflate(R.layout.re_order_item, parent, false);






        return new MyViewHolder(itemView);
    }
    private JSONObject ldata;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // All binding sits in one try, so the first failure leaves the remaining fields, the
        // broadcast and the listeners of this row untouched.
        try {

            FontConfig.setFontBold(activity,holder.txt1);
            FontConfig.setFontNorm(activity,holder.txt2);
            FontConfig.setFontBold(activity,holder.txt0);
            FontConfig.setFontNorm(activity,holder.txt3);

            FontConfig.setFontBold(activity,holder.qty);
            FontConfig.setFontBold(activity,holder.price);
            FontConfig.setFontBold(activity,holder.view_more);



            // Only element 0 of order_data is shown; an empty or missing order_data throws and
            // ends the binding for this row.
            JSONObject order=list.getJSONObject(holder.getAdapterPosition()).getJSONArray("order_data").getJSONObject(0);




            holder.txt1.setText(Const.getStrFrmBase64(order.getString("order_no")));
            holder.txt2.setText(order.getString("date"));
            holder.txt0.setText(Const.getStrFrmBase64(order.getString("status")));
            // reason is read from the outer entry, not from order.
            holder.txt3.setText(Const.getStrFrmBase64(list.getJSONObject(holder.getAdapterPosition()).getString("reason")));
            holder.qty.setText(Const.getStrFrmBase64(order.getString("quantity")));
            // The raw price is shown first and then replaced by its truncated integer, so "80.75"
            // becomes 80. If parsing fails the raw text stays on screen, but the catch skips
            // everything after it.
            holder.price.setText(order.getString("price"));

            int price=(int)Double.parseDouble(order.getString("price"));
            holder.price.setText(""+price);












            // Sent on each bind of the last row, including a rebind after it scrolls back into
            // view.
            if (holder.getAdapterPosition()==list.length()-1) {
                activity.sendBroadcast(new Intent(Const.refreshMain) );
            }

            // Clicks on the texts are routed to rl1, so the whole row opens the same screen.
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



            // The return_id is looked up at click time and sent under the Const.product_id key; if
            // it can't be read, ReOrderDetails starts without it.
            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity.getApplicationContext(), ReOrderDetails.class);
                    try {
                        intent.putExtra(Const.product_id, list.getJSONObject(holder.getAdapterPosition()).getString("return_id"));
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
        // Counts outer entries, one row each, whatever their order_data holds.
        return list.length();
    }


}
