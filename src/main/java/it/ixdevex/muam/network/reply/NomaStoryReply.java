/*
 * Holds a parsed story: two tiers of cube texture maps, the supported languages, cube rotations
 * and the list of steps. Texture lookups pick the high or low map from GPUPerformance's HD flag on
 * each call, and steps are found by id with a linear scan. makeTranslation takes a language reply
 * and walks the active texture map and every nested part of each step. It replaces any string that
 * is a key in the language map with that key's value, changing this object in place. writeToParcel
 * and the Parcel constructor carry the same five fields in the same order.
 */
package it.ixdevex.muam.network.reply;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.cubeimmersive.performance.GPUPerformance;
import it.ixdevex.muam.network.BaseReply;
import it.ixdevex.muam.network.bean.Audio;
import it.ixdevex.muam.network.bean.HelpBox;
import it.ixdevex.muam.network.bean.Hotspot;
import it.ixdevex.muam.network.bean.Item;
import it.ixdevex.muam.network.bean.Language;
import it.ixdevex.muam.network.bean.Media;
import it.ixdevex.muam.network.bean.Rotation;
import it.ixdevex.muam.network.bean.Slideshow;
import it.ixdevex.muam.network.bean.Step;
import it.ixdevex.muam.network.bean.Subtext;
import it.ixdevex.muam.network.bean.Texts;
import it.ixdevex.muam.network.bean.TitleBox;
import it.ixdevex.muam.network.bean.Video;
import it.ixdevex.muam.utils.LanguageUtils;
import it.ixdevex.muam.utils.ParcelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NomaStoryReply extends BaseReply implements Parcelable {
    /**
     * Fixed step ids used by getMenu and getFirstStep.
     */
    private static final String MENU = "menu";
    private static final String STEP_0 = "step0";

    @SerializedName("cube_textures_low")
    private Map<String, String> cubeTexturesLow = new HashMap<>();

    @SerializedName("cube_textures")
    private Map<String, String> cubeTexturesHigh = new HashMap<>();

    @SerializedName("supported_languages")
    private Map<String, Language> supportedLanguages;

    @SerializedName("cube_rotations")
    private Map<String,Rotation> cubeRotations;

    @SerializedName("steps")
    public List<Step> steps;

    public Map<String,String> getCubeTexture() {
        // Returns the live map for the current tier, not a copy, so makeTranslation's changes land
        // in that tier only.
        return GPUPerformance.INSTANCE.isHdGpu() ? cubeTexturesHigh : cubeTexturesLow;
    }

    public Map<String,Language> getSupportedLanguages() {
        return supportedLanguages;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public Map<String, Rotation> getCubeRotations() {
        return cubeRotations;
    }

    public String getCubeTexture(String key) {
        // Null when the key is absent from the current tier's map; the other tier is not
        // consulted.
        return GPUPerformance.INSTANCE.isHdGpu() ? cubeTexturesHigh.get(key) : cubeTexturesLow.get(key);
    }

    public Step getMenu() {
        return getStepById(MENU);
    }

    public Step getFirstStep() {
        return getStepById(STEP_0);
    }

    /**
     * Scans steps in order and returns the first whose id equals the argument, or null when none
     * does. steps must be non-null, and each id checked before the match must be non-null because
     * equals is called on it. For "step0" against steps [menu, step0] it returns the second.
     */
    public Step getStepById(String id) {
        for (Step step : steps) {
            if (step.getId().equals(id)) {
                return step;
            }
        }

        return null;
    }

    /**
     * Needs supportedLanguages to hold an entry for the current language id, as neither lookup
     * result is checked; for id L it returns the URL of supportedLanguages[L].
     */
    public String getLanguageLink() {
        String id = LanguageUtils.getLanguage();
        Language language = supportedLanguages.get(id);
        return language.getUrl();
    }

    /**
     * Returns null for a null reply, a null key, a missing language map or a key with no entry,
     * and callers read null as keep the current value.
     */
    private String getTranslation(NomaLanguageReply reply, String key) {
        if (reply == null || key == null) {
            return null;
        }

        Map<String, String> map = reply.getLanguageMap();
        if (map != null) {
            return map.get(key);
        }

        return null;
    }

    /**
     * Translation is a key lookup, not text translation: a field changes only when its current
     * value is a key in reply's map. For example, a video url "intro_video" with a map entry
     * intro_video to "intro_it.mp4" becomes "intro_it.mp4", while values not in the map stay. A
     * null reply changes nothing.
     */
    public void makeTranslation(NomaLanguageReply reply) {
        // Only the active tier is translated; the other texture map keeps its original values.
        Map<String, String> cubeTextures = getCubeTexture();
        if (cubeTextures != null) {
            Set<Map.Entry<String, String>> cubeTexturesSet = cubeTextures.entrySet();

            String translation;
            for (Map.Entry<String, String> texture : cubeTexturesSet) {
                translation = getTranslation(reply, texture.getValue());
                if (translation != null) {
                    // Map.Entry.setValue writes through to the map, and the iteration is
                    // undisturbed because only values change, never keys.
                    texture.setValue(translation);
                }
            }
        }

        if (steps != null) {
            String translation;

            // Each nested part of a step is checked for null on its own, so a step with no audios,
            // videos or slideshow just skips those parts; the step objects themselves must be
            // non-null.
            for (Step step : steps) {
                translation = getTranslation(reply, step.getPinpointIcon());
                if (translation != null) {
                    step.setPinpointIcon(translation);
                }

                translation = getTranslation(reply, step.getConfiguration());
                if (translation != null) {
                    step.setConfiguration(translation);
                }

                List<Audio> audios = step.getAudios();
                if (audios != null) {
                    for (Audio audio : audios) {
                        translation = getTranslation(reply, audio.getUrl());
                        if (translation != null) {
                            audio.setUrl(translation);
                        }

                        translation = getTranslation(reply, audio.getIcon());
                        if (translation != null) {
                            audio.setIcon(translation);
                        }

                        translation = getTranslation(reply, audio.getSubtitles());
                        if (translation != null) {
                            audio.setSubtitles(translation);
                        }
                    }
                }

                List<Video> videos = step.getVideos();
                if (videos != null) {
                    for (Video video : videos) {
                        // All four URL variants of a video are looked up separately, so each can
                        // map to a different localized file; subtitles come from the inherited
                        // fields.
                        translation = getTranslation(reply, video.getUrl());
                        if (translation != null) {
                            video.setUrl(translation);
                        }

                        translation = getTranslation(reply, video.getUrlLow());
                        if (translation != null) {
                            video.setUrlLow(translation);
                        }

                        translation = getTranslation(reply, video.getUrlMp4());
                        if (translation != null) {
                            video.setUrlMp4(translation);
                        }

                        translation = getTranslation(reply, video.getUrlAndroid());
                        if (translation != null) {
                            video.setUrlAndroid(translation);
                        }

                        translation = getTranslation(reply, video.getSubtitles());
                        if (translation != null) {
                            video.setSubtitles(translation);
                        }
                    }
                }

                // Only the media URLs of a slideshow are translated.
                Slideshow slideshow = step.getSlideshow();
                if (slideshow != null) {
                    List<Media> medias = slideshow.getMedias();
                    if (medias != null) {
                        for (Media media : medias) {
                            translation = getTranslation(reply, media.getUrl());
                            if (translation != null) {
                                media.setUrl(translation);
                            }
                        }
                    }
                }

                List<Item> items = step.getItems();
                if (items != null) {
                    for (Item item : items) {
                        translation = getTranslation(reply, item.getUrl());
                        if (translation != null) {
                            item.setUrl(translation);
                        }

                        translation = getTranslation(reply, item.getThumb());
                        if (translation != null) {
                            item.setThumb(translation);
                        }

                        translation = getTranslation(reply, item.getHrName());
                        if (translation != null) {
                            item.setHrName(translation);
                        }

                        translation = getTranslation(reply, item.getSubtitles());
                        if (translation != null) {
                            item.setSubtitles(translation);
                        }

                        translation = getTranslation(reply, item.getCaption());
                        if (translation != null) {
                            item.setCaption(translation);
                        }
                    }
                }

                // These are Subtext objects, and their text, not an address, is replaced.
                List<Subtext> subtitles = step.getSubtitles();
                if (subtitles != null) {
                    for (Subtext subtitle : subtitles) {
                        translation = getTranslation(reply, subtitle.getText());
                        if (translation != null) {
                            subtitle.setText(translation);
                        }
                    }
                }

                TitleBox titleBox = step.getTitleBox();
                if (titleBox != null) {
                    translation = getTranslation(reply, titleBox.getUrl());
                    if (translation != null) {
                        titleBox.setUrl(translation);
                    }

                    translation = getTranslation(reply, titleBox.getMainText());
                    if (translation != null) {
                        titleBox.setMainText(translation);
                    }

                    translation = getTranslation(reply, titleBox.getSubText());
                    if (translation != null) {
                        titleBox.setSubText(translation);
                    }
                }

                Texts texts = step.getTexts();
                if (texts != null) {
                    translation = getTranslation(reply, texts.getCubeMain());
                    if (translation != null) {
                        texts.setCubeMain(translation);
                    }

                    translation = getTranslation(reply, texts.getCubeSkip());
                    if (translation != null) {
                        texts.setCubeSkip(translation);
                    }
                }

                HelpBox helpBox = step.getHelpBox();
                if (helpBox != null) {
                    translation = getTranslation(reply, helpBox.getCubeHelpText());
                    if (translation != null) {
                        helpBox.setCubeHelpText(translation);
                    }
                }

                List<Hotspot> hotspots = step.getHotspots();
                if (hotspots != null) {
                    for (Hotspot hotspot : hotspots) {
                        translation = getTranslation(reply, hotspot.getTitle());
                        if (translation != null) {
                            hotspot.setTitle(translation);
                        }

                        translation = getTranslation(reply, hotspot.getDescription());
                        if (translation != null) {
                            hotspot.setDescription(translation);
                        }

                        translation = getTranslation(reply, hotspot.getImage());
                        if (translation != null) {
                            hotspot.setImage(translation);
                        }
                    }
                }
            }
        }

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order low map, high map, languages, rotations, steps; the
        // Parcel constructor must read them back in that same order.
        dest.writeMap(this.cubeTexturesLow);
        dest.writeMap(this.cubeTexturesHigh);

        // Uses the project's ParcelUtils helper for string-keyed maps of parcelables, read back
        // with its matching reader.
        ParcelUtils.writeParcelableStringMap(dest, 0, this.supportedLanguages);
        ParcelUtils.writeParcelableStringMap(dest, 0, this.cubeRotations);

        dest.writeTypedList(this.steps);
    }

    protected NomaStoryReply(Parcel in) {
        // Reads into the already-created HashMaps, so both texture maps exist after unparcelling
        // even when empty.
        in.readMap(this.cubeTexturesLow, String.class.getClassLoader());
        in.readMap(this.cubeTexturesHigh, String.class.getClassLoader());

        this.supportedLanguages = ParcelUtils.readParcelableStringMap(in, Language.class);
        this.cubeRotations = ParcelUtils.readParcelableStringMap(in, Rotation.class);

        // A null steps list is written as null and read back as null.
        this.steps = in.createTypedArrayList(Step.CREATOR);
    }

    /**
     * Required by Parcelable; rebuilds through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<NomaStoryReply> CREATOR = new Parcelable.Creator<NomaStoryReply>() {
        @Override
        public NomaStoryReply createFromParcel(Parcel source) {
            return new NomaStoryReply(source);
        }

        @Override
        public NomaStoryReply[] newArray(int size) {
            return new NomaStoryReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
