/*
 * Builds the wizard step where the user says how many extra yearbooks to order. It shows an HTML
 * description above a bordered row that holds a label and a text field. The field is registered
 * with the form base class under BOOK_QUANTITY with a positive-integer converter. getBookQuantity
 * reads the converted value back by that same key. setBookQuantity writes text into the field
 * later, on the Swing event thread.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class BookQuantityPanel extends FormPanel {
	
	/** Name for wizard properties displayed in this {@link WizardPanel}. */
	public static final String BOOK_QUANTITY = BookQuantityPanel.class.getName() + "bookQuantity";
	
	/*
	 * UI components
	 */
	private JPanel bookCountPanel;
	private JLabel descriptionLabel = new JLabel("<html>" +
			"<b>Don't Be Caught Short!</b><br>" +
			"<br>" +
			"Make sure to order a few extra books for those that would appreciate a yearbook.<br>" +
			"<br>" +
			"Perfect for:" +
			"<ul>" +
			"<li>The student that forgot to order</li>" +
			"<li>A thank you gift for a dedicated Yearbook Adviser or Supporter</li>" +
			"<li>An ideal keepsake for a special retiring faculty or staff member</li>" +
			"<li>Adding a copy to your school library</li>" +
			"</ul></html>");
	private JLabel bookCountLabel = new JLabel("Number of Books");
	private JTextField bookCountField = new JTextField(10);
	
	public BookQuantityPanel(DorveVoResources resources) {
		super(resources, "Enter Number of Books");
	
		
		// The field's name is set to the same key that getBookQuantity later looks up.
		bookCountField.setName(BOOK_QUANTITY);
		registerTextField(bookCountField, bookCountLabel, new PositiveIntegerConverter(), true);
		
		// Construct book count layout
		MigLayout bookCountLayout = new MigLayout();
		bookCountLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
		// Column 0 has grow weight 0, so the label keeps its preferred width. Column 1 has weight
		// 1, so all spare width goes to the text field.
		bookCountLayout.setColumnConstraints(new AC()
				.grow(0.0f, new int[]{0})
				.grow(1.0f, new int[]{1}));
		this.bookCountPanel = new JPanel();
		this.bookCountPanel.setLayout(bookCountLayout);
		this.bookCountPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		// Construct book quantity panel
		this.bookCountPanel.add(bookCountLabel);
		this.bookCountPanel.add(bookCountField);
				
		// Construct central panel
		MigLayout centralLayout = new MigLayout();
		centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16"));
		centralLayout.setColumnConstraints(new AC()
				.fill());
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());
		centralPanel.add(this.bookCountPanel);
		setCentralComponent(centralPanel);
	}
	
	/*
	 * Component methods
	 */
	public Integer getBookQuantity() {
		// The cast relies on the registered PositiveIntegerConverter producing an Integer for this
		// field.
		return (Integer)getFieldValue(BOOK_QUANTITY);
	}
	
	public void setBookQuantity(final Integer bookQuantity) {
		// The update is posted to the event thread, so callers on any thread may use this method;
		// the parameter is final so the anonymous Runnable can capture it.
		SwingHelper.runOnEdtLater(new Runnable() {
			
			@Override
			public void run() {
				// A null quantity is passed as null text, which leaves the Swing text field empty
				// instead of showing "null".
				bookCountField.setText(bookQuantity != null ? String.valueOf(bookQuantity) : null);
			}
		});
	}
	
}
