/*
 * Holds a text table's headers and rows, and uses the client font to compute column widths, row
 * heights and the total width and height used for layout. calculateSizes must run after all
 * addHeader and addRow calls, and again whenever the available width changes, because the getters
 * only return what the last run stored.
 */
package com.evtano.mods.guide;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GuideTable {
    private final List<String> headers = new ArrayList<>();
    private final List<List<String>> rows = new ArrayList<>();
    private final List<Integer> columnWidths = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();
    public int horizontalScrollOffset = 0;
    
    private int totalTableHeight = 0;
    private int totalTableWidth = 0;

    // Używamy .trim(), aby usunąć ewentualne spacje na brzegach
    public void addHeader(String header) { headers.add(header.trim()); }

    /**
     * Trims the caller's list in place, so the list must be mutable; it is kept by reference, not
     * copied.
     */
    public void addRow(List<String> row) {
        row.replaceAll(String::trim);
        rows.add(row);
    }

    public List<String> getHeaders() { return headers; }
    public List<List<String>> getRows() { return rows; }
    public List<Integer> getColumnWidths() { return columnWidths; }
    public List<Integer> getRowHeights() { return rowHeights; }
    public int getTableHeight() { return totalTableHeight; }
    public int getTotalTableWidth() { return totalTableWidth; }

    public void calculateSizes(int maxTextWidth) {
        columnWidths.clear();
        rowHeights.clear();
        Font font = Minecraft.m_91087_().f_91062_;
        
        int cols = headers.size();
        // The column count is the widest of the header row and every data row, so ragged rows
        // still get widths for their extra cells.
        for (List<String> row : rows) cols = Math.max(cols, row.size());

        for (int i = 0; i < cols; i++) {
            int maxW = 0;
            if (i < headers.size()) maxW = font.m_92895_(headers.get(i));
            for (List<String> row : rows) {
                if (i < row.size()) maxW = Math.max(maxW, font.m_92895_(row.get(i)));
            }
            
            // Width is the widest text plus 12, capped at half of maxTextWidth (never below 75)
            // and floored at 45; for example, text 200 wide with maxTextWidth 300 gives min(212,
            // 150) = 150.
            int idealWidth = maxW + 12; 
            int maxAllowedColumnWidth = Math.max(75, maxTextWidth / 2);
            columnWidths.add(Math.max(45, Math.min(idealWidth, maxAllowedColumnWidth)));
        }

        totalTableWidth = 0;
        for (int w : columnWidths) {
            totalTableWidth += w;
        }
        
        int maxHeaderLines = 1;
        for (int i = 0; i < headers.size(); i++) {
            int colW = columnWidths.get(i);
            // Wrapping uses the column width minus 8, so long text in a capped column adds lines
            // instead of widening the column.
            List<FormattedCharSequence> split = font.m_92923_(Component.m_237113_(headers.get(i)), colW - 8);
            maxHeaderLines = Math.max(maxHeaderLines, split.size());
        }

        // Each header or row counts 10 per text line plus 6 of padding, and 6 more is added at the
        // end; for example, two header lines and one single-line row give 26 + 16 + 6 = 48.
        totalTableHeight = maxHeaderLines * 10 + 6;

        for (List<String> row : rows) {
            int maxRowLines = 1;
            for (int i = 0; i < row.size() && i < columnWidths.size(); i++) {
                int colW = columnWidths.get(i);
                List<FormattedCharSequence> split = font.m_92923_(Component.m_237113_(row.get(i)), colW - 8);
                maxRowLines = Math.max(maxRowLines, split.size());
            }
            int rHeight = maxRowLines * 10 + 6;
            rowHeights.add(rHeight);
            totalTableHeight += rHeight;
        }

        totalTableHeight += 6;
    }
}
