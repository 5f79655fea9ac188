/*
 * Base class for panels in the single-button wizard. Subclasses override the navigation methods
 * and the lifecycle hooks, which do nothing by default, and Wizard calls them through its Adapter.
 */
package com.cyrolin.dorvevo.wizards;

import java.awt.Component;

/**
 * Pairs one panel of the older wizard framework with its identifier. The {@link Wizard} wraps each
 * descriptor for the newer framework; here finishingPanel only reacts and does not decide.
 */
public class WizardPanelDescriptor {

	/**
	 * The same object as the newer framework's FINISH, so returning it passes through the Adapter
	 * unchanged.
	 */
	public static final Object FINISH = com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor.FINISH;

	private Object panelIdentifier;
	private Component targetPanel;
	/**
	 * Set only by Wizard on registration and null before that, which is why subclasses check
	 * getWizard for null.
	 */
	private Wizard wizard;

	public WizardPanelDescriptor() {
	}

	public WizardPanelDescriptor(Object id, Component panel) {
		panelIdentifier = id;
		targetPanel = panel;
	}

	public final void setPanelDescriptorIdentifier(Object id) {
		panelIdentifier = id;
	}

	public final Object getPanelDescriptorIdentifier() {
		return panelIdentifier;
	}

	public final void setPanelComponent(Component panel) {
		targetPanel = panel;
	}

	public final Component getPanelComponent() {
		return targetPanel;
	}

	final void setWizard(Wizard w) {
		wizard = w;
	}

	public final Wizard getWizard() {
		return wizard;
	}

	public Object getNextPanelDescriptor() {
		// Null by default: no next panel unless a subclass names one.
		return null;
	}

	public Object getBackPanelDescriptor() {
		return null;
	}

	public void aboutToDisplayPanel() {
	}

	public void displayingPanel() {
	}

	public void aboutToHidePanel() {
	}

	/**
	 * Called with the action command of the pressed button; Next and Finish both arrive as
	 * "NextButtonActionCommand".
	 */
	public void finishingPanel(String actionCommand) {
	}
}
