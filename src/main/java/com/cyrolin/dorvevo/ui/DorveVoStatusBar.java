/*
 * Shows a status strip in three equal columns: position, size, rotation and DPI readouts for the
 * current box selection, page navigation with a go-to-page field, and page-view buttons. The bar
 * is a PropertyChangeListener and also attaches itself to each selected Box and to the focused
 * page or cover, so one propertyChange method handles selection changes, per-box geometry edits,
 * page focus, document open and close, and renumbering. The selection list and the focused
 * container it last subscribed to are kept in fields so it can detach from them when either
 * changes. Positions and sizes are shown with two decimals, and a readout is blank when the
 * selected boxes disagree on that value.
 */
package com.cyrolin.dorvevo.ui;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * Status bar.
 */
public class DorveVoStatusBar extends JPanel implements PropertyChangeListener {

    /**
     * Readouts for the selection; each stays empty until something is selected and is blanked when
     * the selected boxes disagree on its value.
     */
    private JLabel xLabel, yLabel, wLabel, hLabel, rLabel, dpiLabel;
    private JTextField goToPageField;
    /**
     * Selection list this bar is currently registered on as a listener; kept so the bar can detach
     * from those boxes when the selection size changes, and reused by the per-property branches of
     * propertyChange to recompute a single readout.
     */
    private List<Box> oldSelection;
    private PageEditorModel editorModel;
    private ApplicationModel appModel;
    /**
     * Formats values with exactly two fraction digits, as set in the constructor; e.g. a value of
     * 1.5 shows as 1.50.
     */
    private DecimalFormat decimalFormat = new DecimalFormat();
    private PageDisplayController pdController;
    /**
     * Built from the editor model in the constructor and used only to compute the selection's DPI.
     */
    private PageEditorServices services;
    /**
     * Focused page or cover this bar listens to, kept so it can be detached when focus moves
     * elsewhere; null before the first focus change.
     */
    private BoxContainer container;

    public DorveVoStatusBar(Map<String, Action> actionMap, PageEditorModel editorModel, ApplicationModel appModel, PageDisplayController pdController) {
        super();

        this.pdController = pdController;
        this.editorModel = editorModel;
        this.appModel = appModel;
        this.services = new PageEditorServices(this.editorModel);

        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);

        xLabel = new JLabel("");
        yLabel = new JLabel("");
        wLabel = new JLabel("");
        hLabel = new JLabel("");
        rLabel = new JLabel("");
        dpiLabel = new JLabel("");

        // Padding around the whole bar; on OS X it is replaced below by a single light gray line
        // along the top.
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

        // Zero rows lets rows grow as needed; with the three sections added at the end, this gives
        // one row of three equal-width columns.
        setLayout(new GridLayout(0, 3));

        // Readouts use the look-and-feel's label font shrunk to 10 points.
        Font statusFont = UIManager.getFont("Label.font").deriveFont(10.0f);

        xLabel.setFont(statusFont);
        yLabel.setFont(statusFont);
        wLabel.setFont(statusFont);
        hLabel.setFont(statusFont);
        rLabel.setFont(statusFont);
        dpiLabel.setFont(statusFont);

        xLabel.setVisible(true);
        yLabel.setVisible(true);
        wLabel.setVisible(true);
        hLabel.setVisible(true);
        rLabel.setVisible(true);
        dpiLabel.setVisible(true);

        javax.swing.Box labelPanel = javax.swing.Box.createHorizontalBox();
        labelPanel.add(xLabel);
        labelPanel.add(javax.swing.Box.createHorizontalStrut(2));
        labelPanel.add(yLabel);
        labelPanel.add(javax.swing.Box.createHorizontalStrut(2));
        labelPanel.add(wLabel);
        labelPanel.add(javax.swing.Box.createHorizontalStrut(2));
        labelPanel.add(hLabel);
        labelPanel.add(javax.swing.Box.createHorizontalStrut(2));
        labelPanel.add(rLabel);
        labelPanel.add(javax.swing.Box.createHorizontalStrut(2));
        labelPanel.add(dpiLabel);
        // Trailing glue takes up the spare width so the readouts stay packed to the left of their
        // column.
        labelPanel.add(javax.swing.Box.createHorizontalGlue());

