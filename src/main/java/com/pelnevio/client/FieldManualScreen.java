/*
 * Draws an in-game manual as one panel with two modes: an index of section buttons, and the
 * selected section's wrapped text split into pages. The sectionIndex field chooses the mode, with
 * -1 for the index and a list position for a section. init sizes the panel from the window and
 * builds the buttons for the current mode. Every navigation action changes the mode or page fields
 * and then calls rebuildWidgets, which clears the widgets and runs init again, so layout, buttons
 * and wrapped lines are always derived from those fields. Rendering reads the same fields to draw
 * titles, body text and the page counter.
 */
package com.pelnevio.client;

import com.pelnevio.manual.FieldManualSections;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

final class FieldManualScreen extends Screen {
	private static final int MIN_PANEL_WIDTH = 220;
	private static final int MAX_PANEL_WIDTH = 420;
	private static final int SIDE_MARGIN = 18;
	private static final int TOP_MARGIN = 24;
	private static final int FOOTER_HEIGHT = 32;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 4;
	private static final int PAGE_BUTTON_WIDTH = 32;
	private static final int SECTION_ACTION_BUTTON_WIDTH = 52;
	private static final int TEXT_LINE_HEIGHT = 10;
	private static final int COLOR_TITLE = 0xFFE7D7A8;
	private static final int COLOR_TEXT = 0xFFE6E0D1;
	private static final int COLOR_MUTED = 0xFFB9AE95;
	private static final int COLOR_PANEL = 0xD0181510;
	private static final int COLOR_EDGE = 0xFF7D6040;

	/**
	 * Supplies the title, subtitle and ordered sections; sectionIndex and the index buttons refer
	 * to positions in its sections list.
	 */
	private final FieldManualSections.FieldManualView manual;
	/**
	 * Panel and body rectangles in screen pixels, recomputed on every init; the body is the area
	 * inside the panel below the header and above the footer.
	 */
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int bodyX;
	private int bodyY;
	private int bodyWidth;
	private int bodyHeight;
	/**
	 * Zero-based index page; it is kept when a section is opened, so Back returns to the same
	 * page.
	 */
	private int indexPage;
	private int sectionIndex = -1;
	private int sectionPage;
	/**
	 * Wrapped lines of the selected section, one entry per drawn line; empty until a section is
	 * first opened.
	 */
	private List<FormattedCharSequence> bodyLines = List.of();

	FieldManualScreen() {
		this(FieldManualSections.view());
	}

	FieldManualScreen(FieldManualSections.FieldManualView manual) {
		super(Component.literal(manual.title()));
		this.manual = manual;
	}

	@Override
	protected void init() {
		// The window width minus 18 px on each side, held between 220 and 420: a 480-wide window
		// gives min(420, max(220, 444)) = 420, and a 200-wide window gives 220, which is wider
		// than the window.
		panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(MIN_PANEL_WIDTH, this.width - SIDE_MARGIN * 2));
		// At least 150 px tall, so on short windows the panel can run past the screen edges; a
		// 248-tall window gives 200.
		panelHeight = Math.max(150, this.height - TOP_MARGIN * 2);
		panelX = (this.width - panelWidth) / 2;
		panelY = (this.height - panelHeight) / 2;
		bodyX = panelX + 14;
		bodyY = panelY + 48;
		bodyWidth = panelWidth - 28;
		// Insets are 14 px at each side, a 48 px header, and the 32 px footer plus 8 px; a 200 px
		// panel leaves a body 112 px high.
		bodyHeight = panelHeight - 48 - FOOTER_HEIGHT - 8;

