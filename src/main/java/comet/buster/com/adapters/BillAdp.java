/*
 * Lists a List of NameKeyDto as rows reading "key: value", with the key in a bold font and the
 * value in a normal one.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;

import java.util.List;

import org.json.JSONObject;

public class BillAdp extends RecyclerView.Adapter<BillAdp
        .MyViewHolder> {

    private Activity activity;
    private List<NameKeyDto> entries;

    private ProgressDialog pd;
    private JSONObject ldata;

    private void initPD() {
        pd = new ProgressDialog(activity);
        pd.setCancelable(true);
        pd.setMessage(activity.getString(R.string.loading));
    }


    public BillAdp(Activity activity, List<NameKeyDto> entries) {
        this.entries = entries;
        this.activity = activity;
        // Login data is read from shared preferences at construction. If none is stored, the empty
        // default fails to parse, the exception is printed, and ldata stays null.
        try {
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(),
                    Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        initPD();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1, txt2;

        public MyViewHolder(View view) {
            super(view);
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bill_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            FontConfig.setFontBold(activity, holder.txt1);
            FontConfig.setFontNorm(activity, holder.txt2);
            // A colon and a space follow the key, so the pair ("Total", "40") shows "Total: "
            // beside "40". If this line fails, the value line below is skipped.
            holder.txt1.setText(entries.get(holder.getAdapterPosition()).getKey() + ": ");
            holder.txt2.setText(entries.get(holder.getAdapterPosition()).getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Reads the size from the list reference passed in, so changes the caller makes to that
        // list show after a notify.
        return entries.size();
    }


}
