/*
 * Builds a screen-oriented view of the field manual with one section per chapter, in chapter
 * order. Each section flattens paragraphs, entry titles and entry lines into a single line list
 * separated by empty strings. The view and section records reject nulls and hold immutable copies
 * of their lists.
 */
package com.pelnevio.manual;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FieldManualSections {
    private FieldManualSections() {
    }

    public static FieldManualView view() {
        FieldManualContent.FieldManual manual = FieldManualContent.manual();
        List<FieldManualSection> sections = manual.chapters().stream()
                .map(FieldManualSections::section)
                .toList();

        return new FieldManualView(manual.title(), manual.subtitle(), sections);
    }

    /**
     * Paragraphs P1, P2 and an entry E with line L1 give [P1, "", P2, "", E, "", L1]: every item
     * after the first is preceded by one blank line.
     */
    private static FieldManualSection section(FieldManualContent.FieldManualChapter chapter) {
        List<String> lines = new ArrayList<>();
        chapter.paragraphs().forEach(paragraph -> addParagraph(lines, paragraph));

        for (FieldManualContent.FieldManualEntry entry : chapter.entries()) {
            if (!lines.isEmpty()) {
                lines.add("");
            }
            lines.add(entry.title());
            entry.lines().forEach(line -> addParagraph(lines, line));
        }

        return new FieldManualSection(chapter.id(), chapter.title(), List.copyOf(lines));
    }

    private static void addParagraph(List<String> lines, String paragraph) {
        if (!lines.isEmpty()) {
            lines.add("");
        }
        lines.add(paragraph);
    }

    public record FieldManualView(String title, String subtitle, List<FieldManualSection> sections) {
        public FieldManualView {
            title = Objects.requireNonNull(title, "title");
            subtitle = Objects.requireNonNull(subtitle, "subtitle");
            // List.copyOf also rejects null elements and detaches the record from the caller's
            // list.
            sections = List.copyOf(Objects.requireNonNull(sections, "sections"));
        }
    }

    public record FieldManualSection(String id, String title, List<String> lines) {
        public FieldManualSection {
            id = Objects.requireNonNull(id, "id");
            title = Objects.requireNonNull(title, "title");
            // Same copy rule as the view, so a section's lines cannot change after construction.
            lines = List.copyOf(Objects.requireNonNull(lines, "lines"));
        }
    }
}
