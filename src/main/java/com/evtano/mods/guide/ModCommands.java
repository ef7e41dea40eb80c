/*
 * Registers the client-side guide command tree and the helpers behind its subcommands. The bare
 * command, reload, list and open each do their work inside a Runnable passed to m_6937_, and
 * return 1 however that work turns out. reload refreshes the book registry, navigator data and
 * themes, then tells the player whether that succeeded. list prints one clickable line per book,
 * and open looks a namespace up in the same pool that list uses and opens a GuideScreen for it.
 * Both list and open choose between all books and visible books by m_20310_(2).
 */
package com.evtano.mods.guide;

import com.evtano.mods.guide.theme.ThemeManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "guide", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ModCommands {

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("guide")
            // /guide → open the book selector when no screen is open
            .executes(ctx -> {
                Minecraft mc = Minecraft.m_91087_();
                mc.m_6937_(() -> {
                    if (mc.f_91080_ == null) {
                        mc.m_91152_(new BookSelectorScreen());
                    }
                });
                return 1;
            })

            // /guide reload
            .then(Commands.m_82127_("reload")
                .executes(ctx -> {
                    Minecraft mc = Minecraft.m_91087_();

                    mc.m_6937_(() -> {
                        try {
                            // The three reloads run in this order; if one throws, the later ones
                            // are skipped and the failure message is sent instead.
                            BookRegistry.refresh();
                            GuideNavigatorClient.forceReloadAllData();
                            ThemeManager.getInstance().reloadThemes();

                            // Reopen the book selector, or close the theme selector
                            if (mc.f_91080_ instanceof BookSelectorScreen) {
                                mc.m_91152_(new BookSelectorScreen());
                            } else if (mc.f_91080_ instanceof ThemeSelectScreen) {
                                mc.m_91152_(null);
                            }

                            // When f_91074_ is null, the reload still happens and only the status
                            // message is skipped.
                            if (mc.f_91074_ != null) {
                                mc.f_91074_.m_5661_(
                                        Component.m_237115_("guide.command.reload.success"), true);
                            }
                        } catch (Exception e) {
                            GuideMod.LOGGER.error("Reload failed", e);
                            if (mc.f_91074_ != null) {
                                mc.f_91074_.m_5661_(
                                        Component.m_237115_("guide.command.reload.failed"), true);
                            }
                        }
                    });

                    return 1;
                })
            )

            // /guide list
            .then(Commands.m_82127_("list")
                .executes(ctx -> {
                    Minecraft mc = Minecraft.m_91087_();
                    mc.m_6937_(() -> printClientBookList(mc));
                    return 1;
                })
            )

            // /guide open <namespace>  (with autocomplete)
            .then(Commands.m_82127_("open")
                .then(Commands.m_82129_("namespace", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Suggestions come only from visible books, even though open also accepts
                        // books from getAllBooks when m_20310_(2) holds.
                        for (BookRegistry.BookEntry b : BookRegistry.getVisibleBooks()) {
                            // The typed prefix is lowercased, so a namespace containing uppercase
                            // letters is suggested only while nothing has been typed yet.
                            if (b.namespace().startsWith(builder.getRemainingLowerCase())) {
                                builder.suggest(b.namespace());
                            }
                        }
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        String ns = StringArgumentType.getString(ctx, "namespace");
                        Minecraft mc = Minecraft.m_91087_();
                        mc.m_6937_(() -> openBook(mc, ns));
                        return 1;
                    })
                )
            )
        );
    }

    // ================== HELPERS ==================

    private static void printClientBookList(Minecraft mc) {
        // Without a player there is nowhere to send chat lines, so nothing is printed.
        if (mc.f_91074_ == null) return;

        // Players for whom m_20310_(2) holds see every book, including ones missing from
        // getVisibleBooks, and the header count follows whichever list is chosen.
        boolean isOp = mc.f_91074_.m_20310_(2);
        List<BookRegistry.BookEntry> books = isOp
                ? BookRegistry.getAllBooks()
                : BookRegistry.getVisibleBooks();

        mc.f_91074_.m_5661_(
                Component.m_237110_("guide.command.list.header", books.size()), false);

        if (books.isEmpty()) {
            mc.f_91074_.m_5661_(
                    Component.m_237115_("guide.command.list.empty"), false);
            return;
        }

        for (BookRegistry.BookEntry book : books) {
            // A null index shows as a dash; for example, a book with index 3 and namespace demo
            // renders as " [3] demo — " followed by its display name, with any [DEV] and lock
            // markers placed before the dash.
            String idx = (book.index() == null) ? "—" : String.valueOf(book.index());
            ChatFormatting nsColor = book.isDevOnly()
                    ? ChatFormatting.RED
                    : ChatFormatting.GRAY;

            MutableComponent line = Component.m_237113_(" ")
                    .m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(idx).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(book.namespace()).m_130940_(nsColor));

            if (book.isDevOnly()) {
                line.m_7220_(Component.m_237113_(" [DEV]").m_130940_(ChatFormatting.RED));
            }

            if (!BookRegistry.isBookUnlocked(book)) {
                line.m_7220_(Component.m_237113_(" \uD83D\uDD12").m_130940_(ChatFormatting.GOLD));
            }

            line.m_7220_(Component.m_237113_(" — ").m_130940_(ChatFormatting.DARK_GRAY));
            line.m_7220_(book.getDisplayName().m_6881_().m_130940_(ChatFormatting.GOLD));

            // An empty default chapter shows as a dash in the hover text instead of a blank.
            String defaultChapter = book.defaultChapter().isEmpty() ? "—" : book.defaultChapter();
            Component hoverText = Component.m_237110_(
                    "guide.command.list.hover", book.namespace(), defaultChapter);

            // Clicking puts "/guide open <namespace> " with a trailing space into the chat box
            // instead of running the command.
            line.m_130938_(style -> style
                    .m_131142_(new ClickEvent(
                            ClickEvent.Action.SUGGEST_COMMAND,
                            "/guide open " + book.namespace() + " "))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, hoverText))
            );

            mc.f_91074_.m_5661_(line, false);
        }
    }

    private static void openBook(Minecraft mc, String namespace) {
        if (mc.f_91074_ == null) return;

        BookRegistry.BookEntry target = null;
        // Uses the same pool as the list command, so a book missing from the visible list can be
        // opened only by players for whom m_20310_(2) holds.
        List<BookRegistry.BookEntry> pool = mc.f_91074_.m_20310_(2)
                ? BookRegistry.getAllBooks()
                : BookRegistry.getVisibleBooks();

        for (BookRegistry.BookEntry b : pool) {
            // The namespace match is exact and case-sensitive, and the first matching entry wins.
            if (b.namespace().equals(namespace)) { target = b; break; }
        }

        if (target == null) {
            mc.f_91074_.m_5661_(
                    Component.m_237110_("guide.command.open.not_found", namespace), false);
            return;
        }

        // Opens directly over whatever screen is current, unlike the bare command, which opens its
        // screen only when f_91080_ is null.
        mc.m_91152_(new GuideScreen(target.namespace(), true, target.bgMusic(), target.theme()));
    }
}
