/*
 * Sets the editor scale so that the focused page fits wholly inside the scroll pane's viewport.
 * The width to fit is one page in single-page mode and two pages side by side in the two-page and
 * spread modes. The smaller of the width and height ratios is used, so neither dimension
 * overflows. The result goes straight to the model without being matched to ZOOM_LEVELS, so it can
 * fall between those levels.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

public class ZoomToFitAction extends AbstractAction implements PropertyChangeListener
{
    private JScrollPane scrollPane;
    private PageEditorModel editorModel;
    public ZoomToFitAction(String sLabel, ImageIcon icon, String sDescription,
    		PageEditorModel editorModel, JScrollPane scrollPane)
    {
        super(sLabel, icon);
        putValue(SHORT_DESCRIPTION, sDescription);
        setEnabled(false);
        this.scrollPane = scrollPane;
        this.editorModel = editorModel;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Without a focused page there is nothing to fit.
        BoxContainer focusedPage = editorModel.getFocusedPage();
        if (focusedPage == null)
        {
            return;
        }
        float fPageWidth = 0;
        if (editorModel.getViewMode().equals(EditorViewMode.SINGLE_PAGE))
        {
            fPageWidth = focusedPage.getWidth();
        }
        else if (editorModel.getViewMode().equals(EditorViewMode.TWO_PAGE)|| editorModel.getViewMode().equals(EditorViewMode.TWO_PAGE_SPREAD))
        {
            // Two pages are assumed to share the focused page's width.
            fPageWidth = 2 * focusedPage.getWidth();
        }
        float fPageHeight = focusedPage.getHeight();
        Rectangle viewportBorderBounds = scrollPane.getViewportBorderBounds();
        int scrollPaneWidth = viewportBorderBounds.width;
        int scrollPaneHeight = viewportBorderBounds.height;
        
        double widthScale = scrollPaneWidth/fPageWidth;
        double heightScale = scrollPaneHeight/fPageHeight;
        
        // Example: a 600 by 800 page in a 900 by 600 viewport gives a width ratio of 1.5 and a
        // height ratio of 0.75, so the scale becomes 0.75 and the page height fills the view.
        editorModel.setScale(Math.min(widthScale, heightScale));
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
        {
            // Only opening a document from none, or closing it to none, changes the enabled state.
            if (event.getOldValue() == null && event.getNewValue() != null)
            {
                setEnabled(true);
            }
            else if (event.getOldValue() != null && event.getNewValue() == null)
            {
                setEnabled(false);
            }
        }
        
    }
}
