// Stand-in for Minecraft 1.20.1's EntityType (host stub): a factory and a description id.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.Level;

/**
 * Only the pig type is declared in this stub, unlike Minecraft, whose EntityType declares every
 * vanilla entity type as a constant.
 */
public class EntityType<T extends Entity> {
    /** PIG */
    public static final EntityType<Pig> f_20510_ = new EntityType<>(Pig::new, "entity.minecraft.pig");
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final String descriptionId;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, String descriptionId) {
        this.factory = factory;
        this.descriptionId = descriptionId;
    }

    /** byString */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl != null && BuiltInRegistries.f_256780_.m_7804_(rl) ? Optional.of(BuiltInRegistries.f_256780_.m_7745_(rl)) : Optional.empty();
    }

    /** create */
    public T m_20615_(Level level) { return factory.apply(this, level); }

    /** getDescription */
    public Component m_20676_() { return Component.m_237115_(descriptionId); }
}
