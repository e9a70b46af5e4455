/*
 * Supplies menu rows for a JSON array whose elements may carry first-, second- or third-level
 * category keys or a brand key. Each row's label comes from the first key present among category1,
 * category2, category3 and CatDto.brand. Its icon broadcasts Const.change_cat with the element's
 * id and an rtype of 1, 2 or 3, matching the key that supplied the id.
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
import comet.buster.com.dto.CatDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;

import org.json.JSONArray;

public class MainMenuAdp2 extends BaseAdapter {
    private Activity activity;
    private JSONArray menuItems;
    private LayoutInflater inflater;
    public MainMenuAdp2(Activity activity, JSONArray menuItems) {
        this.activity=activity;
        this.menuItems=menuItems;
        inflater=LayoutInflater.from(activity.getApplicationContext());
    }

    @Override
    public int getCount() {return menuItems.length();}

    @Override
    public Object getItem(int i) {
        try{
            return menuItems.getJSONObject(i);
        }
        catch (Exception e){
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
        // A fresh row is inflated on every call and the recycled view is not reused.
        view=inflater.inflate(R.layout.main_menu_item2,viewGroup,false);
        TextView txt1=view.findViewById(R.id.txt1);
        ImageView imageView=view.findViewById(R.id.icon);
        FontConfig.setFontBold(activity,txt1);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One intent is reused across the fallbacks. Extras are put only after that
                // level's lookups succeed, so a failed level leaves the intent unchanged for the
                // next.
                Intent intent=new Intent(Const.change_cat);
               try{
                    // For example, an element with only category3_id fails at category1_id and
                    // then at category2_id, and is sent with rtype 3. Only level 1 also needs
                    // category1 and sends a name. An element with only the brand key matches none
                    // of the three ids, so nothing is sent.
                    String cat_id=menuItems.getJSONObject(i).getString("category1_id");
                    String cat_name=Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category1"));
                    intent.putExtra(Const.category1_id,cat_id);
                    intent.putExtra(Const.category1,cat_name);
                    intent.putExtra(Const.rtype,1);
                    activity.sendBroadcast(intent);
               }
               catch (Exception e1){
                   e1.printStackTrace();
                   try{
                       String cat_id=menuItems.getJSONObject(i).getString("category2_id");
                       intent.putExtra(Const.category1_id,cat_id);
                       intent.putExtra(Const.rtype,2);
                       activity.sendBroadcast(intent);
                   }
                   catch (Exception e2){
                       e2.printStackTrace();
                       try{
                           String cat_id=menuItems.getJSONObject(i).getString("category3_id");
                           intent.putExtra(Const.category1_id,cat_id);
                           intent.putExtra(Const.rtype,3);
                           activity.sendBroadcast(intent);
                       }
                       catch (Exception e3){
                           e3.printStackTrace();
                       }
                   }
               }
            }
        });
        // Same key order as the icon, plus CatDto.brand as a fourth choice. A brand-only element
        // prints three caught exceptions before its label is set, and one with none of the four
        // keys keeps the layout's default text.
        try{
            txt1.setText(Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category1")));
        }
        catch (Exception e1){
            e1.printStackTrace();
            try{
                txt1.setText(Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category2")));
            }
            catch (Exception e2){
                e2.printStackTrace();
                try{
                    txt1.setText(Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category3")));
                }
                catch (Exception e3){
                    e3.printStackTrace();
                    try{
                        txt1.setText(Const.getStrFrmBase64(menuItems.getJSONObject(i).getString(CatDto.brand)));
                    }
                    catch (Exception e4){
                        e4.printStackTrace();
                    }
                }
            }
        }
        return view;
    }
}
