package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

/**
 * Base descriptor for form pages. Button states are set whenever the page is shown, and on Next
 * the form is validated and then committed.
 */
public abstract class AbstractFormPanelDescriptor extends WizardPanelDescriptor {
   protected AbstractFormPanelDescriptor(String descriptor, FormPanel formPanel) {
      super(descriptor, formPanel);
   }

   /**
    * Returns the identifier of the PanelDescriptor to go to when the "back"
    * button is pressed for this PanelDescriptor "page".
    * 
    * @return Object The identifier that can be used to get a PanelDescriptor to
    *         redisplay when "back" is pressed.
    */
   @Override
   public abstract Object getBackPanelDescriptor();

   /**
    * Returns the identifier of the PanelDescriptor to go to when the "next"
    * button is pressed for this PanelDescriptor "page".
    * 
    * @return Object The identifier that can be used to get a PanelDescriptor to
    *         show when "next" is pressed.
    */
   @Override
   public abstract Object getNextPanelDescriptor();

   /*
    * (non-Javadoc)
    * @see com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor#aboutToDisplayPanel()
    */
   @Override
   public void aboutToDisplayPanel() {
      // With no wizard attached, the button states are left untouched. setupPanel still runs and
      // receives null.
      Wizard wizard = getWizard();
      if (wizard != null) {
         wizard.setBackButtonEnabled(enableBackButtonWhenShown());
         wizard.setCancelButtonEnabled(enableCancelButtonWhenShown());
         wizard.setNextFinishButtonEnabled(enableNextButtonWhenShown());
      }

      setupPanel(wizard);
   }

   /**
    * Invoked when the panel is being left. For the next button action the form
    * is validated and, if valid, committed.
    * 
    * @return boolean Returns whether the form validated.
    */
   @Override
   public final boolean finishingPanel(String action) {
      boolean finishing = true;

      // Only the Next action validates and commits. Back, Cancel and any other action leave the
      // page without checks and return true.
      if ("NextButtonActionCommand".equals(action)) {
         finishing = ((FormPanel) getPanelComponent()).validateForm();

         if (finishing) {
            commitPanel(getWizard());
         }
      }

      return finishing;
   }

   /**
    * By overriding this method, you control the state of the back button.
    * True enables the button, false disables it.
    * 
    * @return boolean
    */
   protected abstract boolean enableBackButtonWhenShown();

   /**
    * By overriding this method, you control the state of the cancel button.
    * True enables the button, false disables it.
    * 
    * @return boolean
    */
   protected abstract boolean enableCancelButtonWhenShown();

   /**
    * By overriding this method, you control the state of the next (finish)
    * button. True enables the button, false disables it.
    * 
    * @return boolean
    */
   protected abstract boolean enableNextButtonWhenShown();

   /**
    * Convenience method for overriding a few other methods. This method is
    * invoked by aboutToDisplayPanel() method.
    * 
    * @param wizard
    *           the wizard
    */
   protected abstract void setupPanel(Wizard wizard);

   /**
    * This method is invoked by the finishingPanel method, after the form
    * validation has passed. It should be used to copy data into an underlying
    * model object.
    * 
    * @param wizard
    *           the wizard
    */
   protected abstract void commitPanel(Wizard wizard);
}
