/*
 * Parsed configuration reply carrying the server base URL and a list of OpenGL renderer names,
 * both read by Gson from the annotated JSON keys.
 */
package it.ixdevex.muam.network.reply;

import com.google.gson.annotations.SerializedName;

import it.ixdevex.muam.network.BaseReply;

import java.util.List;

public class NomaConfigurationReply extends BaseReply {

    @SerializedName("server_base_url")
    private String serverBaseUrl;

    @SerializedName("opengl_renderer_low")
    private List<String> openglRendererLow;

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public List<String> getOpenglRendererLow() {
        return openglRendererLow;
    }
}
