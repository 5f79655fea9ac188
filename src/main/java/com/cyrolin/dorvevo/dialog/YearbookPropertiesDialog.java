package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.ui.FontCellRenderer;
import com.cyrolin.dorvevo.ui.GridBagConstraintsBuilder;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

/**
 * Modal options dialog for page count, page size, portrait font and size, and cover template. A
 * caller reads the getters and wasCanceled() after the dialog is disposed. A page-size row or
 * combo only appears when there is more than one value to choose from.
 */
public class YearbookPropertiesDialog extends JDialog implements ActionListener, DocumentListener, ItemListener {
    public static final String PAGE_OPTIONS_PANEL_TITLE = "Pages";
    public static final String PORTRAIT_FONT_OPTIONS_PANEL_TITLE = "Portrait Font";
    public static final String COVER_TEMPLATE_OPTIONS_PANEL_TITLE = "Cover";
    /**
     * actionPerformed tells the two buttons apart by these command strings, so each must stay
     * distinct and match what setActionCommand was given.
     */
    public static final String COMMIT_COMMAND = "com.cyrolin.dorvevo.dialog.YearbookPropertiesDialog:commit";
    public static final String CANCEL_COMMAND = "com.cyrolin.dorvevo.dialog.YearbookPropertiesDialog:cancel";
    public static final String COMMIT_BUTTON_TEXT = "Finish";
    public static final String CANCEL_BUTTON_TEXT = "Cancel";

    // PageSize password constants.
    public static final String RESTRICTED_PAGE_SIZE_PASSWORD = "dorvevo_9x12";

    private Collection<PageSize> restrictedPageSizes;
    private boolean dialogWasCanceled;
    private boolean usingPageCount;

    private JPanel pageOptionsPanel;
    private JLabel pageCountLabel;
    private JTextField pageCountField;
    private JLabel pageSizeLabel;
    private JComboBox pageSizeComboBox;
    private JLabel pageSizePasswordLabel;
    private JTextField pageSizePasswordField;
    private JPanel portraitFontOptionsPanel;
    private JLabel portraitFontLabel;
    private JComboBox portraitFontComboBox;
    private JLabel portraitFontSizeLabel;
    private JComboBox portraitFontSizeComboBox;
    private JPanel coverTemplateOptionsPanel;
    private JComboBox coverTypeComboBox;
    private JComboBox pageRangeComboBox;
    private JPanel buttonPanel;
    private JButton commitButton;
    private JButton cancelButton;

    GridBagConstraintsBuilder builder;

    private boolean allowPageEditing;
    private boolean allowCoverEditing;

