/*
 * Builds the home screen's category sections by hand: for each category object it inflates a
 * main_home_item row, appends it to a caller-supplied LinearLayout and starts a background POST
 * for that category's products. When the reply arrives, the row's task fills the row's horizontal
 * RecyclerView with a MainAdp. Tapping the row's second text opens ProductList for that category.
 * setItemInLayout is meant to run once after construction, on the UI thread, since it adds views
 * and starts AsyncTasks; a second call appends another copy of every section.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

/**
 * Holds only the inputs; all work happens in setItemInLayout and the tasks it starts.
 */
public class MainHomeAdp1 {
    private Activity activity;
    private JSONArray categories;
    private LinearLayout lv_main;

    public MainHomeAdp1(Activity activity, JSONArray categories, LinearLayout lv_main) {
        this.activity=activity;
        this.categories=categories;
        this.lv_main=lv_main;
    }
    public void setItemInLayout(){
       try{
           // One section per array entry, in array order, and an empty array adds nothing. Any
           // failure, such as a missing key, ends the loop in the outer catch, so sections already
           // added stay and the later ones are skipped.
           for (int i=0;i<categories.length();i++){
               // Inflated with a null parent, so the root's layout_ attributes are dropped and
               // lv_main's default layout params apply when the row is added.
               RelativeLayout relativeLayout= (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.main_home_item,null);
               TextView txt1= relativeLayout.findViewById(R.id.txt1);
               TextView txt2= relativeLayout.findViewById(R.id.txt2);
               RecyclerView lv1= relativeLayout.findViewById(R.id.lv1);
               ProgressBar pb1= relativeLayout.findViewById(R.id.pb1);
               FontConfig.setFontBold(activity,txt1);
               FontConfig.setFontBold(activity,txt2);
               // Declared final so the click listener can read the same object when tapped later.
               final JSONObject category=categories.getJSONObject(i);
               // The title shows category1 after conversion by Const.getStrFrmBase64.
               txt1.setText(Const.getStrFrmBase64(category.getString("category1")));
               txt2.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       try{
                           Intent intent=new Intent(activity.getApplicationContext(),ProductList.class);
                           // Unlike the title, cat_name carries the raw category1 string without
                           // conversion, and the second- and third-level ids are fixed at "0".
                           intent.putExtra(Const.cat_name,category.getString("category1"));
                           intent.putExtra(Const.category1_id,category.getString("category1_id"));
                           intent.putExtra(Const.category2_id,"0");
                           intent.putExtra(Const.category3_id,"0");
                           activity.startActivity(intent);
                       }
                       catch (Exception e){
                           e.printStackTrace();
                       }
                   }
               });
               // Each task holds this row's own progress bar and list, so a reply fills only its
               // own section whatever order replies come in.
               new MyBgTsk(pb1,lv1,category.getString("category1_id"),i).execute();
               lv_main.addView(relativeLayout);
           }
       }
       catch (Exception e){
           e.printStackTrace();
       }

    }

    /**
     * Inner class, so it reads the adapter's activity: onPreExecute shows the bar, doInBackground
     * posts the request, and onPostExecute hides the bar and binds the list.
     */
    public class MyBgTsk extends AsyncTask<String,String,String>{
        private ProgressBar pb1;
        private RecyclerView lv1;
        private String category1_id;
        private int position;
        public MyBgTsk(ProgressBar pb1,RecyclerView lv1,String category1_id,int position){
            this.pb1=pb1;
            this.lv1=lv1;
            this.category1_id=category1_id;
            this.position=position;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb1.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String[] strings) {
            // Runs off the UI thread; it only builds the request and returns the raw response
            // string.
            WebOperations webOperations=new WebOperations(activity.getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<>();
            webOperations.setUrl(Const.getProductsUrl);
            // Only category1_id varies between sections; every other filter is "0" or an empty
            // search, with start_limit "0".
            l1.add(new NameKeyDto(Const.brand_id,"0"));
            l1.add(new NameKeyDto(Const.category1_id,category1_id));
            l1.add(new NameKeyDto(Const.category2_id,"0"));
            l1.add(new NameKeyDto(Const.category3_id,"0"));
            l1.add(new NameKeyDto(Const.shipping_id,"0"));
            l1.add(new NameKeyDto(Const.search,""));
            l1.add(new NameKeyDto(Const.start_limit,"0"));
            l1.add(new NameKeyDto(Const.discount_id,"0"));
            webOperations.setL1(l1);
            return webOperations.doPost();
        }

        @SuppressLint("RestrictedApi")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hidden before parsing, so the bar goes away whatever the reply holds.
            pb1.setVisibility(View.GONE);
            try{
                JSONObject object=new JSONObject(s);
                // Only a status equal to Const.ok binds products; any other status, or a reply
                // that can't be parsed, leaves the list empty, with the exception printed by the
                // catch below.
                if(object.getString(Const.status).equals(Const.ok)){
                    JSONArray products=object.getJSONArray(Const.record);
                    MainAdp mainAdp=new MainAdp(activity,products,1);
                    // Horizontal and not reversed. Nested scrolling is turned off so this list
                    // does not take part in the enclosing view's nested scrolling.
                    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
                    lv1.setLayoutManager(linearLayoutManager);
                    lv1.setItemAnimator(new DefaultItemAnimator());
                    lv1.setNestedScrollingEnabled(false);
                    lv1.setAdapter(mainAdp);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
