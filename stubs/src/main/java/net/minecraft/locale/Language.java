// Stand-in for Minecraft 1.20.1's Language (host stub): every assets/*/lang/en_us.json found on the
// classpath (folders and jars), merged into one key -> text map.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> map = new HashMap<>();

    /**
     * All files are read once, when the class first loads, and never reloaded, unlike the game,
     * which swaps in a new instance when resources reload. Where two files share a key, the one
     * read last wins.
     */
    private Language() {
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (var e : jar.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json")).toList())
                        load(new InputStreamReader(jar.getInputStream(e), StandardCharsets.UTF_8));
                } else {
                    try (Stream<Path> ns = Files.list(Paths.get(root.toURI()))) {
                        for (Path p : ns.map(d -> d.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList())
                            load(Files.newBufferedReader(p));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("[Host] language files", e);
        }
    }

    private void load(Reader r) throws Exception {
        try (r) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                map.put(e.getKey(), e.getValue().getAsString());
        }
    }

    public static Language m_128107_() { return INSTANCE; }

    /** getOrDefault */
    public String m_6834_(String key) { return map.getOrDefault(key, key); }

    /** has */
    public boolean m_6722_(String key) { return map.containsKey(key); }
}
