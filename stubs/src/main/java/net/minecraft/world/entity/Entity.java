// Stand-in for Minecraft 1.20.1's Entity (host stub): an entity of a type, in a level.
package net.minecraft.world.entity;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity implements CommandSource {
    private final EntityType<?> type;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
    }

    /** getName */
    public Component m_7755_() { return type.m_20676_(); }

    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }

    /** sendSystemMessage: an entity that is not a player hears nothing. */
    @Override public void m_213846_(Component message) { }
}
