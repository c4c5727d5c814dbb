/*
 * Feeds an expandable list whose groups are category names and whose children are each category's
 * subcategory names, both in case-insensitive alphabetical order. Group rows show an icon chosen
 * from the category type, the name and the shop count. Child rows show the subcategory name with
 * its first letter upper-cased. Each position lookup goes from the sorted name list to the
 * category map, then to the category's own sorted subcategory list, and getShops follows the same
 * path to return a subcategory's shop entries.
 */
package it.ixdevex.muam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.ixdevex.muam.R;
import it.ixdevex.muam.bean.Category;
import it.ixdevex.muam.network.bean.Entry;
import it.ixdevex.muam.utils.UIutils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PizzoFreeListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final HashMap<String, Category> categories;
    private final ArrayList<String> orderedCategoryName;

    public PizzoFreeListAdapter(Context context, HashMap<String, Category> categories) {
        this.context = context;
        this.categories = categories;

        // la classe Category prevede un'operazione di ordinamento delle sottocategorie nel momento in cui viene effettuata la richiesta, ma anche le categorie dovrebbero essere ordinate
        this.orderedCategoryName = new ArrayList<>(categories.keySet());
        // The sorted list is a snapshot of the map's keys taken here and groups are indexed by it,
        // so a category put into the map later gets no group row.
        Collections.sort(this.orderedCategoryName, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Case-insensitive order sorts "Bar", "alimentari", "Caffè" as "alimentari",
                // "Bar", "Caffè", where plain compareTo would put "alimentari" last.
                return o1.compareToIgnoreCase(o2);
            }
        });
    }

    public ArrayList<Entry> getShops(int groupPosition, int childPosition) {
        // Resolves the group position to a category and the child position to a name in that
        // category's sorted subcategory list, then returns that subcategory's shop list.
        return this.categories.get(this.orderedCategoryName.get(groupPosition)).getSubCategory(this.categories.get(this.orderedCategoryName.get(groupPosition)).getOrderedSubCategoriesName().get(childPosition)).getShops();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Child positions index the same sorted list whose size getChildrenCount reports, so child
        // 0 is the alphabetically first subcategory.
        return this.categories.get(this.orderedCategoryName.get(groupPosition)).getOrderedSubCategoriesName().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, not tied to the data.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated without a parent; a recycled view skips inflation and is only
            // rebound.
            convertView = inflater.inflate(R.layout.shop_subcategory, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.name);

        // Names must be non-empty, since substring(0, 1) throws on an empty string; "pizzeria" is
        // shown as "Pizzeria".
        txtListChild.setText(childText.substring(0, 1).toUpperCase() + childText.substring(1));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.categories.get(this.orderedCategoryName.get(groupPosition)).subCategorySize();
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.orderedCategoryName.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.orderedCategoryName.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.shop_category, null);
        }

        ImageView pinpoint = convertView.findViewById(R.id.pinpoint);
        TextView txtListCategory = convertView.findViewById(R.id.name);
        TextView count = convertView.findViewById(R.id.count);

        String name = getGroup(groupPosition);
        Category category = categories.get(name);
        pinpoint.setImageResource(UIutils.getPizzoFreeIcon(category.getCatType()));
        txtListCategory.setText(name);
        // Concatenating with "" turns the int into its text, because setText(int) would treat the
        // number as a resource id.
        count.setText("" + category.getShopCount());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are only positions and change meaning whenever the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
