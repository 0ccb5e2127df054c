/*
 * Client-side notepad screen: the left side shows the selected list's villager entries, nine per
 * page, and the right side shows up to six lists at a time with a name box and action buttons.
 * Each player action is sent to the server as a NotepadActionPacket tagged with the hand. Only
 * list selection and renaming also change the local NotepadData at once. updateData swaps in a
 * fresh NotepadData, drops selection and move state that no longer apply, and rebuilds the row
 * buttons. Row, list and page buttons are removed and recreated by rebuildDynamicWidgets, while
 * the name box and three buttons are created in m_7856_.
 */
package io.github.valtetor.psychovillagers.client.screens;

import io.github.valtetor.psychovillagers.network.cts.NotepadActionPacket;
import io.github.valtetor.psychovillagers.notepad.NotepadAction;
import io.github.valtetor.psychovillagers.notepad.NotepadData;
import io.github.valtetor.psychovillagers.notepad.NotepadEntry;
import io.github.valtetor.psychovillagers.notepad.NotepadList;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public class NotepadScreen extends Screen {

    /**
     * The texture is drawn from its full 434x289 size into the smaller 380x260 panel in
     * drawBackground.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/gui/notepad_screen_background.png");

    private static final int BACKGROUND_WIDTH = 434;
    private static final int BACKGROUND_HEIGHT = 289;

    private static final int PANEL_WIDTH = 380;
    private static final int PANEL_HEIGHT = 260;

    /**
     * Horizontal offsets are relative to panelX; x values below RIGHT_X_OFFSET count as the entry
     * side when the wheel is turned.
     */
    private static final int LEFT_X_OFFSET = 10;
    private static final int LEFT_WIDTH = 226;
    private static final int RIGHT_X_OFFSET = 250;
    private static final int RIGHT_WIDTH = 118;

    /**
     * Entry row n sits at panelY + 40 + n * 22, so the ninth row (n = 8) starts at panelY + 216,
     * above the page indicator at panelY + 240.
     */
    private static final int ENTRY_TOP = 40;
    private static final int ENTRY_HEIGHT = 22;
    private static final int ENTRY_ROWS = 9;

    /**
     * List row n sits at panelY + 48 + n * 18; six rows end at panelY + 156, just above the name
     * box at panelY + 160.
     */
    private static final int LIST_TOP = 48;
    private static final int LIST_HEIGHT = 18;
    private static final int LIST_ROWS = 6;

    /**
     * ARGB colours with full alpha; they are applied as component styles on the text buttons.
     */
    private static final int COLOR_TEXT = 0xFF2F2518;
    private static final int COLOR_MUTED = 0xFF4F4F4F;
    private static final int COLOR_SUSPECT = 0xFF8B2E2E;

    /**
     * Sent with every packet so the server can tell which hand holds the notepad.
     */
    private final InteractionHand hand;

    private NotepadData data;
    private int panelX;
    private int panelY;
    private int entryPage;
    private int listScroll;
    /**
     * Null means no entry is selected; move mode is cancelled whenever this becomes null.
     */
    private UUID selectedEntryId;
    /**
     * Only ever true while an entry is selected and at least two lists exist; updateData,
     * toggleMoveMode and updateButtons each enforce part of this.
     */
    private boolean movingEntry;

    private EditBox nameBox;
    private Button moveButton;
    private Button newListButton;
    private Button deleteButton;

    /**
     * Holds only the rebuilt text buttons, so they can be removed without touching the name box
     * and the three fixed buttons.
     */
    private final List<NoShadowPlainTextButton> dynamicWidgets = new ArrayList<>();

    public NotepadScreen(NotepadData data, InteractionHand hand) {
        super(Component.m_237115_("gui.psycho_villagers.notepad.title"));
        this.data = data;
        this.hand = hand;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel; for example, a value of 480 in f_96543_ gives panelX = (480 - 380) /
        // 2 = 50.
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        // Old row buttons are forgotten here, before rebuildDynamicWidgets runs, so that call does
        // not try to remove them again.
        dynamicWidgets.clear();

        int rightX = panelX + RIGHT_X_OFFSET;
        nameBox = new EditBox(this.f_96547_, rightX, panelY + 160, RIGHT_WIDTH, 18, Component.m_237119_());
        // List names typed here are capped at 32 characters.
        nameBox.m_94199_(32);
        nameBox.m_94144_(selectedListName());
        this.m_142416_(nameBox);

        moveButton = Button.m_253074_(Component.m_237115_("gui.psycho_villagers.notepad.move"), button -> toggleMoveMode())
                .m_252987_(rightX, panelY + 182, RIGHT_WIDTH, 18)
                .m_253136_();
        this.m_142416_(moveButton);

        newListButton = Button.m_253074_(Component.m_237115_("gui.psycho_villagers.notepad.new_list"), button -> {
                    // Any pending rename of the current list is sent before the create request.
                    commitName(true);
                    NotepadActionPacket.sendToServer(NotepadAction.CREATE_LIST, null, null, null, "", hand);
                })
                .m_252987_(rightX, panelY + 204, RIGHT_WIDTH, 18)
                .m_253136_();
        this.m_142416_(newListButton);

        deleteButton = Button.m_253074_(Component.m_237115_("gui.psycho_villagers.notepad.delete"), button -> deleteSelectedList())
                .m_252987_(rightX, panelY + 226, RIGHT_WIDTH, 18)
                .m_253136_();
        this.m_142416_(deleteButton);

        rebuildDynamicWidgets();
        updateButtons();
    }

    public void updateData(NotepadData data) {
        this.data = data;
        // Drops the selection when the selected villager is no longer in any list of the new data,
        // and leaves move mode with it.
        if (selectedEntryId != null && data.findEntry(selectedEntryId) == null) {
            selectedEntryId = null;
            movingEntry = false;
        }
        // With fewer than two lists there is no target to move to.
        if (data.getLists().size() < 2) {
            movingEntry = false;
        }
        // The new data may have fewer entries or lists, so the page and scroll are pulled back
        // into range before rows are rebuilt.
        clampScroll();
        // Don't overwrite a name the player is currently typing
        if (nameBox != null && !nameBox.m_93696_()) {
            nameBox.m_94144_(selectedListName());
        }
        rebuildDynamicWidgets();
        updateButtons();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // The panel is drawn before the widget loop so the buttons appear on top of it.
        drawBackground(graphics);
        for (Renderable renderable : this.f_169369_) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void drawBackground(GuiGraphics graphics) {
        graphics.m_280411_(BACKGROUND, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, 0.0F, 0.0F, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);

        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.psycho_villagers.notepad.title"), panelX + LEFT_X_OFFSET + 2, panelY + 10, COLOR_TEXT, false);

        NotepadList selected = data.getSelectedList();
        if (selected != null) {
            graphics.m_280056_(this.f_96547_, selected.getName(), panelX + LEFT_X_OFFSET + 2, panelY + 25, COLOR_TEXT, false);
            // The same muted placeholder is shown for an empty selected list and for no selected
            // list at all.
            if (selected.getEntries().isEmpty()) {
                drawCentered(graphics, Component.m_237115_("gui.psycho_villagers.notepad.empty"), panelX + LEFT_X_OFFSET + LEFT_WIDTH / 2, panelY + 120, COLOR_MUTED);
            }
        } else {
            drawCentered(graphics, Component.m_237115_("gui.psycho_villagers.notepad.empty"), panelX + LEFT_X_OFFSET + LEFT_WIDTH / 2, panelY + 120, COLOR_MUTED);
        }

        int entryPages = entryPageCount();
        // A single page needs no indicator; rebuildPageButtons uses the same test and the same
        // position, so the arrows sit beside this text.
        if (entryPages > 1) {
            Component pageText = Component.m_237110_("book.pageIndicator", new Object[]{entryPage + 1, entryPages});
            drawCentered(graphics, pageText, panelX + LEFT_X_OFFSET + LEFT_WIDTH / 2, panelY + 240, COLOR_MUTED);
        }

        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.psycho_villagers.notepad.lists"), panelX + RIGHT_X_OFFSET, panelY + 35, COLOR_TEXT, false);
    }

    private void rebuildDynamicWidgets() {
        for (NoShadowPlainTextButton button : dynamicWidgets) {
            // Each old button must be removed from the screen before the list is cleared;
            // otherwise the stale buttons would stay clickable and pile up with every rebuild.
            this.m_169411_(button);
        }
        dynamicWidgets.clear();
        rebuildEntryWidgets();
        rebuildListWidgets();
        rebuildPageButtons();
    }

    private void rebuildEntryWidgets() {
        NotepadList list = data.getSelectedList();
        if (list == null) {
            return;
        }

        int leftX = panelX + LEFT_X_OFFSET;
        for (int row = 0; row < ENTRY_ROWS; row++) {
            // For example, on page 1 row 3 shows entry 1 * 9 + 3 = 12; the loop stops early on the
            // last, partly filled page.
            int index = entryPage * ENTRY_ROWS + row;
            if (index >= list.getEntries().size()) {
                break;
            }

            NotepadEntry entry = list.getEntries().get(index);
            int y = panelY + ENTRY_TOP + row * ENTRY_HEIGHT;
            boolean selected = entry.getVillagerId().equals(selectedEntryId);
            // The profession string is turned into a vanilla villager translation key, so the
            // label shows the localized profession name.
            String profession = Component.m_237115_("entity.minecraft.villager." + entry.getProfession()).getString();
            String label = entry.getName() + " - " + profession;
            if (selected) {
                label = "> " + label;
            }
            // Cut to 108 font units so the name label stays inside its 112-wide button and clear
            // of the suspect toggle at leftX + 122.
            label = ellipsize(label, 108);

            addDynamic(new NoShadowPlainTextButton(leftX + 4, y + 6, 112, 12, Component.m_237113_(label).m_130938_(style -> style.m_178520_(COLOR_TEXT)),
                    button -> selectEntry(entry.getVillagerId()), this.f_96547_));

            // The suspect and life buttons only send requests; their colours change once new data
            // comes back through updateData.
            addDynamic(new NoShadowPlainTextButton(leftX + 122, y + 6, 50, 12, Component.m_237115_("gui.psycho_villagers.notepad.suspect").m_130938_(style -> style.m_178520_(entry.isSuspect() ? COLOR_SUSPECT : COLOR_MUTED)),
                    button -> NotepadActionPacket.sendToServer(NotepadAction.TOGGLE_SUSPECT, list.getId(), entry.getVillagerId(), null, "", hand), this.f_96547_));

            // The switch has no default, so adding a life state constant without handling it here
            // fails to compile.
            int lifeColor = switch (entry.getLifeState()) {
                case NONE -> COLOR_MUTED;
                case MISSING, DEAD -> COLOR_TEXT;
            };
            addDynamic(new NoShadowPlainTextButton(leftX + 178, y + 6, 62, 12, Component.m_237115_(entry.getLifeState().translationKey()).m_130938_(style -> style.m_178520_(lifeColor)),
                    button -> NotepadActionPacket.sendToServer(NotepadAction.CYCLE_LIFE, list.getId(), entry.getVillagerId(), null, "", hand), this.f_96547_));
        }
    }

    private void rebuildListWidgets() {
        int rightX = panelX + RIGHT_X_OFFSET;
        List<NotepadList> lists = data.getLists();
        for (int row = 0; row < LIST_ROWS; row++) {
            // listScroll is the index of the top visible list; with 8 lists, clampScroll allows at
            // most 2, which shows lists 2 to 7.
            int index = listScroll + row;
            if (index >= lists.size()) {
                break;
            }

            NotepadList list = lists.get(index);
            int y = panelY + LIST_TOP + row * LIST_HEIGHT;
            boolean selected = list.getId().equals(data.getSelectedListId());
            String label = list.getName() + " (" + list.getEntries().size() + ")";
            if (selected) {
                label = "> " + label;
            }
            label = ellipsize(label, 110);
            addDynamic(new NoShadowPlainTextButton(rightX, y + 4, RIGHT_WIDTH, 12, Component.m_237113_(label).m_130938_(style -> style.m_178520_(COLOR_TEXT)),
                    button -> handleListClick(list.getId()), this.f_96547_));
        }
    }

    private void rebuildPageButtons() {
        int pages = entryPageCount();
        if (pages <= 1) {
            return;
        }

        Component pageText = Component.m_237110_("book.pageIndicator", new Object[]{entryPage + 1, pages});
        // The arrows are placed from the measured width of the same indicator text that
        // drawBackground centres, so they stay beside it for any page count.
        int textWidth = this.f_96547_.m_92895_(pageText.getString());
        int centerX = panelX + LEFT_X_OFFSET + LEFT_WIDTH / 2;
        int textX = centerX - textWidth / 2;
        int y = panelY + 240;

        NoShadowPlainTextButton previous = new NoShadowPlainTextButton(textX - 14, y, 10, 12, Component.m_237113_("<").m_130938_(style -> style.m_178520_(COLOR_MUTED)),
                button -> {
                    // The bound is checked again inside the handler even though the button is
                    // inactive on the first page.
                    if (entryPage > 0) {
                        entryPage--;
                        rebuildDynamicWidgets();
                    }
                }, this.f_96547_);
        // Disables the arrow on the first page; rebuilding after each page change refreshes both
        // states and the captured page count.
        previous.f_93623_ = entryPage > 0;
        addDynamic(previous);

        NoShadowPlainTextButton next = new NoShadowPlainTextButton(textX + textWidth + 4, y, 10, 12, Component.m_237113_(">").m_130938_(style -> style.m_178520_(COLOR_MUTED)),
                button -> {
                    if (entryPage < pages - 1) {
                        entryPage++;
                        rebuildDynamicWidgets();
                    }
                }, this.f_96547_);
        next.f_93623_ = entryPage < pages - 1;
        addDynamic(next);
    }

    private void addDynamic(NoShadowPlainTextButton button) {
        dynamicWidgets.add(button);
        this.m_142416_(button);
    }

    private void selectEntry(UUID entryId) {
        selectedEntryId = entryId;
        movingEntry = false;
        rebuildDynamicWidgets();
        updateButtons();
    }

    private void handleListClick(UUID listId) {
        // In move mode a list click picks the target list for the selected entry
        if (movingEntry && selectedEntryId != null) {
            // The target list is passed as the third id; the entry stays selected, but the rows
            // are not rebuilt until new data arrives.
            NotepadActionPacket.sendToServer(NotepadAction.MOVE_ENTRY, null, selectedEntryId, listId, "", hand);
            movingEntry = false;
            updateButtons();
            return;
        }

        // This must run before data.select, because commitName renames whatever list is currently
        // selected; after the switch, the typed name would be applied to the wrong list.
        commitName(true);
        data.select(listId);
        selectedEntryId = null;
        // The new list may have fewer entries, so paging restarts at the first page.
        entryPage = 0;
        nameBox.m_94144_(selectedListName());
        NotepadActionPacket.sendToServer(NotepadAction.SELECT_LIST, listId, null, null, "", hand);
        rebuildDynamicWidgets();
        updateButtons();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // Only wheel movement over the panel is handled here; signum makes any scroll amount move
        // exactly one page or one list row.
        if (mouseX >= panelX && mouseX < panelX + PANEL_WIDTH && mouseY >= panelY && mouseY < panelY + PANEL_HEIGHT) {
            // Left of x offset 250 the wheel turns entry pages, on the right it scrolls the lists;
            // a positive scrollY goes back by one.
            if (mouseX < panelX + RIGHT_X_OFFSET) {
                entryPage -= (int) Math.signum(scrollY);
            } else {
                listScroll -= (int) Math.signum(scrollY);
            }
            clampScroll();
            rebuildDynamicWidgets();
            // Returning true keeps the event from reaching the superclass handler.
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 257 = Enter
        if (nameBox != null && nameBox.m_93696_() && (keyCode == 257)) {
            commitName(true);
            // After Enter commits the name, the box loses focus, so later updateData calls may
            // refresh its text again.
            nameBox.m_93692_(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // The pending rename is sent with reopen false before passing null to m_91152_.
        commitName(false);
        Minecraft.m_91087_().m_91152_(null);
    }

    private void commitName(boolean reopen) {
        NotepadList list = data.getSelectedList();
        if (list == null || nameBox == null) {
            return;
        }

        String name = nameBox.m_94155_().trim();
        // A blank or all-space name is rejected by putting the list's current name back in the
        // box.
        if (name.isEmpty()) {
            nameBox.m_94144_(list.getName());
            return;
        }
        if (name.equals(list.getName())) {
            return;
        }

        // When renameList refuses the name, the box is reset and nothing is sent.
        if (!data.renameList(list.getId(), name)) {
            nameBox.m_94144_(list.getName());
            return;
        }

        // The name is read back from the list rather than taken from the typed text, so the box
        // and the packet carry whatever renameList actually stored.
        String applied = list.getName();
        nameBox.m_94144_(applied);
        NotepadActionPacket.sendToServer(NotepadAction.RENAME_LIST, list.getId(), null, null, applied, reopen, hand);
    }


    private void toggleMoveMode() {
        if (movingEntry) {
            movingEntry = false;
        } else if (selectedEntryId != null && data.getLists().size() > 1) {
            movingEntry = true;
        }
        updateButtons();
    }

    private void deleteSelectedList() {
        NotepadList list = data.getSelectedList();
        if (list == null) {
            return;
        }

        // The rename is committed with reopen false because this screen is about to be replaced by
        // the confirmation screen, which gets this screen as its parent.
        commitName(false);
        movingEntry = false;
        updateButtons();
        Minecraft.m_91087_().m_91152_(new DeleteListConfirmScreen(this, list.getId(), list.getName(), list.getEntries().size(), hand));
    }

    private void updateButtons() {
        if (deleteButton != null) {
            deleteButton.f_93623_ = data.getSelectedList() != null;
        }
        if (moveButton != null) {
            // Cancels move mode whenever the selection has gone, whichever path cleared it.
            if (movingEntry && selectedEntryId == null) {
                movingEntry = false;
            }
            moveButton.m_93666_(Component.m_237115_(movingEntry
                    ? "gui.psycho_villagers.notepad.select_list_to_move"
                    : "gui.psycho_villagers.notepad.move"));
            // The move button stays clickable while in move mode, so a second press cancels it.
            moveButton.f_93623_ = selectedEntryId != null && data.getLists().size() > 1;
        }
    }

    private void clampScroll() {
        // entryPageCount is never below 1, so this always yields a page from 0 up to count - 1.
        entryPage = Math.max(0, Math.min(entryPage, entryPageCount() - 1));
        // The inner max keeps the upper bound at 0 when there are six lists or fewer, so the
        // scroll never goes negative.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, data.getLists().size() - LIST_ROWS)));
    }

    private int entryPageCount() {
        NotepadList list = data.getSelectedList();
        int entryCount = list == null ? 0 : list.getEntries().size();
        // Ceiling division: 19 entries give (19 + 8) / 9 = 3 pages, and 0 entries still count as
        // one page.
        return Math.max(1, (entryCount + ENTRY_ROWS - 1) / ENTRY_ROWS);
    }

    private String selectedListName() {
        NotepadList list = data.getSelectedList();
        return list == null ? "" : list.getName();
    }

    private String ellipsize(String text, int maxWidth) {
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int suffixWidth = this.f_96547_.m_92895_(suffix);
        // When even "..." is wider than the limit, only the part of the suffix that fits is
        // returned.
        if (maxWidth <= suffixWidth) {
            return this.f_96547_.m_92834_(suffix, maxWidth);
        }
        // For example, with a limit of 110 and a suffix that is 9 units wide, the text is cut to
        // 101 units before "..." is appended.
        return this.f_96547_.m_92834_(text, maxWidth - suffixWidth) + suffix;
    }

    private void drawCentered(GuiGraphics graphics, Component text, int centerX, int y, int color) {
        String value = text.getString();
        // The string is shifted left by half its measured width, so its centre lands on centerX.
        graphics.m_280056_(this.f_96547_, value, centerX - this.f_96547_.m_92895_(value) / 2, y, color, false);
    }

    // Plain text button drawn without a text shadow, underlined on hover
    private static final class NoShadowPlainTextButton extends PlainTextButton {
        /**
         * Font and text are kept in fields so the draw override can use them.
         */
        private final Font font;
        private final Component text;

        private NoShadowPlainTextButton(int x, int y, int width, int height, Component text, OnPress onPress, Font font) {
            super(x, y, width, height, text, onPress, font);
            this.font = font;
            this.text = text;
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The text is copied before underlining, so the stored component keeps no underline
            // once the cursor leaves.
            Component value = this.m_198029_() ? text.m_6881_().m_130938_(style -> style.m_131162_(true)) : text;
            // White is passed as the base colour, while each label built by this screen carries
            // its own colour style.
            graphics.m_280614_(this.font, value, this.m_252754_(), this.m_252907_(), 0xFFFFFFFF, false);
        }
    }


}
