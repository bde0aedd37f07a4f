/*
 * Builds an in-game settings screen for editing the friend groups held by
 * HighlightedFriendsConfig. The user can switch, create and delete groups, toggle bold, underline
 * and italic, set an optional name color and set an ARGB background color, with a live preview and
 * a scrollable member list. init derives a scale factor from the window size and lays out two
 * columns. Every widget callback writes straight into the current FriendGroup and then calls
 * HighlightedFriendsConfig.save(). Changes that add or remove widgets go through refreshScreen,
 * which rebuilds them. The layout fields that init sets are read later by extractRenderState and
 * mouseScrolled.
 */
package net.prilelor.highlighted_friends.client.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class HighlightedFriendsConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Index into groups of the group being edited. init resets it to 0 when it is out of range,
     * and the arrow buttons wrap it around.
     */
    private int selectedGroupIndex = 0;
    /**
     * Holds the config's own list reference, taken in init, so adding or removing groups here
     * edits the config directly.
     */
    private List<FriendGroup> groups;

    /**
     * Background color sliders, recreated on each init; onColorChanged reads all four to rebuild
     * the packed color.
     */
    private ColorSlider alphaSlider, redSlider, greenSlider, blueSlider;
    /**
     * Name color sliders, or null while the group has no name color; onNameColorChanged checks for
     * null before reading them.
     */
    private ColorSlider nameRedSlider, nameGreenSlider, nameBlueSlider;
    /**
     * Index of the first member shown in the list. refreshScreen resets it to 0, and the scroll
     * controls keep it between 0 and members.size() minus visibleFriends.
     */
    private int scrollOffset = 0;

    /**
     * Layout values computed in init and reused by rendering and by scroll hit-testing.
     */
    private int leftX, rightX, colWidth;
    private int contentTop, contentBottom;
    private int previewY, previewHeight;
    private int listY, listHeight, visibleFriends;
    private int btnHeight, sliderHeight, verticalSpacing, sectionSpacing;

    public HighlightedFriendsConfigScreen(Screen parent) {
        super(Component.literal("Highlighted Friends"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The selection may be left past the end, for example when another path shrinks the list,
        // so it falls back to the first group.
        groups = HighlightedFriendsConfig.getInstance().groups;
        if (selectedGroupIndex >= groups.size()) selectedGroupIndex = 0;

        // Shrinks the layout for small windows, with the scale held between 0.6 and 1. In an
        // 854x480 window both factors reach at least 1, so the scale is 1. In a 400x250 window
        // heightScale is 190/320 = 0.59, which is raised to 0.6, and widthScale is 0.89, so the
        // scale is 0.6 and btnHeight becomes max(14, 12) = 14.
        float heightScale = Math.min(1.0f, (height - 60) / 320.0f);
        heightScale = Math.max(0.6f, heightScale);

        float widthScale = Math.min(1.0f, width / 450.0f);
        widthScale = Math.max(0.6f, widthScale);

        float scale = Math.min(heightScale, widthScale);

        btnHeight = Math.max(14, (int)(20 * scale));
        sliderHeight = Math.max(14, (int)(20 * scale));
        verticalSpacing = Math.max(2, (int)(5 * scale));
        sectionSpacing = Math.max(5, (int)(15 * scale));

        int margin = Math.max(8, (int)(15 * scale));
        int gap = Math.max(10, (int)(20 * scale));
        int doneButtonHeight = Math.max(16, (int)(25 * scale));

        contentTop = Math.max(20, (int)(25 * scale));
        // Reserves the bottom strip for the Done button plus 8px of padding.
        contentBottom = height - doneButtonHeight - 8;

        int totalAvailableWidth = width - (margin * 2) - gap;

        int maxColWidth = (int)(200 * scale);
        int minColWidth = Math.max(80, (int)(120 * scale));

        // Splits the free width in two, clamped between the minimum and maximum column widths. At
        // width 854 with scale 1 the free width is 854 - 30 - 20 = 804, and half of that (402) is
        // capped at 200. That gives leftX = (854 - 420) / 2 = 217 and rightX = 437.
        colWidth = Math.max(minColWidth, Math.min(maxColWidth, totalAvailableWidth / 2));

        int totalColsWidth = (colWidth * 2) + gap;
        leftX = (width - totalColsWidth) / 2;
        rightX = leftX + colWidth + gap;

        FriendGroup group = getCurrentGroup();

        int y = contentTop;

        // The two arrow buttons sit at the ends of the left column's first row, and
        // extractRenderState draws the group name between them.
        int navBtnWidth = Math.max(18, colWidth / 8);
        addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            // Adding groups.size() before the modulo keeps the index non-negative. With 3 groups,
            // stepping back from 0 gives (0 - 1 + 3) % 3 = 2.
            selectedGroupIndex = (selectedGroupIndex - 1 + groups.size()) % groups.size();
            refreshScreen();
        }).bounds(leftX, y, navBtnWidth, btnHeight).build());

        addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            selectedGroupIndex = (selectedGroupIndex + 1) % groups.size();
            refreshScreen();
        }).bounds(leftX + colWidth - navBtnWidth, y, navBtnWidth, btnHeight).build());

        y += btnHeight + verticalSpacing;

        // Two equal buttons separated by a 5px gap.
        int halfCol = (colWidth - 5) / 2;
        addRenderableWidget(Button.builder(Component.literal("+ New"),
                b -> minecraft.setScreen(new CreateGroupScreen(this)))
                .bounds(leftX, y, halfCol, btnHeight).build());

        // Never removes the last remaining group. After the final entry is removed, the selection
        // moves to the new last index so it stays in range.
        Button deleteBtn = Button.builder(Component.literal("Delete"), b -> {
            if (groups.size() > 1) {
                groups.remove(selectedGroupIndex);
                if (selectedGroupIndex >= groups.size()) selectedGroupIndex = groups.size() - 1;
                HighlightedFriendsConfig.save();
                refreshScreen();
            }
        }).bounds(leftX + halfCol + 5, y, halfCol, btnHeight).build();
        // Greys the button out when only one group exists, mirroring the check inside the handler.
        deleteBtn.active = groups.size() > 1;
        addRenderableWidget(deleteBtn);

        y += btnHeight + sectionSpacing;

        // The style toggles only relabel their own button through setMessage, because no widget
        // appears or disappears.
        addRenderableWidget(Button.builder(getBoldText(), b -> {
            getCurrentGroup().bold = !getCurrentGroup().bold;
            HighlightedFriendsConfig.save();
            b.setMessage(getBoldText());
        }).bounds(leftX, y, colWidth, btnHeight).build());
        y += btnHeight + verticalSpacing;

        addRenderableWidget(Button.builder(getUnderlineText(), b -> {
            getCurrentGroup().underlined = !getCurrentGroup().underlined;
            HighlightedFriendsConfig.save();
            b.setMessage(getUnderlineText());
        }).bounds(leftX, y, colWidth, btnHeight).build());
        y += btnHeight + verticalSpacing;

        addRenderableWidget(Button.builder(getItalicText(), b -> {
            getCurrentGroup().italic = !getCurrentGroup().italic;
            HighlightedFriendsConfig.save();
            b.setMessage(getItalicText());
        }).bounds(leftX, y, colWidth, btnHeight).build());
        y += btnHeight + sectionSpacing;

        // Turning the name color on starts it at white (0xFFFFFF), and turning it off stores null.
        // refreshScreen then rebuilds so the three RGB sliders appear or vanish.
        addRenderableWidget(Button.builder(getNameColorText(), b -> {
            FriendGroup g = getCurrentGroup();
            if (g.nameColor == null) {
                g.nameColor = 0xFFFFFF;
            } else {
                g.nameColor = null;
            }
            HighlightedFriendsConfig.save();
            refreshScreen();
        }).bounds(leftX, y, colWidth, btnHeight).build());
        y += btnHeight + verticalSpacing;

        if (group.nameColor != null) {
            // Unpacks a 24-bit RGB value into channels. For example, 0x3366CC gives 51, 102 and
            // 204.
            int nameColor = group.nameColor;
            int nameRed = (nameColor >> 16) & 0xFF;
            int nameGreen = (nameColor >> 8) & 0xFF;
            int nameBlue = nameColor & 0xFF;

            nameRedSlider = new ColorSlider(leftX, y, colWidth, sliderHeight, "R", nameRed, this::onNameColorChanged);
            addRenderableWidget(nameRedSlider);
            y += sliderHeight + verticalSpacing;

            nameGreenSlider = new ColorSlider(leftX, y, colWidth, sliderHeight, "G", nameGreen, this::onNameColorChanged);
            addRenderableWidget(nameGreenSlider);
            y += sliderHeight + verticalSpacing;

            nameBlueSlider = new ColorSlider(leftX, y, colWidth, sliderHeight, "B", nameBlue, this::onNameColorChanged);
            addRenderableWidget(nameBlueSlider);
            y += sliderHeight + sectionSpacing;
        } else {
            // Clears references left from a previous build, so onNameColorChanged returns early
            // instead of writing through stale sliders.
            nameRedSlider = nameGreenSlider = nameBlueSlider = null;
            y += sectionSpacing;
        }

        // The background color is ARGB with alpha in the top byte. The & 0xFF mask drops the sign
        // bits that >> copies in when alpha is 0x80 or more.
        int color = group.backgroundColor;
        int alpha = (color >> 24) & 0xFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        alphaSlider = new ColorSlider(leftX, y, colWidth, sliderHeight, "A", alpha, this::onColorChanged);
        addRenderableWidget(alphaSlider);
        y += sliderHeight + verticalSpacing;

        redSlider = new ColorSlider(leftX, y, colWidth, sliderHeight, "R", red, this::onColorChanged);
        addRenderableWidget(redSlider);
        y += sliderHeight + verticalSpacing;

        greenSlider = new ColorSlider(leftX, y, colWidth, sliderHeight, "G", green, this::onColorChanged);
        addRenderableWidget(greenSlider);
        y += sliderHeight + verticalSpacing;

        blueSlider = new ColorSlider(leftX, y, colWidth, sliderHeight, "B", blue, this::onColorChanged);
        addRenderableWidget(blueSlider);

        // The bottom of the last background slider; the right column is sized so that it ends at
        // this same height.
        int leftColumnBottom = y + sliderHeight;

        int rightY = contentTop;
        int rightColumnHeight = leftColumnBottom - contentTop;

        int minPreviewHeight = Math.max(25, (int)(30 * scale));
        // The preview takes a quarter of the left column's height, but never less than
        // minPreviewHeight.
        previewHeight = Math.max(minPreviewHeight, rightColumnHeight / 4);
        previewY = rightY;

        int labelHeight = Math.max(10, (int)(12 * scale));
        // The list starts below the preview, one label row and a section gap. Its height fills
        // down to leftColumnBottom, but minListHeight can push it further down.
        int listStartY = previewY + previewHeight + labelHeight + sectionSpacing;
        int remainingHeight = leftColumnBottom - listStartY;

        int minListHeight = Math.max(40, (int)(50 * scale));
        listHeight = Math.max(minListHeight, remainingHeight);
        listY = listStartY;

        int friendEntryHeight = 14;
        int minVisibleFriends = 2;
        // Rows are 14px tall, with 3px of padding at the top and bottom of the box. A 100px list
        // shows (100 - 6) / 14 = 6 rows, and at least 2 rows are always counted.
        visibleFriends = Math.max(minVisibleFriends, (listHeight - 6) / friendEntryHeight);

        int scrollBtnWidth = Math.max(16, (int)(22 * scale));
        int scrollBtnHeight = Math.max(14, (int)(20 * scale));

        // Leaves room to the right of the list for the scroll buttons, which sit 3px past its
        // edge.
        int listWidth = colWidth - scrollBtnWidth - 5;

        addRenderableWidget(Button.builder(Component.literal("▲"), b -> {
            if (scrollOffset > 0) scrollOffset--;
        }).bounds(rightX + listWidth + 3, listY, scrollBtnWidth, scrollBtnHeight).build());

        addRenderableWidget(Button.builder(Component.literal("▼"), b -> {
            // The scroll limit is recomputed at click time from the current member count.
            int maxScroll = Math.max(0, getCurrentGroup().members.size() - visibleFriends);
            if (scrollOffset < maxScroll) scrollOffset++;
        }).bounds(rightX + listWidth + 3, listY + listHeight - scrollBtnHeight,
                scrollBtnWidth, scrollBtnHeight).build());

        // The Done button is a quarter of the screen width, clamped to between 60 and 100px.
        int doneWidth = Math.max(60, Math.min(100, width / 4));
        int doneY = height - doneButtonHeight - 5;

        addRenderableWidget(Button.builder(Component.literal("Done"),
                b -> minecraft.setScreen(parent))
                .bounds(width / 2 - doneWidth / 2, doneY, doneWidth, Math.max(16, (int)(20 * scale))).build());
    }

    /**
     * Repacks all four slider channels into one ARGB int whenever any slider moves. An alpha of
     * 128 or more sets bit 31, so the stored int is negative, which is expected for a packed
     * color.
     */
    private void onColorChanged() {
        int color = (alphaSlider.getColorValue() << 24) |
                (redSlider.getColorValue() << 16) |
                (greenSlider.getColorValue() << 8) |
                blueSlider.getColorValue();
        getCurrentGroup().backgroundColor = color;
        HighlightedFriendsConfig.save();
    }

    /**
     * Name color sliders exist only while nameColor is non-null, so any missing slider skips the
     * update.
     */
    private void onNameColorChanged() {
        if (nameRedSlider == null || nameGreenSlider == null || nameBlueSlider == null) return;
        int color = (nameRedSlider.getColorValue() << 16) |
                (nameGreenSlider.getColorValue() << 8) |
                nameBlueSlider.getColorValue();
        getCurrentGroup().nameColor = color;
        HighlightedFriendsConfig.save();
    }

    /**
     * Resets the scroll because the new group's member list differs. Widgets are cleared first
     * because init only adds them and would otherwise stack duplicates.
     */
    private void refreshScreen() {
        scrollOffset = 0;
        clearWidgets();
        init();
    }

    /**
     * Builds the toggle label with a green ON or red OFF suffix; the same pattern is used for
     * underline and italic.
     */
    private Component getBoldText() {
        return Component.literal("Bold: ").append(getCurrentGroup().bold ?
                Component.literal("ON").withStyle(ChatFormatting.GREEN) :
                Component.literal("OFF").withStyle(ChatFormatting.RED));
    }

    private Component getUnderlineText() {
        return Component.literal("Underline: ").append(getCurrentGroup().underlined ?
                Component.literal("ON").withStyle(ChatFormatting.GREEN) :
                Component.literal("OFF").withStyle(ChatFormatting.RED));
    }

    private Component getItalicText() {
        return Component.literal("Italic: ").append(getCurrentGroup().italic ?
                Component.literal("ON").withStyle(ChatFormatting.GREEN) :
                Component.literal("OFF").withStyle(ChatFormatting.RED));
    }

    /**
     * Labels whether the current group has a custom name color, based on nameColor being null or
     * not.
     */
    private Component getNameColorText() {
        FriendGroup group = getCurrentGroup();
        if (group.nameColor != null) {
            return Component.literal("Name Color: ")
                    .append(Component.literal("ON").withStyle(ChatFormatting.GREEN));
        } else {
            return Component.literal("Name Color: ")
                    .append(Component.literal("OFF").withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Guarantees at least one group by adding "Friends" when the list is empty. It then indexes
     * with selectedGroupIndex, which must already be in range.
     */
    private FriendGroup getCurrentGroup() {
        if (groups.isEmpty()) groups.add(new FriendGroup("Friends"));
        return groups.get(selectedGroupIndex);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // The group is read again on every frame, so edits made through the widgets show up in the
        // preview immediately.
        FriendGroup group = getCurrentGroup();

        context.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);

        String groupName = group.name;
        int navBtnWidth = Math.max(18, colWidth / 8);
        // Centers the name between the arrow buttons. With colWidth 200 the arrows are 25px wide,
        // so x = leftX + 25 + 150 / 2 = leftX + 100, the column's midpoint.
        int groupNameX = leftX + navBtnWidth + (colWidth - navBtnWidth * 2) / 2;

        context.centeredText(font, Component.literal(groupName).withStyle(ChatFormatting.YELLOW),
                groupNameX, contentTop + (btnHeight - 8) / 2, 0xFFFFFFFF);

        context.text(font, Component.literal("Preview:").withStyle(ChatFormatting.GRAY),
                rightX, previewY, 0xFFAAAAAA);

        int labelOffset = 12;
        int previewBoxY = previewY + labelOffset;
        int previewBoxHeight = previewHeight - labelOffset;
        // Leaves 27px for the scroll buttons, which at scale 1 equals the 22px button width plus
        // 5px.
        int listWidth = colWidth - 27;

        // The fill uses the group's ARGB value directly, so the alpha setting shows up as
        // translucency in the preview.
        context.fill(rightX, previewBoxY, rightX + listWidth, previewBoxY + previewBoxHeight,
                group.backgroundColor);
        drawBorder(context, rightX, previewBoxY, listWidth, previewBoxHeight, 0xFF888888);

        // The preview renders the group's own name with the group's styling.
        Component previewText = buildStyledText(group.name, group);
        int textY = previewBoxY + (previewBoxHeight - 9) / 2;
        context.centeredText(font, previewText, rightX + listWidth / 2, textY, 0xFFFFFFFF);

        int friendsLabelY = listY - labelOffset;
        context.text(font, Component.literal("Friends:").withStyle(ChatFormatting.GRAY),
                rightX, friendsLabelY, 0xFFAAAAAA);

        context.fill(rightX, listY, rightX + listWidth, listY + listHeight, 0x80000000);
        drawBorder(context, rightX, listY, listWidth, listHeight, 0xFF888888);

        // Members are stored in a map; only its values, the display names, are listed, in the
        // map's iteration order.
        List<String> friendNames = new ArrayList<>(group.members.values());
        int entryHeight = 14;
        int displayY = listY + 3;

        if (friendNames.isEmpty()) {
            context.text(font, Component.literal("No friends added").withStyle(ChatFormatting.DARK_GRAY),
                    rightX + 4, displayY, 0xFF888888);
        } else {
            // Shows up to visibleFriends names starting at scrollOffset. The inner check skips any
            // row that would cross the box's bottom padding.
            for (int i = 0; i < visibleFriends && (scrollOffset + i) < friendNames.size(); i++) {
                String friendName = friendNames.get(scrollOffset + i);
                Component styledName = buildStyledText(friendName, group);

                if (displayY + entryHeight <= listY + listHeight - 3) {
                    context.text(font, styledName, rightX + 4, displayY, 0xFFFFFFFF);
                    displayY += entryHeight;
                }
            }

            if (friendNames.size() > visibleFriends) {
                // Shows the visible range with 1-based indices. With 10 members, 6 visible rows
                // and an offset of 2, it reads "3-8 of 10".
                String scrollInfo = String.format("%d-%d of %d",
                        scrollOffset + 1,
                        Math.min(scrollOffset + visibleFriends, friendNames.size()),
                        friendNames.size());
                int infoWidth = font.width(scrollInfo);
                int scrollInfoX = rightX + listWidth - infoWidth - 5;
                int scrollInfoY = listY + listHeight - 10;

                // Only drawn when the info line falls below the list's top padding, which skips it
                // in very short boxes.
                if (scrollInfoY > listY + 3) {
                    context.text(font, Component.literal(scrollInfo).withStyle(ChatFormatting.DARK_GRAY),
                            Math.max(rightX + 4, scrollInfoX), scrollInfoY, 0xFF888888);
                }
            }
        }

        // Widgets are drawn by super after the custom boxes and text, so buttons and sliders
        // appear above them.
        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    /**
     * Stacks bold, italic and underline in turn, then applies the 24-bit name color through a
     * style function when one is set.
     */
    private Component buildStyledText(String text, FriendGroup group) {
        MutableComponent builder = Component.literal(text);
        if (group.bold) builder = builder.withStyle(ChatFormatting.BOLD);
        if (group.italic) builder = builder.withStyle(ChatFormatting.ITALIC);
        if (group.underlined) builder = builder.withStyle(ChatFormatting.UNDERLINE);
        if (group.nameColor != null) {
            builder = builder.withStyle(style -> style.withColor(group.nameColor));
        }
        return builder;
    }

    /**
     * Handles the wheel only over the list box, using the same width as rendering. Scrolling up
     * lowers the offset. It returns true only when the offset actually changes; otherwise the
     * event passes to super.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int listWidth = colWidth - 27;
        if (mouseX >= rightX && mouseX <= rightX + listWidth &&
                mouseY >= listY && mouseY <= listY + listHeight) {

            int maxScroll = Math.max(0, getCurrentGroup().members.size() - visibleFriends);

            if (verticalAmount > 0 && scrollOffset > 0) {
                scrollOffset--;
                return true;
            } else if (verticalAmount < 0 && scrollOffset < maxScroll) {
                scrollOffset++;
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Draws a 1px outline from four fills, each lying inside the given rectangle.
     */
    private void drawBorder(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y, x + 1, y + height, color);
        context.fill(x + width - 1, y, x + width, y + height, color);
    }

    @Override
    public void onClose() {
        // Escape and other close actions return to the screen that opened this one.
        minecraft.setScreen(parent);
    }

    /**
     * Maps one 0-255 color channel onto the slider's 0.0-1.0 value, and shows it in decimal and
     * hex.
     */
    private static class ColorSlider extends AbstractSliderButton {
        private final String label;
        private final Runnable onChanged;

        public ColorSlider(int x, int y, int width, int height, String label, int initialValue, Runnable onChanged) {
            // The base class is given an empty message, so updateMessage runs at the end of the
            // constructor to show the starting value.
            super(x, y, width, height, Component.empty(), initialValue / 255.0);
            this.label = label;
            this.onChanged = onChanged;
            updateMessage();
        }

        /**
         * Truncates rather than rounds. A value of 0.5 gives 127, and 1.0 gives 255.
         */
        public int getColorValue() {
            return (int)(this.value * 255.0);
        }

        @Override
        protected void updateMessage() {
            int val = getColorValue();
            // Renders, for example, "R: 204 (CC)" with the hex part in gray.
            this.setMessage(Component.literal(label + ": " + val + " ")
                    .append(Component.literal(String.format("(%02X)", val))
                            .withStyle(ChatFormatting.GRAY)));
        }

        @Override
        protected void applyValue() {
            // Runs the owning screen's callback, which rebuilds the whole color from every slider,
            // not just this one.
            onChanged.run();
        }
    }

    /**
     * Child screen that asks for a new group's name, then returns to the owning config screen.
     */
    private static class CreateGroupScreen extends Screen {
        private final HighlightedFriendsConfigScreen parent;
        private EditBox nameField;

        protected CreateGroupScreen(HighlightedFriendsConfigScreen parent) {
            super(Component.literal("Create New Group"));
            this.parent = parent;
        }

        @Override
        protected void init() {
            int centerX = width / 2;
            int centerY = height / 2;

            int maxFieldWidth = 200;
            int minFieldWidth = 100;
            int margin = 20;
            // The field is up to 200px wide, shrinking with the window but never below 100px.
            int fieldWidth = Math.max(minFieldWidth, Math.min(maxFieldWidth, width - (margin * 2)));
            int fieldHeight = Math.max(16, Math.min(20, height / 15));
            int buttonHeight = fieldHeight;
            int spacing = Math.max(8, height / 30);

            int totalHeight = fieldHeight + spacing + buttonHeight;
            // Vertically centers the block formed by the field, the gap and the button row.
            int startY = centerY - totalHeight / 2;

            nameField = new EditBox(font, centerX - fieldWidth / 2, startY,
                    fieldWidth, fieldHeight, Component.literal("Group Name"));
            // Limits group names to 32 characters.
            nameField.setMaxLength(32);
            nameField.setHint(Component.literal("Enter group name...").withStyle(ChatFormatting.DARK_GRAY));
            addRenderableWidget(nameField);
            setInitialFocus(nameField);

            int buttonY = startY + fieldHeight + spacing;
            int buttonWidth = Math.max(40, (fieldWidth - 10) / 2);

            addRenderableWidget(Button.builder(Component.literal("Create"), b -> {
                // Names are trimmed, and an empty or whitespace-only name does nothing. Otherwise
                // the selection points at the last entry of the shared groups list before
                // returning to the parent.
                String name = nameField.getValue().trim();
                if (!name.isEmpty()) {
                    HighlightedFriendsConfig.getInstance().createGroup(name);
                    parent.selectedGroupIndex = parent.groups.size() - 1;
                    minecraft.setScreen(parent);
                }
            }).bounds(centerX - fieldWidth / 2, buttonY, buttonWidth, buttonHeight).build());

            // Returns without creating anything, so the parent's selection is unchanged.
            addRenderableWidget(Button.builder(Component.literal("Cancel"),
                    b -> minecraft.setScreen(parent))
                    .bounds(centerX - fieldWidth / 2 + buttonWidth + 10, buttonY, buttonWidth, buttonHeight).build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
            // The title sits a sixth of the way down the screen, but no higher than y = 10.
            context.centeredText(font, title, width / 2, Math.max(10, height / 6), 0xFFFFFFFF);
            super.extractRenderState(context, mouseX, mouseY, delta);
        }

        @Override
        public void onClose() {
            // Closing this screen returns to the config screen instead of leaving the menu
            // entirely.
            minecraft.setScreen(parent);
        }
    }
}
