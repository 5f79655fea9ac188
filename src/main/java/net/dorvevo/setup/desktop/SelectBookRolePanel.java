/*
 * Builds a wizard form page where the user picks whether the book being created is a master or a
 * satellite book. Two radio buttons share one named button group, which is registered with the
 * form. Each button carries its BookRole under the "value" client property and uses its public
 * constant as both component name and action command. Each button sits above an indented HTML
 * description. getSelectedRole reads the buttons' selected state directly rather than going
 * through the group.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SelectBookRolePanel extends FormPanel
{
      
    /**
     * Name given to the button group that holds both role buttons.
     */
    public static final String BOOK_ROLE_PROPERTY = 
        SelectBookRolePanel.class.getName() + ".role";

    public static final String DESCRIPTION_LABEL_NAME =
        SelectBookRolePanel.class.getName() + ".descriptionLabel";
     
    /**
     * Serves as both the Swing component name and the action command of the master button.
     */
    public static final String MASTER_BUTTON_NAME = 
        SelectBookRolePanel.class.getName() + ".masterButton";
    
    public static final String SATELLITE_BUTTON_NAME = 
        SelectBookRolePanel.class.getName() + ".satelliteButton";
    
    
    // MEMBERS /////////////////////////////////////////////////////////////////
    private JRadioButton masterButton = 
        new JRadioButton("Master / Single Book");
    /**
     * Unlike masterButton, it is created in the constructor; the field initializer above has
     * already run by then, so both buttons exist before the group is built.
     */
    private JRadioButton satelliteButton;
     
     
      public SelectBookRolePanel(DorveVoResources resources)
      {
          super(resources, "Select the Type of Book to Create");
          // Attaches the enum role to the button under the "value" key, so the selection maps to a
          // role without parsing labels.
          masterButton.putClientProperty("value", BookRole.MASTER);
          masterButton.setName(MASTER_BUTTON_NAME);
          masterButton.setActionCommand(MASTER_BUTTON_NAME);
          
          satelliteButton = new JRadioButton("Satellite Book");
          satelliteButton.putClientProperty("value", BookRole.SATELLITE);
          satelliteButton.setName(SATELLITE_BUTTON_NAME);
          satelliteButton.setActionCommand(SATELLITE_BUTTON_NAME);
          
          NamedButtonGroup roleGroup =
              new NamedButtonGroup(BOOK_ROLE_PROPERTY);
          roleGroup.add(masterButton);
          roleGroup.add(satelliteButton);
          
          // Hands the group to the FormPanel base class; the meaning of the boolean flag is
          // defined there.
          registerButtonGroup(roleGroup, true);
          
          MigLayout centralLayout = new MigLayout();
          // fillX stretches the layout across the panel width, and hideMode(3) makes hidden
          // components take no space and drop their gaps.
          centralLayout.setLayoutConstraints(new LC().fillX().hideMode(3).debug(0));
          centralLayout.setColumnConstraints(new AC().grow(0f, 0).grow(1f, 1));
          
          JPanel central = new JPanel();
          central.setLayout(centralLayout);
          
          // Every cell wraps, so the rows go button, description, button, description, all in
          // column 0.
          central.add(masterButton, new CC().wrap());
          // Wrapping the text in html lets the JLabel break long sentences across lines; the
          // 16-pixel gaps indent it under its radio button.
          central.add(new JLabel("<html>Choose this option if you are the only person working on your book or if you will " +
          		"be merging satellite books into this book.</html>"), new CC().gapLeft("16").gapRight("16").wrap());
          
          central.add(satelliteButton, new CC().wrap());
          central.add(new JLabel("<html>Choose this option if this book will be merged into a master book.  Satellite books can " +
          	    "only contain candid pages.  Your cover and portrait pages must be created in a separate master book.</html>"), 
          	    new CC().gapLeft("16").gapRight("16").wrap());
          
          setCentralComponent(central);
      }

      public BookRole getSelectedRole()
      {
          // Stays null when neither button is selected; the master button is checked first.
          BookRole selected = null;
          if (masterButton.isSelected())
              selected = BookRole.MASTER;
          else if (satelliteButton.isSelected())
              selected = BookRole.SATELLITE;
          
          return selected;      
      }

}
