/*
 * Builds server urls from the server base url read from the bundled configuration.json.
 * composePath joins two parts with one slash after dropping one leading and one trailing slash
 * from each: "base/v8/" and "/img/a.png/" give "base/v8/img/a.png". getServerNomaUrl puts "/v8"
 * after the base url, and composePizzoFreePath builds on that.
 */
package it.ixdevex.muam.network;

import it.ixdevex.muam.MuamApplication;
import it.ixdevex.muam.network.reply.NomaConfigurationReply;
import it.ixdevex.muam.utils.AssetUtils;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.ResourceUtils;

public class NetUtils {
    private static final String TAG = NetUtils.class.getSimpleName();

    public static String composePath(String pathLeft, String pathRight) {
        if (pathLeft == null || pathRight == null)
            return null;

        // A right part that already holds a scheme separator is returned as it is, and the left
        // part is ignored.
        if (pathRight.contains("://")) {
            DLog.w(TAG, "composePath> " + "pathRight it's already an url");
            return pathRight;
        }

        String pathPartLeft = pathLeft.replaceAll("^/|/$", "");
        String pathPartRight = pathRight.replaceAll("^/|/$", "");
        return (pathPartLeft + "/" + pathPartRight);
    }

    public static String composePizzoFreePath(String lang, String location, String story, String extension) {
        // The story is lowercased with spaces made underscores, then joined to location and
        // extension: "maps/", "Old Town", ".json" give "maps/old_town.json" under
        // <base>/v8/pizzofree/<lang>.
        String fileName = location.concat(story.toLowerCase().replaceAll(" ", "_").concat(extension));
        return composePath(getServerNomaUrl("/pizzofree/" + lang), fileName);
    }

    public static String getServerNomaUrl(String path) {
        NomaConfigurationReply nomaConfiguration = getNomaConfiguration();
        return composePath(nomaConfiguration.getServerBaseUrl() + "/v8", path);
    }

    /**
     * The configuration is parsed again on every call; nothing is cached here.
     */
    public static NomaConfigurationReply getNomaConfiguration() {
        return ResourceUtils.getGSon(MuamApplication.getApplication(),
                AssetUtils.getLocalPath("configuration.json"),
                NomaConfigurationReply.class);
    }
}
