/*
 * Binds each Navigation to a list_item_drawer row. A recycled row is reused, the page name is set,
 * and the icon URL is loaded as an SVG through SvgLoader, with the launcher icon given as the
 * placeholder.
 */
package idn.dewa.wltoto.togelasiabet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ahmadrosid.svgloader.SvgLoader;

import idn.dewa.wltoto.togelasiabet.R;
import idn.dewa.wltoto.togelasiabet.storage.navigation.Navigation;

import java.util.ArrayList;

/**
 * The side drawer's rows: each stored page's icon and name. getItem gives the page.
 */
public class CustomDrawerAdapter extends ArrayAdapter<Navigation> {

    private final Activity activity;

    public CustomDrawerAdapter(Activity activity, ArrayList<Navigation> naviList, DrawerLayout drawerLayout) {
        super(activity, R.layout.list_item_drawer, naviList);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, so every field it shows must be set again on each
        // call; here both the name and the icon are.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.list_item_drawer, parent, false);
        Navigation navigation = getItem(position);
        ImageView imgIcon = row.findViewById(R.id.img_drawer_icon);
        TextView txtName = row.findViewById(R.id.txt_drawer_name);
        txtName.setText(navigation.getName());
        // A new load starts on every bind, including when the row is recycled for another page.
        SvgLoader.pluck()
                .with(activity)
                .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                .load(navigation.getIconUrl(), imgIcon);
        return row;
    }
}
