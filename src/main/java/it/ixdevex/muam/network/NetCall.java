/*
 * Factory methods that pair each reply class with its query type and build a NetEngine for the
 * given callback. The configuration call uses NomaQuery, while stories, story and language use
 * NomaQueryCache. Each call returns a new engine built with the two-argument constructor: one
 * permit and single-fire delivery. So a second run on the same engine is refused while one is in
 * flight, and only its first response is delivered.
 */
package it.ixdevex.muam.network;

import it.ixdevex.muam.network.query.NomaQuery;
import it.ixdevex.muam.network.query.NomaQueryCache;
import it.ixdevex.muam.network.reply.NomaConfigurationReply;
import it.ixdevex.muam.network.reply.NomaLanguageReply;
import it.ixdevex.muam.network.reply.NomaStoriesReply;
import it.ixdevex.muam.network.reply.NomaStoryReply;

public class NetCall {

    public static NetEngine<NomaQuery, NomaConfigurationReply> NomaConfiguration(
            NetEngine.INetEngine<NomaQuery, NomaConfigurationReply> callback) {
        return new NetEngine<>(NomaConfigurationReply.class, callback);
    }

    public static NetEngine<NomaQueryCache, NomaStoriesReply> NomaStories(
            NetEngine.INetEngine<NomaQueryCache, NomaStoriesReply> callback) {
        return new NetEngine<>(NomaStoriesReply.class, callback);
    }

    public static NetEngine<NomaQueryCache, NomaStoryReply> ArtesStory(NetEngine.INetEngine<NomaQueryCache, NomaStoryReply> callback) {
        return new NetEngine<>(NomaStoryReply.class, callback);
    }

    public static NetEngine<NomaQueryCache, NomaLanguageReply> ArtesLanguage(NetEngine.INetEngine<NomaQueryCache, NomaLanguageReply> callback) {
        return new NetEngine<>(NomaLanguageReply.class, callback);
    }
}
