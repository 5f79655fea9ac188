/*
 * Holds one wizard panel component together with its identifier and the Wizard it belongs to, and
 * supplies navigation answers and display hooks that do nothing by default. Subclasses override
 * getNextPanelDescriptor, getBackPanelDescriptor and getSkipPanelDescriptor to name other panels,
 * or return FINISH to end.
 */
package com.cyrolin.dorvevo.wizards2;

import java.awt.Component;

/**
 * Pairs one wizard panel with its identifier and tells the {@link Wizard} where to go from it.
 * Subclasses override the navigation methods and the display hooks they need.
 */
public class WizardPanelDescriptor {

    /**
     * The type of the identifier that, returned as the next panel, ends the wizard.
     */
    public static class FinishIdentifier {
        public static final String ID = "FINISH";

        @Override
        public String toString() {
            return ID;
        }
    }

    /**
     * One shared instance, so every subclass can return this same object from
     * getNextPanelDescriptor; it prints as "FINISH".
     */
    public static final FinishIdentifier FINISH = new FinishIdentifier();

    private final Object panelIdentifier;
    private final Component targetPanel;
    /**
     * Null until setWizard runs; setWizard is package-private, so only code in this package can
     * attach a descriptor.
     */
    private Wizard wizard;

    public WizardPanelDescriptor(Object id, Component panel) {
        panelIdentifier = id;
        targetPanel = panel;
    }

    public final Component getPanelComponent() {
        return targetPanel;
    }

    public final Object getPanelDescriptorIdentifier() {
        return panelIdentifier;
    }

    final void setWizard(Wizard w) {
        wizard = w;
    }

    public final Wizard getWizard() {
        return wizard;
    }

    public Object getNextPanelDescriptor() {
        return null;
    }

    public Object getBackPanelDescriptor() {
        return null;
    }

    public Object getSkipPanelDescriptor() {
        return null;
    }

    public void aboutToDisplayPanel() {
    }

    public void displayingPanel() {
    }

    public void aboutToHidePanel() {
    }

    /**
     * Called with the action command of the pressed button. Returning false keeps the panel shown
     * on Next or Cancel.
     */
    public boolean finishingPanel(String actionCommand) {
        return true;
    }
}
