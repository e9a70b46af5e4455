/*
 * Adapter that turns a list of SetViewDto entries into rows, choosing one of two row layouts per
 * entry by its rtype value. getCount and getItem read straight from the list given to the
 * constructor, and getItemId reuses the position. getView inflates sett_item1 with a bold font for
 * rtype 1 and sett_item2 with a normal font for rtype 0, then puts the entry's value in txt1.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.dto.SetViewDto;
import comet.buster.com.other.FontConfig;

import java.util.List;

public class SettAdp extends BaseAdapter{

    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * The caller's list is stored as given, so later changes to it show up on the next getCount or
     * getView.
     */
    private List<SetViewDto> items;
    public SettAdp(Activity activity, List<SetViewDto> items) {
        this.activity=activity;
        this.items=items;
        // The inflater is built from the application context, while the font calls below get the
        // activity itself.
        layoutInflater = LayoutInflater.from(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is replaced, not reused. For any
        // rtype other than 0 or 1, neither branch runs and the incoming convertView is returned
        // unchanged.
        if(items.get(position).getRtype()==1) {
            convertView = layoutInflater.inflate(R.layout.sett_item1, parent,false);
            TextView txt1 = convertView.findViewById(R.id.txt1);
            FontConfig.setFontBoldXX(activity, txt1);
            txt1.setText(items.get(position).getValue());
        }else if(items.get(position).getRtype()==0) {
            convertView = layoutInflater.inflate(R.layout.sett_item2, parent,false);
            TextView txt1 = convertView.findViewById(R.id.txt1);
            FontConfig.setFontNorm(activity, txt1);
            txt1.setText(items.get(position).getValue());
        }
        return convertView;
    }
}
