package com.evtano.mods.guide.content;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Where guide content comes from: the local config/guide folder, or the server's files cached on
 * the client. A ResourceLocation(ns, path) names books/&lt;ns&gt;/&lt;path&gt;; the namespace "themes"
 * names themes/&lt;path&gt;.
 */
public interface GuideContentProvider {

    /** The file's text (UTF-8), or empty when it is missing or unreadable. */
    Optional<String> readString(ResourceLocation location);

    boolean exists(ResourceLocation location);

    /** Opens the file; throws when it is missing. */
    InputStream openStream(ResourceLocation location) throws IOException;

    /** The file on disk, when there is one. */
    Optional<Path> resolveToFile(ResourceLocation location);

    /** True for the server's content cached on the client. */
    boolean isRemote();

    /** Every file under the namespace's folder, paths relative to it ("forest.json"). */
    List<ResourceLocation> listFiles(String namespace);

    /** The book namespaces: the folder names under books/. */
    List<String> listNamespaces();
}
