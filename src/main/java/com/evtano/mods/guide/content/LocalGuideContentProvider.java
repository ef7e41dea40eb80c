/*
 * Maps each ResourceLocation to a file under root(): the namespace "themes" to themes/, any other
 * namespace to books/<ns>/, followed by the location's path. Every lookup goes through path() and
 * folder(), so a subclass that overrides root() moves all reads and listings together. Failures
 * become empty results: readString gives empty, and the listings give what they found. openStream
 * is the one method that throws.
 */
package com.evtano.mods.guide.content;

import com.evtano.mods.guide.util.GuideRl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/** Content under config/guide: books/&lt;ns&gt;/... and themes/... */
public class LocalGuideContentProvider implements GuideContentProvider {

    /** The folder laid out like config/guide; the remote provider roots it at the server cache. */
    protected Path root() {
        return FMLPaths.CONFIGDIR.get().resolve("guide");
    }

    private Path folder(String namespace) {
        // ("themes", "dark.json") resolves to <root>/themes/dark.json, and ("forest", "book.json")
        // to <root>/books/forest/book.json.
        return "themes".equals(namespace) ? root().resolve("themes") : root().resolve("books").resolve(namespace);
    }

    private Path path(ResourceLocation location) {
        return folder(location.m_135827_()).resolve(location.m_135815_());
    }

    @Override
    public Optional<String> readString(ResourceLocation location) {
        try {
            // Any failure, including a missing file, is caught and turned into an empty result.
            return Optional.of(Files.readString(path(location)));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public boolean exists(ResourceLocation location) {
        // A directory at the path counts as absent.
        return Files.isRegularFile(path(location));
    }

    @Override
    public InputStream openStream(ResourceLocation location) throws IOException {
        // There is no existence check here, so a missing file surfaces as the IOException from
        // Files.newInputStream.
        return Files.newInputStream(path(location));
    }

    @Override
    public Optional<Path> resolveToFile(ResourceLocation location) {
        Path p = path(location);
        return Files.isRegularFile(p) ? Optional.of(p) : Optional.empty();
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public List<ResourceLocation> listFiles(String namespace) {
        Path dir = folder(namespace);
        List<ResourceLocation> files = new ArrayList<>();
        // A missing folder gives an empty list.
        if (!Files.isDirectory(dir)) return files;
        // The walk is recursive and is closed by the try, which releases its directory handles.
        try (Stream<Path> walk = Files.walk(dir)) {
            // Paths stay relative to the namespace folder, with backslashes turned to '/', so
            // chapters\intro.json is listed as chapters/intro.json on any system.
            walk.filter(Files::isRegularFile)
                .forEach(p -> files.add(GuideRl.of(namespace, dir.relativize(p).toString().replace('\\', '/'))));
        } catch (Exception e) {
            // A folder that cannot be walked lists what was found before the failure.
        }
        return files;
    }

    @Override
    public List<String> listNamespaces() {
        List<String> names = new ArrayList<>();
        // Only the direct children of books/ are read, since Files.list does not descend.
        try (Stream<Path> list = Files.list(root().resolve("books"))) {
            // Only folders count as namespaces; loose files under books/ are skipped.
            list.filter(Files::isDirectory).forEach(p -> names.add(p.getFileName().toString()));
        } catch (IOException e) {
            // No books folder: no books.
        }
        return names;
    }
}