        // create navigation buttons and add to status bar
        JButton firstPageButton = ButtonFactory.createToolbarButton(actionMap.get("com.cyrolin.dorvevo.actions.first_page"));
        // Text is cleared on each toolbar button built from an action, so the buttons carry no
        // caption in the bar.
        firstPageButton.setText(null);
        JButton prevPageButton = ButtonFactory.createToolbarButton(actionMap.get("com.cyrolin.dorvevo.actions.prev_page"));
        prevPageButton.setText(null);
        // Accepts a page number or the word cover in any case; only Enter triggers navigation, and
        // all other keys are ignored by the listener.
        goToPageField = new JTextField(5);
        // The maximum size keeps the field from stretching to fill the toolbar.
        goToPageField.setMaximumSize(new Dimension(50, 25));
        goToPageField.addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent event) {}
            public void keyTyped(KeyEvent event) {}
            public void keyPressed(KeyEvent event) {
                int key = event.getKeyCode();
                if (key == KeyEvent.VK_ENTER) {
                    String page = ((JTextField)event.getSource()).getText();
                    // Cover maps to page 0, which goToPage treats as the cover.
                    if (page.toLowerCase().equals("cover")) {
                        goToPage(0);
                    } else {
                        try {
                            // Non-numeric text such as 3a lands in the catch, which restores the
                            // field to the focused page's label.
                            int pageNum = Integer.parseInt(page);
                            goToPage(pageNum);
                        } catch (NumberFormatException nfe) {
                            // Reset text to current page
                            resetPageNum();
                        }
                    }
                }
            }
        });
        // Disabled until a current_document_property event reports an open document.
        goToPageField.setEnabled(false);
        goToPageField.setHorizontalAlignment(JTextField.CENTER);
        JButton nextPageButton = ButtonFactory.createToolbarButton(actionMap.get("com.cyrolin.dorvevo.actions.next_page"));
        nextPageButton.setText(null);
        JButton lastPageButton = ButtonFactory.createToolbarButton(actionMap.get("com.cyrolin.dorvevo.actions.last_page"));
        lastPageButton.setText(null);
        JToolBar navigationToolBar = new JToolBar();
        navigationToolBar.setFloatable(false);
        navigationToolBar.setBorderPainted(false);
        navigationToolBar.add(firstPageButton);
        navigationToolBar.add(prevPageButton);
        navigationToolBar.add(goToPageField);
        navigationToolBar.add(nextPageButton);
        navigationToolBar.add(lastPageButton);
        javax.swing.Box navBox = javax.swing.Box.createHorizontalBox();
        navBox.add(javax.swing.Box.createHorizontalGlue()); // centers toolbar
        navBox.add(navigationToolBar);
        navBox.add(javax.swing.Box.createHorizontalGlue()); // centers toolbar

        // create view buttons and add to the view box
        JButton singlePageButton = ButtonFactory.createToolbarButton(actionMap.get("com.cyrolin.dorvevo.actions.one_page_view"));
        singlePageButton.setText(null);
        JButton twoPageButton = ButtonFactory.createToolbarButton(actionMap.get("com.cyrolin.dorvevo.actions.two_page_view"));
        twoPageButton.setText(null);
        JToolBar viewToolBar = new JToolBar();
        viewToolBar.setFloatable(false);
        viewToolBar.setBorderPainted(false);
        viewToolBar.add(singlePageButton);
        viewToolBar.add(twoPageButton);
        javax.swing.Box viewBox = javax.swing.Box.createHorizontalBox();
        viewBox.add(javax.swing.Box.createHorizontalGlue()); // right-aligns toolbar
        viewBox.add(viewToolBar);

        // On OS X the padding border set earlier is swapped for a top line.
        if (ApplicationModel.IS_OSX) {
            setBorder(new SimpleLineBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
        }

        add(labelPanel);
        add(navBox);
        add(viewBox);
    }

    /**
     * Loads page num when it lies in 1 to the count of Page objects in the current data store,
     * loads the cover for 0, and otherwise restores the field to the focused page's number; e.g.
     * with 5 pages, entering 9 or -2 resets the field instead of navigating. The count is read on
     * each call, so the range follows pages being added or removed.
     */
    private void goToPage(int num) {
        int totalPages = appModel.getCurrentDataStore().count(Page.class);

        if (num > 0 && num <= totalPages) {
            pdController.loadPage(num);
        } else if (num == 0) {
            // go to cover
            pdController.loadCover();
        } else {
            // Reset field to current page as entered number was out of bounds
            if (editorModel.getFocusedPage() instanceof Page) {
                goToPageField.setText(((Page) editorModel.getFocusedPage()).getNumber() + "");
            }
        }
    }

    /**
     * Shows the focused page's number, or Cover when a cover has focus; with any other focus or
     * none, the field text is left unchanged.
     */
    private void resetPageNum() {
        // Reset text to current page
        if (editorModel.getFocusedPage() instanceof Page) {
            goToPageField.setText(((Page) editorModel.getFocusedPage()).getNumber() + "");
        } else if (editorModel.getFocusedPage() instanceof Cover) {
            goToPageField.setText("Cover");
        }
    }

    /**
     * Dispatches on the property name. Selection-size events rebuild every readout and move the
     * box listeners, the geometry events recompute one readout from the stored selection, and the
     * page and document events keep the go-to-page field in step.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String propName = event.getPropertyName();
        // The old and new values are cast to Integer, so this event must carry selection counts.
        if (propName.equals("com.cyrolin.dorvevo.model.selection_size_property")) {
            // Remove listeners from old selection
            if (oldSelection != null) {
                for (Box box : oldSelection) {
                    box.removePropertyChangeListener(this);
                }
            }
            // Update labels & add box listeners
            if ((Integer) event.getNewValue() > 0) {
                // The new selection is stored and each box gets this bar as a listener, so later
                // x, y, width, height or rotation events from any selected box land in the
                // branches below.
                oldSelection = editorModel.getSelectionList();

                for (Box box : oldSelection) {
                    box.addPropertyChangeListener(this);
                }

                Float x = getSelectionX(oldSelection);
                Float y = getSelectionY(oldSelection);
                Float w = getSelectionW(oldSelection);
                Float h = getSelectionH(oldSelection);
                Integer r = getSelectionR(oldSelection);
                Integer dpi = services.getSelectionDPI(oldSelection);

                if (x == null) {
                    xLabel.setText("");
                } else {
                    xLabel.setText("X: " + decimalFormat.format(PixelUtil.pixelsToInches(x.floatValue(), 72.0)));
                }
                if (y == null) {
                    yLabel.setText("");
                } else {
                    yLabel.setText("Y: " + decimalFormat.format(PixelUtil.pixelsToInches(y.floatValue(), 72.0)));
                }
                // DPI is shown only alongside a width, so a blank W also blanks DPI.
                if (w == null) {
                    wLabel.setText("");
                    dpiLabel.setText("");
                } else {
                    wLabel.setText("W: " + decimalFormat.format(PixelUtil.pixelsToInches(w.floatValue(), 72.0)));
                    dpiLabel.setText("DPI: " + dpi);
                }
                if (h == null) {
                    hLabel.setText("");
                } else {
                    hLabel.setText("H: " + decimalFormat.format(PixelUtil.pixelsToInches(h.floatValue(), 72.0)));
                }
                if (r == null) {
                    rLabel.setText("");
                } else {
                    rLabel.setText("R: " + r);
                }
            } else if ((Integer) event.getOldValue() > 0 && (Integer) event.getNewValue() == 0) {
                // Clear labels if deselecting image
                xLabel.setText("");
                yLabel.setText("");
                wLabel.setText("");
                hLabel.setText("");
                rLabel.setText("");
                dpiLabel.setText("");
            }
        } else if (propName.equals("com.cyrolin.dorvevo.model.x_property")) {
            Float x = getSelectionX(oldSelection);
            if (x == null) {
                xLabel.setText("");
            } else {
                xLabel.setText("X: " + decimalFormat.format(PixelUtil.pixelsToInches(x.floatValue(), 72.0)));
            }
        } else if (propName.equals("com.cyrolin.dorvevo.model.y_property")) {
            Float y = getSelectionY(oldSelection);
            if (y == null) {
                yLabel.setText("");
            } else {
                yLabel.setText("Y: " + decimalFormat.format(PixelUtil.pixelsToInches(y.floatValue(), 72.0)));
            }
        } else if (propName.equals("com.cyrolin.dorvevo.model.width_property") || propName.equals("com.cyrolin.dorvevo.model.image_width_property")) {
            // Both the box width and the image width events refresh W together with DPI.
            Float w = getSelectionW(oldSelection);
            Integer dpi = services.getSelectionDPI(oldSelection);
            if (w == null) {
                wLabel.setText("");
                dpiLabel.setText("");
            } else {
                wLabel.setText("W: " + decimalFormat.format(PixelUtil.pixelsToInches(w.floatValue(), 72.0)));
                dpiLabel.setText("DPI: " + dpi);
            }
        } else if (propName.equals("com.cyrolin.dorvevo.model.height_property") || propName.equals("com.cyrolin.dorvevo.model.image_height_property")) {
            // Both the box height and the image height events refresh H.
            Float h = getSelectionH(oldSelection);
            if (h == null) {
                hLabel.setText("");
            } else {
                hLabel.setText("H: " + decimalFormat.format(PixelUtil.pixelsToInches(h.floatValue(), 72.0)));
            }
        } else if (propName.equals("com.cyrolin.dorvevo.model.rotation_property")) {
            Integer r = getSelectionR(oldSelection);
            if (r == null) {
                rLabel.setText("");
            } else {
                rLabel.setText("R: " + r);
            }
        } else if (propName.equals("com.cyrolin.dorvevo.model.focused_page_property")) {
            // A new page has been selected
            // Switch listening to that page
            if (container != null) {
                container.removePropertyChangeListener(this);
            }
            // The new value is cast to BoxContainer and may be null, in which case no container is
            // listened to.
            container = (BoxContainer) event.getNewValue();
            if (container != null) {
                container.addPropertyChangeListener(this);
            }
            // Update goToPage field value
            resetPageNum();
        } else if (propName.equals("com.cyrolin.dorvevo.model.current_document_property")) {
            // Enable goToPageField if doc open, disable if not
            goToPageField.setEnabled(event.getNewValue() != null);
            // Any open or close clears the field; the next focused_page_property event fills it
            // again through resetPageNum.
            goToPageField.setText("");
        } else if (propName.equals("com.cyrolin.dorvevo.model.page_number_property")) {
            // Page numbers changed. Just reset goToPageField value
            resetPageNum();
        }
    }

    /**
     * Keeps the first non-null X from the list and returns null as soon as a later box's X differs
     * from it; an empty list also gives null. E.g. X values 10, 10, 10 give 10, while 10, 12 give
     * null and the X readout is blanked. The Y, W, H and R helpers below follow the same rule.
     */
    private Float getSelectionX(List<Box> boxList) {
        Float initX = null;
        Float tempX = null;
        Iterator<Box> box = boxList.iterator();
        while (box.hasNext()) {
            tempX = box.next().getX();
            if (initX == null) {
                initX = tempX;
            } else if (initX != null && !(initX.equals(tempX))) {
                initX = null;
                break;
            }
        }
        return initX;
    }

    private Float getSelectionY(List<Box> boxList) {
        Float initY = null;
        Float tempY = null;
        Iterator<Box> box = boxList.iterator();
        while (box.hasNext()) {
            tempY = box.next().getY();
            if (initY == null) {
                initY = tempY;
            } else if (initY != null && !(initY.equals(tempY))) {
                initY = null;
                break;
            }
        }
        return initY;
    }

    private Float getSelectionW(List<Box> boxList) {
        Float initW = null;
        Float tempW = null;
        Iterator<Box> box = boxList.iterator();
        while (box.hasNext()) {
            tempW = box.next().getWidth();
            if (initW == null) {
                initW = tempW;
            } else if (initW != null && !(initW.equals(tempW))) {
                initW = null;
                break;
            }
        }
        return initW;
    }

    private Float getSelectionH(List<Box> boxList) {
        Float initH = null;
        Float tempH = null;
        Iterator<Box> box = boxList.iterator();
        while (box.hasNext()) {
            tempH = box.next().getHeight();
            if (initH == null) {
                initH = tempH;
            } else if (initH != null && !(initH.equals(tempH))) {
                initH = null;
                break;
            }
        }
        return initH;
    }

    /**
     * The same rule is applied to rotation, using Integer.equals so that 90 against 90 matches
     * regardless of boxing identity.
     */
    private Integer getSelectionR(List<Box> boxList) {
        Integer initR = null;
        Integer tempR = null;
        Iterator<Box> box = boxList.iterator();
        while (box.hasNext()) {
            tempR = box.next().getRotation();
            if (initR == null) {
                initR = tempR;
            } else if (initR != null && !(initR.equals(tempR))) {
                initR = null;
                break;
            }
        }
        return initR;
    }
}