		// Wrapping depends on bodyWidth, so a resize that runs init again rewraps the lines, and
		// rebuildBodyLines pulls sectionPage back into the new page count.
		if (sectionIndex >= 0) {
			rebuildBodyLines();
			buildSectionWidgets();
		} else {
			// The size also sets how many sections fit a page, so the index page is pulled back into range.
			indexPage = Mth.clamp(indexPage, 0, Math.max(1, Mth.ceil((double) manual.sections().size() / sectionsPerPage())) - 1);
			buildIndexWidgets();
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		// Fills the panel, then draws a one-pixel border on each of the four sides.
		guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, COLOR_PANEL);
		guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, COLOR_EDGE);
		guiGraphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, COLOR_EDGE);
		guiGraphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, COLOR_EDGE);
		guiGraphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, COLOR_EDGE);

		if (sectionIndex >= 0) {
			renderSection(guiGraphics);
		} else {
			renderIndex(guiGraphics);
		}
		// The superclass draws the widgets last, so the buttons appear over the panel and text.
		super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Over a section's body, one scroll event moves exactly one page: positive scrollY goes
		// back and negative goes forward, because signum discards the size of the wheel delta. On
		// the index, or outside the body, the event goes to the superclass.
		if (sectionIndex >= 0 && isBodyMouseOver(mouseX, mouseY)) {
			changeSectionPage(-(int) Math.signum(scrollY));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	private void renderIndex(GuiGraphicsExtractor guiGraphics) {
		guiGraphics.centeredText(font, manual.title(), panelX + panelWidth / 2, panelY + 12, COLOR_TITLE);
		guiGraphics.centeredText(font, manual.subtitle(), panelX + panelWidth / 2, panelY + 26, COLOR_MUTED);

		// Uses the same formula as changeIndexPage and init; they must stay in step, or the shown
		// page count and the clamp will disagree.
		int totalPages = Math.max(1, Mth.ceil((double) manual.sections().size() / sectionsPerPage()));
		if (totalPages > 1) {
			guiGraphics.centeredText(font, (indexPage + 1) + "/" + totalPages, panelX + panelWidth / 2,
					panelY + panelHeight - 26, COLOR_MUTED);
		}
	}

	private void renderSection(GuiGraphicsExtractor guiGraphics) {
		FieldManualSections.FieldManualSection section = selectedSection();
		guiGraphics.centeredText(font, section.title(), panelX + panelWidth / 2, panelY + 14, COLOR_TITLE);

		guiGraphics.fill(bodyX, bodyY - 8, bodyX + bodyWidth, bodyY - 7, COLOR_EDGE);
		// The scissor clips the text to the body rectangle.
		guiGraphics.enableScissor(bodyX, bodyY, bodyX + bodyWidth, bodyY + bodyHeight);

		int visibleLines = visibleBodyLines();
		int start = pageStartLine(sectionPage, visibleLines);
		int end = Math.min(bodyLines.size(), start + visibleLines);
		int y = bodyY;
		for (int index = start; index < end; index++) {
			guiGraphics.text(font, bodyLines.get(index), bodyX, y, COLOR_TEXT, false);
			y += TEXT_LINE_HEIGHT;
		}

		guiGraphics.disableScissor();

		int totalPages = sectionPageCount();
		if (totalPages > 1) {
			guiGraphics.centeredText(font, (sectionPage + 1) + "/" + totalPages, panelX + panelWidth / 2,
					panelY + panelHeight - 24, COLOR_MUTED);
		}
	}

	private void buildIndexWidgets() {
		// Two columns are used once bodyWidth reaches 280; with bodyWidth 392, each column is (392
		// - 4) / 2 = 194 px wide.
		int columns = indexColumns();
		int columnWidth = (bodyWidth - BUTTON_GAP * (columns - 1)) / columns;
		int start = indexPage * sectionsPerPage();
		int end = Math.min(manual.sections().size(), start + sectionsPerPage());

		// Buttons fill row by row. With two columns, the fifth button on a page (relative 4) lands
		// in column 0, row 2, which is 48 px below bodyY.
		for (int index = start; index < end; index++) {
			int relative = index - start;
			int column = relative % columns;
			int row = relative / columns;
			int x = bodyX + column * (columnWidth + BUTTON_GAP);
			int y = bodyY + row * (BUTTON_HEIGHT + 4);
			FieldManualSections.FieldManualSection section = manual.sections().get(index);
			// Copied into a final local so that each button's lambda opens its own section.
			final int selected = index;
			this.addRenderableWidget(Button.builder(Component.literal(section.title()), button -> openSection(selected))
					.bounds(x, y, columnWidth, BUTTON_HEIGHT)
					.build());
		}

		int footerY = panelY + panelHeight - FOOTER_HEIGHT + 6;
		Button previous = Button.builder(Component.literal("<"), button -> changeIndexPage(-1))
				.bounds(bodyX, footerY, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT)
				.build();
		previous.active = indexPage > 0;
		this.addRenderableWidget(previous);

		Button next = Button.builder(Component.literal(">"), button -> changeIndexPage(1))
				.bounds(sectionNextPageButtonX(bodyX), footerY, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT)
				.build();
		// Enabled while the next page would start before the end of the list. With 10 sections at
		// 8 per page, page 0 has next enabled (8 < 10) and page 1 has it disabled (16 >= 10).
		next.active = (indexPage + 1) * sectionsPerPage() < manual.sections().size();
		this.addRenderableWidget(next);

		// A 72 px Close button aligned to the right edge of the body.
		this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> onClose())
				.bounds(bodyX + bodyWidth - 72, footerY, 72, BUTTON_HEIGHT)
				.build());
	}

	private void buildSectionWidgets() {
		int footerY = panelY + panelHeight - FOOTER_HEIGHT + 6;
		Button previous = Button.builder(Component.literal("<"), button -> changeSectionPage(-1))
				.bounds(bodyX, footerY, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT)
				.build();
		previous.active = sectionPage > 0;
		this.addRenderableWidget(previous);

		Button next = Button.builder(Component.literal(">"), button -> changeSectionPage(1))
				.bounds(sectionNextPageButtonX(bodyX), footerY, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT)
				.build();
		next.active = sectionPage + 1 < sectionPageCount();
		this.addRenderableWidget(next);

		// Back and Close are 52 px each at the right of the footer. Back spans right-108 to
		// right-56 and Close spans right-52 to right, leaving a 4 px gap between them.
		this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> openIndex())
				.bounds(sectionBackButtonX(bodyX, bodyWidth), footerY, SECTION_ACTION_BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
		this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> onClose())
				.bounds(sectionCloseButtonX(bodyX, bodyWidth), footerY, SECTION_ACTION_BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
	}

	/**
	 * The rebuild runs init with sectionIndex >= 0, which wraps the new section's lines before its
	 * buttons read the page count.
	 */
	private void openSection(int index) {
		sectionIndex = index;
		sectionPage = 0;
		rebuildWidgets();
	}

	/**
	 * indexPage is left as it was, and init clamps it to the current layout.
	 */
	private void openIndex() {
		sectionIndex = -1;
		sectionPage = 0;
		rebuildWidgets();
	}

	/**
	 * The rebuild is needed so that the section buttons and the active state of the arrows match
	 * the new page.
	 */
	private void changeIndexPage(int delta) {
		int totalPages = Math.max(1, Mth.ceil((double) manual.sections().size() / sectionsPerPage()));
		indexPage = Mth.clamp(indexPage + delta, 0, totalPages - 1);
		rebuildWidgets();
	}

	private void rebuildBodyLines() {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String line : selectedSection().lines()) {
			// Blank source lines become one empty drawn line; other lines are wrapped to bodyWidth
			// and may take several drawn lines.
			if (line.isBlank()) {
				lines.add(FormattedCharSequence.EMPTY);
			} else {
				lines.addAll(font.split(Component.literal(line), bodyWidth));
			}
		}
		bodyLines = List.copyOf(lines);
		// The line count may have changed, so the current page is clamped to the new range.
		sectionPage = Mth.clamp(sectionPage, 0, sectionPageCount() - 1);
	}

	/**
	 * Valid only while sectionIndex >= 0; the index mode never calls it.
	 */
	private FieldManualSections.FieldManualSection selectedSection() {
		return manual.sections().get(sectionIndex);
	}

	private int indexColumns() {
		return bodyWidth >= 280 ? 2 : 1;
	}

	private int indexRows() {
		// Each index button takes 20 px plus 4 px of spacing, so a 112 px body fits 4 rows; there
		// is always at least 1 row.
		return Math.max(1, bodyHeight / (BUTTON_HEIGHT + 4));
	}

	private int sectionsPerPage() {
		return indexRows() * indexColumns();
	}

	private int visibleBodyLines() {
		// A 112 px body shows 11 lines; there is always at least 1.
		return Math.max(1, bodyHeight / TEXT_LINE_HEIGHT);
	}

	private int sectionPageCount() {
		return pageCountForLines(bodyLines.size(), visibleBodyLines());
	}

	/**
	 * Clamped so that scrolling past either end stays on the first or last page; the rebuild
	 * refreshes the arrow states.
	 */
	private void changeSectionPage(int delta) {
		sectionPage = Mth.clamp(sectionPage + delta, 0, sectionPageCount() - 1);
		rebuildWidgets();
	}

	/**
	 * The line count divided by lines per page, rounded up and never below 1: 23 lines at 11 per
	 * page gives 3 pages, and 0 lines gives 1. Raising linesPerPage to at least 1 avoids dividing
	 * by zero.
	 */
	static int pageCountForLines(int lineCount, int linesPerPage) {
		int safeLinesPerPage = Math.max(1, linesPerPage);
		return Math.max(1, Mth.ceil((double) lineCount / safeLinesPerPage));
	}

	/**
	 * A negative page is treated as page 0, and linesPerPage is at least 1.
	 */
	static int pageStartLine(int page, int linesPerPage) {
		return Math.max(0, page) * Math.max(1, linesPerPage);
	}

	/**
	 * The next arrow sits one gap to the right of the previous arrow, at bodyX + 36.
	 */
	static int sectionNextPageButtonX(int bodyX) {
		return bodyX + PAGE_BUTTON_WIDTH + BUTTON_GAP;
	}

	/**
	 * The right edge of the next arrow, at bodyX + 68.
	 */
	static int sectionNextPageButtonEndX(int bodyX) {
		return sectionNextPageButtonX(bodyX) + PAGE_BUTTON_WIDTH;
	}

	static int sectionBackButtonX(int bodyX, int bodyWidth) {
		int actionWidth = SECTION_ACTION_BUTTON_WIDTH * 2;
		return bodyX + bodyWidth - actionWidth - BUTTON_GAP;
	}

	static int sectionCloseButtonX(int bodyX, int bodyWidth) {
		return bodyX + bodyWidth - SECTION_ACTION_BUTTON_WIDTH;
	}

	/**
	 * All four edges of the body count as inside.
	 */
	private boolean isBodyMouseOver(double mouseX, double mouseY) {
		return mouseX >= bodyX && mouseX <= bodyX + bodyWidth && mouseY >= bodyY && mouseY <= bodyY + bodyHeight;
	}

}
