/*
 * Feeds an AdapterView from a JSONArray of strings, one bold text row per entry.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.other.FontConfig;

import org.json.JSONArray;

public class FillAdp extends BaseAdapter {
    private JSONArray items;
    private LayoutInflater layoutInflater;
    private Activity activity;

    public FillAdp(Activity activity, JSONArray items) {
        this.activity = activity;
        this.items = items;
        // The inflater comes from the application context, while fonts are set through the
        // activity.
        layoutInflater = LayoutInflater.from(this.activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int index) {
        Object o = null;
        try {
            // This returns null, after printing the exception, when index is out of range.
            o = items.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int index) {
        // Ids are plain positions, so they shift when entries move.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; a fresh row is inflated on every call.
        convertView = layoutInflater.inflate(R.layout.main_menu_item2, parent, false);

        TextView txt1 = (TextView) convertView.findViewById(R.id.txt1);
        FontConfig.setFontBold(activity, txt1);

        try {
            // If the lookup fails, the row keeps its layout's default text.
            txt1.setText(items.getString(position));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

}
