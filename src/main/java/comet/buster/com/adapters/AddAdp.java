/*
 * Shows saved addresses from a JSONArray in a RecyclerView and lets each row be edited, deleted or
 * picked, with the behaviour chosen by the state passed to the constructor. Binding runs each
 * address field through Const.getStrFrmBase64 and wires three listeners per row: edit opens
 * AddNewAdress with the row's JSON and a group id, delete starts a MyBgTsk, and a card tap either
 * edits (state 0) or stores the row's contact_id as the billing (1) or shipping (2) address and
 * moves on. The adapter and its tasks share the addresses array, the progress dialog and the
 * running counter.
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

import comet.buster.com.R;
import comet.buster.com.activity.AddNewAdress;
import comet.buster.com.activity.AdressSection;
import comet.buster.com.activity.OrderSummery;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAdp extends RecyclerView.Adapter<AddAdp.MyViewHolder> {
    private Activity activity;
    /**
     * Shared with every MyBgTsk; a successful delete removes its entry here, and getItemCount
     * reads the length of this same array.
     */
    private JSONArray addresses;
    /**
     * Mode of the list: 0 edits on card tap, 1 picks a billing address and 2 picks a shipping
     * address; any other value makes card taps do nothing.
     */
    private int state;

    private ProgressDialog progressDialog;
    /**
     * Number of delete tasks between onPreExecute and onPostExecute, both of which run on the main
     * thread; the shared dialog is dismissed only when this count returns to 0.
     */
    private int running = 0;

    /**
     * One dialog is shared by every delete task and stays up until the last running one ends.
     * Because it is cancelable, the user can close it while the request keeps running.
     */
    private void initPD() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getString(R.string.loading));
    }

    public AddAdp(Activity activity, JSONArray addresses, int state) {
        this.addresses = addresses;
        this.activity = activity;
        this.state = state;
        initPD();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1, txt2;
        public ImageView edit_icon, del_icon;
        public CardView rl1;

        public MyViewHolder(View view) {
            super(view);
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            rl1 = view.findViewById(R.id.rl1);
            edit_icon = view.findViewById(R.id.edit_icon);
            del_icon = view.findViewById(R.id.del_icon);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Any JSON error, such as a missing key, jumps to the catch at the end and skips every
        // later step of this bind, including attaching the listeners.
        try {
            FontConfig.setFontBold(activity, holder.txt1);
            FontConfig.setFontNorm(activity, holder.txt2);
            holder.txt1.setText(Const.getStrFrmBase64(addresses.getJSONObject(holder.getAdapterPosition()).getString("name")));
            // Seven fields are joined with " ," in fixed order, giving text such as "A ,B ,C ,D ,E
            // ,F ,G"; an empty field still leaves its separator, as in "A , ,C".
            holder.txt2.setText(Const.getStrFrmBase64(addresses.getJSONObject(holder.getAdapterPosition()).getString("address1")) + " ," +
                    Const.getStrFrmBase64(addresses.getJSONObject(holder.getAdapterPosition()).getString("address2")) + " ," +
                    Const.getStrFrmBase64(addresses.getJSONObject(holder.getAdapterPosition()).getString("address3")) + " ," +
                    Const.getStrFrmBase64(addresses.getJSONObject(holder.getAdapterPosition()).getString("city")) + " ," +
                    Const.getStrFrmBase64(addresses.getJSONObject(holder.getAdapterPosition()).getString("state")) + " ," +
                    Const.getStrFrmBase64(addresses.getJSONObject(holder.getAdapterPosition()).getString("country")) + " ," +
                    Const.getStrFrmBase64(addresses.getJSONObject(holder.getAdapterPosition()).getString("zip_code")));

            holder.del_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is read at click time and the task keeps that row's entry,
                        // so it targets the row shown now, even after other deletions shift it.
                        new MyBgTsk(holder.getAdapterPosition()).execute();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
            holder.edit_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Maps the list mode to the group id that AddNewAdress receives: state 0 sends
                    // "0", 1 sends "2" and 2 sends "3"; any other state keeps the default "0".
                    String gtype = "0";
                    switch (state) {
                        case 0:
                            gtype = "0";
                            break;
                        case 1:
                            gtype = "2";
                            break;
                        case 2:
                            gtype = "3";
                            break;
                    }
                    Intent i = new Intent(activity.getApplicationContext(), AddNewAdress.class);
                    try {
                        // The row's whole JSON object is sent as a string. If reading it fails,
                        // the activity still starts, with neither extra set.
                        i.putExtra(Const.address_details, "" + addresses.getJSONObject(holder.getAdapterPosition()));
                        i.putExtra(Const.group_id, "" + gtype);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(i);

                }
            });

            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (state) {
                        case 0:
                            // State 0 reuses the edit icon's listener, so a card tap and an edit
                            // tap do the same thing.
                            holder.edit_icon.performClick();
                            break;
                        case 1:
                            try {
                                // Stores the chosen contact_id under the billing key, then reopens
                                // AdressSection with rtype 2 and finishes this screen. A JSON
                                // error stops before any of this, so the screen stays open.
                                new MySharedPref().saveData(activity.getApplicationContext(), Const.billing_address, "" + addresses.getJSONObject(holder.getAdapterPosition()).getString("contact_id"));
                                Intent in = new Intent(activity.getApplicationContext(), AdressSection.class);
                                in.putExtra(Const.rtype, 2);
                                activity.startActivity(in);
                                activity.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                // Same steps as the billing case, but stores the shipping key and
                                // goes on to OrderSummery, with no rtype extra.
                                new MySharedPref().saveData(activity.getApplicationContext(), Const.shipping_address, "" + addresses.getJSONObject(holder.getAdapterPosition()).getString("contact_id"));
                                Intent in = new Intent(activity.getApplicationContext(), OrderSummery.class);
                                activity.startActivity(in);
                                activity.finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });

            // Fires each time the last row is bound, not just once. With 5 addresses, binding
            // position 4 sends refreshMain, and scrolling back or a later notifyDataSetChanged can
            // send it again.
            if (holder.getAdapterPosition() == addresses.length() - 1) {
                activity.sendBroadcast(new Intent(Const.refreshMain));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return addresses.length();
    }

    /**
     * Posts group_id, contact_id and the logged-in user_id to the delete endpoint, then drops the
     * entry locally once the server has deleted it.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {
        private JSONObject address;

        public MyBgTsk(int position) {
            // optJSONObject gives null for a position outside the array, such as -1 from
            // getAdapterPosition while a layout is pending. In that case address stays null, and
            // the getString calls in doInBackground throw into its catch.
            this.address = addresses.optJSONObject(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The count rises before the dialog is shown. With two deletes in flight, running is
            // 2, and the first onPostExecute brings it to 1 without closing the dialog.
            running++;
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations webOperations = new WebOperations(activity.getApplicationContext());
            List<NameKeyDto> l1 = new ArrayList<>();
            webOperations.setUrl(Const.delAddressUrl);
            try {
                // Login data comes from shared preferences. If none is stored, the empty default
                // fails to parse, setL1 is never reached, and doPost returns "" without posting.
                JSONObject ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(),
                        Const.ldata, ""));
                // Parameters are added in this order. If any getString fails, setL1 is skipped, so
                // l1 is never handed to webOperations.
                l1.add(new NameKeyDto(Const.group_id, address.getString("group_id")));
                l1.add(new NameKeyDto(Const.contact_id, address.getString("contact_id")));
                l1.add(new NameKeyDto(Const.user_id, ldata.getString(Const.user_id)));

                webOperations.setL1(l1);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return webOperations.doPost();
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Decremented before the reply is parsed, so the count drops even when the response is
            // unreadable.
            if (--running == 0) {
                progressDialog.dismiss();
            }
            try {
                // The entry is removed only when the server reports ok; a refusal or a failed
                // call (s is "") keeps the row. notifyDataSetChanged then rebinds every row.
                if (new JSONObject(s).getString(Const.status).equals(Const.ok)) {
                    Const.removeEntry(addresses, address);
                    notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
