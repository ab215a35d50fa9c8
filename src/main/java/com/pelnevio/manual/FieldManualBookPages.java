/*
 * Splits the field manual into book page strings using an estimated rendered line count: each text
 * line costs ceil(length / 24) lines with a minimum of one, and a page holds 13. The first page is
 * the manual title plus subtitle. A chapter's paragraphs pack under the chapter title, and each
 * entry starts a fresh page under its own title. Overflow continues on a new page that repeats the
 * same heading, and titles count toward the budget.
 */
package com.pelnevio.manual;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FieldManualBookPages {
    static final int MAX_ESTIMATED_LINES_PER_PAGE = 13;
    static final int ESTIMATED_BOOK_LINE_CHARS = 24;

    private FieldManualBookPages() {
    }

    public static List<String> pages() {
        FieldManualContent.FieldManual manual = FieldManualContent.manual();
        List<String> pages = new ArrayList<>();
        pages.add(manual.title() + "\n" + manual.subtitle());

        for (FieldManualContent.FieldManualChapter chapter : manual.chapters()) {
            appendChapterPages(pages, chapter);
        }

        return List.copyOf(pages);
    }

    /**
     * Splitting with limit -1 keeps trailing empty lines, so "a\n" counts as 2; a 50-character
     * line costs (50+23)/24 = 3.
     */
    public static int estimatedLineCount(String page) {
        Objects.requireNonNull(page, "page");

        int lines = 0;
        for (String line : page.split("\\n", -1)) {
            lines += Math.max(1, (line.length() + ESTIMATED_BOOK_LINE_CHARS - 1) / ESTIMATED_BOOK_LINE_CHARS);
        }
        return lines;
    }

    private static void appendChapterPages(List<String> pages, FieldManualContent.FieldManualChapter chapter) {
        PageBuilder builder = new PageBuilder(chapter.title());

        for (String paragraph : chapter.paragraphs()) {
            if (!builder.tryAdd(paragraph)) {
                pages.add(builder.build());
                builder = new PageBuilder(chapter.title());
                // add() skips the budget check, so a paragraph too large for any page still lands
                // alone under the repeated title.
                builder.add(paragraph);
            }
        }

        for (FieldManualContent.FieldManualEntry entry : chapter.entries()) {
            // Flushes pending chapter paragraphs so each entry begins on its own page.
            if (!builder.isEmpty()) {
                pages.add(builder.build());
            }

            builder = new PageBuilder(entry.title());
            for (String line : entry.lines()) {
                if (!builder.tryAdd(line)) {
                    pages.add(builder.build());
                    builder = new PageBuilder(entry.title());
                    builder.add(line);
                }
            }
            // An entry always yields at least one page, even with no lines (title only).
            pages.add(builder.build());
            builder = new PageBuilder(chapter.title());
        }

        // The builder is title-only after any entry, so this flushes only paragraphs of a chapter
        // without entries; a chapter with no paragraphs and no entries produces no page.
        if (!builder.isEmpty()) {
            pages.add(builder.build());
        }
    }

    private static final class PageBuilder {
        private final String title;
        private final List<String> lines = new ArrayList<>();
        private int estimatedLines;

        PageBuilder(String title) {
            this.title = Objects.requireNonNull(title, "title");
            add(title);
        }

        boolean tryAdd(String line) {
            int nextLineCount = estimatedLines(line);
            // A title-only page accepts any line, e.g. a 1-line title plus a 14-line paragraph
            // gives a 15-line page, so no line is ever rejected forever.
            if (!isEmpty() && estimatedLines + nextLineCount > MAX_ESTIMATED_LINES_PER_PAGE) {
                return false;
            }

            add(line);
            return true;
        }

        void add(String line) {
            lines.add(Objects.requireNonNull(line, "line"));
            estimatedLines += estimatedLines(line);
        }

        boolean isEmpty() {
            return lines.size() == 1 && lines.getFirst().equals(title);
        }

        String build() {
            return String.join("\n", lines);
        }

        private static int estimatedLines(String line) {
            return Math.max(1, (line.length() + ESTIMATED_BOOK_LINE_CHARS - 1) / ESTIMATED_BOOK_LINE_CHARS);
        }
    }
}