    /**
     * Creates a modal dialog, bound to {@code parent}, which
     * contains dialogTitle as the title. Selecting one of the
     * {@code restrictedPageSizes} requires a password to be entered.
     *
     * @param parent of the dialog window.
     * @param dialogTitle will be displayed in the dialog window's title bar.
     * @param editingRestrictedMessage explains why page and cover editing are disabled; if both editing
     *                                 options are enabled, this string is unused.
     * @param allowPageEditing affects the editability of page-related options.
     * @param usingPageCount will show an initial page count input field with a default of {@code initialPageCount}
     *                       when set to {@code true}.
     * @param initialPageCount default input in page count field.
     * @param usingPageSize will show a page size input comboBox with a default of {@code initialPageSize}
     *                      when set to {@code true}.
     * @param allowedPageSizes collection of values present in page size comboBox.
     * @param restrictedPageSizes subset of {@code allowedPageSizes}, which enforce
     *                            password protection on input.
     * @param initialPageSize default selection in page size comboBox.
     * @param usingPortraitFont will show a portrait font input comboBox with a default of
     *                          {@code initialPortraitFont} when set to {@code true}.
     * @param allowedPortraitFonts collection of values present in portrait font comboBox.
     * @param initialPortraitFont default input in portrait font field.
     * @param usingPortraitFontSize will show a portrait font size comboBox with a default of
     *                              {@code initialPortraitFontSize} when set to {@code true}.
     * @param allowedPortraitFontSizes collection of values present in font size comboBox.
     * @param initialPortraitFontSize default input in font size comboBox.
     * @param allowCoverEditing affects the editability of cover-related options.
     * @param usingCover will show a cover type comboBox with a default of {@code initialCoverTemplate}
     *                   when set to {@code true}.
     * @param allowedCoverTemplates collection of values present in cover template comboBox.
     * @param initialCoverTemplate default input in cover template comboBox.
     *
     * @throws NullPointerException if {@code editingRestrictedMessage} (when required) or any of the
     *                              collection arguments are {@code null}.
     * @throws IllegalArgumentException if {@code editingRestrictedMessage} (when required) is blank or a
     *                                  required collection is empty.
     */
    public YearbookPropertiesDialog(Frame parent, String dialogTitle, String editingRestrictedMessage,
                                         boolean allowPageEditing, boolean usingPageCount, int initialPageCount,
                                         boolean usingPageSize, Collection<PageSize> allowedPageSizes,
                                         Collection<PageSize> restrictedPageSizes, PageSize initialPageSize,
                                         boolean usingPortraitFont, Collection<Typeface> allowedPortraitFonts,
                                         Typeface initialPortraitFont, boolean usingPortraitFontSize,
                                         Collection<Float> allowedPortraitFontSizes, Float initialPortraitFontSize,
                                         boolean usingCover, boolean allowCoverEditing,
                                         Collection<CoverTemplate> allowedCoverTemplates, CoverTemplate initialCoverTemplate) {
        super(parent, dialogTitle);

        // Check arguments.
        if (!allowPageEditing || !allowCoverEditing) {
            // The message is required, and must not be blank, whenever either kind of editing is
            // disabled.
            checkArgument("editingRestrictedMessage", editingRestrictedMessage, true);
        }
        checkArgument("allowedPageSizes", allowedPageSizes, true);
        // Restricted sizes may be empty, in which case no size ever asks for a password. This set
        // is not checked to be a subset of allowedPageSizes.
        checkArgument("restrictedPageSizes", restrictedPageSizes, false);
        checkArgument("allowedPortraitFonts", allowedPortraitFonts, true);
        checkArgument("allowedPortraitFontSizes", allowedPortraitFontSizes, true);
        checkArgument("allowedCoverTemplates", allowedCoverTemplates, true);

        this.usingPageCount = usingPageCount;
        this.restrictedPageSizes = restrictedPageSizes;
        // Starts as canceled so that Cancel and closing the window both report a cancel; only the
        // commit branch of actionPerformed clears it.
        dialogWasCanceled = true;

        this.allowPageEditing = allowPageEditing;
        this.allowCoverEditing = allowCoverEditing;

        // This builder is used below in a bunch of different contexts.
        builder = new GridBagConstraintsBuilder();

        /******************************************************************
         *** Create configuration panels and populate with components. ****
         ******************************************************************/
        // Check context for when each panel should be visible.
        boolean pageSizeIsVisible = (usingPageSize && allowedPageSizes.size() > 1);
        // A single allowed value still becomes the combo's selection; only its row is hidden. For
        // example, one page size means no page-size row, but getSelectedPageSize() still returns
        // that size.
        boolean portraitFontIsVisible = (usingPortraitFont && allowedPortraitFonts.size() > 1);
        boolean portraitFontSizeIsVisible = (usingPortraitFontSize && allowedPortraitFontSizes.size() > 1);
        boolean coverTemplateIsVisible = (usingCover && allowedCoverTemplates.size() > 1);

        // Setup page count/size configuration panel.
        pageOptionsPanel = createInteriorPanel(PAGE_OPTIONS_PANEL_TITLE);

        // This label represents an option to pre-populate the book with a certain number of pages.
        pageCountLabel = new JLabel("Initial Page Count:");
        // A count of zero or less leaves the field empty. With usingPageCount set, Finish then
        // stays disabled until a positive number is typed.
        pageCountField = new JTextField(initialPageCount > 0 ? Integer.toString(initialPageCount) : null, 8);

        // This label represents an option to select a page size.
        pageSizeLabel = new JLabel("Page Size:");
        // Page sizes and font sizes are shown in natural sort order, while fonts and cover
        // templates keep the caller's iteration order.
        pageSizeComboBox = createSortedComboBox(allowedPageSizes, initialPageSize, null);

        // This label represents an option to protect a pageSize selection with a password.
        pageSizePasswordLabel = new JLabel("Password:");
        // The password always starts empty, so a restricted initial size disables Finish until it
        // is entered.
        pageSizePasswordField = new JTextField("");

        if (usingPageCount) {
            pageOptionsPanel.add(pageCountLabel, builder.setWeightX(1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).build());
            pageOptionsPanel.add(pageCountField, builder.setGridX(1).setWeightX(0).setFill(GridBagConstraints.HORIZONTAL).build());
        }

        if (pageSizeIsVisible) {
            pageOptionsPanel.add(pageSizeLabel, builder.setGridY(1).setWeightX(1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).build());
            pageOptionsPanel.add(pageSizeComboBox, builder.setGridX(1).setGridY(1).setWeightX(0).setFill(GridBagConstraints.HORIZONTAL).build());
        }

        // The password row is laid out whenever the size row is, or the selected size is restricted.
        // setPageSizePasswordComponentsVisible only shows or hides it afterwards.
        boolean pageSizePasswordIsLaidOut = pageSizeIsVisible || selectedPageSizeIsRestricted();
        if (pageSizePasswordIsLaidOut) {
            pageOptionsPanel.add(pageSizePasswordLabel, builder.setGridY(2).setWeightX(1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).build());
            pageOptionsPanel.add(pageSizePasswordField, builder.setGridX(1).setGridY(2).setWeightX(0).setFill(GridBagConstraints.HORIZONTAL).build());
        }

        // Setup portrait font configuration panel.
        portraitFontOptionsPanel = createInteriorPanel(PORTRAIT_FONT_OPTIONS_PANEL_TITLE);

        // This label represents an option to select a portrait font.
        portraitFontLabel = new JLabel("Portrait Font:");
        portraitFontComboBox = createComboBox(allowedPortraitFonts, initialPortraitFont, new FontCellRenderer());
        // Font choices follow allowPageEditing; there is no separate font flag.
        portraitFontComboBox.setEnabled(allowPageEditing);

        // This label represents an option to select a portrait font size.
        portraitFontSizeLabel = new JLabel("Portrait Font Size:");
        portraitFontSizeComboBox = createSortedComboBox(allowedPortraitFontSizes, initialPortraitFontSize, new RoundingListCellRenderer());
        portraitFontSizeComboBox.setEnabled(allowPageEditing);

        if (portraitFontIsVisible) {
            portraitFontOptionsPanel.add(portraitFontLabel, builder.setWeightX(1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).build());
            portraitFontOptionsPanel.add(portraitFontComboBox, builder.setGridX(1).setWeightX(0).setFill(GridBagConstraints.HORIZONTAL).build());
        }

        if (portraitFontSizeIsVisible) {
            portraitFontOptionsPanel.add(portraitFontSizeLabel, builder.setGridY(1).setWeightX(1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).build());
            portraitFontOptionsPanel.add(portraitFontSizeComboBox, builder.setGridX(1).setGridY(1).setWeightX(0).setFill(GridBagConstraints.HORIZONTAL).build());
        }

        // Setup cover template configuration panel.
        coverTemplateOptionsPanel = createInteriorPanel(COVER_TEMPLATE_OPTIONS_PANEL_TITLE);

        // This combo box represents an option to select a cover template.
        coverTypeComboBox = createComboBox(allowedCoverTemplates, initialCoverTemplate, null);
        // Both cover combos follow allowCoverEditing.
        coverTypeComboBox.setEnabled(allowCoverEditing);
        coverTypeComboBox.addItemListener(new CoverTypeComboListener());

        // This combo box represents an option to select a page range for the cover.
        pageRangeComboBox = new JComboBox();
        pageRangeComboBox.setEnabled(allowCoverEditing);

        if (coverTemplateIsVisible) {
            coverTemplateOptionsPanel.add(coverTypeComboBox, builder.setWeightX(1).setFill(GridBagConstraints.HORIZONTAL).build());
            coverTemplateOptionsPanel.add(pageRangeComboBox, builder.setGridY(1).setWeightX(1).setFill(GridBagConstraints.HORIZONTAL).build());
            // Runs only when the cover panel is shown.
            updatePageRangeCombo(initialCoverTemplate);
        }

        /******************************************************************
         *** Create button panel and populate with components.        ****
         ******************************************************************/
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        commitButton = new JButton(COMMIT_BUTTON_TEXT);
        commitButton.setActionCommand(COMMIT_COMMAND);

        cancelButton = new JButton(CANCEL_BUTTON_TEXT);
        cancelButton.setActionCommand(CANCEL_COMMAND);

        // The look and feel decides button order. When "yes" goes last, Cancel sits left of
        // Finish. In both branches the first button takes the spare width and anchors east, so the
        // pair hugs the right edge.
        if (UIManager.getBoolean("OptionPane.isYesLast")) {
            buttonPanel.add(cancelButton, builder.setWeightX(1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).build());
            buttonPanel.add(commitButton, builder.setGridX(1).build());
        } else {
            buttonPanel.add(commitButton, builder.setWeightX(1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).build());
            buttonPanel.add(cancelButton, builder.setGridX(1).build());
        }

        /******************************************************************
         *** Add panels to content pane, along with a padding panel. ******
         ******************************************************************/
        JPanel content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        content.setLayout(new GridBagLayout());

        // Only show page properties panel when applicable.
        if (usingPageCount || pageSizePasswordIsLaidOut) {
            // Panel rows are fixed (page at the default row, fonts 2, cover 3, buttons 4), so
            // hidden panels leave no gap and the order never changes.
            content.add(pageOptionsPanel, builder.setWeightX(1).setFill(GridBagConstraints.BOTH).build());
        }

        // Only show font property options when applicable.
        if (portraitFontIsVisible || portraitFontSizeIsVisible) {
            content.add(portraitFontOptionsPanel, builder.setWeightX(1).setFill(GridBagConstraints.BOTH).setGridY(2).build());
        }

        // Only show cover template properties panel when applicable.
        if (coverTemplateIsVisible) {
            content.add(coverTemplateOptionsPanel, builder.setWeightX(1).setFill(GridBagConstraints.BOTH).setGridY(3).build());
        }

        // Add button panel.
        content.add(buttonPanel, builder.setWeightX(1).setFill(GridBagConstraints.BOTH).setGridY(4).build());

        // Add filler panel for padding at the bottom.
        content.add(new JPanel(), builder.setWeightX(1).setWeightY(1).setGridY(5).build());

        setContentPane(content);

        /******************************************************************
         *** Add necessary listeners, pack up and display Dialog.     *****
         ******************************************************************/
        addPageCountInputListener(this);
        // The dialog listens to its own inputs to keep Finish and the password row in step. These
        // go on after every component exists.
        addPageSizeInputListener(this);
        addPageSizePasswordInputListener(this);
        addCommitInputListener(this);
        addCancelInputListener(this);

        pack();
        // Packing happens while the password row is still visible, so the packed and minimum size
        // always leave room for it even if it is hidden next.
        setMinimumSize(getPreferredSize());
        // Modal, so a caller's setVisible(true) blocks until dispose() runs from a button or the
        // window close.
        setModal(true);
        // Closing from the title bar disposes without touching dialogWasCanceled, so it reads as a
        // cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(parent);

        JRootPane rootPane = getRootPane();
        // Enter triggers Finish, but only while Finish is enabled.
        rootPane.setDefaultButton(commitButton);

        // These methods must be called once to setup the dialog properly.
        setPageSizePasswordComponentsVisible(selectedPageSizeIsRestricted());
        setCommitEnabled(textInputsAreValid());
    }

