package com.cyrolin.dorvevo.dialog.pageitemproperties;

import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.ui.SpringUtilities;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.concurrent.Semaphore;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;

/**
 * This panel shows the properties common to the various types of selected page items.
 */
public class PageItemGeneralPropertiesPanel extends JPanel
{    
    private static final int numPairs = 5; //the number of label/field pairs
    
    private JLabel xLabel = new JLabel ("X: ", JLabel.TRAILING);
    private JLabel yLabel = new JLabel ("Y: ", JLabel.TRAILING);
    private JLabel widthLabel = new JLabel ("Width: ", JLabel.TRAILING);
    private JLabel heightLabel = new JLabel ("Height: ", JLabel.TRAILING);
    private JLabel rotateLabel = new JLabel ("Rotate: ", JLabel.TRAILING);
    private JFormattedTextField xTextField = null;
    private JFormattedTextField yTextField = null;
    private JFormattedTextField widthTextField = null;
    private JFormattedTextField heightTextField = null;
    private JFormattedTextField rotateTextField = null;
    
    private final PageEditorModel editorModel;
    private final Frame ownerFrame;
    
    //class variables to hold the values X,Y,width, height, and rotation.
    private Integer x = null, y = null, width = null, height = null, rotate = null;
    
    //semaphore objects ensure that only one action can mutate the
    //x, y, width, height or rotation values within this class at a time.
    private Semaphore xSemaphore = new Semaphore(1), ySemaphore = new Semaphore(1),
            heightSemaphore = new Semaphore(1), widthSemaphore = new Semaphore(1),
            rotationSemaphore = new Semaphore(1);
    
    /**
     * Constructor for the panel which will display the properties common to
     * any component.
     * 
     * @param model the model which manages the page edititng.
     * @param owner the owner of the dialog for this panel.
     */
    public PageItemGeneralPropertiesPanel (final PageEditorModel model, final Frame owner)
    {
        editorModel = model;
        ownerFrame = owner;
        
        xTextField = getXComponent();
        yTextField = getYComponent();
        widthTextField = getWidthComponent();
        heightTextField = getHeightComponent();
        rotateTextField = getRotateComponent();
        
        setLayout(new SpringLayout());

        xLabel.setLabelFor(xTextField);
        yLabel.setLabelFor(yTextField);
        widthLabel.setLabelFor(widthTextField);
        heightLabel.setLabelFor(heightTextField);
        rotateLabel.setLabelFor(rotateTextField);        
        
        add (xLabel);
        add (xTextField);
        add (yLabel);
        add (yTextField);
        add (widthLabel);
        add (widthTextField);
        add (heightLabel);
        add (heightTextField);
        add (rotateLabel);
        add (rotateTextField);
        
        boolean isPortraitGroupBoxSelected = false;
        // One portrait group anywhere in the selection hides the size and rotation rows for the
        // whole panel, even when other box types are also selected.
        for (Box box : model.getSelectionList()) {
            if (box instanceof PortraitGroupBox) {
                isPortraitGroupBoxSelected = true;
            }
        }
        
        if (isPortraitGroupBoxSelected) {
            widthTextField.setVisible(false);
            heightTextField.setVisible(false);
            rotateTextField.setVisible(false);
            widthLabel.setVisible(false);
            heightLabel.setVisible(false);
            rotateLabel.setVisible(false);
        }
        
        // SpringUtilities lays the children out as numPairs rows of label and field (ten
        // children). Hidden portrait-group rows still hold their grid slots, so the row count
        // stays 5.
        SpringUtilities.makeCompactGrid(this, numPairs, 2, 6, 6, 6, 6);     
        // This runs last so the fields start out showing the selection's shared values. It also
        // sets x, y, width, height and rotate, which the setters compare against.
        updateDisplayedSelectionProperties();
        
    }//end primary constructor
    
    /**
     * This method returns the panel's x value. At the time a new PageItemGeneralPropertiesPanel
     * is create, the x value is gotten from the selected object. That x value is
     * not automatically to the selected object's x value. It is only set to 
     * the selected object's x value if the components x text field is committed.
     * 
     * @return the PageItemGeneralPopertiesPanel's x value.
     */
    public Integer getItemX ()
    {
        return x;
    }
    
