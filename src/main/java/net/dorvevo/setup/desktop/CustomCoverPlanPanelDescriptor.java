package net.dorvevo.setup.desktop;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.util.Iterator;

import net.dorvevo.setup.CustomCoverPlanPanel;
import net.dorvevo.submission.AbstractFormPanelDescriptor;

/**
 * Descriptor for the Custom Cover Plan Panel.
 */
public class CustomCoverPlanPanelDescriptor extends
        AbstractFormPanelDescriptor {
    /**
     * The identifier of this panel descriptor.
     */
    public static final String IDENTIFIER = CustomCoverPlanPanelDescriptor.class
            .getName();

    public CustomCoverPlanPanelDescriptor(CustomCoverPlanPanel panel) {
        super(CustomCoverPlanPanelDescriptor.IDENTIFIER, panel);
    }

    /**
     * Back goes to the activation form and Next goes to portrait options. All three buttons are
     * enabled when the page is shown.
     */
    @Override
    public Object getBackPanelDescriptor() {
        return EnterActivationInformationPanelDescriptor.IDENTIFIER;
    }

    @Override
    public Object getNextPanelDescriptor() {
        return PortraitOptionsPanelDescriptor.IDENTIFIER;
    }

    @Override
    protected boolean enableBackButtonWhenShown() {
        return true;
    }

    @Override
    protected boolean enableCancelButtonWhenShown() {
        return true;
    }

    @Override
    protected boolean enableNextButtonWhenShown() {
        return true;
    }

    @Override
    protected void setupPanel(Wizard wizard) {
    }

    /**
     * Writes the chosen plan onto the yearbook properties and always sets the template property.
     * The template is null unless the plan is DORVEVO_CUSTOM, so switching plans leaves no earlier
     * template behind.
     */
    @Override
    protected void commitPanel(Wizard wizard) {
        if (wizard != null) {
            CustomCoverPlanPanel panel = (CustomCoverPlanPanel) this
                    .getPanelComponent();
            CoverPlan panelPlan = panel.getCoverPlan();

            // Store the panel's final value of the cover plan on the yearbook
            // properties
            YearbookProperties yearbook = (YearbookProperties) wizard
                    .getWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY);
            yearbook.setCoverPlan(panelPlan);

            // Book creation later requires a non-null template for DORVEVO_CUSTOM, and this lookup
            // is what supplies it.
            CoverTemplate template = null;
            if (CoverPlan.DORVEVO_CUSTOM.equals(panelPlan)) {
                template = this.getCoverTemplate(yearbook.getBinding(),
                        yearbook.getExpectedPageCount());
            }
            wizard.setWizardProperty(StartDesktopBookWizard.COVER_TEMPLATE_PROPERTY,
                    template);
        }
    }

    /**
     * Gets the cover template that is needed for the desired binding and
     * the number of pages in the yearbook.
     *
     * @param binding The desired binding.
     * @param pages   The number of pages in the yearbook.
     * @return The cover template needed.
     */
    private CoverTemplate getCoverTemplate(Binding binding, int pages) {
        // Templates for the binding, in declaration order, leaving out NONE, HARD_BOUND_E and
        // DELUXE_HARD_BOUND_E.
        Iterator<CoverTemplate> forBinding = Iterators.filter(Iterators
                .forArray(CoverTemplate.values()),
                new CoverTemplateBinding(binding));

        // First such template whose page range contains the page count, or null if none does.
        CoverTemplate template = Iterators.find(forBinding,
                new CoverTemplateForPages(pages), null);
        if (template == null) {
            // The search above used up the iterator, so start over from the
            // first template for the binding
            template = Iterators.get(Iterators.filter(Iterators
                    .forArray(CoverTemplate.values()),
                    new CoverTemplateBinding(binding)), 0);
        }

        return template;
    }

    /**
     * Determine whether a {@link CoverTemplate} uses a certain
     * {@link Binding}.
     */
    protected static class CoverTemplateBinding implements
            Predicate<CoverTemplate> {
        private final Binding binding;

        /**
         * Constructs the predicate.
         *
         * @param binding The {@link Binding}.
         */
        public CoverTemplateBinding(Binding binding) {
            this.binding = binding;
        }

        /**
         * A null template and the three excluded templates never match, whatever the binding.
         */
        public boolean apply(CoverTemplate template) {
            return (template != null
                    && !CoverTemplate.NONE.equals(template)
                    && !CoverTemplate.HARD_BOUND_E.equals(template)
                    && !CoverTemplate.DELUXE_HARD_BOUND_E.equals(template) && template
                    .getBinding().equals(this.binding));
        }
    }

    /**
     * Determine whether a {@link CoverTemplate} supports a certain number of
     * pages.
     */
    protected static class CoverTemplateForPages implements
            Predicate<CoverTemplate> {
        private final int pages;

        /**
         * Constructs the predicate.
         *
         * @param pages The number of pages.
         */
        public CoverTemplateForPages(int pages) {
            this.pages = pages;
        }

        /**
         * Uses the same exclusions as CoverTemplateBinding, so this predicate also rejects them
         * when used on its own.
         */
        public boolean apply(CoverTemplate template) {
            return (template != null
                    && !CoverTemplate.NONE.equals(template)
                    && !CoverTemplate.HARD_BOUND_E.equals(template)
                    && !CoverTemplate.DELUXE_HARD_BOUND_E.equals(template) && template
                    .getPageRange().contains(this.pages));
        }
    }
}