    public void addPageCountInputListener(DocumentListener listener) {
        pageCountField.getDocument().addDocumentListener(listener);
    }

    /**
     * @return the integer entered by the user as initial page count;
     * -1 if no valid integer was found.
     */
    public int getPageCount() {
        // Empty text, text with spaces, non-digits and values beyond int range all give -1. "0"
        // and negatives parse and are returned as they are.
        int pageCount = -1;

        try {
            pageCount = Integer.parseInt(pageCountField.getText());
        } catch (NumberFormatException ignored) {}
        return pageCount;
    }

    /**
     * Sets the pageCount of the pageCountField to the directly
     * provided value.
     *
     * @param pageCount no filtering is peformed on this value.
     */
    public void setPageCount(int pageCount) {
        // Fires the document listener, so Finish is re-evaluated.
        pageCountField.setText(Integer.toString(pageCount));
    }

    /**
     * Registers a listener for selection changes in the {@code pageSizeComboBox}.
     */
    public void addPageSizeInputListener(ItemListener listener) {
        pageSizeComboBox.addItemListener(listener);
    }

    /**
     * @return the PageSize selected in {@code pageSizeComboBox}.
     */
    public PageSize getSelectedPageSize() {
        return (PageSize) pageSizeComboBox.getSelectedItem();
    }

