/*
 * Form page that picks one of three bindings with radio buttons and then a cover template for that
 * binding from a combo box. The radio group is named with the binding property, which is the same
 * name the panel listens on for its own property changes. Each such change shows only the option
 * panel that matches the binding and marks only its combo as required. Each combo lists the
 * templates of a single binding, and getCoverTemplate reads back whichever combo belongs to the
 * current binding.
 */
package net.prinonor.setup.desktop;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.dorvevo.setup.SetupConstants;
import net.dorvevo.setup.desktop.CoverTemplateRenderer;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SelectCoverOptionsPanel extends FormPanel implements PropertyChangeListener {

	private static final String SADDLE_STAPLED_BUTTON_NAME = SelectCoverOptionsPanel.class.getName() + ".saddleStapledButton";
	private static final String PERFECT_BOUND_BUTTON_NAME = SelectCoverOptionsPanel.class.getName() + ".perfectBoundButton";
	private static final String HARD_COVER_BUTTON_NAME = SelectCoverOptionsPanel.class.getName() + ".hardCoverButton";

	/**
	 * These names are set on the combos and reused as keys for setFieldRequired and getFieldValue,
	 * so each name must match in both places.
	 */
	private static final String SST_TEMPLATE_COMBO_NAME = SelectCoverOptionsPanel.class.getName() + ".sstTemplateCombo";
	private static final String PB_TEMPLATE_COMBO_NAME = SelectCoverOptionsPanel.class.getName() + ".pbTemplateCombo";
	private static final String HC_TEMPLATE_COMBO_NAME = SelectCoverOptionsPanel.class.getName() + ".hcTemplateCombo";

	private JRadioButton saddleStapledButton;
	private JRadioButton perfectBoundButton;
	private JRadioButton hardCoverButton;

	private JPanel saddleStapledOptions;
	private JLabel sstTemplateLabel;
	private JComboBox sstTemplateCombo;

	private JPanel perfectBoundOptions;
	private JLabel pbTemplateLabel;
	private JComboBox pbTemplateCombo;

	private JPanel hardCoverOptions;
	private JLabel hcTemplateLabel;
	private JComboBox hcTemplateCombo;

	public SelectCoverOptionsPanel(final DorveVoResources resources) {
		super(resources, "Select Cover Options");
		// Only binding changes are of interest, and propertyChange checks the property name again
		// before acting.
		addPropertyChangeListener(SetupConstants.BINDING_PROPERTY, this);

		sstTemplateLabel = new JLabel("Expected Number of Pages");
		sstTemplateCombo = createTemplateCombo(Binding.SOFT_SADDLE_STAPLED);
		sstTemplateCombo.setName(SST_TEMPLATE_COMBO_NAME);
		// Starts with the required flag off; propertyChange turns it on only while the
		// saddle-stapled binding is selected, so the hidden combos are not required.
		registerComboBox(sstTemplateCombo, sstTemplateLabel, false);

		MigLayout sstOptionsLayout = new MigLayout();
		// The larger left inset indents the option row beneath its radio button.
		sstOptionsLayout.setLayoutConstraints(new LC().fillX().insets("4", "32", "4", "4"));
		saddleStapledOptions = new JPanel();
		// Hidden until a binding is chosen.
		saddleStapledOptions.setVisible(false);
		saddleStapledOptions.setLayout(sstOptionsLayout);
		saddleStapledOptions.add(sstTemplateLabel);
		saddleStapledOptions.add(sstTemplateCombo, new CC().wrap());

		pbTemplateLabel = new JLabel("Expected Number of Pages");
		pbTemplateCombo = createTemplateCombo(Binding.SOFT_PERFECT_BOUND);
		pbTemplateCombo.setName(PB_TEMPLATE_COMBO_NAME);
		registerComboBox(pbTemplateCombo, pbTemplateLabel, false);

		MigLayout pbOptionsLayout = new MigLayout();
		pbOptionsLayout.setLayoutConstraints(new LC().fillX().insets("4", "32", "4", "4"));
		perfectBoundOptions = new JPanel();
		perfectBoundOptions.setVisible(false);
		perfectBoundOptions.setLayout(pbOptionsLayout);
		perfectBoundOptions.add(pbTemplateLabel);
		perfectBoundOptions.add(pbTemplateCombo, new CC().wrap());

		hcTemplateLabel = new JLabel("Expected Number of Pages");
		hcTemplateCombo = createTemplateCombo(Binding.STANDARD_HARD_COVER);
		hcTemplateCombo.setName(HC_TEMPLATE_COMBO_NAME);
		registerComboBox(hcTemplateCombo, hcTemplateLabel, false);

		MigLayout hardCoverOptionsLayout = new MigLayout();
		hardCoverOptionsLayout.setLayoutConstraints(new LC().fillX().insets("4", "32", "4", "4"));
		hardCoverOptions = new JPanel();
		hardCoverOptions.setVisible(false);
		hardCoverOptions.setLayout(hardCoverOptionsLayout);
		hardCoverOptions.add(hcTemplateLabel);
		hardCoverOptions.add(hcTemplateCombo, new CC().split().wrap());

		saddleStapledButton = new JRadioButton("Soft Saddle-Stapled");
		saddleStapledButton.setName(SADDLE_STAPLED_BUTTON_NAME);
		// Stores the Binding this button stands for under the "value" client property.
		saddleStapledButton.putClientProperty("value", Binding.SOFT_SADDLE_STAPLED);

		perfectBoundButton = new JRadioButton("Soft Perfect-Bound");
		perfectBoundButton.setName(PERFECT_BOUND_BUTTON_NAME);
		perfectBoundButton.putClientProperty("value", Binding.SOFT_PERFECT_BOUND);

		hardCoverButton = new JRadioButton("Standard Hard Cover");
		hardCoverButton.setName(HARD_COVER_BUTTON_NAME);
		hardCoverButton.putClientProperty("value", Binding.STANDARD_HARD_COVER);

		NamedButtonGroup bindingGroup = new NamedButtonGroup(SetupConstants.BINDING_PROPERTY);
		bindingGroup.add(saddleStapledButton);
		bindingGroup.add(perfectBoundButton);
		bindingGroup.add(hardCoverButton);
		registerButtonGroup(bindingGroup, true);

		MigLayout centralLayout = new MigLayout();
		// With hideMode(3), hidden option panels take no space, so the rows close up around the
		// one visible option panel.
		centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
		JPanel central = new JPanel();
		central.setLayout(centralLayout);
		central.add(saddleStapledButton, new CC().wrap());
		central.add(saddleStapledOptions, new CC().wrap());
		central.add(perfectBoundButton, new CC().wrap());
		central.add(perfectBoundOptions, new CC().wrap());
		central.add(hardCoverButton, new CC().wrap());
		central.add(hardCoverOptions, new CC().wrap());
		setCentralComponent(central);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		if(SetupConstants.BINDING_PROPERTY.equals(event.getPropertyName())) {
			// A null value matches none of the three bindings and hides every option panel.
			Binding binding = (Binding)event.getNewValue();

			// Each of the three blocks sets visibility and the required flag together, so once a
			// binding is chosen exactly one combo is shown and required.
			boolean saddle = Binding.SOFT_SADDLE_STAPLED.equals(binding);
			saddleStapledOptions.setVisible(saddle);
			setFieldRequired(SST_TEMPLATE_COMBO_NAME, saddle);

			boolean perfect = Binding.SOFT_PERFECT_BOUND.equals(binding);
			perfectBoundOptions.setVisible(perfect);
			setFieldRequired(PB_TEMPLATE_COMBO_NAME, perfect);

			boolean hard = Binding.STANDARD_HARD_COVER.equals(binding);
			hardCoverOptions.setVisible(hard);
			setFieldRequired(HC_TEMPLATE_COMBO_NAME, hard);
		}
	}

	public Binding getBinding() {
		return (Binding)getFieldValue(SetupConstants.BINDING_PROPERTY);
	}

	public CoverTemplate getCoverTemplate() {
		CoverTemplate template = null;
		Binding binding = getBinding();
		// A switch on a null enum throws NullPointerException, so this must only be called after a
		// binding is selected; any binding other than the three listed throws
		// IllegalArgumentException.
		switch(binding) {
			case SOFT_SADDLE_STAPLED:
				template = (CoverTemplate)getFieldValue(SST_TEMPLATE_COMBO_NAME);
				break;
			case SOFT_PERFECT_BOUND:
				template = (CoverTemplate)getFieldValue(PB_TEMPLATE_COMBO_NAME);
				break;
			case STANDARD_HARD_COVER:
				template = (CoverTemplate)getFieldValue(HC_TEMPLATE_COMBO_NAME);
				break;
			default:
				throw new IllegalArgumentException("The " + binding + " option is not supported by this panel.");
		}
		return template;
	}

	private JComboBox createTemplateCombo(final Binding binding) {
		// Keeps templates whose binding equals the argument, in CoverTemplate.values() order,
		// dropping NONE, HARD_BOUND_E and DELUXE_HARD_BOUND_E. Those exclusions are tested first,
		// so getBinding is never called on them. For example, STANDARD_HARD_COVER yields only the
		// hard-cover templates other than those two.
		Vector<CoverTemplate> templates = newVector(Iterators.filter(Iterators.forArray(CoverTemplate.values()),
				new Predicate<CoverTemplate>() {

					@Override
					public boolean apply(final CoverTemplate template) {
						return !CoverTemplate.NONE.equals(template) &&
								!CoverTemplate.HARD_BOUND_E.equals(template) &&
								!CoverTemplate.DELUXE_HARD_BOUND_E.equals(template) &&
								template.getBinding().equals(binding);
					}
			}));
		JComboBox combo = new JComboBox(templates);
		combo.setRenderer(new CoverTemplateRenderer());
		return combo;
	}

	/**
	 * Drains the iterator into a Vector in order, because this JComboBox constructor takes a
	 * Vector.
	 */
	private <T> Vector<T> newVector(final Iterator<T> iterator) {
		Vector<T> vector = new Vector<>();
		while(iterator.hasNext()) {
			vector.add(iterator.next());
		}
		return vector;
	}
}
