/*
 * Form panel that lists people not placed on any page of the book, each with a thumbnail, name,
 * grade and homeroom, in a scrolling list above a checkbox the user must tick. setUnusedPeople
 * sorts the map's keys with PersonComparator and builds one row panel per person on the calling
 * thread. It queues a clear of the list and then one add per row through
 * SwingHelper.runOnEdtLater, in that order.
 */
package net.dorvevo.submission;

import com.google.common.collect.Ordering;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.comparison.PersonComparator;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ApproveUnflowedPeoplePanel extends FormPanel {
	
	public static final String APPROVED_UNFLOWED_PEOPLE = ApproveUnflowedPeoplePanel.class.getName() + 
			".approvedUnflowedPeople";
	
	// UI Objects
	private JLabel descriptionLabel = new JLabel("<html>" +
			"The following people have not been flowed on any of the pages in your book. Double-check that the people shown are not intended to be flowed in the book.<br><br>" +
			"If you are not sure, cancel the wizard and review your portrait pages." +	
			"</html>");
	private JScrollPane unusedPane;
	private JPanel unusedPanel;
	
	private JCheckBox approveUnusedButton;
	
	public ApproveUnflowedPeoplePanel(DorveVoResources DorveVoResources) {
		super(DorveVoResources, "Approve Unflowed People");
		
		MigLayout unusedLayout = new MigLayout();
		unusedLayout.setLayoutConstraints(new LC().fillX().wrapAfter(1).insetsAll("0"));
		// A filling column stretches each person row to the full width of the list.
		unusedLayout.setColumnConstraints(new AC().fill());
		
		unusedPanel = new JPanel();
		unusedPanel.setLayout(unusedLayout);
		unusedPanel.setBackground(Color.WHITE);
		
		unusedPane = new JScrollPane(unusedPanel);
		
		approveUnusedButton = new JCheckBox("I understand that the people listed above are not flowed in my book.");
		approveUnusedButton.setName(APPROVED_UNFLOWED_PEOPLE);
		registerCheckBox(approveUnusedButton, true);
		
		MigLayout centralLayout = new MigLayout();
		centralLayout.setLayoutConstraints( new LC().fill().wrapAfter(1).insets("16", "8", "16", "8"));
		// Rows 0 and 2 (description and checkbox) do not grow; row 1, the scroll pane, takes all
		// extra height.
		centralLayout.setRowConstraints(new AC().grow(0f, 0, 2).grow(1f, 1));
		
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		
		centralPanel.add(descriptionLabel, new CC().growX());
		centralPanel.add(unusedPane, new CC().grow());
		centralPanel.add(approveUnusedButton, new CC().alignX("right"));
		
		setCentralComponent(centralPanel);
		
	}
	
	public void setUnusedPeople(Map<Person, BufferedImage> unusedPeople) {
		
		// The sorted copy gives a fixed display order whatever the map's own order. A null map
		// fails at keySet, and a null key makes Guava's immutableSortedCopy throw
		// NullPointerException.
		Ordering<Person> personOrder = Ordering.from(new PersonComparator());
		List<Person> ordered = personOrder.immutableSortedCopy(unusedPeople.keySet());
		
		// The clear is queued before any add, so rows from an earlier call are removed before the
		// new rows join the list.
		clearUnusedPanel();
		
		for (final Person person : ordered) {
			
			final BufferedImage thumbnail = unusedPeople.get(person);
			// A missing thumbnail gives a label with no icon, and the row still shows the text
			// lines.
			final JLabel pictureLabel = new JLabel(thumbnail != null ? new ImageIcon(unusedPeople.get(person)) : null);
			JLabel nameLabel = new JLabel(person.getFirstName() + " " + person.getLastName());
			// The font is made bold and scaled by 1.5 in both directions, so a 12-point name draws
			// like an 18-point one.
			nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, AffineTransform.getScaleInstance(1.5, 1.5)));
			
			JLabel gradeLabel = new JLabel("Grade: " + person.getGrade());
			
			JLabel homeroomLabel = new JLabel("Homeroom: " + person.getHomeroom());
			
			MigLayout personLayout = new MigLayout();
			personLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").debug(0));
			personLayout.setRowConstraints(new AC().gap("0"));
			
			final JPanel personPanel = new JPanel();
			personPanel.setLayout(personLayout);
			// A 1-pixel light gray bottom border separates each person from the next.
			personPanel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			
			// dockWest puts the picture along the left edge of the row, with the three text lines
			// stacked beside it.
			personPanel.add(pictureLabel, new CC().dockWest());
			personPanel.add(nameLabel, new CC().wrap());
			personPanel.add(gradeLabel, new CC().wrap());
			personPanel.add(homeroomLabel, new CC().wrap());
			
			addUnusedPersonPanel(personPanel);
			
		}
		
	}

	private void addUnusedPersonPanel( final JPanel personPanel ) {
		
		SwingHelper.runOnEdtLater(new Runnable() {
			
			@Override
			public void run() {
				unusedPanel.add(personPanel);
			}
		});
	}
	
	private void clearUnusedPanel() {
		
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				unusedPanel.removeAll();
			}
		});
		
	}
}