    public void setSelectedPageSize(PageSize selected) {
        // Fires an item event when the selection changes, which updates the password row. A
        // non-null size not in the list is ignored by a non-editable JComboBox.
        pageSizeComboBox.setSelectedItem(selected);
    }

    public void addPageSizePasswordInputListener(DocumentListener listener) {
        pageSizePasswordField.getDocument().addDocumentListener(listener);
    }

    /**
     * @return the current contents of the {@code pageSizePasswordField}.
     */
    public String getPageSizePasswordFieldText() {
        return pageSizePasswordField.getText();
    }

    public void setPageSizePasswordFieldText(String text) {
        pageSizePasswordField.setText(text);
    }

    /**
     * Sets the visibility of the password label and field together.
     *
     * @param visible if true, both {@code pageSizePasswordLabel}
     *                and {@code pageSizePasswordField} are visible.
     */
    public void setPageSizePasswordComponentsVisible(boolean visible) {
        pageSizePasswordLabel.setVisible(visible);
        pageSizePasswordField.setVisible(visible);
    }

    /**
     * Changes to the {@code portraitFontComboBox} do not enable any action
     * buttons in the dialog, and currently perform no action on other components.
     */
    public void addPortraitFontInputListener(ItemListener listener) {
        portraitFontComboBox.addItemListener(listener);
    }