    /**
     * This method sets the new x value.
     * @param x the new x value.
     */
    public void setItemX (Integer x)
    {
        if (x != null && x != this.x) {
            for (Box box : editorModel.getSelectionList()) {
                // Boxes already at x are left untouched, so their pictures are not shifted.
                if (x != null && x != (int) box.getX()) {
                    int initialx = (int) box.getX();
                    box.setX(x);
                    if (box instanceof PictureBox) {
                        if (((PictureBox) box).getPicture() != null) {
                            ((PictureBox) box).setPictureX(((PictureBox) box).getPictureX() + (x - initialx));
                        }
                    }
                }
            }
            // The displayed values are re-read from the boxes rather than taken from the argument.
            updateDisplayedSelectionProperties();
        }
    }
    
    /**
     * This method returns the y value.
     * @return the Y value.
     */
    public Integer getItemY ()
    {
        return y;
    }

    /**
     * This method sets the new y value.
     * @param y the new y value.
     */
    public void setItemY (Integer y)
    {
        if (y != null && y != this.y) {
            for (Box box : editorModel.getSelectionList()) {
                // Boxes already at y are left untouched, so their pictures are not shifted.
                if (y != null && y != (int) box.getY()) {
                    int initialY = (int) box.getY();
                    box.setY(y);
                    if (box instanceof PictureBox) {
                        if (((PictureBox) box).getPicture() != null) {
                            ((PictureBox) box).setPictureY(((PictureBox) box).getPictureY() + (y - initialY));
                        }
                    }
                }
            }
            updateDisplayedSelectionProperties();
        }
    }
    
    /**
     * This method returns the width value.
     * @return the width value.
     */
    public Integer getItemWidth ()
    {
        return width;
    }
    
    /**
     * This method sets the new width value.
     * @param width the new width value.
     */
    public void setItemWidth (Integer width)
    {
        if (width != null) {
            // A null this.width means the selected boxes differ in width, so any valid entry is
            // applied to all of them.
            if (this.width == null || (this.width != null && width != this.width)) {
                BoxContainer page = editorModel.getFocusedPage();
                // The maximum is the page width less one inch at 72 pixels per inch. For example,
                // a 612-pixel page gives 540 pixels, shown as 7.5 inches in the message.
                int maxWidth = (int) (page.getWidth() - (72*1));
                if (width > maxWidth) {
                    JOptionPane.showMessageDialog(ownerFrame, "The width entered is too large. The maximum width for this page is "+
                            PixelUtil.pixelsToInches(maxWidth, 72.0),
                            "Invalid Width", JOptionPane.ERROR_MESSAGE);
                } else if (width <= 32) {
                    JOptionPane.showMessageDialog(ownerFrame, "The width must be greater than 0.5.",
                            "Invalid Width", JOptionPane.ERROR_MESSAGE);
                } else {
                    for (Box box : editorModel.getSelectionList()) {
                        if (width != null && width != (int) box.getWidth()) {
                            int initialWidth = (int) box.getWidth();
                            int initialHeight = (int) box.getHeight();
                            Double newHeight = null;
                            box.setWidth(width);
                            // The height scales by the same factor as the width. For example,
                            // 200x100 resized to width 300 gives height 300/200*100 = 150.
                            if (box.getResizeHint().equals(ResizeHint.MAINTAIN_ASPECT_RATIO)) {
                                newHeight = ((double) width / (double) initialWidth) * initialHeight;
                                box.setHeight(Math.round(newHeight)); 
                            }
                            if (box instanceof PictureBox) {
                                PictureBox tempBox = (PictureBox) box;
                                if (((PictureBox) box).getPicture() != null) {
                                    // The picture inside grows by the same pixel amounts as its
                                    // frame.
                                    tempBox.setPictureHeight(tempBox.getPictureHeight() +
                                            (newHeight != null ? Math.round(newHeight) - initialHeight : 0));
                                    tempBox.setPictureWidth(tempBox.getPictureWidth() +
                                            (width - initialWidth));
                                }
                            }
                        }
                    }
                }
                // This also runs after a rejected value, so the field text is reset to the
                // selection's current values.
                updateDisplayedSelectionProperties();
            }
        }
    }
    
    /**
     * This method returns the height value.
     * @return the height value.
     */
    public Integer getItemHeight ()
    {
        return height;
    }
    
