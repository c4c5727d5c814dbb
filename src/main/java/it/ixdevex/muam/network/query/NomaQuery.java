/*
 * Describes a request to the server: the remote path becomes a full URL once, at construction, and
 * an optional Runnable and tag travel with it for whoever runs the query.
 */
package it.ixdevex.muam.network.query;

import it.ixdevex.muam.network.BaseQuery;
import it.ixdevex.muam.network.NetUtils;

public class NomaQuery extends BaseQuery {
    /**
     * Transient, so Gson leaves these out when it serializes the query.
     */
    private transient String url;
    private transient Runnable runnable;
    private transient Object tag;

    public NomaQuery(String remote) {
        this.url = NetUtils.getServerNomaUrl(remote);
        this.runnable = null;
    }

    public NomaQuery(String remote, Runnable runnable) {
        this.url = NetUtils.getServerNomaUrl(remote);
        this.runnable = runnable;
    }

    public NomaQuery(String remote, Object tag) {
        this.url = NetUtils.getServerNomaUrl(remote);
        this.runnable = null;
        this.tag = tag;
    }

    public NomaQuery(String remote, Runnable runnable, Object tag) {
        this.url = NetUtils.getServerNomaUrl(remote);
        this.runnable = runnable;
        this.tag = tag;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public Object getTag() {return tag;}
}
