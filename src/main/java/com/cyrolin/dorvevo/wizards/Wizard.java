/*
 * Adapts descriptors written for the single Next/Finish button to the newer wizard by wrapping
 * each one in an Adapter. The Adapter passes navigation and lifecycle calls straight through, and
 * the combined button getter and setter cover the Next and Finish buttons together.
 */
package com.cyrolin.dorvevo.wizards;

import java.awt.Frame;
import java.awt.Insets;

/**
 * The older wizard: the newer {@link com.cyrolin.dorvevo.wizards2.Wizard} with one Next/Finish
 * button in the old descriptors' view. Old descriptors are wrapped on registration.
 */
public class Wizard extends com.cyrolin.dorvevo.wizards2.Wizard {

	public Wizard(Frame owner) {
		// Every panel gets an 8-pixel margin.
		super(owner, new Insets(8, 8, 8, 8));
	}

	public void registerWizardPanel(WizardPanelDescriptor descriptor) {
		// The descriptor's own identifier is used as its key.
		registerWizardPanel(descriptor.getPanelDescriptorIdentifier(), descriptor);
	}

	public void registerWizardPanel(Object id, WizardPanelDescriptor descriptor) {
		// The wizard is set before wrapping, so getWizard is not null inside any callback.
		descriptor.setWizard(this);
		// The Adapter reads the panel component once, here, so the component has to be set before
		// registration.
		registerWizardPanel(id, new Adapter(id, descriptor));
	}

	public boolean getNextFinishButtonEnabled() {
		// True when either Next or Finish is enabled.
		return getModel().getNextButtonEnabled() || getModel().getFinishButtonEnabled();
	}

	public void setNextFinishButtonText(String text) {
		setNextButtonText(text);
		setFinishButtonText(text);
	}

	/**
	 * Hands the newer framework's calls to an old descriptor. Finish is reported as Next, as the old
	 * single button sent it, and navigation always goes on.
	 */
	private static class Adapter extends com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor {
		private final WizardPanelDescriptor descriptor;

		Adapter(Object id, WizardPanelDescriptor descriptor) {
			super(id, descriptor.getPanelComponent());
			this.descriptor = descriptor;
		}

		public Object getNextPanelDescriptor() {
			return descriptor.getNextPanelDescriptor();
		}

		public Object getBackPanelDescriptor() {
			return descriptor.getBackPanelDescriptor();
		}

		public void aboutToDisplayPanel() {
			descriptor.aboutToDisplayPanel();
		}

		public void displayingPanel() {
			descriptor.displayingPanel();
		}

		public void aboutToHidePanel() {
			descriptor.aboutToHidePanel();
		}

		public boolean finishingPanel(String actionCommand) {
			// A Finish press reaches the descriptor as NEXT_BUTTON_ACTION_COMMAND; every other
			// command passes through unchanged.
			descriptor.finishingPanel(FINISH_BUTTON_ACTION_COMMAND.equals(actionCommand) ? NEXT_BUTTON_ACTION_COMMAND : actionCommand);
			return true;
		}
	}
}
