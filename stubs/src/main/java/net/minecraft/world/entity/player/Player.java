// Stand-in for Minecraft 1.20.1's Player (host stub): a named player with a permission level; the
// messages it is sent are printed by the host as chat lines.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Forge's: the part of a player's persistent data that a respawn keeps */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final String name;
    private int permissionLevel;

    protected Player(Level level, String name) {
        super(null, level);
        this.name = name;
    }

    /** setPermissionLevel (LocalPlayer's; the host sets the server player's too) */
    public void m_108648_(int level) { permissionLevel = level; }

    @Override public Component m_7755_() { return Component.m_237113_(name); }

    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** sendSystemMessage */
    @Override public void m_213846_(Component message) { stubhost.Host.chat(message); }

    /** displayClientMessage (an action-bar message prints like a chat line) */
    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }

    /** playSound: heard by others only; the local player overrides it. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) { }
}
