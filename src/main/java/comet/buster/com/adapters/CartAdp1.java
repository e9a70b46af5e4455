/*
 * Renders cart rows from a JSONArray in a RecyclerView, one view per row object holding heading,
 * price_web, qty and thumbnail1. The plus, minus and cross icons each launch a MyBgTsk that sends
 * the row and login fields to a cart URL in the background, while one progress dialog belonging to
 * the adapter covers the request. When the server reports success, a removal updates the saved
 * cart count, removes the row, rewrites the caller's total label and rebinds all rows. A quantity
 * change shows the server message and broadcasts Const.refreshMain3.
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
import android.widget.Toast;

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

public class CartAdp1 extends RecyclerView.Adapter<CartAdp1.MyViewHolder> {

    /**
     * Backing rows, each a JSONObject; getItemCount returns its length, so replacing it changes
     * what the list shows.
     */
    private JSONArray items;
    private Activity activity;
    private int state;
    /**
     * Label passed in by the caller and written only by calaculate.
     */
    private TextView cart_total1;
    /**
     * Parsed from the saved login text in the constructor; it stays null when that text isn't
     * valid JSON, and each request then fails before posting.
     */
    private JSONObject ldata;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView minus_icon, plus_icon;
        public TextView txt1, txt2, quantity;
        public ImageView cross_icon;
        public ImageView pro_img;
        public RelativeLayout rl1;


        public MyViewHolder(View v) {
            super(v);

            minus_icon = v.findViewById(R.id.minus_icon);
            plus_icon = v.findViewById(R.id.plus_icon);
            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
            quantity = v.findViewById(R.id.quantity);
            cross_icon = v.findViewById(R.id.cross_icon);
            pro_img = v.findViewById(R.id.pro_img);
            rl1 = v.findViewById(R.id.rl1);
        }
    }

    /**
     * Single dialog reused by all tasks; a second task started while one is running shares it, and
     * the first to finish dismisses it.
     */
    private ProgressDialog pd;

    /**
     * Needs activity already assigned, which the constructor ensures by calling it last. A
     * cancelable dialog may be closed by the user mid-request.
     */
    private void initPD() {
        pd = new ProgressDialog(activity);
        pd.setCancelable(true);
        pd.setMessage(activity.getString(R.string.loading));
    }


    /**
     * Adds price_web × qty for each row and writes the double, e.g. ("4", "3") plus ("2.5", "2")
     * gives 12.0 + 5.0 and shows "17.0". Any absent or non-numeric field throws and the label
     * keeps its old text. It is invoked only from a successful removal in this class.
     */
    private void calaculate() {
        try {
            String pri = "";
            double r_total = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);

                pri = o.getString("price_web");
                double price_web = Double.parseDouble(pri);
                String qty_str = o.getString("qty");
                double qty = Double.parseDouble(qty_str);
                double price = price_web * qty;
                r_total = r_total + price;
            }

            cart_total1.setText(r_total + "");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Stores the arguments, then parses the saved login JSON (empty default) and creates the
     * dialog; a parse error is only printed, leaving ldata null.
     */
    public CartAdp1(Activity activity, JSONArray items, int state, TextView cart_total1) {
        this.items = items;
        this.activity = activity;
        this.state = state;
        this.cart_total1 = cart_total1;

        try {
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        initPD();
    }

    public JSONArray getL1() {
        return items;
    }

    /**
     * Swaps the array without any notify call, so the list keeps drawing old rows until the caller
     * notifies the adapter.
     */
    public void setL1(JSONArray items) {
        this.items = items;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item, parent, false);
        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Uses getAdapterPosition for every lookup. The first missing field throws and skips the
        // rest of the bind, listeners included.
        try {
            FontConfig.setFontNorm(activity, holder.txt1);
            FontConfig.setFontBold(activity, holder.txt2);
            FontConfig.setFontNorm(activity, holder.quantity);

            holder.txt1.setText(Const.getStrFrmBase64(items.getJSONObject(holder.getAdapterPosition()).getString("heading")));
            holder.txt2.setText(items.getJSONObject(holder.getAdapterPosition()).getString("price_web"));
            holder.quantity.setText(items.getJSONObject(holder.getAdapterPosition()).getString("qty"));
            ImageCaching.loadImageNorm(holder.pro_img, activity, items.getJSONObject(holder.getAdapterPosition()).getString("thumbnail1"));


            // Reaching the last row sends a refreshMain broadcast on every bind of that row, not
            // only the first.
            if (holder.getAdapterPosition() == items.length() - 1) {
                activity.sendBroadcast(new Intent(Const.refreshMain));
            }


            // Each listener reads the position when tapped, not when bound, so it still points at
            // this row after earlier rows are removed. Codes: 1 increments, 2 decrements, 0
            // removes.
            holder.plus_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MyBgTsk(holder.getAdapterPosition(), 1).execute();
                }
            });

            holder.minus_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MyBgTsk(holder.getAdapterPosition(), 2).execute();
                }
            });

            if (holder.getAdapterPosition() == items.length() - 1) {
                activity.sendBroadcast(new Intent(Const.refreshMain));
            }

            holder.cross_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MyBgTsk(holder.getAdapterPosition(), 0).execute();
                }
            });


        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * rtype 0 is removal, 1 is quantity plus one and 2 is quantity minus one. The web call runs on
     * a worker thread, while the dialog and result handling run on the main thread.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {

        private int rtype;
        // The tapped row, taken at the tap, as an earlier removal may shift the rows before this
        // task runs.
        private JSONObject row;

        /**
         * A stale or invalid position such as -1 (RecyclerView.NO_POSITION) makes optJSONObject
         * return null, so the task's first row.getString throws and nothing is posted.
         */
        public MyBgTsk(int position, int rtype) {
            this.rtype = rtype;
            row = items.optJSONObject(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        /**
         * Collects name/value pairs from the captured row and ldata, sends them with doPost and
         * returns the body as text; an exception before the post leaves "".
         */
        @Override
        protected String doInBackground(String... strings) {
            WebOperations ops = new WebOperations(activity.getApplicationContext());
            List<NameKeyDto> param = new ArrayList<>();

            String resp = "";

            try {

                switch (rtype) {
                    case 0:
                        ops.setUrl(Const.removeFromCartUrl);

                        param.add(new NameKeyDto(Const.cart_id, row.getString("cart_id")));
                        param.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        // Only the name is run through Const.getStrFrmBase64; the id and qty
                        // values are sent exactly as stored in the row.
                        param.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                        param.add(new NameKeyDto(Const.brand_id, row.getString("brand_id")));
                        param.add(new NameKeyDto(Const.product_id, row.getString("product_id")));
                        param.add(new NameKeyDto(Const.qty, row.getString("qty")));
                        ops.setL1(param);

                        resp = ops.doPost();
                        break;

                    case 1:
                        ops.setUrl(Const.upToCartUrl);
                        // Increment from the stored value, e.g. qty "5" posts 6; the row in items
                        // keeps "5".
                        int curr_qty = Integer.parseInt(row.getString("qty")) + 1;
                        System.out.println("quan---------------" + curr_qty);

                        param.add(new NameKeyDto(Const.product_id, row.getString("product_id")));
                        param.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        param.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                        param.add(new NameKeyDto(Const.brand_id, row.getString("brand_id")));

                        param.add(new NameKeyDto(Const.qty, curr_qty + ""));
                        ops.setL1(param);
                        resp = ops.doPost();
                        break;

                    case 2:
                        ops.setUrl(Const.upToCartUrl);
                        // qty "2" posts 1. qty "1" gives 0, so nothing is posted and the empty
                        // result then fails to parse in onPostExecute, where the catch leaves the
                        // screen unchanged.
                        int curr_qty1 = Integer.parseInt(row.getString("qty")) - 1;

                        if (curr_qty1 > 0) {
                            System.out.println("quan-----1----------" + curr_qty1);


                            param.add(new NameKeyDto(Const.product_id, row.getString("product_id")));
                            param.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                            param.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                            param.add(new NameKeyDto(Const.brand_id, row.getString("brand_id")));
                            param.add(new NameKeyDto(Const.qty, curr_qty1 + ""));
                            ops.setL1(param);
                            resp = ops.doPost();
                        }
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closing the dialog first means it goes away even if the body can't be parsed.
            pd.dismiss();

            try {
                JSONObject job = new JSONObject(s);
                // Only a status equal to Const.ok leads to the local update; any other status just
                // shows msg.
                if (job.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            // The saved count is text defaulting to "0", so with nothing stored
                            // the result saved is "-1".
                            int cartSize = Integer.parseInt(new MySharedPref().getData(activity.getApplicationContext(), Const.cart_count, "0"));
                            cartSize--;

                            new MySharedPref().saveData(activity.getApplicationContext(), Const.cart_count, cartSize + "");
                            // The row reference captured at tap time identifies the element even
                            // if indices moved; afterwards the total is recalculated and all rows
                            // are rebound.
                            Const.removeEntry(items, row);
                            calaculate();

                            notifyDataSetChanged();
                            break;
                        case 1: {
                            // The local qty is not rewritten; the refreshMain3 broadcast is left
                            // for a receiver to act on.
                            Toast.makeText(activity.getApplicationContext(), job.getString(Const.msg), 5).show();
                            activity.sendBroadcast(new Intent(Const.refreshMain3));

                        }
                        break;
                        case 2:
                            Toast.makeText(activity.getApplicationContext(), job.getString(Const.msg), 5).show();
                            activity.sendBroadcast(new Intent(Const.refreshMain3));
                            break;
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), job.getString(Const.msg), 5).show();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.length();
    }
}
