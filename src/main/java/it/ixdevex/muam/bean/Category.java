/*
 * Groups subcategories by name under one category, with a type string and a shop counter that
 * callers increase. The sorted list of subcategory names is cached and rebuilt only after an
 * addition, so reads between additions share one list object. Two categories are equal when their
 * names are equal, both possibly null.
 */
package it.ixdevex.muam.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Category {
    private String name;
    private String catType;
    private HashMap<String, SubCategory> subCategories;
    private ArrayList<String> list;
    private int shopCount;
    /**
     * True while the cached list must be rebuilt; set at construction and on every addition.
     */
    private boolean reorder;

    public Category(String name, String catType){
        this.subCategories = new HashMap<>();
        this.reorder = true;
        this.name = name;
        this.catType = catType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShopCount() {
        return shopCount;
    }

    public void increaseShopCount() {
        // The count changes only through this method and is separate from the subcategories' shop
        // lists.
        shopCount++;
    }

    public String getCatType() {
        return catType == null ? "" : catType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        return name != null ? name.equals(category.name) : category.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public void addSubCategory(SubCategory subCategory){
        this.reorder = true;

        // A subcategory whose name is already present replaces the old one, so the size stays the
        // same.
        this.subCategories.put(subCategory.getName(), subCategory);
    }

    public SubCategory getSubCategory(String name){
        return this.subCategories.get(name);
    }

    public ArrayList<String> getOrderedSubCategoriesName(){
        // Sorting happens lazily, once per batch of additions; callers get the same list instance
        // until the next addSubCategory.
        if(this.reorder){
            this.list = new ArrayList<String>(this.subCategories.keySet());
            Collections.sort(this.list, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });

            this.reorder = false;
        }

        return this.list;
    }

    public int subCategorySize(){
        return this.subCategories.size();
    }

    @Override
    public String toString() {
        return "Category{" +
                "name='" + name + '\'' +
                ", subCategories=" + subCategories +
                ", shopCount=" + shopCount +
                '}';
    }
}
