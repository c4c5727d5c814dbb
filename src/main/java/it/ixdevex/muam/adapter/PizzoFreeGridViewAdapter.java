/*
 * Backs a grid of shop entries, each row showing the name, the street with the city, and tappable
 * phone and web lines. The holder, stored in the row's tag, turns on link handling once when the
 * row is inflated. getView then rebuilds the link text from the entry's contacts and hides a line
 * whose value is empty.
 */
package it.ixdevex.muam.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.network.bean.Entry;

import java.util.List;

public class PizzoFreeGridViewAdapter extends BaseAdapter {

    private List<Entry> entries;
    private LayoutInflater layoutInflater;

    public PizzoFreeGridViewAdapter(Context activity, List<Entry> entries) {
        this.entries = entries;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Entry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShopHolder holder;

        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.element_shop, null);
            holder = new ShopHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopHolder) convertView.getTag();
        }

        Entry shop = entries.get(position);

        holder.title.setText(shop.getName());
        holder.address.setText(shop.getLocation().getAddress().getStreet() + ", " + shop.getLocation().getAddress().getCity());

        // Contacts is read without a null check, so every entry must carry it. A phone number
        // becomes a tel link and is HTML-encoded both in the href and in the shown text.
        if (TextUtils.isEmpty(shop.getContacts().getPhone())){
            holder.phone.setVisibility(View.GONE);
        } else {
            holder.phone.setText(Html.fromHtml("<a href=\"tel:" + TextUtils.htmlEncode(shop.getContacts().getPhone()) + "\">" + TextUtils.htmlEncode(shop.getContacts().getPhone()) + "</a>"));
            holder.phone.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(shop.getContacts().getWeb())) {
            holder.email.setVisibility(View.GONE);
        } else {
            String link = "<a href=\"";

            if (shop.getContacts().getWeb().contains("@")){
                link += "mailto:";
            } else if (!shop.getContacts().getWeb().startsWith("http")){
                link += "http://";
            }

            link += TextUtils.htmlEncode(shop.getContacts().getWeb()) + "\">" + TextUtils.htmlEncode(shop.getContacts().getWeb()) + "</a>";
            holder.email.setText(Html.fromHtml(link));
            holder.email.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    class ShopHolder{
        TextView title;
        TextView address;
        TextView phone;
        TextView email;

        public ShopHolder(View element_shop) {
            title = element_shop.findViewById(R.id.title);
            address = element_shop.findViewById(R.id.address);
            phone = element_shop.findViewById(R.id.phone);
            // LinkMovementMethod makes the anchor spans set in getView respond to taps.
            phone.setLinksClickable(true);
            phone.setMovementMethod(LinkMovementMethod.getInstance());
            email = element_shop.findViewById(R.id.email);
            email.setLinksClickable(true);
            email.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
