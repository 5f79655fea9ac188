/*
 * Approval step that fills an ApproveSetupOptionsPanel with setup options read from wizard
 * properties. Each time the panel is about to be shown, the base class enables the buttons and
 * then calls setupPanel. setupPanel reads the exported containers and the export properties and
 * passes them to the panel. Back depends on two Boolean wizard flags, and Next always leads to the
 * layouts approval step. commitPanel does nothing, so leaving with Next only validates the form.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.util.List;

public class ApproveBookSetupOptionsPanelDescriptor extends AbstractFormPanelDescriptor {
   public static final String IDENTIFIER = ApproveBookSetupOptionsPanelDescriptor.class.getName();

   /**
    * Which section of the book is being approved.  The interior options are
    * only shown for the interior section; the cover options are always shown.
    */
   private BookSection section;

   public ApproveBookSetupOptionsPanelDescriptor(ApproveSetupOptionsPanel panel, BookSection section) {
      super(IDENTIFIER, panel);

      this.section = section;
   }

   /**
    * @see com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor#getBackPanelDescriptor()
    */
   @Override
   public Object getBackPanelDescriptor() {
      Object backPanelDescriptor = null;

      Wizard wizard = getWizard();
      if (wizard != null) {
         // Either flag may be absent, and a null value counts as false.
         Boolean requestedProductionId = (Boolean) wizard.getWizardProperty(SubmissionConstants.REQUESTED_PRODUCTION_ID);
         Boolean requestedUnflowedApproval = (Boolean) wizard.getWizardProperty(SubmissionConstants.REQUESTED_UNFLOWED_APPROVAL);

         // The unflowed-approval flag wins. With both flags true, Back goes to
         // ApproveUnflowedPeoplePanelDescriptor; with only the production-id flag, it goes to
         // ProductionIdPanelDescriptor; with neither, Back has no target.
         if (requestedUnflowedApproval != null && requestedUnflowedApproval) {
            backPanelDescriptor = ApproveUnflowedPeoplePanelDescriptor.IDENTIFIER;
         } else if (requestedProductionId != null && requestedProductionId) {
            backPanelDescriptor = ProductionIdPanelDescriptor.IDENTIFIER;
         }
      }

      return backPanelDescriptor;
   }

   /**
    * @see com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor#getNextPanelDescriptor()
    */
   @Override
   public Object getNextPanelDescriptor() {
      return ApproveLayoutsPanelDescriptor.IDENTIFIER;
   }

   /**
    * @see net.dorvevo.submission.AbstractFormPanelDescriptor#enableBackButtonWhenShown()
    */
   @Override
   protected boolean enableBackButtonWhenShown() {
      // This is evaluated each time the panel is shown, so the Back button follows the current
      // flags and is disabled when there is no target.
      return getBackPanelDescriptor() != null;
   }

   /**
    * @see net.dorvevo.submission.AbstractFormPanelDescriptor#enableCancelButtonWhenShown()
    */
   @Override
   protected boolean enableCancelButtonWhenShown() {
      return true;
   }

   /**
    * @see net.dorvevo.submission.AbstractFormPanelDescriptor#enableNextButtonWhenShown()
    */
   @Override
   protected boolean enableNextButtonWhenShown() {
      return true;
   }

   /**
    * @see net.dorvevo.submission.AbstractFormPanelDescriptor#setupPanel(com.cyrolin.dorvevo.wizards2.Wizard)
    */
   @Override
   @SuppressWarnings("unchecked")
   protected void setupPanel(Wizard wizard) {
      if (wizard != null) {
         ApproveSetupOptionsPanel panel = (ApproveSetupOptionsPanel) getPanelComponent();

         // Retrieve the variables from the wizard
         List<BoxContainer> containers = (List<BoxContainer>) wizard.getWizardProperty(SubmissionConstants.CONTAINERS_TO_EXPORT);
         // Element 0 is the cover and the rest are pages: 5 containers give a Cover from index 0
         // and a page count of 4. An empty list makes pages -1 and makes get(0) throw
         // IndexOutOfBoundsException, and a first element that is not a Cover throws
         // ClassCastException.
         Integer pages = (containers != null ? containers.size() - 1 : null);
         Cover cover = (Cover) (containers != null ? containers.get(0) : null);
         CoverTemplate template = (cover != null ? cover.getTemplate() : null);

         // Without export properties every option below is null, and the panel receives those
         // nulls.
         ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
         PageSize size = (properties != null ? properties.getPageSize() : null);
         OutputColorFormat interiorColor = (properties != null ? properties.getBodyColorFormat() : null);
         CoverPlan plan = (properties != null ? properties.getCoverPlan() : null);
         Binding binding = (properties != null ? properties.getBinding() : null);
         BoardThickness board = (properties != null ? properties.getCoverBoardThickness() : null);
         PaperWeight paper = (properties != null ? properties.getCoverPaperWeight() : null);
         OutputColorFormat coverColor = (properties != null ? properties.getCoverColorFormat() : null);

         // Calling equals on the constant means a null section skips the interior options instead
         // of throwing.
         if (BookSection.INTERIOR.equals(section)) {
            panel.setInteriorOptions(pages, size, interiorColor);
         }

         panel.setCoverOptions(plan, binding, template, board, paper, coverColor);
      }
   }

   /**
    * @see net.dorvevo.submission.AbstractFormPanelDescriptor#commitPanel(com.cyrolin.dorvevo.wizards2.Wizard)
    */
   @Override
   protected void commitPanel(Wizard wizard) {
      // Do nothing...
   }
}
