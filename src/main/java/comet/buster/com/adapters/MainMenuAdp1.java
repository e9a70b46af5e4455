/*
 * Supplies menu rows from a JSON array of category objects. Each row shows a bold label from
 * category1, falling back to category2, and an icon that broadcasts a Const.change_cat intent for
 * that element. The broadcast carries rtype 1 for an element with category1_id and category1, or
 * rtype 2 for one with category2_id. Both send the id under the category1_id key, so rtype is the
 * only extra that marks which level it came from.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;

import org.json.JSONArray;
import org.json.JSONException;

public class MainMenuAdp1 extends BaseAdapter {
    private Activity activity;
    private JSONArray menuItems;
    private LayoutInflater inflater;

    public MainMenuAdp1(Activity activity, JSONArray menuItems) {
        this.activity=activity;
        this.menuItems=menuItems;
        inflater=LayoutInflater.from(activity.getApplicationContext());
    }

    @Override
    public int getCount() {return menuItems.length();}

    @Override
    public Object getItem(int i) {
        try {
            return menuItems.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call and the recycled view is not reused.
        view=inflater.inflate(R.layout.main_menu_item1,viewGroup,false);
        TextView txt1=view.findViewById(R.id.txt1);
        ImageView icon=view.findViewById(R.id.icon1);
        FontConfig.setFontBold(activity,txt1);
        try{
            txt1.setText(Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category1")));
        }
        catch (Exception e){
            e.printStackTrace();
            try{
                txt1.setText(Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category2")));
            }
            catch (Exception e1){
                e1.printStackTrace();
            }
        }
        // The listener captures the final i and reads the element only when tapped, so it sees the
        // array as it is at tap time.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try{
                   // Both lookups run before any extra is set, so rtype 1 is sent only when the
                   // element has both category1_id and category1; if either is missing, control
                   // drops to the category2 branch.
                   String cat_id=menuItems.getJSONObject(i).getString("category1_id");
                   String cat_name=Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category1"));
                   Intent intent=new Intent(Const.change_cat);
                   intent.putExtra(Const.rtype,1);
                   intent.putExtra(Const.category1_id,cat_id);
                   intent.putExtra(Const.category1,cat_name);
                   activity.sendBroadcast(intent);
               }
               catch (Exception e){
                   e.printStackTrace();
                   try{
                       // Sends category2_id under the category1_id key with rtype 2 and no name
                       // extra; if this key is missing too, nothing is broadcast.
                       String cat_id=menuItems.getJSONObject(i).getString("category2_id");
                       Intent intent=new Intent(Const.change_cat);
                       intent.putExtra(Const.rtype,2);
                       intent.putExtra(Const.category1_id,cat_id);
                       activity.sendBroadcast(intent);
                   }
                   catch (Exception e1){
                       e1.printStackTrace();
                   }
               }
            }
        });
        return view;
    }
}
