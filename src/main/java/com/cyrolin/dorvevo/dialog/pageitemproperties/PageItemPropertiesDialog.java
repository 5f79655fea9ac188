/*
 * Shows a dialog of property tabs for the editor's current selection and snapshots the selected
 * boxes when it opens, so that edits can be rolled back. The panels edit the live boxes in the
 * model. OK asks the general and drop-shadow panels to close and then takes a new snapshot, while
 * Cancel copies the snapshot's fields back onto the live boxes, matched by UUID. Which tabs appear
 * depends on the kinds of box in the selection. Closing the window always runs the rollback, so
 * taking a new snapshot on OK is what keeps OK's changes.
 */
package com.cyrolin.dorvevo.dialog.pageitemproperties;

import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class PageItemPropertiesDialog extends JDialog implements ActionListener, WindowListener {

    final JPanel jPanelMain = new JPanel();
    final BorderLayout borderLayout1 = new BorderLayout();
    final BorderLayout borderLayout2 = new BorderLayout();
    final JPanel jPanelButtons = new JPanel();
    final JButton jButtonOK = new JButton("OK");
    final JButton jButtonCancel = new JButton("Cancel");
    final JTabbedPane jTabbedPane = new JTabbedPane();
    final PageItemGeneralPropertiesPanel jPanelGeneral;
    final PageItemColorPropertiesPanel jPanelColor;
    final PageItemDropShadowPropertiesPanel jPanelDropShadow;
    final PageItemTextPropertiesPanel jPanelText;
    final PageItemPicturePropertiesPanel jPanelPic;

    private final PageEditorModel editorModel;
    /**
     * Undo snapshot of the selection; it is replaced on OK so that the rollback in windowClosed
     * restores the committed values.
     */
    private List<Box>        originalPageItems;
    
    public PageItemPropertiesDialog(Frame owner, String title, boolean modal, final PageEditorModel model,
                                    final AttachmentManager attManager, final DataStoreManager dsManager,
                                    final DialogServices dialogs, boolean allowReplacement) {
        super(owner, title, modal);
        editorModel         = model;
        // The snapshot is taken before any tab exists, so it reflects the selection as it was when
        // the dialog opened.
        originalPageItems   = cloneSelectedBoxes();
        
        // With DISPOSE_ON_CLOSE, closing from the title bar disposes the dialog and fires
        // windowClosed, which rolls back, so it behaves like Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jPanelMain.setLayout(borderLayout1);
        getContentPane().setLayout(borderLayout2);
        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        jPanelMain.add(jTabbedPane, BorderLayout.CENTER);

        jPanelMain.add(jPanelButtons, BorderLayout.SOUTH);

        addWindowListener(this);
        jButtonOK.setName("PIPD.OKButton");
        jButtonOK.addActionListener(this);
        jButtonCancel.setName("PIPD.CancelButton");
        jButtonCancel.addActionListener(this);
        jPanelButtons.add(jButtonOK);
        jPanelButtons.add(jButtonCancel);

        // All five panels are built whatever the selection; the picture panel shows "None" when
        // the selection is not a single picture.
        jPanelGeneral = new PageItemGeneralPropertiesPanel(model, owner);
        jPanelPic     = new PageItemPicturePropertiesPanel(model, dsManager, dialogs, allowReplacement);
        jPanelColor   = new PageItemColorPropertiesPanel(model);
        jPanelDropShadow = new PageItemDropShadowPropertiesPanel(model, owner);
        jPanelText    = new PageItemTextPropertiesPanel(model, attManager);

        //Find out which box is selected so that appropriate panels can be
        //displayed.
        
        boolean isPortraitGroupBoxSelected = false;
        boolean isShapeBoxSelected         = false;
        boolean isPictureBoxSelected       = false;
        boolean isTextBoxSelected          = false;
        
        // Pictures and text boxes are tested before ShapeBox because resetSelectedBoxes treats
        // both as ShapeBox; testing ShapeBox first would catch them and leave their own flags
        // unset.
        for(Box box : model.getSelectionList()) {
            if (box instanceof PictureBox)
                isPictureBoxSelected = true;
            else
            if (box instanceof TextBox)
                isTextBoxSelected = true;
            else
            if (box instanceof ShapeBox)
                isShapeBoxSelected = true;
            else
            if (box instanceof PortraitGroupBox)
                isPortraitGroupBoxSelected = true;
        }
        
        jTabbedPane.add(jPanelGeneral, "General");
        // Each tab is hidden when any incompatible kind is present. For example, a selection of
        // one picture and one text box hides Picture (text present), Text (picture present) and
        // Drop Shadow (text present), leaving only General and Color.
        if (!isShapeBoxSelected && !isTextBoxSelected && !isPortraitGroupBoxSelected) {
            jTabbedPane.add(jPanelPic, "Picture");
        }
        jTabbedPane.add(jPanelColor, "Color");
        if (!isShapeBoxSelected && !isPictureBoxSelected) {        
            jTabbedPane.add(jPanelText, "Text");
        }
        if (!isPortraitGroupBoxSelected && !isShapeBoxSelected && !isTextBoxSelected) {        
            jTabbedPane.add(jPanelDropShadow, "Drop Shadow");
        }

        // Sizes the dialog to fit the tabs that were added.
        pack();
    }
    
    /**
     * Undo any modifications.
     */
    private void cancelPropertyChanges() {
        resetSelectedBoxes();
    }
    
    /**
     * Commit any outstanding panel modifications.
     * 
     */
    private void commitPropertyChanges() {
        jPanelGeneral.closePanel();
        jPanelDropShadow.closePanel();
        originalPageItems = cloneSelectedBoxes();
    }

    /**
     * Any action disposes the dialog. OK commits first and Cancel restores first, and dispose then
     * fires windowClosed, which restores again from the current snapshot.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(jButtonOK)) {
            commitPropertyChanges();
        } else if (e.getSource().equals(jButtonCancel)) {
            cancelPropertyChanges();
        }
        dispose();
    }

    /**
     * Matches each snapshot box to a live selected box by UUID. Boxes that left the selection are
     * skipped, and boxes added since the snapshot are untouched. Geometry is copied for every
     * match, portrait groups get border settings, and all other boxes are cast to ShapeBox for
     * stroke and fill before the picture- or text-specific fields.
     */
    private void resetSelectedBoxes() {
        List<Box> selectionItems = editorModel.getSelectionList();
        
        for (Box oldBox : originalPageItems) {
            for (Box newBox : selectionItems) {
                if (oldBox.getUUID().equals(newBox.getUUID())) {
                    newBox.setX(oldBox.getX());
                    newBox.setY(oldBox.getY());
                    newBox.setWidth(oldBox.getWidth());
                    newBox.setHeight(oldBox.getHeight());
                    newBox.setRotation(oldBox.getRotation());
                    newBox.setZ(oldBox.getZ());
                    if (newBox instanceof PortraitGroupBox) {
                        ((PortraitGroupBox)newBox).setBorderStroke(((PortraitGroupBox)oldBox).getBorderStroke());
                        ((PortraitGroupBox)newBox).setBorderColor(((PortraitGroupBox)oldBox).getBorderColor());                        
                    } else {
                        ((ShapeBox)newBox).setStroke(((ShapeBox)oldBox).getStroke());
                        ((ShapeBox)newBox).setStrokeColor(((ShapeBox)oldBox).getStrokeColor());
                        ((ShapeBox)newBox).setFillColor(((ShapeBox)oldBox).getFillColor());
                        if (newBox instanceof PictureBox) {
                            ((PictureBox)newBox).setPictureX(((PictureBox)oldBox).getPictureX());
                            ((PictureBox)newBox).setPictureY(((PictureBox)oldBox).getPictureY());
                            ((PictureBox)newBox).setPictureWidth(((PictureBox)oldBox).getPictureWidth());
                            ((PictureBox)newBox).setPictureHeight(((PictureBox)oldBox).getPictureHeight());
                            ((PictureBox)newBox).setPictureRotation(((PictureBox)oldBox).getPictureRotation());
                            ((PictureBox)newBox).setShadow(((PictureBox)oldBox).getShadow());
                        } else if (newBox instanceof TextBox) {
                            ((TextBox)newBox).setTypeface(((TextBox)oldBox).getTypeface());
                            ((TextBox)newBox).setTextSize(((TextBox)oldBox).getTextSize());
                            ((TextBox)newBox).setTextColor(((TextBox)oldBox).getTextColor());
                            ((TextBox)newBox).setOutlineColor(((TextBox)oldBox).getOutlineColor());
                        }
                    }
                }
            }            
        }
    }

    /**
     * Copy the currently selected boxes, if any, for undo.
     *
     */
    private List<Box> cloneSelectedBoxes() {
        // Copies each box with its type's copy constructor, testing the more specific types first;
        // a box of any other type is not copied and so cannot be restored.
        List<Box> selectedBoxes = editorModel.getSelectionList();
        List<Box> copyList      = new LinkedList<>();
                
        for(Box box : selectedBoxes) {
            if (box instanceof PictureBox)
                copyList.add(new PictureBox((PictureBox)box));
            else
            if (box instanceof TextBox)
                copyList.add(new TextBox((TextBox)box));
            else
            if (box instanceof ShapeBox)
                copyList.add(new ShapeBox((ShapeBox)box));
            else
            if (box instanceof PortraitGroupBox)
                copyList.add(new PortraitGroupBox((PortraitGroupBox)box));

        }
        
        return copyList;
    }

    public void windowOpened(WindowEvent e) {
        editorModel.getFocusedPage();
    }

    public void windowClosing(WindowEvent e) {
    }

    /**
     * Runs after every dispose, whether from OK, Cancel or the title bar; after OK the snapshot
     * matches the live boxes, so this restores the committed values.
     */
    public void windowClosed(WindowEvent e) {
        cancelPropertyChanges();
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }
}
