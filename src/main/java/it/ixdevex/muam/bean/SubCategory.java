/*
 * Names a subcategory and holds its shop entries. It is built with its first entry, so the list
 * starts with one element, and getShops returns the live list to which callers can add more.
 */
package it.ixdevex.muam.bean;

import it.ixdevex.muam.network.bean.Entry;

import java.util.ArrayList;

public class SubCategory {
    private String name;
    private ArrayList<Entry> shops;

    public SubCategory(String name, Entry entry){
        this.shops = new ArrayList<Entry>();
        this.name = name;

        this.shops.add(entry);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Entry> getShops() {
        return this.shops;
    }

    @Override
    public String toString() {
        return "SubCategory{" +
                "name='" + name + '\'' +
                ", shops=" + shops +
                '}';
    }
}
