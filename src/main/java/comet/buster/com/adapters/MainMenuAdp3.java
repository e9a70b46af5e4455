/*
 * Supplies menu rows from a list of MenuDto objects, each row showing the item's title in bold and
 * its image.
 */
package comet.buster.com.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.dto.MenuDto;
import comet.buster.com.other.FontConfig;

import java.util.List;

public class MainMenuAdp3 extends BaseAdapter {
    private Activity activity;
    private List<MenuDto> menus;
    private LayoutInflater layoutInflater;
    /**
     * The list is kept by reference and getCount reads menus.size() on each call, so changes made
     * to the same list show after notifyDataSetChanged.
     */
    public MainMenuAdp3(Activity activity, List<MenuDto> menus) {
        this.activity=activity;
        this.menus=menus;
        layoutInflater=LayoutInflater.from(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int i) {
        return menus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh row per call; getImage is passed straight to setImageResource, so it
        // has to return a resource id.
        view=layoutInflater.inflate(R.layout.main_menu_item3,viewGroup,false);
        TextView txt1=view.findViewById(R.id.txt1);
        ImageView icon=view.findViewById(R.id.icon);
        FontConfig.setFontBold(activity,txt1);
        txt1.setText(menus.get(i).getTitle());
        icon.setImageResource(menus.get(i).getImage());
        return view;
    }
}
