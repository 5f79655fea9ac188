/*
 * Form panel that sums up a book's page settings and cover settings and asks the user to confirm
 * them with a checkbox. The constructor builds two titled groups of title/value label rows and
 * hides both groups. Brand decides which rows can show and which title and checkbox text are used.
 * setInteriorOptions and setCoverOptions each fill their group's value labels through
 * SwingHelper.runOnEdtLater tasks. Each also shows its group at once, on the calling thread, when
 * any of its arguments is non-null.
 */
package net.dorvevo.submission;

import com.google.common.collect.Range;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ApproveSetupOptionsPanel extends FormPanel {
	
	/**
	 * Name given to the approval checkbox; it is built from this class's name, so it cannot
	 * collide with the keys of the other panels.
	 */
	public static final String SETTINGS_APPROVED = ApproveSetupOptionsPanel.class.getName() + ".settingsApproved";
	
	// UI Objects
	private JLabel descriptionLabel = new JLabel();
	
	// Page level information
	private JPanel pageInformationPanel;
	/**
	 * Value labels for the page group; their matching title labels exist only as locals in the
	 * constructor.
	 */
	private JLabel pageCountLabel;
	private JLabel pageSizeLabel;
	private JLabel pageColorLabel;
	
	// Cover level information
	private JPanel coverInformationPanel;
	/**
	 * Value labels for the cover group; coverTemplateLabel shows a page range under the title
	 * "Expected Number of Pages".
	 */
	private JLabel coverPlanLabel;
	private JLabel bindingLabel;
	private JLabel coverTemplateLabel;
	private JLabel boardLabel;
	private JLabel paperLabel;
	private JLabel coverColorLabel;
	
	// Final approve
	private JCheckBox approveButton;
	
	/**
	 * Title and checkbox texts; the constructor picks one pair by brand and, for DORVEVO, by
	 * section.
	 */
	private static final String DORVEVO_INTERIOR_TITLE = "Approve Book and Cover Set Up";
	private static final String DORVEVO_COVER_TITLE = "Approve Cover Set Up";
	private static final String STAGES_INTERIOR_TITLE = "Approve Book Set Up";
	
	private static final String DORVEVO_INTERIOR_BUTTON_TEXT = "The settings of my book and cover are correct.";
	private static final String DORVEVO_COVER_BUTTON_TEXT = "The settings of my cover are correct.";
	private static final String STAGES_INTERIOR_BUTTON_TEXT = "The settings of my book are correct.";
	
	public ApproveSetupOptionsPanel(DorveVoResources DorveVoResources, Brand brand, BookSection section) {
		// DORVEVO chooses its title by section. Any other brand always gets the book set-up title,
		// whatever the section. The checkbox text on line 222 follows the same rule.
		super(DorveVoResources, 
				Brand.DORVEVO.equals(brand) ? ( BookSection.INTERIOR.equals( section ) ? DORVEVO_INTERIOR_TITLE : DORVEVO_COVER_TITLE ) : STAGES_INTERIOR_TITLE );
		
		// The description label gets no text here and stays hidden, and hideMode(3) in the central
		// layout means it takes no space.
		descriptionLabel.setVisible(false);
		
		approveButton = new JCheckBox(Brand.DORVEVO.equals(brand) ? 
				( BookSection.INTERIOR.equals( section ) ? DORVEVO_INTERIOR_BUTTON_TEXT : DORVEVO_COVER_BUTTON_TEXT ) : STAGES_INTERIOR_BUTTON_TEXT );
		approveButton.setName(SETTINGS_APPROVED);
		
		registerCheckBox(approveButton, true);
		
		// Pages - Page information
		JLabel pageCountTitleLabel = new JLabel("Number of Pages");
		pageCountLabel = new JLabel();
		
		JLabel pageSizeTitleLabel = new JLabel("Page Size");
		// Page size, body color, board, paper, cover plan and cover color rows appear only for
		// DORVEVO. Page count, binding and expected pages always show.
		pageSizeTitleLabel.setVisible(Brand.DORVEVO.equals(brand));
		pageSizeLabel = new JLabel();
		pageSizeLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		JLabel pageColorTitleLabel = new JLabel("Body Color");
		pageColorTitleLabel.setVisible(Brand.DORVEVO.equals(brand));
		pageColorLabel = new JLabel();
		pageColorLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		// Pages - Cover information
		JLabel bindingTitleLabel = new JLabel("Binding");
		bindingLabel = new JLabel();
		
		JLabel boardTitleLabel = new JLabel("Board Thickness");
		boardTitleLabel.setVisible(Brand.DORVEVO.equals(brand));
		boardLabel = new JLabel();
		boardLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		JLabel paperTitleLabel = new JLabel("Paper Weight");
		paperTitleLabel.setVisible(Brand.DORVEVO.equals(brand));
		paperLabel = new JLabel();
		paperLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		JLabel coverPlanTitleLabel = new JLabel("Cover Plan");
		coverPlanTitleLabel.setVisible(Brand.DORVEVO.equals(brand));
		coverPlanLabel = new JLabel();
		coverPlanLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		JLabel coverColorTitleLabel = new JLabel("Cover Color");
		coverColorTitleLabel.setVisible(Brand.DORVEVO.equals(brand));
		coverColorLabel = new JLabel();
		coverColorLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		// This title is the widest one, so the title column is sized from it.
		JLabel coverTemplateTitleLabel = new JLabel("Expected Number of Pages");
		coverTemplateLabel = new JLabel();
		
		// Size the title column so it has enough room based on the longest title
		int titleLabelWidth = coverTemplateTitleLabel.getPreferredSize().width + 16;
		
		// wrapAfter(2) puts each title and value pair on its own row, and hideMode(3) makes hidden
		// labels take no space, so rows hidden for other brands collapse instead of leaving gaps.
		MigLayout pageInformationLayout = new MigLayout();
		pageInformationLayout.setLayoutConstraints( new LC().wrapAfter(2).insetsAll("4").hideMode(3) );
		
		pageInformationPanel = new JPanel();
		pageInformationPanel.setLayout(pageInformationLayout);
		pageInformationPanel.setBorder(BorderFactory.createTitledBorder("Page Settings"));
		// The group stays hidden until setInteriorOptions receives at least one non-null value.
		pageInformationPanel.setVisible(false);
		
		// Every title cell in both groups gets the same fixed width, so the value columns line up
		// across the two bordered groups.
		pageInformationPanel.add(pageCountTitleLabel, new CC().width(titleLabelWidth + "px"));
		pageInformationPanel.add(pageCountLabel);
		
		pageInformationPanel.add(pageSizeTitleLabel, new CC().width(titleLabelWidth + "px"));
		pageInformationPanel.add(pageSizeLabel);
		
		pageInformationPanel.add(pageColorTitleLabel, new CC().width(titleLabelWidth + "px"));
		pageInformationPanel.add(pageColorLabel);
		
		MigLayout coverInformationLayout = new MigLayout();
		coverInformationLayout.setLayoutConstraints( new LC().wrapAfter(2).insetsAll("4").hideMode(3) );
		
		coverInformationPanel = new JPanel();
		coverInformationPanel.setLayout(coverInformationLayout);
		coverInformationPanel.setBorder(BorderFactory.createTitledBorder("Cover Settings"));
		// The group stays hidden until setCoverOptions receives at least one non-null value.
		coverInformationPanel.setVisible(false);
		
		coverInformationPanel.add(coverPlanTitleLabel, new CC().width(titleLabelWidth + "px"));
		coverInformationPanel.add(coverPlanLabel);
		
		coverInformationPanel.add(bindingTitleLabel, new CC().width(titleLabelWidth + "px"));
		coverInformationPanel.add(bindingLabel);
		
		coverInformationPanel.add(coverTemplateTitleLabel, new CC().width(titleLabelWidth + "px"));
		coverInformationPanel.add(coverTemplateLabel);
		
		coverInformationPanel.add(boardTitleLabel, new CC().width(titleLabelWidth + "px"));
		coverInformationPanel.add(boardLabel);
		
		coverInformationPanel.add(paperTitleLabel, new CC().width(titleLabelWidth + "px"));
		coverInformationPanel.add(paperLabel);
		
		coverInformationPanel.add(coverColorTitleLabel, new CC().width(titleLabelWidth + "px"));
		coverInformationPanel.add(coverColorLabel);
		
		MigLayout centralLayout = new MigLayout();
		// One component per row, stretched across the width; hidden components collapse for the
		// same hideMode(3) reason as in the groups.
		centralLayout.setLayoutConstraints( new LC().wrapAfter(1).insets("8", "16", "8", "16").fillX().hideMode(3));
		
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		
		centralPanel.add(descriptionLabel, new CC().growX().gapBottom("8"));
		centralPanel.add(pageInformationPanel, new CC().growX());
		centralPanel.add(coverInformationPanel, new CC().growX());
		// pushY takes all spare height before the checkbox, so it sits at the bottom right
		// whatever the groups' height.
		centralPanel.add(approveButton, new CC().alignY("bottom").alignX("right").pushY());
		
		setCentralComponent(centralPanel);
	}

	/**
	 * The labels are updated in queued tasks, but the group's visibility changes right away on the
	 * calling thread. With all three arguments null the group is hidden, although the labels still
	 * get "None", empty text and "None Selected".
	 */
	public void setInteriorOptions( final Integer numberOfPages, 
										final PageSize pageSize, 
										final OutputColorFormat interiorFormat) {
		
		setNumberOfPages(numberOfPages);
		setPageSize(pageSize);
		setInteriorFormat(interiorFormat);
		
		// One non-null argument is enough to show the whole group; for example a page count of 120
		// with null size and format shows "120", an empty size and "None Selected".
		pageInformationPanel.setVisible(numberOfPages != null || pageSize != null || interiorFormat != null);
		
	}
	
	/**
	 * Same pattern as setInteriorOptions over six cover values: all six null hide the group, and
	 * any one non-null shows it.
	 */
	public void setCoverOptions( final CoverPlan coverPlan,
											final Binding binding,
											final CoverTemplate coverTemplate,
											final BoardThickness coverBoard,
											final PaperWeight coverPaper,
											final OutputColorFormat coverFormat) {
		
		setCoverPlan(coverPlan);
		setBinding(binding);
		setCoverTemplate(coverTemplate);
		setCoverBoard(coverBoard);
		setCoverPaper(coverPaper);
		setCoverFormat(coverFormat);
		
		coverInformationPanel.setVisible(coverPlan != null || binding != null || coverTemplate != null || coverBoard != null || coverPaper != null || coverFormat != null);
		
	}
	
	private void setNumberOfPages( final Integer numberOfPages ) {
		// The arguments are final so the anonymous Runnable can capture them; the label text is
		// set inside the task passed to runOnEdtLater, not in this call.
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				// A null count shows "None", unlike the other rows, which show "None Selected".
				pageCountLabel.setText( numberOfPages != null ? String.valueOf(numberOfPages) : "None" );
			}
		});
	}
	
	private void setPageSize( final PageSize pageSize ) {
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				// A null size sets null text, so the value cell is blank rather than showing a
				// placeholder.
				pageSizeLabel.setText( pageSize != null ? pageSize.toString() : null );
			}
		});
	}
	
	private void setInteriorFormat( final OutputColorFormat interiorFormat ) {
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				pageColorLabel.setText( interiorFormat != null ? interiorFormat.toString() : "None Selected" );
			}
		});
	}
	
	private void setCoverPlan( final CoverPlan coverPlan ) {
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				
				String text = "None Selected";
				
				// Only these three plans have texts; null or any other CoverPlan constant keeps
				// "None Selected".
				if ( CoverPlan.DORVEVO_CUSTOM.equals(coverPlan) ) {
					text = "Custom Cover";
				} else if ( CoverPlan.OTHER_CUSTOM.equals(coverPlan)) {
					text = "Custom Cover - Submitted Separately";
				} else if ( CoverPlan.OTHER_STOCK.equals(coverPlan)) {
					text = "Stock Cover";
				}
				
				coverPlanLabel.setText(text);
			}
		});
	}
	
	private void setBinding( final Binding binding ) {
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				bindingLabel.setText( binding != null ? binding.toString() : "None Selected" );
			}
		});
	}
	
	private void setCoverTemplate( final CoverTemplate template ) {
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				
				String text = "None Selected";
				
				// Both the template and its range must be non-null. A range from 24 to 48 shows as
				// "24 - 48". A range with no lower or upper bound would make Guava's endpoint call
				// throw IllegalStateException.
				if ( template != null && template.getPageRange() != null ) {
					
					Range<Integer> range = template.getPageRange();
					text = range.lowerEndpoint() + " - " + range.upperEndpoint();
					
				}
				
				coverTemplateLabel.setText(text);
			}
		});
	}
	
	private void setCoverBoard( final BoardThickness coverBoard ) {
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				// Null shows "None Selected"; otherwise the enum's toString text is shown as is.
				boardLabel.setText( coverBoard != null ? coverBoard.toString() : "None Selected" );
			}
		});

	}
	
	private void setCoverPaper( final PaperWeight paperWeight ) {
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				paperLabel.setText( paperWeight != null ? paperWeight.toString() : "None Selected" );
			}
		});
	}
	
	private void setCoverFormat( final OutputColorFormat coverFormat ) {
		SwingHelper.runOnEdtLater( new Runnable() {
			@Override
			public void run() {
				coverColorLabel.setText( coverFormat != null ? coverFormat.toString() : "None Selected" );
			}
		});
	}
}