    /**
     * @return the value of the selected item in the comboBox.
     */
    public Typeface getSelectedPortraitFont() {
        return (Typeface) portraitFontComboBox.getSelectedItem();
    }

    public void setSelectedPortraitFont(Typeface typeface) {
        portraitFontComboBox.setSelectedItem(typeface);
    }

    /**
     * Changes to the {@code portraitFontSizeComboBox} do not enable any action
     * buttons in the dialog, and currently perform no action on other components.
     */
    public void addPortraitFontSizeInputListener(ItemListener listener) {
        portraitFontSizeComboBox.addItemListener(listener);
    }

    /**
     * @return the portrait font size selected in {@code portraitFontSizeComboBox}.
     */
    public float getSelectedFontSize() {
        // Unboxes the selected Float.
        return (Float) portraitFontSizeComboBox.getSelectedItem();
    }

    public void setSelectedFontSize(float selected) {
        // Autoboxed to Float. Only an item whose value is exactly equal is selected.
        portraitFontSizeComboBox.setSelectedItem(selected);
    }

    /**
     * @return currently always {@code CoverTemplate.NONE}.
     */
    public CoverTemplate getSelectedCoverTemplate() {
        return CoverTemplate.NONE;
    }

    public void addCommitInputListener(ActionListener listener) {
        commitButton.addActionListener(listener);
    }

    public void setCommitEnabled(boolean commitEnabled) {
        commitButton.setEnabled(commitEnabled);
    }

    public void addCancelInputListener(ActionListener listener) {
        cancelButton.addActionListener(listener);
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        cancelButton.setEnabled(cancelEnabled);
    }

    /**
     * @return false only if the user committed the dialog.
     */
    public boolean wasCanceled() {
        return dialogWasCanceled;
    }

    /**
     * Called whenever one of the <code>JButton</code> components
     * in this dialog is clicked.
     */
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();

