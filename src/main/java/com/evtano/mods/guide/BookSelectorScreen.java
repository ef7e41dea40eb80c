/*
 * Lists books from BookRegistry as a column of buttons 240 wide, one per book. m_7856_ picks the
 * list by the player check, notes whether it is empty for m_88315_, and places the buttons 24
 * pixels apart from y 40 down. Each button opens a GuideScreen for its book with the entry's
 * bgMusic and theme.
 */
package com.evtano.mods.guide;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The books this player can see (all books for permission level 2, as ModCommands chooses), one
 * button each; a locked book is marked and its button stays inactive.
 */
@OnlyIn(Dist.CLIENT)
public class BookSelectorScreen extends Screen {
    private boolean empty;

    public BookSelectorScreen() {
        super(Component.m_237115_("guide.selector.title"));
    }

    @Override
    protected void m_7856_() {
        // Dev-only books are listed only when f_91074_ is present and passes m_20310_(2); with no
        // f_91074_ the list is getVisibleBooks.
        List<BookRegistry.BookEntry> books = this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2)
                ? BookRegistry.getAllBooks()
                : BookRegistry.getVisibleBooks();
        empty = books.isEmpty();
        // x centres the column: a screen 400 wide gives x = (400 - 240) / 2 = 80.
        int w = 240, x = (this.f_96543_ - w) / 2, y = 40;
        for (BookRegistry.BookEntry book : books) {
            boolean unlocked = BookRegistry.isBookUnlocked(book);
            // A book with no index shows a dash in the brackets, one with index 3 shows "[3] ",
            // ahead of its display name.
            MutableComponent label = Component.m_237113_("[" + (book.index() == null ? "\u2014" : book.index()) + "] ")
                    .m_7220_(book.getDisplayName());
            if (!unlocked) label.m_7220_(Component.m_237115_("guide.selector.locked"));
            // openDefaultChapter is false here, so the book opens with no chapter chosen.
            Button button = Button.m_253074_(label, b -> this.f_96541_.m_91152_(
                    new GuideScreen(book.namespace(), false, book.bgMusic(), book.theme())))
                    .m_252987_(x, y, w, 20).m_253136_();
            // Taken from isBookUnlocked, so a locked book keeps its button and its locked mark but
            // gets false.
            button.f_93623_ = unlocked;
            this.m_142416_(button);
            y += 24;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
        if (empty) g.m_280653_(this.f_96547_, Component.m_237115_("guide.selector.empty"), this.f_96543_ / 2, 44, 0xAAAAAA);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
