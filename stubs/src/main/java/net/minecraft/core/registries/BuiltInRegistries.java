// Stand-in for Minecraft 1.20.1's BuiltInRegistries (host stub): the few vanilla items and entity
// types the default book uses.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    /** ITEM */
    public static final DefaultedRegistry<Item> f_257033_ = new DefaultedRegistry<>("air");
    /** ENTITY_TYPE */
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = new DefaultedRegistry<>("pig");

    static {
        for (String id : "air apple stick iron_ingot diamond book".split(" "))
            f_257033_.register(id, new Item("item.minecraft." + id));
        for (String id : "oak_planks oak_log birch_log crafting_table stone cobblestone torch glass".split(" "))
            f_257033_.register(id, new Item("block.minecraft." + id));
        f_257033_.tag("logs", "oak_log", "birch_log");
        f_256780_.register("pig", EntityType.f_20510_);
    }
}
