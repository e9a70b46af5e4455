/*
 * Supplies rows for a list of category names from a JSON array, one row per element, each showing
 * a bold label taken from the element's category1, category2 or category3 field, whichever is
 * found first.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;

import org.json.JSONArray;

public class MainMenuAdp extends BaseAdapter {
    private Activity activity;
    private JSONArray categories;
    private LayoutInflater layoutInflater;
    public MainMenuAdp(Activity activity, JSONArray categories) {
        this.activity=activity;
        this.categories=categories;
        layoutInflater= LayoutInflater.from(activity.getApplicationContext());
    }

    @Override
    public int getCount() {return categories.length();}

    @Override
    public Object getItem(int i) {
        // Returns the element's JSONObject, or null when i is out of range.
        try {
            return categories.getJSONObject(i);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is not reused; viewGroup
        // supplies layout params only.
        view=layoutInflater.inflate(R.layout.main_menu_item,viewGroup,false);
        TextView txt1=view.findViewById(R.id.txt1);
        FontConfig.setFontBold(activity,txt1);
        // getString throws when a key is absent, which drives the fallback: an element with only
        // category2 shows that value, and one with none of the three keys keeps the layout's
        // default text.
        try{
            txt1.setText(Const.getStrFrmBase64(categories.getJSONObject(i).getString("category1")));
        }
        catch (Exception e){
            e.printStackTrace();
            try{
                txt1.setText(Const.getStrFrmBase64(categories.getJSONObject(i).getString("category2")));
            }
            catch (Exception e1){
                e1.printStackTrace();
                try{
                    txt1.setText(Const.getStrFrmBase64(categories.getJSONObject(i).getString("category3")));
                }
                catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }
        return view;
    }
}
