/*
 * Builds a vertical list of categories, each row holding its own horizontal strip of products.
 * Binding a row sets the category title, makes txt2 open ProductList for that category, and starts
 * a MyBgTsk that posts the row's category1_id to Const.getProductsUrl. On an ok status the task
 * fills the row's nested RecyclerView with a MainAdp in state 1, so tapping a product opens its
 * details. The task is handed the holder's progress bar and nested list, and shows the bar while
 * the request runs.
 */
package comet.buster.com.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.activity.ProductList;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainHomeAdp extends RecyclerView.Adapter<MainHomeAdp.MyViewHolder> {
    private JSONArray items;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1, txt2;
        public RecyclerView lv1;
        public ProgressBar pb1;

        public MyViewHolder(View view) {
            super(view);
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            lv1 = view.findViewById(R.id.lv1);
            pb1 = view.findViewById(R.id.pb1);
        }
    }

    public MainHomeAdp(Activity activity, JSONArray items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_home_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        try {
            System.out.println("refreshmain_-------2----------");
            FontConfig.setFontBold(activity, holder.txt1);
            FontConfig.setFontBold(activity, holder.txt2);

            // Captured final so the txt2 listener sends the ids of the category bound here.
            final JSONObject category = items.getJSONObject(holder.getAdapterPosition());

            // The title goes through Const.getStrFrmBase64, while the cat_name extra below carries
            // the raw category1 string.
            holder.txt1.setText(Const.getStrFrmBase64(category.getString("category1")));
            holder.txt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(activity.getApplicationContext(), ProductList.class);
                        intent.putExtra(Const.cat_name, category.getString("category1"));
                        intent.putExtra(Const.category1_id, category.getString("category1_id"));
                        // Only the first-level id comes from the row; the second and third are
                        // sent as "0".
                        intent.putExtra(Const.category2_id, "0");
                        intent.putExtra(Const.category3_id, "0");
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // A request starts on every bind, so a row that scrolls back into view or is rebound
            // fetches its products again.
            new MyBgTsk(holder.pb1, holder.lv1,category.getString("category1_id"),holder.getAdapterPosition()).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class MyBgTsk extends AsyncTask<String, String, String> {
        private ProgressBar progressBar;
        private RecyclerView recyclerView;
        private String category1_id;
        private int position;

        public MyBgTsk(ProgressBar progressBar, RecyclerView recyclerView, String category1_id, int position) {
            this.progressBar=progressBar;
            this.recyclerView=recyclerView;
            this.category1_id=category1_id;
            this.position=position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the bar is visible for the whole
            // request.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String[] param) {
            WebOperations web = new WebOperations(activity.getApplicationContext());
            List<NameKeyDto> params = new ArrayList<NameKeyDto>();
            web.setUrl(Const.getProductsUrl);

            // category1_id is the only value taken from the row; every other parameter is fixed,
            // with start_limit at "0" and search empty.
            params.add(new NameKeyDto(Const.brand_id, "0"));
            params.add(new NameKeyDto(Const.category1_id, category1_id));
            params.add(new NameKeyDto(Const.category2_id, "0"));
            params.add(new NameKeyDto(Const.category3_id, "0"));
            params.add(new NameKeyDto(Const.shipping_id, "0"));
            params.add(new NameKeyDto(Const.search, ""));
            params.add(new NameKeyDto(Const.start_limit,"0"));
            params.add(new NameKeyDto(Const.discount_id, "0"));

            web.setL1(params);
            return web.doPost();
        }

        @SuppressLint("RestrictedApi")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hidden before parsing, so the bar also goes away when the response is not JSON or
            // its status is not ok.
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject response = new JSONObject(s);
                // With any other status the nested list keeps whatever adapter it already had.
                if (response.getString(Const.status).equals(Const.ok)) {
                    JSONArray products =  response.getJSONArray(Const.record);
                    MainAdp adp = new MainAdp(activity, products,1);
                    // A horizontal LinearLayoutManager makes the products scroll sideways inside
                    // the vertical category list.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // Nested scrolling is off, so the inner list does not take part in the outer
                    // list's vertical scroll.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(adp);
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
