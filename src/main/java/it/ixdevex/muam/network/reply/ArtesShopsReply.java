/*
 * Parsed shop reply with entries and a per-language string table. makeTranslation, called after
 * parsing, rewrites each entry's category, subcategory and card text in place with strings for the
 * current language.
 */
package it.ixdevex.muam.network.reply;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.network.BaseReply;
import it.ixdevex.muam.network.bean.Entry;
import it.ixdevex.muam.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Map;

public class ArtesShopsReply extends BaseReply {

    @SerializedName("entry")
    private ArrayList<Entry> entries;

    @SerializedName("supported_languages")
    private Map<String, Map<String, String>> supportedLanguages;

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        return "ArtesShopsReply{" +
                "entries=" + entries + ", supportedLanguages=" + supportedLanguages +
                '}';
    }

    /**
     * Looks up key in the table for LanguageUtils' current language; returns null when the table,
     * that language or the key is missing, and callers then keep the original.
     */
    private String getTranslation(String key) {
        if (supportedLanguages != null) {
            String id = LanguageUtils.getLanguage();
            Map<String, String> translation = supportedLanguages.get(id);
            if (translation != null) {
                return translation.get(key);
            }
        }

        return null;
    }

    public void makeTranslation() {
        if (entries != null) {
            String translation;

            for (Entry entry : entries) {
                // Every entry must carry an extra, since getExtra() is dereferenced without a null
                // check.
                translation = getTranslation(entry.getExtra().getCat());
                if (translation != null) {
                    entry.getExtra().setCat(translation);
                }

                translation = getTranslation(entry.getExtra().getSubcat());
                if (translation != null) {
                    entry.getExtra().setSubcat(translation);
                }

                translation = getTranslation(entry.getExtra().getCard());
                if (translation != null) {
                    // The translated card is a format string filled with the sale value, e.g.
                    // "Sale %s" with sale 30 gives "Sale 30".
                    entry.getExtra().setCard(String.format(translation, entry.getExtra().getSale()));
                }
            }
        }
    }
}
