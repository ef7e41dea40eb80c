package com.evtano.mods.guide;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Quest handler for checking quest completion status.
 * Quest data is persisted on the server via PersistentData and synced to clients.
 */
@Mod.EventBusSubscriber(modid = "guide", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class QuestHandler {
    
    // Client-side cache of completed quests (synced from server)
    private static final Set<String> completedQuests = new HashSet<>();
    
    /**
     * Check if a quest has been completed.
     */
    public static boolean isQuestCompleted(String questId) {
        if (questId == null || questId.isEmpty()) return false;
        return completedQuests.contains(questId);
    }
    
    /**
     * Update client-side quest data from server packet (PersistentData compound).
     */
    public static void updateClientQuests(CompoundTag data) {
        completedQuests.clear();
        if (data != null) {
            for (String key : data.m_128431_()) {
                if (data.m_128471_(key)) {
                    completedQuests.add(key);
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            CompoundTag pd = sp.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
            CompoundTag guideQuests = pd.m_128469_("GuideQuests");
            com.evtano.mods.guide.ModMessages.sendToPlayer(
                new com.evtano.mods.guide.ModMessages.PacketSyncQuests(guideQuests), sp);
        }
    }
}