    /**
     * This method sets the new height value.
     * @param height the new height value.
     */
    public void setItemHeight (Integer height)
    {
        if (height != null) {
            if (this.height == null || (this.height != null && height != this.height)) { 
                BoxContainer page = editorModel.getFocusedPage();
                // Same limits as width: the page height less one inch, and more than 32 pixels.
                int maxHeight = (int) (page.getHeight() - (72*1));
                if (height > maxHeight) {
                    JOptionPane.showMessageDialog(ownerFrame, "The height entered is too large. The maximum height for this page is "+
                            PixelUtil.pixelsToInches(maxHeight, 72.0),
                            "Invalid Height", JOptionPane.ERROR_MESSAGE);
                } else if (height <= 32) {
                    JOptionPane.showMessageDialog(ownerFrame, "The height must be greater than 0.5.",
                            "Invalid Height", JOptionPane.ERROR_MESSAGE);
                } else {
                    for (Box box : editorModel.getSelectionList()) {
                        if (height != null && height.intValue() != (int) box.getHeight()) {
                            int initialHeight = (int) box.getHeight();
                            int initialWidth = (int) box.getWidth();
                            Double newWidth = null;
                            box.setHeight(height);
                            if (box.getResizeHint().equals(ResizeHint.MAINTAIN_ASPECT_RATIO)) {
                                // The width scales by the same factor as the height. For example,
                                // 200x100 resized to height 150 gives width 150/100*200 = 300.
                                newWidth = ((double) height / (double) initialHeight) * initialWidth;
                                box.setWidth(Math.round(newWidth)); 
                            }
                            if (box instanceof PictureBox) {
                                PictureBox tempBox = (PictureBox) box;
                                if (((PictureBox) box).getPicture() != null) {
                                    tempBox.setPictureHeight(tempBox.getPictureHeight() +
                                            (height - initialHeight));
                                    tempBox.setPictureWidth(tempBox.getPictureWidth() +
                                            (newWidth != null ? Math.round(newWidth) - initialWidth : 0));
                                }
                            }
                        }
                    }
                }
                updateDisplayedSelectionProperties();
            }
        }
    }
    
    /**
     * This method gets the rotate value of the selection. (0-359)
     * @return the rotate value of the selection.
     */
    public Integer getItemRotate ()
    {
        return rotate;
    }

    /**
     * This method sets the rotate value of the selected shapes. (0-359)
     * @param rotate the rotate value of the selected shapes.
     */
    public void setItemRotate (Integer rotate)
    {
        if (rotate != null && rotate != this.rotate) {
            for (Box box : editorModel.getSelectionList()) {
                // Only ShapeBox carries a rotation; other selected boxes are skipped.
                if (box instanceof ShapeBox){
                    int initialRotation = ((ShapeBox) box).getRotation();
                    if (initialRotation != rotate) {
                        ((ShapeBox) box).setRotation(rotate);
                    }
                }
            }
            updateDisplayedSelectionProperties();
        }
    }
    
