/*
 * Builds a settings editor with three stacked areas: a white strip of clickable icon tabs at the
 * top, a CardLayout content area in the middle, and Discard/Save buttons at the bottom. Each
 * addSettingsPanel call stores an icon label and a panel under one name in two bidirectional maps
 * and adds the panel as a card under that same name. Clicking a label maps it back to its name
 * through the inverted label map and calls showSettingsPanel. That method moves the green
 * underline to the chosen tab, flips the card, and fires a CURRENT_PANEL_PROPERTY change.
 * showProgressPanel shows the progress card added in the constructor instead, and clears the
 * underline from the previous tab.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.ui.SwingHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class BookSettingsEditorPanel extends JPanel {

    /**
     * The suffix is appended with no separator, so the property name ends in
     * "BookSettingsEditorPanelcurrentPanel"; the action commands follow the same pattern.
     */
    public final static String CURRENT_PANEL_PROPERTY = BookSettingsEditorPanel.class.getName() + "currentPanel";
    public final static String SAVE_CHANGES_ACTION = BookSettingsEditorPanel.class.getName() + "saveChanges";
    public final static String DISCARD_CHANGES_ACTION = BookSettingsEditorPanel.class.getName() + "discardChanges";

    private final static String PROGRESS_PANEL = "progress_panel";

    /**
     * Colour of the 3-pixel underline on the selected tab.
     */
    private final static Color DORVEVO_GREEN = new Color(0x346E82);

    private JPanel tabPanel;
    private MigLayout tabLayout;

    private JPanel contentPanel;
    private CardLayout contentLayout;

    private JPanel buttonPanel;
    private MigLayout buttonLayout;
    private JButton saveButton;
    private JButton cancelButton;

    private ProgressPanel progressPanel;

    /**
     * Name of the card on show: null until the first show call, and it may be PROGRESS_PANEL,
     * which has no label, so callers check containsKey before touching labels.
     */
    private String current;
    /**
     * HashBiMap keeps name-to-label one to one, which lets the mouse handler find a tab's name
     * from the clicked label through inverse().
     */
    private BiMap<String, JLabel> labels;
    private BiMap<String, SettingsPanel> panels;
    private MouseListener activator;

    public BookSettingsEditorPanel(){
        super();
        tabPanel = new JPanel();
        tabPanel.setOpaque(true);
        tabPanel.setBackground(Color.WHITE);
        tabPanel.setBorder(newCompoundLineBorder());
        tabLayout = new MigLayout();
        // hideMode(3) makes invisible components take no space, so a tab hidden through
        // setPanelVisible closes its gap.
        tabLayout.setLayoutConstraints(
            new LC()
                .insets("8", "16", "8", "16")
                .hideMode(3));
        tabLayout.setColumnConstraints(
            new AC()
                .gap("24"));
        tabPanel.setLayout(tabLayout);

        progressPanel = new ProgressPanel();

        contentPanel = new JPanel();
        contentPanel.setBorder(newCompoundLineBorder());
        contentLayout = new CardLayout();
        contentPanel.setLayout(contentLayout);
        contentPanel.add(progressPanel, PROGRESS_PANEL);

        saveButton = new JButton("Save Changes");
        // Save starts disabled and stays so until setSaveButtonEnabled(true) is called.
        saveButton.setEnabled(false);
        saveButton.setActionCommand(SAVE_CHANGES_ACTION);
        cancelButton = new JButton("Discard Changes");
        cancelButton.setActionCommand(DISCARD_CHANGES_ACTION);

        buttonPanel = new JPanel();
        buttonLayout = new MigLayout();
        buttonLayout.setLayoutConstraints(
            new LC()
                .fillX()
                .insets("4", "8", "4", "8"));
        // Column 0 grows and column 1 does not, so Cancel, right-aligned in the stretching column,
        // sits next to Save at the right edge.
        buttonLayout.setColumnConstraints(
            new AC()
                .grow(1, 0)
                .grow(0, 1));
        buttonLayout.setRowConstraints(
            new AC()
                .fill());

        buttonPanel.setLayout(buttonLayout);
        buttonPanel.add(cancelButton, new CC().alignX("right"));
        buttonPanel.add(saveButton);

        labels = HashBiMap.create();
        panels = HashBiMap.create();

        activator = new PanelActivator();

        setLayout(new BorderLayout());
        add(tabPanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * Both buttons share each listener, which tells them apart by SAVE_CHANGES_ACTION or
     * DISCARD_CHANGES_ACTION.
     */
    public void addActionListener(ActionListener listener){
        saveButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener){
        saveButton.removeActionListener(listener);
        cancelButton.removeActionListener(listener);
    }

    public void addSettingsPanel(String name, Icon icon, SettingsPanel panel){
        JLabel iconLabel = new JLabel(icon);
        iconLabel.setName(name);
        iconLabel.addMouseListener(activator);
        // The empty 3-pixel bottom border reserves the same height as the underline, so the icon
        // does not shift when it is selected or hovered.
        iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        labels.put(name, iconLabel);
        panels.put(name, panel);
        tabPanel.add(iconLabel, new CC().growY());
        contentPanel.add(panel, name);
    }

    public void setPanelVisible(final String name, final boolean isVisible){
        // Only the tab label is hidden, and its card stays in the content panel, so
        // showSettingsPanel can still show it by name.
        SwingHelper.runOnEdtLater(new Runnable() {
                @Override
                public void run() {
                    labels.get(name).setVisible(isVisible);
                }
            });
    }
    
    public SettingsPanel getSettingsPanel(String name){
        return panels.get(name);
    }

    public void showSettingsPanel(String name){
        if (labels.containsKey(current))
            labels.get(current).setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        final String previous = current;
        current = name;
        // The new tab's underline is set before the card flips, and the old one was cleared first,
        // so only one tab is underlined at a time.
        labels.get(current).setBorder(new SimpleLineBorder(0, 0, 3, 0, DORVEVO_GREEN));
        contentLayout.show(contentPanel, current);
        // firePropertyChange sends no event when previous and current are equal and non-null, so
        // re-selecting the shown tab notifies nobody.
        firePropertyChange(CURRENT_PANEL_PROPERTY, previous, current);
    }

    public void setSaveButtonEnabled(boolean enabled){
        saveButton.setEnabled(enabled);
    }
    
    public void showProgressPanel(){
        if (labels.containsKey(current))
            labels.get(current).setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        final String previous = current;
        current = PROGRESS_PANEL;
        // No label is underlined here, because the progress card has no tab.
        contentLayout.show(contentPanel, PROGRESS_PANEL);
        firePropertyChange(CURRENT_PANEL_PROPERTY, previous, current);
    }

    protected ProgressPanel getProgressPanel(){
        return progressPanel;
    }

    /**
     * Each call builds a new border: a white 1-pixel bottom line outside a gray one.
     */
    private Border newCompoundLineBorder(){
        return BorderFactory.createCompoundBorder(
            new SimpleLineBorder(0, 0, 1, 0, Color.WHITE),
            new SimpleLineBorder(0, 0, 1, 0, Color.GRAY));        
    }
    
    private class PanelActivator extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent event){
            // inverse() turns the clicked label back into its name, and the result is null for a
            // label that was never registered.
            String name = labels.inverse().get(event.getSource());
            if (name != null)
                showSettingsPanel(name);
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            JLabel source = (JLabel)event.getSource();
            // The current tab keeps its green underline, and other tabs get a light-gray one while
            // hovered.
            if (labels.inverse().get(source).equals(current))
                return;
            ((JLabel)event.getSource()).setBorder(new SimpleLineBorder(0, 0, 3, 0, Color.LIGHT_GRAY));
        }

        @Override
        public void mouseExited(MouseEvent event) {
            JLabel source = (JLabel)event.getSource();
            // Leaving the current tab keeps its underline, and any other tab goes back to the
            // empty 3-pixel border.
            if (labels.inverse().get(source).equals(current)){
                return;
            }
            ((JLabel)event.getSource()).setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        }
    }

}