        if (cmd.equals(COMMIT_COMMAND)) {
            // At this point, all user inputs have been approved.
            dialogWasCanceled = false;
            // The only place a commit is recorded.
            dispose();
        } else if (cmd.equals(CANCEL_COMMAND)) {
            // Dialog was explicitly canceled.
            dispose();
        }
    }

    public void changedUpdate(DocumentEvent event) {
        // Any text edit in either field re-checks both the count and the password.
        setCommitEnabled(textInputsAreValid());
    }

    public void insertUpdate(DocumentEvent event) {
        changedUpdate(event);
    }

    public void removeUpdate(DocumentEvent event) {
        changedUpdate(event);
    }

    /**
     * Only PageSize changes are expected here.
     */
    public void itemStateChanged(ItemEvent event) {
        // Only the page-size combo matters here, because this listener may also be attached to the
        // font combos. A change fires both DESELECTED and SELECTED; recomputing twice gives the
        // same result.
        if (event.getSource().equals(pageSizeComboBox)) {
            setPageSizePasswordComponentsVisible(selectedPageSizeIsRestricted());

            setCommitEnabled(textInputsAreValid());
        }
    }

    private JPanel createInteriorPanel(String title) {
        JPanel interior = new JPanel();
        interior.setBorder(BorderFactory.createTitledBorder(title));
        interior.setLayout(new GridBagLayout());

        return interior;
    }

    private boolean textInputsAreValid() {
        return pageCountIsValid() && pageSizePasswordIsValid();
    }

    private boolean pageCountIsValid() {
        // With no page-count field the count never blocks Finish; otherwise it must parse to a
        // positive int.
        return (!usingPageCount || (usingPageCount && getPageCount() > 0));
    }

    private boolean pageSizePasswordIsValid() {
        boolean selectedPageSizeIsRestricted = selectedPageSizeIsRestricted();

        // The password is checked only while a restricted size is selected, and it must match
        // exactly: case-sensitive and untrimmed. Text typed earlier is kept when switching to an
        // unrestricted size.
        return (!selectedPageSizeIsRestricted ||
                selectedPageSizeIsRestricted && RESTRICTED_PAGE_SIZE_PASSWORD.equals(getPageSizePasswordFieldText()));
    }

    private boolean selectedPageSizeIsRestricted() {
        PageSize selectedPageSize = getSelectedPageSize();

        // Membership uses the collection's contains(), so PageSize equality decides it.
        return restrictedPageSizes.contains(selectedPageSize);
    }

    /**
     * Method objective is to fail quickly.
     *
     * @param argument name of supposedly non-null object.
     * @param value supposedly non-null object.
     *
     * @throws NullPointerException if {@code value} is {@code null}.
     */
    private void checkArgument(String argument, String value, boolean failOnEmptyString) {
        if (value == null) {
            throw new NullPointerException(String.format(
                    "The %s argument can not be null.", argument));
        }

        // StringUtils.isBlank also rejects whitespace-only text.
        if (value != null && failOnEmptyString && StringUtils.isBlank(value)) {
            throw new IllegalArgumentException(String.format(
                    "The %s argument must contain at least one visible character.", argument));
        }
    }

    /**
     * Method objective is to fail quickly.
     *
     * @param argument name of supposedly non-null object.
     * @param value supposedly non-null collection.
     *
     * @throws NullPointerException if {@code value} is {@code null}.
     */
    private void checkArgument(String argument, Collection<?> value, boolean failOnEmptyCollection) {
        if (value == null) {
            throw new NullPointerException(String.format(
                    "The %s argument can not be null.", argument));
        }

        // A required collection must be non-empty so every combo has at least one item to select.
        if (value != null && failOnEmptyCollection && value.size() == 0) {
            throw new IllegalArgumentException(String.format(
                    "The %s argument must contain at least one value.", argument));
        }
    }

    private <T extends Comparable<T>> JComboBox createSortedComboBox(Collection<T> collection, T initialValue, ListCellRenderer renderer) {
        // The items are copied into a new Vector, so sorting never reorders the caller's
        // collection. Duplicates are kept.
        Vector<T> vector = new Vector<>(collection);
        Collections.sort(vector);

        JComboBox box = new JComboBox(vector);
        // JComboBox selects the first item on construction. A non-null initial value missing from
        // the list leaves that first item selected.
        box.setSelectedItem(initialValue);

        if (renderer != null) {
            box.setRenderer(renderer);
        }

        return box;
    }

    private <T> JComboBox createComboBox(Collection<T> collection, T initialValue, ListCellRenderer renderer) {
        Vector<T> vector = new Vector<T>(collection);

        JComboBox box = new JComboBox(vector);
        box.setSelectedItem(initialValue);

        if (renderer != null) {
            box.setRenderer(renderer);
        }

        return box;
    }

    private void updatePageRangeCombo(CoverTemplate initial) {
        // Currently does nothing.
    }

    private class RoundingListCellRenderer extends JLabel implements ListCellRenderer {

        public RoundingListCellRenderer() {
            // JLabel is not opaque by default, and the selection background would not paint
            // without this.
            setOpaque(true);
            // A 1-pixel pad on each side of every list cell.
            setBorder(new EmptyBorder(1, 1, 1, 1));
        }

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            if (value instanceof Float) {
                // intValue() truncates, so 10.5 and 10.9 both show as "10", and sizes 10.0 and
                // 10.5 look identical in the list.
                setText(Integer.toString(((Float)value).intValue()));
            } else {
                // A single space keeps a null row at normal height; an empty label would collapse
                // it.
                setText(value != null ? value.toString() : " ");
            }
            return this;
        }
    }

    /**
     * This listener forces an update of the {@code pageRangeComboBox}
     * whenever the {@code coverTypeComboBox} selection changes.
     */
    private class CoverTypeComboListener implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            // Passes null rather than the newly selected template.
            updatePageRangeCombo(null);
        }
    }
}