    /**
     * This panel should be closed before closing the page containing the element
     * used in this panel. The panel will commit any changes that may not currently
     * be committed.
     */
    public void closePanel ()
    {
        // make sure no other threads are trying to change the model.        
        xSemaphore.acquireUninterruptibly();
        // All five permits are taken before the fields are read. Any focus-lost or Enter commit
        // fired during the close then finds its permit gone and does nothing, so each value is
        // applied only once, here.
        ySemaphore.acquireUninterruptibly();
        widthSemaphore.acquireUninterruptibly();
        heightSemaphore.acquireUninterruptibly();
        rotationSemaphore.acquireUninterruptibly();
        
        BoxContainer page = editorModel.getFocusedPage();        
        Integer x = getXField();
        Integer y = getYField();
        Integer width = getWidthField();
        Integer height = getHeightField();
        Integer rotation = getRotateField();
        
        // Sizes are in pixels at 72 per inch, so 72 is a one-inch margin. For example, a
        // 612-pixel-wide page allows widths below 540.
        int maxHeight = (int) (page.getHeight() - (72*1));
        int maxWidth = (int) (page.getWidth() - (72*1));
        
        //update xField
        if (x != null && !x.equals(this.x) &&
                x.intValue() > 0)
        {
            for (Box box : editorModel.getSelectionList()) {
                if (x!= null && x != (int) box.getX()) {
                    int initialX = (int) box.getX();
                    box.setX(x);
                    if (box instanceof PictureBox) {
                        ((PictureBox) box).setPictureX(((PictureBox) box).getPictureX() 
                                + (x - initialX));
                    }
                }
            }
        }
        
        //update yField
        if (y != null && !y.equals(this.y) &&
                y.intValue() > 0)
        {
            for (Box box : editorModel.getSelectionList()) {
                if (y != null && y != (int) box.getY()) {
                    int initialY = (int) box.getY();
                    box.setY(y);
                    if (box instanceof PictureBox) {
                        ((PictureBox) box).setPictureY(((PictureBox) box).getPictureY() 
                                + (y - initialY));
                    }
                }
            }
        }
        
      //update widthField
        if (width != null && !width.equals(this.width) &&
                width > 32 && width < maxWidth && (height == null || height > 32))
        {
            for (Box box : editorModel.getSelectionList()) {
                if (width != null && width != (int) box.getWidth()) {
                    int initialWidth = (int) box.getWidth();
                    int initialHeight = (int) box.getHeight();
                    Double newHeight = null;
                    box.setWidth(width);
                    if (box.getResizeHint().equals(ResizeHint.MAINTAIN_ASPECT_RATIO)) {
                        newHeight = ((double) width / (double) initialWidth) * initialHeight;
                        box.setHeight(Math.round(newHeight)); 
                    }
                    if (box instanceof PictureBox) {
                        PictureBox tempBox = (PictureBox) box;
                        if (((PictureBox) box).getPicture() != null) {
                            tempBox.setPictureHeight(tempBox.getPictureHeight() +
                                    (newHeight != null ? Math.round(newHeight) - initialHeight : 0));
                            tempBox.setPictureWidth(tempBox.getPictureWidth() +
                                    (width - initialWidth));
                        }
                    }
                }
            }
        }
        
      //update heightField
        if (height != null && !height.equals(this.height) &&
                height > 32 && height < maxHeight && (width == null || width > 32))
        {   
            for (Box box : editorModel.getSelectionList()) {
                if (height != null && height != (int) box.getHeight()) {
                    int initialHeight = (int) box.getHeight();
                    int initialWidth = (int) box.getWidth();
                    Double newWidth = null;
                    box.setHeight(height);
                    if (box.getResizeHint().equals(ResizeHint.MAINTAIN_ASPECT_RATIO)) {
                        newWidth = ((double) height / (double) initialHeight) * initialWidth;
                        box.setWidth(Math.round(newWidth)); 
                    }
                    if (box instanceof PictureBox) {
                        PictureBox tempBox = (PictureBox) box;
                        if (((PictureBox) box).getPicture() != null) {
                            tempBox.setPictureHeight(tempBox.getPictureHeight() +
                                    (height - initialHeight));
                            tempBox.setPictureWidth(tempBox.getPictureWidth() +
                                    (newWidth != null ? Math.round(newWidth) - initialWidth : 0));
                        }
                    }
                }
            }
        }
        
      //update rotateField
        if (rotation != null && rotation != rotate)
        {
            for (Box box : editorModel.getSelectionList()) {
                if (box instanceof ShapeBox){
                    int initialRotation = ((ShapeBox) box).getRotation();
                    // Shapes already at the entered angle are left untouched.
                    if (initialRotation != rotation) {
                        ((ShapeBox) box).setRotation(rotation);
                    }
                }
            }
        }
        
        //release locks on editable fields.
        xSemaphore.release();
        ySemaphore.release();
        widthSemaphore.release();
        heightSemaphore.release();
        rotationSemaphore.release();

    }//end closePanel()
    
    /**
     * Reads the x, y, width, height and rotation shared by the current selection
     * and shows them in the text fields.
     */
    private void updateDisplayedSelectionProperties ()
    {        
        x = getSelectionXOffset();
        y = getSelectionYOffset();
        width = getSelectionWidth();
        height = getSelectionHeight();
        rotate = getSelectionRotation();
        
        setXField (x);
        setYField (y);
        setWidthField (width);
        setHeightField (height);
        setRotateField (rotate);
    }
    
    
    /**
     * Returns the x shared by every selected box. It returns null when the boxes differ or the
     * selection is empty, and a null leaves the field blank.
     */
    private Integer getSelectionXOffset ()
    {
        Integer tempXOffset = null;
        Integer initialXOffset = null;
        for (Box box : editorModel.getSelectionList()) {
            tempXOffset = (int) box.getX();
            if (initialXOffset == null) {
                initialXOffset = tempXOffset;
            } else if (initialXOffset != null && !initialXOffset.equals(tempXOffset)){
                initialXOffset = null;
                break;
            }
        }
        return initialXOffset;
    }
    
