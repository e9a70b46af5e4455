/*
 * Adapter that shows each element of a JSONArray as one str_item row with a bold txt1. When key is
 * non-empty, each element is read as an object and its key field is shown; otherwise each element
 * is shown as a string. getCount follows the array length, and getItem hands back the element as a
 * JSONObject.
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
import org.json.JSONException;

public class StrAdp2 extends BaseAdapter {

    private Activity activity;
    private String key;
    private LayoutInflater layoutInflater;
    private JSONArray jsonItems;
    public StrAdp2(Activity activity, JSONArray jsonItems, String key) {
        this.activity=activity;
        this.jsonItems =jsonItems;
        this.key=key;
        layoutInflater = LayoutInflater.from(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return jsonItems.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the element at position is not an object, because getJSONObject throws
        // and the exception is only printed.
        try {
            return jsonItems.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = layoutInflater.inflate(R.layout.str_item, parent,false);
        TextView txt1 = convertView.findViewById(R.id.txt1);
        FontConfig.setFontBold(activity, txt1);
        // A failure while reading, such as a missing key or a non-object element, is printed, and
        // the row keeps whatever text the str_item layout gives txt1.
        try {
            // An empty key means the array holds plain strings
            if(key.length()>0){
                txt1.setText(jsonItems.getJSONObject(position).getString(key));
            }else{
                txt1.setText(jsonItems.getString(position));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
}
