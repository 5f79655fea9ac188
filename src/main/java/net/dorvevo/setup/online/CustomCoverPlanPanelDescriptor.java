package net.dorvevo.setup.online;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.util.Iterator;
import java.util.UUID;

import net.dorvevo.setup.CustomCoverPlanPanel;
import net.dorvevo.submission.AbstractFormPanelDescriptor;

/**
 * Panel Descriptor that obtains the Cover Plan for a book with a custom
 * Cover Plan.  Once this panel descriptor finishes executing, the
 * application advances to {@link EnterPortraitTextOptionsPanelDescriptor}.
 *
 */
public class CustomCoverPlanPanelDescriptor extends AbstractFormPanelDescriptor
{
	/**
	 * Descriptor Identifier
	 */
	public static final String IDENTIFIER = CustomCoverPlanPanelDescriptor.class.getName();
	
	/**
	 * Creates a new CustomCoverPlanPanelDescriptor
	 * @param panel the CustomCoverPlanPanel to be displayed
	 */
	public CustomCoverPlanPanelDescriptor(CustomCoverPlanPanel panel)
	{
		super(IDENTIFIER, panel);
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractPanelDescriptor#getBackPanelDescriptor()
	 */
	@Override
	public Object getBackPanelDescriptor()
	{
		// Back is disabled and there is no back panel. Earlier panels cannot be revisited from
		// here.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractPanelDescriptor#getNextPanelDescriptor()
	 */
	@Override
	public Object getNextPanelDescriptor()
	{
		return EnterPortraitTextOptionsPanelDescriptor.IDENTIFIER;
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractWizardPanelDescriptor#enableBackButtonWhenShown()
	 */
	@Override
	protected boolean enableBackButtonWhenShown()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractWizardPanelDescriptor#enableCancelButtonWhenShown()
	 */
	@Override
	protected boolean enableCancelButtonWhenShown()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see net.dorvevo.submission.AbstractFormPanelDescriptor#enableNextButtonWhenShown()
	 */
	@Override
	protected boolean enableNextButtonWhenShown()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractPanelDescriptor#setupPanel(com.cyrolin.dorvevo.wizards2.Wizard)
	 */
	@Override
	protected void setupPanel(Wizard wizard)
	{
		// No need to take any action with the wizard.
	}

	/* (non-Javadoc)
	 * @see com.cyrolin.dorvevo.wizards2.AbstractPanelDescriptor#commitPanel(com.cyrolin.dorvevo.wizards2.Wizard)
	 */
	@Override
	protected void commitPanel(Wizard wizard)
	{
		if (wizard != null)
		{
			CustomCoverPlanPanel panel = (CustomCoverPlanPanel)getPanelComponent();
			CoverPlan panelPlan = panel.getCoverPlan();
			DataStore store = (DataStore)(wizard.getWizardProperty(StartOnlineBookWizard.DATA_STORE));
			YearbookProperties yearbook = Iterables.getOnlyElement(store.list(YearbookProperties.class));
			CoverPlan yearbookPlan = yearbook.getCoverPlan();
			// Nothing is stored unless the chosen plan differs from the stored one. Changing to a
			// plan other than the two custom ones also stores nothing.
			if (!panelPlan.equals(yearbookPlan) && CoverPlan.DORVEVO_CUSTOM.equals(panelPlan))
			{
				// If the user has selected a new DORVEVO_CUSTOM cover plan,
				// add a Cover for it.
				Cover cover = new Cover(new ResourceHandle(store.getHandle(),UUID.randomUUID()),
						yearbook.getBodySize(),
						getCoverTemplate(yearbook.getBinding(), yearbook.getExpectedPageCount()));
				// The Cover is stored before the yearbook's plan is updated.
				store.put(cover);
				yearbook.setCoverPlan(panelPlan);
				store.update(yearbook);
			}
			else if (!panelPlan.equals(yearbookPlan)
					&& CoverPlan.OTHER_CUSTOM.equals(panelPlan))
			{
				// If the user has switched to the OTHER_CUSTOM cover plan,
				// remove the existing Cover.
				Cover cover = Iterables.getOnlyElement(store.list(Cover.class));
				store.remove(cover);
				yearbook.setCoverPlan(panelPlan);
				store.update(yearbook);
			}
		}
	}
	
	/**
	 * Method returns the DorvevoCustom CoverTemplate for the given arguments.
	 * If the expected number of pages happens to fall in the range for a
	 * CoverTemplate, that CoverTemplate is used.  Otherwise, the first
	 * CoverTemplate found that fits the given binding is used.
	 * @see CoverTemplate
	 * @param binding the Binding for this book
	 * @param pages the expected number of pages in the book
	 * @return the CoverTemplate most appropriate for these criteria
	 */
	private CoverTemplate getCoverTemplate(Binding binding, int pages)
	{
		// Templates are tried in CoverTemplate declaration order. "First" below means the first
		// declared template that fits the binding.
		Iterator<CoverTemplate> forBinding = Iterators.filter(
				Iterators.forArray(CoverTemplate.values()), new CoverTemplateBinding(binding));
		// find consumes the filtered iterator, so the fallback below must build a fresh one.
		CoverTemplate template = Iterators.find(forBinding, new CoverTemplateForPages(pages), null);
		if (template == null)
		{
			// The search above exhausted the iterator, so start over.
			template = Iterators.get(Iterators.filter(
					Iterators.forArray(CoverTemplate.values()), new CoverTemplateBinding(binding)), 0);
		}
		return template;
	}
	
	/**
	 * Predicate returns true if the CoverTemplate matches the binding,
	 * does not match NONE, HARD_BOUND_E, or DELUXE_HARD_BOUND_E
	 */
	protected static class CoverTemplateBinding implements Predicate<CoverTemplate>
	{
		private final Binding binding;
		
		/**
		 * Creates a new CoverTemplateBinding
		 * @param binding the acceptable Binding
		 */
		public CoverTemplateBinding(Binding binding)
		{
			this.binding = binding;
		}

		/* (non-Javadoc)
		 * @see com.google.common.base.Predicate#apply(java.lang.Object)
		 */
		@Override
		public boolean apply(CoverTemplate template)
		{
			// Null is rejected, and NONE and the two _E hard-bound templates are never chosen,
			// whatever their binding.
			return (template != null
					&& !CoverTemplate.NONE.equals(template)
					&& !CoverTemplate.HARD_BOUND_E.equals(template)
					&& !CoverTemplate.DELUXE_HARD_BOUND_E.equals(template)
					&& template.getBinding().equals(binding));
		}
		
	}
	
	/**
	 * Predicate returns true if the CoverTemplate can accomodate this many
	 * pages, and does not match NONE, HARD_BOUND_E, or DELUXE_HARD_BOUND_E
	 */
	protected static class CoverTemplateForPages implements Predicate<CoverTemplate>
	{
		private final int pages;
		
		/**
		 * Creates a new CoverTemplateForPages
		 * @param pages the number of pages the CoverTemplate must be able
		 * 		to accomodate
		 */
		public CoverTemplateForPages(int pages)
		{
			this.pages = pages;
		}

		/* (non-Javadoc)
		 * @see com.google.common.base.Predicate#apply(java.lang.Object)
		 */
		@Override
		public boolean apply(CoverTemplate template)
		{
			// Uses the same exclusions as CoverTemplateBinding. The binding itself is checked by
			// the filter this is applied after.
			return (template != null
					&& !CoverTemplate.NONE.equals(template)
					&& !CoverTemplate.HARD_BOUND_E.equals(template)
					&& !CoverTemplate.DELUXE_HARD_BOUND_E.equals(template)
					&& template.getPageRange().contains(pages));
		}
		
	}
}