    private Integer getSelectionYOffset ()
    {
        Integer tempYOffset = null;
        Integer initialYOffset = null;
        for (Box box : editorModel.getSelectionList()) {
            tempYOffset = (int) box.getY();
            if (initialYOffset == null) {
                initialYOffset = tempYOffset;
            } else if (initialYOffset != null && !initialYOffset.equals(tempYOffset)) {
                initialYOffset = null;
                break;
            }
        }
        return initialYOffset;
    }
    
    private Integer getSelectionWidth ()
    {
        Integer tempWidth = null;
        Integer initialWidth = null;
        for (Box box : editorModel.getSelectionList()) {
            tempWidth = (int) box.getWidth();
            if (initialWidth == null) {
                initialWidth = tempWidth;
            } else if (initialWidth != null && !initialWidth.equals(tempWidth)) {
                initialWidth = null;
                break;
            }
        }
        return initialWidth;
    }
    
    private Integer getSelectionHeight ()
    {
        Integer tempHeight = null;
        Integer initialHeight = null;
        for (Box box : editorModel.getSelectionList()) {
            tempHeight = (int) box.getHeight();
            if (initialHeight == null) {
                initialHeight = tempHeight;
            } else if (initialHeight != null && !initialHeight.equals(tempHeight)) {
                initialHeight = null;
                break;
            }
        }
        return initialHeight;
    }
    
    /**
     * Boxes that are not ShapeBox are ignored. The result is null when no shapes are selected or
     * their rotations differ.
     */
    private Integer getSelectionRotation ()
    {
        Integer tempRotate = null;
        Integer initialRotate = null;
        for (Box box : editorModel.getSelectionList()) {
            if (!(box instanceof ShapeBox)){
                continue;
            } else {
                tempRotate = ((ShapeBox) box).getRotation();
            }
            if (initialRotate == null) {
                initialRotate = tempRotate;
            } else if (initialRotate != null && !initialRotate.equals(tempRotate)) {
                initialRotate = null;
                break;
            }
        }
        return initialRotate;
    }

