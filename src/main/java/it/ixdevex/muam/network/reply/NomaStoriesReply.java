/*
 * Holds the stories list and, per language, a map from text keys to translated text.
 * makeTranslation rewrites the stories in place through getTranslation, which picks the map of the
 * current language. It should be called after Gson has filled the object and before the stories
 * are shown.
 */
package it.ixdevex.muam.network.reply;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.network.BaseReply;
import it.ixdevex.muam.network.bean.Bodyguard;
import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * The list of stories (stories.json and the lists built like it), with the texts of each
 * supported language.
 */
public class NomaStoriesReply extends BaseReply {

    @SerializedName("stories")
    private ArrayList<Story> stories;

    /**
     * Outer key: a language as returned by LanguageUtils.getLanguage. Inner map: text key to
     * translated text.
     */
    @SerializedName("supported_languages")
    private Map<String, Map<String, String>> supportedLanguages;

    public ArrayList<Story> getStories() {
        return stories;
    }

    /**
     * Looks the key up in the map for the current language. It returns null when there are no
     * languages, no map for that language, or no entry for the key.
     */
    private String getTranslation(String key) {
        if (supportedLanguages != null && key != null) {
            // The current language is read on every lookup, so a change of language between calls
            // is picked up.
            Map<String, String> translation = supportedLanguages.get(LanguageUtils.getLanguage());
            if (translation != null) {
                return translation.get(key);
            }
        }
        return null;
    }

    /**
     * Rewrites in place each story text whose value is a key of the current language's map, and
     * the texts of its bodyguards. Untranslated fields keep their original values.
     */
    public void makeTranslation() {
        if (stories == null) {
            return;
        }
        // One variable is reused for every lookup. A field changes only when its lookup returned
        // non-null.
        String translation;
        for (Story story : stories) {
            // For example, a description of "story_1_desc" with the current language's map holding
            // "story_1_desc" → "Benvenuti" becomes "Benvenuti". A description that is not a key
            // stays as it is.
            if ((translation = getTranslation(story.getDescription())) != null) {
                story.setDescription(translation);
            }
            if ((translation = getTranslation(story.getPage())) != null) {
                story.setPage(translation);
            }
            if ((translation = getTranslation(story.getSound())) != null) {
                story.setSound(translation);
            }
            if ((translation = getTranslation(story.getSoundUrl())) != null) {
                story.setSoundUrl(translation);
            }
            if ((translation = getTranslation(story.getSpeakerDescription())) != null) {
                story.setSpeakerDescription(translation);
            }
            if ((translation = getTranslation(story.getGeofenceAlert())) != null) {
                story.setGeofenceAlert(translation);
            }
            if ((translation = getTranslation(story.getBodyguardTitle())) != null) {
                story.setBodyguardTitle(translation);
            }
            // Stories without bodyguards skip this step. Each bodyguard's name and description are
            // translated the same way.
            if (story.getBodyguards() != null) {
                for (Bodyguard bodyguard : story.getBodyguards()) {
                    if ((translation = getTranslation(bodyguard.getBodyguardName())) != null) {
                        bodyguard.setBodyguardName(translation);
                    }
                    if ((translation = getTranslation(bodyguard.getBodyguardDescription())) != null) {
                        bodyguard.setBodyguardDescription(translation);
                    }
                }
            }
        }
    }
}
