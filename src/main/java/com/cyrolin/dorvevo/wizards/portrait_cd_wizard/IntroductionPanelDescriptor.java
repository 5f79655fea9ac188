/*
 * Describes the opening page of the portrait import wizard, a text panel with a fixed header and
 * footer and one of two body texts. Each time the page is about to show, it picks the merge body
 * when the wizard's "merge_databases" property is true and the standard body otherwise. It also
 * sets the buttons so the user can only cancel or go on. It has no earlier page, and it names its
 * next page by identifier.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.wizards.TextWizardPanel;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

public class IntroductionPanelDescriptor extends WizardPanelDescriptor {

	public static final String IDENTIFIER = "Portrait CD Introduction Panel";
	public final static String INTRODUCTION_HEADER = "Import Portrait Database";
	
	public final static String STANDARD_INTRODUCTION_BODY = 
			"<html>This wizard will guide you through importing your portraits into your book file. "
			+ "During this process " + ApplicationProperties.APPLICATION_NAME + 
			" will analyze your disk and, if necessary, "
			+ "open a new dialog containing one of the portraits and the data that goes with it "
			+ "(i.e. the student's first name, last name, etc.). " + ApplicationProperties.APPLICATION_NAME +
			" will then prompt you "
			+ "to make any corrections to the data in order to finish the process.<br><br>"
			+  "Please insert your portrait CD now if you have not already done so.  "
			+ "When you click 'Next' a window will be opened that will allow you to locate "
			+ "the index.txt file on your CD.";
	
	public static final String MERGE_INTRODUCTION_BODY =
			"<html>This wizard will guide you through merging a new portrait database with your "
			+ "existing one. During this process "
			+ ApplicationProperties.APPLICATION_NAME + " will analyze your disk and open a new "
			+ "dialog containing one of the portraits and the data that goes with it (i.e. the "
			+ "student's first name, last name, etc.). " + ApplicationProperties.APPLICATION_NAME + 
			" will then prompt you to make any "
			+ "corrections to the data in order to complete the process"
			+ "<br><br>Please insert your portrait CD now if you have not "
			+ "already done so.  When you click 'Next' a window will be opened that will allow "
			+ "you to locate the index.txt file on your CD.";
	
	public final static String INTRODUCTION_FOOTER = "Please click 'Next' to continue.";
	
	/**
	 * The panel starts with the standard body; aboutToDisplayPanel may swap it before each
	 * showing.
	 */
	protected IntroductionPanelDescriptor() {
		
		super.setPanelDescriptorIdentifier(IDENTIFIER);
		super.setPanelComponent(new TextWizardPanel(INTRODUCTION_HEADER,
			STANDARD_INTRODUCTION_BODY, INTRODUCTION_FOOTER));
	}
	
	@Override
	public Object getNextPanelDescriptor() {
		
		// A literal, not a constant, so it must stay equal to the identifier of the file-selection
		// page it names.
		return "Portrait CD File Selection Panel";
	}

	/**
	 * Null because this is the first page of the wizard.
	 */
	@Override
	public Object getBackPanelDescriptor() { return null; }

	@Override
	public void aboutToDisplayPanel() {
				
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			wizard.setCancelButtonEnabled(true);
			wizard.setBackButtonEnabled(false);
			wizard.setSkipButtonEnabled(false);
			
			((TextWizardPanel)this.getPanelComponent()).setBodyText(STANDARD_INTRODUCTION_BODY);

			// The standard body is set first on every showing, so a wizard whose merge flag is
			// false shows the standard text again even after the merge text was shown.
			if ((Boolean)getWizard().getWizardProperty("merge_databases"))
			{
				((TextWizardPanel)this.getPanelComponent()).setBodyText(MERGE_INTRODUCTION_BODY);
			}
		}
	}

	@Override
	public void aboutToHidePanel() { }

}
