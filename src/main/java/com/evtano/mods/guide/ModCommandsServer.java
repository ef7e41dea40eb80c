/*
 * Registers the guide command tree on the server and handles player login, with every handler
 * working through static methods and no shared fields. The list branch reads book metadata from
 * the running guide content server and the book registry, and prints one formatted chat line per
 * book. The lock and unlock branches both go through one routine that edits a boolean compound
 * named GuideUnlocks inside the player's persisted data, then sends that compound to the affected
 * player. The same compound is read back to list a player's unlocks and is sent again whenever a
 * player logs in, so the client's copy is refreshed on join and after each change.
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.content.GuideContentServer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side commands. /guide list server: prints all books the server
 * currently knows about, with index, namespace, dev and lock markers.
 * /guide unlock|lock manage unlock tags, /guide unlocks lists them.
 */
@Mod.EventBusSubscriber(modid = "guide", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModCommandsServer {

    /**
     * Not meant to be created; every member is static and is reached only through the event bus or
     * the command callbacks.
     */
    private ModCommandsServer() { }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Builds one literal root with four branches. Both lock and unlock take a single-word tag
        // and an optional player, and they call setUnlock with grant true or false. When the
        // player argument is omitted, null is passed, so setUnlock falls back to the command
        // source's own player.
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        d.register(Commands.m_82127_("guide")
            .then(Commands.m_82127_("list")
                .then(Commands.m_82127_("server")
                    .executes(ctx -> listServerBooks(ctx.getSource()))))
            .then(Commands.m_82127_("unlock")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("tag", StringArgumentType.word())
                    .executes(ctx -> setUnlock(ctx.getSource(), null,
                            StringArgumentType.getString(ctx, "tag"), true))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> setUnlock(ctx.getSource(),
                                EntityArgument.m_91474_(ctx, "player"),
                                StringArgumentType.getString(ctx, "tag"), true)))))
            .then(Commands.m_82127_("lock")
                .then(Commands.m_82129_("tag", StringArgumentType.word())
                    .executes(ctx -> setUnlock(ctx.getSource(), null,
                            StringArgumentType.getString(ctx, "tag"), false))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> setUnlock(ctx.getSource(),
                                EntityArgument.m_91474_(ctx, "player"),
                                StringArgumentType.getString(ctx, "tag"), false)))))
            .then(Commands.m_82127_("unlocks")
                .executes(ctx -> listUnlocks(ctx.getSource()))));
    }

    private static int listServerBooks(CommandSourceStack source) {
        GuideContentServer server = GuideContentServer.get();
        // Returns 0 when the content server is absent, so the dispatcher sees no success and
        // nothing else is printed.
        if (server == null) {
            source.m_81352_(Component.m_237115_("guide.command.list.server.not_running"));
            return 0;
        }
        List<GuideContentServer.BookMeta> books = server.getBookMeta();

        // Build gated-namespace index for 🔒 markers.
        java.util.Set<String> gatedNs = new java.util.HashSet<>();
        // A namespace counts as gated if any registry entry in it has a non-null unlock tag. For
        // example, if namespace "x" has two entries and only one carries a tag, every listed book
        // in "x" still gets the lock marker.
        for (com.evtano.mods.guide.BookRegistry.BookEntry be : BookRegistry.getAllBooks()) {
            if (be.unlockTag() != null) gatedNs.add(be.namespace());
        }

        source.m_288197_(() -> Component.m_237110_("guide.command.list.server.header", new Object[]{books.size()}), false);
        // The header with the count is sent first, so an empty list prints the header with 0 and
        // then the empty message.
        if (books.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("guide.command.list.server.empty"), false);
            return 0;
        }
        for (GuideContentServer.BookMeta b : books) {
            // Index label, or a dash when the book has no index.
            String indexLabel = (b.index() == null) ? "\u2014" : String.valueOf(b.index());

            ChatFormatting nsColor = b.devOnly() ? ChatFormatting.RED : ChatFormatting.GRAY;

            // Builds " [index] namespace", then adds the optional DEV and lock markers, then an em
            // dash and the translated book name in gold.
            MutableComponent line = Component.m_237113_(" ")
                .m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_(indexLabel).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_(b.namespace()).m_130940_(nsColor));
            if (b.devOnly()) {
                line.m_7220_(Component.m_237113_(" [DEV]").m_130940_(ChatFormatting.RED));
            }
            if (gatedNs.contains(b.namespace())) {
                line.m_7220_(Component.m_237113_(" \uD83D\uDD12").m_130940_(ChatFormatting.GOLD)); // 🔒
            }
            line.m_7220_(Component.m_237113_(" \u2014 ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237115_(b.nameKey()).m_6881_().m_130940_(ChatFormatting.GOLD));

            // Build a tooltip with the namespace + dev awareness
            Component devLabel = Component.m_237115_(
                b.devOnly() ? "guide.command.list.dev.yes" : "guide.command.list.dev.no");
            // The namespace is passed twice because the translation key takes three arguments,
            // with the dev label between them.
            Component hover = Component.m_237110_("guide.command.list.server.hover",
                new Object[]{b.namespace(), devLabel, b.namespace()});
            line.m_130938_(style -> style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, hover)));

            source.m_288197_(() -> line, false);
        }
        // The result is the number of books listed, which the dispatcher reports as the command
        // result.
        return books.size();
    }

    /** Grant or revoke an unlock tag. Self or other player. */
    private static int setUnlock(CommandSourceStack source, ServerPlayer target, String tag, boolean grant) {
        // An explicit target wins; otherwise the command runs on the source's player, which is
        // null for non-player sources such as the console.
        ServerPlayer recipient = (target != null) ? target : source.m_230896_();
        if (recipient == null) {
            source.m_81352_(Component.m_237115_("guide.command.no_player"));
            return 0;
        }
        // Unlocks live in a GuideUnlocks compound nested inside the player's persisted compound.
        CompoundTag pd = recipient.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        CompoundTag unlocks = pd.m_128469_("GuideUnlocks");
        // A grant stores the boolean true, while a revoke removes the key entirely instead of
        // storing false.
        if (grant) unlocks.m_128379_(tag, true);
        else       unlocks.m_128473_(tag);
        // Both compounds are written back, so the change ends up in the player's data even if the
        // lookups returned compounds that were not yet attached.
        pd.m_128365_("GuideUnlocks", unlocks);
        recipient.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, pd);
        // Only the recipient gets the sync packet, and it carries the whole compound rather than
        // just the changed tag.
        com.evtano.mods.guide.ModMessages.sendToPlayer(
            new com.evtano.mods.guide.ModMessages.PacketSyncUnlocks(unlocks), recipient);

        String key = grant ? "guide.command.unlock.granted" : "guide.command.unlock.revoked";
        String who = recipient.m_7755_().getString();
        source.m_288197_(() -> Component.m_237110_(key, new Object[]{who, tag}), false);
        return 1;
    }

    /** List unlocks the executing player currently has set. */
    private static int listUnlocks(CommandSourceStack source) {
        ServerPlayer sp = source.m_230896_();
        if (sp == null) {
            source.m_81352_(Component.m_237115_("guide.command.no_player"));
            return 0;
        }
        CompoundTag unlocks = sp.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("GuideUnlocks");
        java.util.List<String> active = new java.util.ArrayList<>();
        // Only keys whose boolean reads true count as active, so a key that is present but false
        // is not listed.
        for (String key : unlocks.m_128431_()) {
            if (unlocks.m_128471_(key)) active.add(key);
        }
        if (active.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("guide.command.unlocks.empty"), false);
            return 0;
        }
        // Tags are sorted alphabetically so the list comes out in a stable order; the method
        // returns the number listed, or 0 when there are none.
        java.util.Collections.sort(active);
        int n = active.size();
        source.m_288197_(() -> Component.m_237110_("guide.command.unlocks.header", new Object[]{n}), false);
        for (String tag : active) {
            source.m_288197_(() -> Component.m_237110_("guide.command.unlocks.line", new Object[]{tag}), false);
        }
        return active.size();
    }

    /**
     * Sync unlocks on player login so the client knows
     * which gated namespaces are unlocked.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Entities that are not server players are skipped, so the packet is only sent from the
        // server side.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        CompoundTag unlocks = sp.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("GuideUnlocks");
        com.evtano.mods.guide.ModMessages.sendToPlayer(
            new com.evtano.mods.guide.ModMessages.PacketSyncUnlocks(unlocks), sp);
    }
}
