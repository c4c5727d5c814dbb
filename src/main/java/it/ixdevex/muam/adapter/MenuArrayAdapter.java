/*
 * Renders menu items as rows with the name upper-cased and an icon resource chosen by UIutils from
 * the item's menu type.
 */
package it.ixdevex.muam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.bean.Item;
import it.ixdevex.muam.utils.UIutils;

import java.util.List;

public class MenuArrayAdapter extends ArrayAdapter<Item> {

    private LayoutInflater layoutInflater;

    private static class ViewHolder {
        private TextView textView;
        private ImageView imageView;
    }

    public MenuArrayAdapter(Context context, List<Item> list) {
        super(context, R.layout.menu_item, list);
        this.layoutInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);

        ViewHolder viewHolder = new ViewHolder(); // view lookup cache stored in tag

        // A new row is inflated on every call. The passed convertView is overwritten rather than
        // reused, so the holder set in the tag is never read back here.
        convertView = layoutInflater.inflate(R.layout.menu_item, parent, false);
        viewHolder.textView = convertView.findViewById(R.id.title);
        viewHolder.imageView = convertView.findViewById(R.id.icon);

        convertView.setTag(viewHolder);

        viewHolder.textView.setText(item.getHrName().toUpperCase());

        int menuTypeId = UIutils.getMenuIcon(item.getMenuType());
        viewHolder.imageView.setImageResource(menuTypeId);
        return convertView;
    }
}
