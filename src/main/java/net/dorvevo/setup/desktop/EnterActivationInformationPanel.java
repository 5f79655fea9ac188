/*
 * A wizard page asks whether the user has an activation code, and when they do it collects a job
 * number and an activation code. The two radio buttons form one group whose name is also the
 * property this panel listens to. When a change arrives under that name, propertyChange shows or
 * hides the bordered activation sub-panel and marks its two fields required or optional. The
 * getters read each field's converted value back through FormPanel and cast it to the type its
 * converter produces.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.ActivationCodeConverter;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class EnterActivationInformationPanel extends FormPanel implements PropertyChangeListener {
	/**
	 * Each name is set as a component name. The getters look values up either by component or by
	 * these strings.
	 */
	private static final String ACTIVATE_BUTTON_NAME = EnterActivationInformationPanel.class.getName() + ".activateButton";
	private static final String SKIP_BUTTON_NAME = EnterActivationInformationPanel.class.getName() + ".skipButton";
	private static final String PRODUCTION_ID_FIELD_NAME = EnterActivationInformationPanel.class.getName() + ".productionIdField";
	private static final String ACTIVATION_CODE_FIELD_NAME = EnterActivationInformationPanel.class.getName() + ".activationCode";
	/**
	 * This key names the button group, the property the constructor listens for, and the field
	 * that activationCodeAvailable reads.
	 */
	private static final String ACTIVATION_CODE_AVAILABLE = EnterActivationInformationPanel.class.getName() + ".activationCodeAvailable";
	
	private JRadioButton activateButton;
	private JRadioButton skipButton;
	private JTextField productionIdField;
	private JLabel productionIdLabel;
	private JLabel activationCodeLabel;
	private JTextField activationCodeField;
	private JPanel activationPanel;
	
	public EnterActivationInformationPanel(DorveVoResources resources) {
		super(resources, "Start A New Book");
		
		// The listener is attached before the group is registered below, so any change reported
		// under the group's name reaches propertyChange.
		super.addPropertyChangeListener(ACTIVATION_CODE_AVAILABLE, this);
		
		JLabel descriptionLabel = new JLabel("<html>Enter your job number and activation code to set up your book automatically.  Your job number and activation code are supplied by your yearbook provider.</html>");

		activateButton = new JRadioButton("I have an activation code");
		activateButton.setName(ACTIVATE_BUTTON_NAME);
		// The Boolean client property is the value the group reports for this button.
		// activationCodeAvailable casts it back to Boolean, so it must stay a Boolean.
		activateButton.putClientProperty("value", true);
		skipButton = new JRadioButton("I do not have an activation code");
		skipButton.setName(SKIP_BUTTON_NAME);
		skipButton.putClientProperty("value", false);

		NamedButtonGroup group = new NamedButtonGroup(ACTIVATION_CODE_AVAILABLE);
		group.add(activateButton);
		group.add(skipButton);
		registerButtonGroup(group, true);
		
		productionIdLabel = new JLabel("Job Number");
		productionIdField = new JTextField(10);
		productionIdField.setName(PRODUCTION_ID_FIELD_NAME);
		// The field starts as not required because its sub-panel is hidden. getProductionId casts
		// the result to Integer, so the converter's output must be an Integer.
		registerTextField(productionIdField, productionIdLabel, new PositiveIntegerConverter(), false);

		activationCodeLabel = new JLabel("Activation Code");
		activationCodeField = new JTextField(40);
		activationCodeField.setName(ACTIVATION_CODE_FIELD_NAME);
		// This field is also optional at first, and getActivationCode casts its converted value to
		// UUID.
		registerTextField(activationCodeField, activationCodeLabel, new ActivationCodeConverter(), false);
		
		MigLayout ap = new MigLayout();
		ap.setLayoutConstraints(new LC().insetsAll("4"));
		activationPanel = new JPanel();
		activationPanel.setLayout(ap);
		activationPanel.setBorder(BorderFactory.createTitledBorder(""));
		activationPanel.add(productionIdLabel);
		activationPanel.add(productionIdField, new CC().wrap());
		activationPanel.add(activationCodeLabel);
		activationPanel.add(activationCodeField, new CC().wrap());
		// The sub-panel is hidden until the user picks the "have a code" button. With hideMode(3)
		// on the outer layout, it takes no space while hidden.
		activationPanel.setVisible(false);
		
		JPanel central = new JPanel();
		MigLayout jap = new MigLayout();
		// hideMode(3) makes an invisible component and its gaps drop out of the layout, so the
		// skip button moves up under the first button.
		jap.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3).debug(0));
		jap.setColumnConstraints(new AC().fill());
		central.setLayout(jap);

		central.add(descriptionLabel, new CC().gapBottom("8").wrap());
		central.add(activateButton, new CC().wrap());
		// The sub-panel sits between the two radio buttons and is indented 16 on each side, so it
		// reads as belonging to the first choice.
		central.add(activationPanel, new CC().gapLeft("16").gapRight("16").wrap());
		central.add(skipButton, new CC().wrap());
		
		setCentralComponent(central);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (ACTIVATION_CODE_AVAILABLE.equals(event.getPropertyName())) {
			// A null new value, meaning no selection, changes nothing, and the fields keep their
			// earlier visibility and required state.
			Boolean newValue = (Boolean) event.getNewValue();
			if (newValue != null) {
				activationPanel.setVisible(newValue);
				// Required follows visibility. Picking "no" makes both fields optional again, so
				// validation does not fail on hidden empty fields.
				setFieldRequired(productionIdField, newValue);
				setFieldRequired(activationCodeField, newValue);
			}
		}
	}
	
	public Boolean activationCodeAvailable() {
		return (Boolean) getFieldValue(ACTIVATION_CODE_AVAILABLE);
	}
	
	public Integer getProductionId() {
		return (Integer) getFieldValue(productionIdField);
	}
	
	public UUID getActivationCode() {
		return (UUID) getFieldValue(activationCodeField);
	}
}
