/*
 * Shows blog entries from a JSONArray as cards with a heading, a short description and a
 * thumbnail, and opens BlogDetails1 for a tapped card when state is 0. Both text fields go through
 * Const.getStrFrmBase64, and the image is loaded through ImageCaching.loadImageNorm.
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
import comet.buster.com.activity.BlogDetails1;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;

import org.json.JSONArray;

public class BlogAdp extends RecyclerView.Adapter<BlogAdp.MyViewHolder> {

    private Activity activity;
    private JSONArray blogs;
    /**
     * Only state 0 has a click action; any other value makes card taps do nothing.
     */
    private int state;



    public BlogAdp(Activity activity, JSONArray blogs,int state) {
        this.blogs = blogs;
        this.activity = activity;
        this.state = state;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1, txt2, txt3;
        public ImageView pro_img;
        public RelativeLayout rl1;

        public MyViewHolder(View view) {
            super(view);
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            txt3 = view.findViewById(R.id.txt3);
            pro_img = view.findViewById(R.id.pro_img);
            rl1 = view.findViewById(R.id.rl1);


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blog_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            FontConfig.setFontBold(activity, holder.txt1);
            FontConfig.setFontNorm(activity, holder.txt2);
            FontConfig.setFontBold(activity, holder.txt3);
            holder.txt1.setText(Const.getStrFrmBase64(blogs.getJSONObject(holder.getAdapterPosition()).getString("heading")));
            holder.txt2.setText(Const.getStrFrmBase64(blogs.getJSONObject(holder.getAdapterPosition()).getString("short_description")));
            ImageCaching.loadImageNorm(holder.pro_img, activity, blogs.getJSONObject(holder.getAdapterPosition()).getString("thumbnail1"));

            // Fires each time the last row is bound: with 3 blogs, binding position 2 sends
            // refreshMain, and rebinding that row sends it again.
            if (holder.getAdapterPosition() == blogs.length() - 1) {
                activity.sendBroadcast(new Intent(Const.refreshMain));
            }

            // Attached after the text and image steps, so a JSON error in any of them leaves this
            // bind without a click listener.
            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    switch (state){
                        case 0:
                            Intent i = new Intent(activity.getApplicationContext(), BlogDetails1.class);
                            try {
                                // When category1_id is present, category2_id is sent as "0"; the
                                // catch below swaps the two roles when it is missing.
                                i.putExtra(Const.category1_id,blogs.getJSONObject(holder.getAdapterPosition()).getString("category1_id"));
                                i.putExtra(Const.category2_id,"0");
                            } catch (Exception e) {
                                e.printStackTrace();

                                // no first-level category: fall back to the second-level one
                                try {
                                    i.putExtra(Const.category1_id,"0");
                                    i.putExtra(Const.category2_id,blogs.getJSONObject(holder.getAdapterPosition()).getString("category2_id"));
                                }catch (Exception ee){
                                    ee.printStackTrace();

                                }

                            }
                            // blog_id is read in its own try, so it is sent whichever category
                            // branch ran. The activity starts even if blog_id is missing.
                            try {
                                i.putExtra(Const.blog_id,blogs.getJSONObject(holder.getAdapterPosition()).getString("blog_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            activity.startActivity(i);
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
        // Reads the live array length, so it always matches what onBindViewHolder indexes into.
        return blogs.length();
    }

}
