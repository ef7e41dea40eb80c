// Stand-in for Minecraft 1.20.1's Minecraft (host stub): the client singleton. Holds the open screen,
// the local player and the managers; m_6937_ queues work that the client thread (the launcher's main
// thread) runs in m_18699_.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private final Window window = new Window();
    private final ResourceManager resourceManager = new ResourceManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    /** screen */
    public Screen f_91080_;
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** font */
    public final Font f_91062_ = new Font();
    /** isLocalServer */
    public boolean f_91010_;
    /** gameDirectory */
    public final File f_91069_;

    public Minecraft(File gameDirectory) {
        f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    /** setScreen: the old screen is removed, the new one initialised at the window's size. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** execute: queued for the client thread. */
    public void m_6937_(Runnable task) { tasks.add(task); }

    /** runAllTasks: runs the queued work, including work queued meanwhile. */
    public void m_18699_() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** getPendingTasksCount */
    public int m_18696_() { return tasks.size(); }

    /** isSameThread */
    public boolean m_18695_() { return Thread.currentThread() == thread; }

    /** isLocalServer: the server runs inside this game, on its folder (the host without --server). */
    public boolean m_91090_() { return f_91010_; }

    /** getConnection */
    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }

    public Window m_91268_() { return window; }

    public ResourceManager m_91098_() { return resourceManager; }

    public LanguageManager m_91102_() { return languageManager; }

    public TextureManager m_91097_() { return textureManager; }

    public SoundManager m_91106_() { return soundManager; }

    public MusicManager m_91397_() { return musicManager; }

    public boolean m_91302_() { return true; }
}