    /**
     * Returns an editable text field that stores the "x" value of the selection.
     * 
     * @return the x value text field
     */
    private JFormattedTextField getXComponent ()
    {
        JFormattedTextField xField = new JFormattedTextField(NumberFormat.getNumberInstance());

        xField.setName("PIGP.XText");
        // On focus loss, text the formatter cannot parse reverts to the last valid value.
        xField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        
        // Leaving the field applies its value to the selection, the same as pressing Enter.
        xField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
                
            }
            public void focusLost(FocusEvent event) {
                commitXChange();
            }
        });
        
        // Enter is bound in the field's own input map, so it runs the same commit as losing focus.
        xField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
        xField.getActionMap().put("commit", new AbstractAction() {            
            public void actionPerformed(ActionEvent event) {
                commitXChange();
            }
        });
        
        return xField;
    }
    
    /**
     * Returns an editable text field that stores the "y" value of the selection.
     *
     * @return the y value text field
     */
    private JFormattedTextField getYComponent()
    {
        JFormattedTextField yField = new JFormattedTextField(NumberFormat.getNumberInstance());

        yField.setName("PIGP.YText");
        yField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        
        yField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
                
            }
            public void focusLost(FocusEvent event) {
                commitYChange();
            }
            
        });
        
        yField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
        yField.getActionMap().put("commit", new AbstractAction() {            
            public void actionPerformed(ActionEvent event) {
                commitYChange();
            }
        });
        
        return yField;
    }
    
    /**
     * Returns an editable text field that stores the "width" value of the selection.
     *
     * @return the width value text field
     */
    private JFormattedTextField getWidthComponent()
    {
        JFormattedTextField widthField = new JFormattedTextField(NumberFormat.getNumberInstance());

        widthField.setName("PIGP.WidthText");
        widthField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        
        widthField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
                
            }
            public void focusLost(FocusEvent event) {
                commitWidthChange();
            }
        });
        
        widthField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
        widthField.getActionMap().put("commit", new AbstractAction() {            
            public void actionPerformed(ActionEvent event) {
                commitWidthChange();
            }
        });
        
        return widthField;
    }
    
    /**
     * Returns an editable text field that stores the "height" value of the selection.
     *
     * @return the height value text field
     */
    private JFormattedTextField getHeightComponent()
    {
        JFormattedTextField heightField = new JFormattedTextField(NumberFormat.getNumberInstance());
        heightField.setName("PIGP.HeightText");
        heightField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        
        heightField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
                
            }
            public void focusLost(FocusEvent event) {
                commitHeightChange();
            }
            
        });
        
        heightField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
        heightField.getActionMap().put("commit", new AbstractAction() {            
            public void actionPerformed(ActionEvent event) {
                commitHeightChange();
            }
        });
        
        return heightField;
    }
    
    /**
     * Returns an editable text field that stores the "rotate" value of the selection.
     *
     * @return the rotate value text field
     */
    private JFormattedTextField getRotateComponent ()
    {
        JFormattedTextField xField = new JFormattedTextField(NumberFormat.getNumberInstance());

        xField.setName("PIGP.RotateText");
        xField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        
        xField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
                
            }
            public void focusLost(FocusEvent event) {
                commitRotationChange();
            }
        });
        
        xField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
        xField.getActionMap().put("commit", new AbstractAction() {            
            public void actionPerformed(ActionEvent event) {
                commitRotationChange();
            }
        });
        
        return xField;
    }
    
    /**
     * Commits a change made to the xField text component.
     */
    private void commitXChange ()
    {
        // tryAcquire does not block. If the permit is already held, this commit is skipped rather
        // than run twice. That happens when closePanel holds every permit, or when this thread is
        // still inside a commit and the error dialog steals focus, firing focusLost again. A
        // Semaphore is not reentrant, so the nested call returns without doing anything.
        if (xSemaphore.tryAcquire()) {
            Integer xField = getXField(); 
            if (xField != null){
                setItemX(xField);
            } else {
                // Empty or unparseable text falls back to the last shared value. setItemX treats
                // that as no change, so the boxes keep their positions.
                setItemX(x);
            }
            xSemaphore.release();
        }
    }
    
    /**
     * Commits a change made to the yField text component.
     */
    private void commitYChange ()
    {
        if (ySemaphore.tryAcquire()) {
            Integer yField = getYField();
            if (yField != null) {
                setItemY(yField);
            } else {
                setItemY(y);
            }
            ySemaphore.release();
        }
    }
    
    /**
     * Commits a change made to the widthField text component.
     */
    private void commitWidthChange ()
    {
        if (widthSemaphore.tryAcquire()) {
            Integer widthField = getWidthField();
            if (widthField != null) {
                setItemWidth(widthField);
            } else {
                // Empty text falls back to the shared width. When the selection has mixed widths,
                // that is null and setItemWidth does nothing.
                setItemWidth(width);
            }
            widthSemaphore.release();
        }
    }
    
    /**
     * Commits a change made to the heightField text component.
     */
    private void commitHeightChange ()
    {
        if (heightSemaphore.tryAcquire()) {
            Integer heightField = getHeightField(); 
            if (heightField != null) {
                setItemHeight(heightField);
            } else {
                setItemHeight(height);
            }
            heightSemaphore.release();
        }
    }
    
    /**
     * Commits a change made to the rotationField text component.
     */
    private void commitRotationChange ()
    {
        if (rotationSemaphore.tryAcquire()) {
            Integer value = getRotateField();
            // Unlike the other commits there is no fallback. A null from an empty or non-integer
            // field is simply ignored by setItemRotate.
            setItemRotate(value);
            rotationSemaphore.release();
        }
    }
    
    /**
     * Given an integer value, the method will set the value of the xField text component to the
     * double value of that integer in inches.
     * @param x the integer value of the x value in pixels.
     */
    private void setXField (Integer x)
    {
        setPixelTextField (x, xTextField);
    }
    
    /**
     * This returns the integer value of the text field's x value, as represented in pixels.
     * @return the integer value pixel equivalent of the text field's x value.
     */
    private Integer getXField ()
    {
        return getPixelTextField (xTextField);
    }
    
    /**
     * Given an integer value, the method will set the value of the yField text component to the
     * double value of that integer in inches.
     * @param y the integer value of the y value in pixels.
     */
    private void setYField (Integer y)
    {
        setPixelTextField (y, yTextField);
    }
    
    /**
     * This returns the integer value of the text field's y value, as represented in pixels.
     * @return the integer value pixel equivalent of the text field's y value.
     */
    private Integer getYField ()
    {
        return getPixelTextField (yTextField);
    }
    
    /**
     * Given an integer value, the method will set the value of the widthField text component to the
     * double value of that integer in inches.
     * @param width the integer value of the width value in pixels.
     */
    private void setWidthField (Integer width)
    {
       setPixelTextField(width, widthTextField);
    }
    
    /**
     * This returns the integer value of the text field's width value, as represented in pixels.
     * @return the integer value pixel equivalent of the text field's width value.
     */
    private Integer getWidthField ()
    {
        return getPixelTextField (widthTextField);
    }
    
    /**
     * Given an integer value, the method will set the value of the heightField text component to the
     * double value of that integer in inches.
     * @param height the integer value of the height value in pixels.
     */
    private void setHeightField (Integer height)
    {
        setPixelTextField (height, heightTextField);
    }
    
    /**
     * This returns the integer value of the text field's height value, as represented in pixels.
     * @return the integer value pixel equivalent of the text field's height value.
     */
    private Integer getHeightField ()
    {
        return getPixelTextField (heightTextField);
    }
    
    /**
     * This method will set the rotate field with a new value. If the value is null, the
     * field is cleared.
     * @param rotate the field rotation value (0-359)
     */
    private void setRotateField (Integer rotate)
    { 
        if (rotate != null){
            // Rotation is shown in degrees as is, with no inch conversion.
            rotateTextField.setValue (rotate);
        } else {
            rotateTextField.setText("");
        }
    }
    
    /**
     * This will return the value of the rotate field component. (0-359 inclusive)
     * @return the integer value of the rotate field, or null if it is empty or not a number.
     */
    private Integer getRotateField()
    {
        // The angle must be a whole number. Text such as "45.5" fails parseInt and yields null.
        Integer degreeValue = null;
        String text = rotateTextField.getText();
        if (text != null && text.length() > 0) {
            try {
                degreeValue = Integer.parseInt(text);
                //cannot have an angle beyond 359 or below 0.
                degreeValue = Math.min(degreeValue, 359);
                degreeValue = Math.max(degreeValue, 0);               
            } catch (NumberFormatException nfe) {
                return degreeValue;
            }
        }
        return degreeValue;
        
    }
    
    /**
     * This sets the JFormattedTextField component's value to the value given, converted into an inch value.
     * If the value is null, an empty string will be given.
     * @param pixelValue the value to update JFormattedTextField
     * @param textField the textField whose value will be updated.
     */
    private void setPixelTextField (Integer pixelValue, JFormattedTextField textField)
    {
        if (pixelValue != null){
            // Fields show inches at 72 pixels per inch. For example, 144 pixels shows as 2 inches.
            textField.setValue (PixelUtil.pixelsToInches(pixelValue, 72.0));
        } else {
            // A null value means the selection has no single shared value, so the field is blanked
            // instead of showing a number.
            textField.setText("");
        }
    }
    
    /**
     * This gets the inches value of the JFormattedTextField component,
     * and converts it into a pixel value.
     * @param textField the textField whose value will be read
     * @return the pixel value, or null if the field is empty or not a number
     */
    private Integer getPixelTextField(JFormattedTextField textField)
    {
        Integer pixelValue = null;
        double inchValue = 0.0;
        // The raw text is read instead of getValue, so text still being typed is used before the
        // formatter commits it.
        String text = textField.getText();
        if (text != null && text.length() > 0) {
            try  {
                inchValue = parseInches(text);
                // Inches are turned back into whole pixels at 72 per inch. For example, 1.5 inches
                // gives 108 pixels.
                pixelValue = PixelUtil.inchesToPixels(inchValue, 72.0);
            } catch (NumberFormatException numberFormat){
                // Text that is not a number yields null, which the commit methods treat as no
                // entry.
                return pixelValue;
            }
        }
        return pixelValue;
    }
    
    /**
     * Parses an inch value, accepting the default locale's decimal separator as well.
     */
    private double parseInches(String text)
    {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException numberFormat) {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setGroupingUsed(false);
            String trimmed = text.trim();
            ParsePosition position = new ParsePosition(0);
            Number number = format.parse(trimmed, position);
            if (number == null || position.getIndex() != trimmed.length()) {
                throw numberFormat;
            }
            return number.doubleValue();
        }
    }
           
}
