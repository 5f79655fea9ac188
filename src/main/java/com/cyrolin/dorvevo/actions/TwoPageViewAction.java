/*
 * Switches the page editor from single-page to two-page view and refreshes the display. The
 * constructor leaves the action disabled, so it only becomes usable once registered for the
 * model's current-document and view-mode property events. A document event enables it when a
 * document is present. A view-mode event enables it only for single page.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.model.PageEditorModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class TwoPageViewAction extends AbstractAction implements PropertyChangeListener
{
    private PageEditorModel model = null;
    private PageDisplayController pdController = null;
    
    public TwoPageViewAction(String sLabel, ImageIcon icon, String sDescription, PageEditorModel editorModel, PageDisplayController pdController)
    {
        super(sLabel, icon);
        putValue(SHORT_DESCRIPTION, sDescription);
        model = editorModel;
        this.pdController = pdController;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A click in two-page or spread mode is ignored, and only single page moves to two-page.
        if (model.getViewMode().equals(EditorViewMode.SINGLE_PAGE))
        {
            model.setViewMode(EditorViewMode.TWO_PAGE);
            pdController.refresh();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
        {
            setEnabled(event.getNewValue() != null);
        }
        else if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.view_mode_property"))
        {
            // The action greys out as soon as two-page or spread view is active and comes back
            // when single page returns.
            setEnabled(((EditorViewMode)event.getNewValue()).equals(EditorViewMode.SINGLE_PAGE));
        }
    }
}
