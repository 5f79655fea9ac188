/*
 * Builds the payment-method screen: four radio buttons in a NamedButtonGroup keyed by
 * PAYMENT_METHOD, plus a purchase-order number field in a panel nested under the purchase-order
 * button. The panel listens to its own PAYMENT_METHOD changes. While the chosen method is
 * PURCHASE_ORDER it shows the number panel and makes the field required; otherwise it hides the
 * panel and drops the requirement. Setters queue their work through SwingHelper.runOnEdtLater, and
 * getters read values back by key through getFieldValue.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class PaymentMethodPanel extends FormPanel implements PropertyChangeListener {

	/**
	 * Both keys are prefixed with the class name. PAYMENT_METHOD names the button group and
	 * PO_NUMBER names the text field, and the same strings are used to read values and to toggle
	 * the requirement.
	 */
	public static final String PAYMENT_METHOD = PaymentMethodPanel.class.getName() + ".paymentMethod";
	public static final String PO_NUMBER = PaymentMethodPanel.class.getName() + ".poNumber";
	
	private JPanel mainPanel;
	private JLabel descriptionLabel;
	private JPanel poPanel;
	private JLabel poLabel;
	private JTextField poField;
	private JPanel methodPanel;
	private JRadioButton checkButton;
	private JRadioButton invoiceButton;
	private JRadioButton poButton;
	private JRadioButton creditButton;
	private JLabel creditLabel;
	
	public PaymentMethodPanel(final DorveVoResources resources) {
		super(resources, "Select a Form of Payment");

		// The panel listens to itself, limited to the PAYMENT_METHOD property.
		addPropertyChangeListener(PAYMENT_METHOD, this);
		
		descriptionLabel = new JLabel("");
		descriptionLabel.setVisible(false);
		
		poLabel = new JLabel("Purchase Order Number");
		poField = new JTextField(20);
		poField.setName(PO_NUMBER);
		// Registered as not required; propertyChange switches the requirement on only while
		// purchase order is chosen.
		registerTextField(poField, poLabel, null, false);
		
		final MigLayout poLayout = new MigLayout();
		poLayout.setLayoutConstraints(new LC().fillX().insets("4").hideMode(3));
		poLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
		
		poPanel = new JPanel();
		poPanel.setLayout(poLayout);
		poPanel.setBorder(BorderFactory.createTitledBorder(""));
		// Hidden at start. With hideMode(3), a hidden component and its gaps take no space, so the
		// purchase-order row collapses until that method is chosen.
		poPanel.setVisible(false);
		poPanel.add(poLabel);
		poPanel.add(poField);
		
		checkButton = new JRadioButton("Check");
		// Each button's "value" client property carries its PaymentMethod constant.
		checkButton.putClientProperty("value", PaymentMethod.CHECK);

		invoiceButton = new JRadioButton("Send Invoice*");
		invoiceButton.putClientProperty("value", PaymentMethod.SEND_INVOICE);
		
		poButton = new JRadioButton("Purchase Order*");
		poButton.putClientProperty("value", PaymentMethod.PURCHASE_ORDER);
		
		creditButton = new JRadioButton("<html>Credit Card (Please call consultant with credit card info)</html>");
		creditButton.putClientProperty("value", PaymentMethod.CREDIT_CARD);
		
		final NamedButtonGroup methodGroup = new NamedButtonGroup(PAYMENT_METHOD);
		methodGroup.add(checkButton);
		methodGroup.add(invoiceButton);
		methodGroup.add(poButton);
		methodGroup.add(creditButton);
		registerButtonGroup(methodGroup, true);
		
		creditLabel = new JLabel("<html>*On Pre-Approved Credit<br>Shipping charges will be added at the time of invoice</html>");
		
		final MigLayout methodLayout = new MigLayout();
		methodLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
		methodLayout.setColumnConstraints(new AC().fill());
		
		methodPanel = new JPanel();
		methodPanel.setLayout(methodLayout);
		methodPanel.setBorder(BorderFactory.createTitledBorder("Form of Payment"));
		methodPanel.add(checkButton, new CC().wrap());
		methodPanel.add(invoiceButton, new CC().wrap());
		methodPanel.add(poButton, new CC().wrap());
		// Placed right after the purchase-order button and indented 16 pixels, so the number field
		// reads as part of that option.
		methodPanel.add(poPanel, new CC().gapLeft("16").wrap());
		methodPanel.add(creditButton, new CC().wrap());
		methodPanel.add(creditLabel, new CC().wrap());
		
		final MigLayout mainLayout = new MigLayout();
		mainLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8","16").hideMode(3));
		mainLayout.setColumnConstraints(new AC().fill());
		
		mainPanel = new JPanel();
		mainPanel.setLayout(mainLayout);
		mainPanel.add(descriptionLabel, new CC().gapBottom("16").wrap());
		mainPanel.add(methodPanel, new CC().wrap());
		
		setCentralComponent(mainPanel);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		if(PAYMENT_METHOD.equals(event.getPropertyName())) {
			// A null new value, when no method is selected, counts as not purchase order and hides
			// the field.
			final PaymentMethod method = (PaymentMethod) event.getNewValue();
			
			poPanel.setVisible(PaymentMethod.PURCHASE_ORDER.equals(method));
			
			setFieldRequired(PO_NUMBER, PaymentMethod.PURCHASE_ORDER.equals(method));
		}
	}
	
	public PaymentMethod getPaymentMethod() {
		return (PaymentMethod) getFieldValue(PAYMENT_METHOD);
	}
	
	public void setPaymentMethod(final PaymentMethod paymentMethod) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				// doClick selects the button the way a user click would, rather than setting the
				// group's state directly. A null or unrecognised method leaves the selection
				// unchanged.
				if(PaymentMethod.CHECK.equals(paymentMethod)) {
					checkButton.doClick();
				} else if(PaymentMethod.SEND_INVOICE.equals(paymentMethod)) {
					invoiceButton.doClick();
				} else if(PaymentMethod.PURCHASE_ORDER.equals(paymentMethod)) {
					poButton.doClick();
				} else if(PaymentMethod.CREDIT_CARD.equals(paymentMethod)) {
					creditButton.doClick();
				}
			}
		});
	}
	
	public String getPurchaseOrderNumber() {
		return (String) getFieldValue(PO_NUMBER);
	}
	
	public void setPurchaseOrderNumber(final String purchaseOrderNumber) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				poField.setText(purchaseOrderNumber);
			}
		});
	}
}
