/*
 * Shows an undecorated modal progress window with a title line, a status text line, a progress bar
 * and an empty button panel that callers can fill. Each setter hands its change to
 * SwingUtilities.invokeLater, so worker threads may call them, and the changes apply on the event
 * dispatch thread in the order they were queued. killDialog disposes the window and then resets
 * the bar to determinate at zero.
 */
package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.model.ApplicationProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class StatusTrackerDialog extends JDialog {

    /**
     * The two labels and the bar are the parts the setters change. The title reads "Please
     * wait..." until setStatusTitle replaces it.
     */
    protected transient JProgressBar progressBar;
    protected transient JLabel titleLabel=new JLabel("Please wait...");
    protected transient JLabel textLabel=new JLabel();
    /**
     * These are package-visible rather than private; buttonPanel is also reachable through
     * getButtonPanel.
     */
    JPanel headerPanel;
    JPanel centerPanel;
    JPanel footerPanel;
    JPanel buttonPanel;

    public StatusTrackerDialog(Frame parent){
        // The false passed here makes the dialog non-modal at first, but setModal(true) further
        // down overrides it before the dialog is shown.
        super(parent,String.format("%s Progress Monitor", ApplicationProperties.APPLICATION_NAME), false);
        this.setName("StatusTrackerDialog");
        this.setResizable(false);
        JPanel parentPanel=new JPanel();
        parentPanel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(5,5,5,5)));
        // The Y_AXIS BoxLayout stacks the four child panels top to bottom in the order they are
        // added below.
        parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.Y_AXIS));


        headerPanel=new JPanel();
        // A 1x1 GridLayout stretches the single child across the whole panel. The 350x29 preferred
        // size fixes each row's height for pack.
        headerPanel.setLayout(new GridLayout(1,1));
        headerPanel.setBackground(Color.gray);
        headerPanel.setPreferredSize(new Dimension(350,29));
        centerPanel=new JPanel();
        centerPanel.setLayout(new GridLayout(1,1));
        centerPanel.setBackground(Color.lightGray);
        centerPanel.setPreferredSize(new Dimension(350,29));
        footerPanel=new JPanel();
        footerPanel.setLayout(new GridLayout(1,1));
        footerPanel.setPreferredSize(new Dimension(350,29));
        buttonPanel=new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        
        this.titleLabel.setName("STD.titleLable");
        this.titleLabel.setSize(350, 20);
        this.titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.titleLabel.setName("STD.titleLable");
        this.textLabel.setName("STD.textLabel");
        this.textLabel.setSize(350, 20);
        this.textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.textLabel.setName("STD.textLabel");

        this.progressBar=new JProgressBar();
        this.progressBar.setStringPainted(true);
        this.progressBar.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray));
        // Wrapping the bar in the CENTER of a BorderLayout panel lets it stretch to the footer's
        // full width.
        JPanel p1=new JPanel(new BorderLayout());
        p1.add(this.progressBar,BorderLayout.CENTER);
        this.headerPanel.add(this.titleLabel);
        this.centerPanel.add(this.textLabel);
        this.footerPanel.add(p1);
        parentPanel.add(headerPanel);
        parentPanel.add(centerPanel);
        parentPanel.add(footerPanel);
        parentPanel.add(buttonPanel);
        
        this.getContentPane().add(parentPanel);
        // setUndecorated must run before the window becomes displayable, and pack makes it
        // displayable, so this call has to stay above pack.
        this.setUndecorated(true);
        // With modality on, setVisible(true) blocks the calling thread until the dialog is
        // disposed. Background threads can still update it through the queued setters.
        this.setModal(true);
        this.setVisible(false);
        this.pack();
        // Centres the packed window over its owner.
        this.setLocationRelativeTo(getParent());
        this.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent e) {
                // A close request goes through the same queued shutdown as an explicit killDialog
                // call.
                killDialog();
            }
        });
    }

    /**
     * Callers place their own buttons here. The panel is empty when the dialog is packed in the
     * constructor.
     */
    public JPanel getButtonPanel(){
        return buttonPanel;
    }

    public final void killDialog(){
       // dispose runs on the event thread. The two reset calls each queue a further runnable, so
       // the bar is reset on a later event-thread turn, after the window has been disposed.
       Runnable runner = new Runnable() { 
           @Override
            public void run() { 
                StatusTrackerDialog.this.dispose();
                StatusTrackerDialog.this.setProgressIndeterminate(false);
                StatusTrackerDialog.this.setProgressValue(0);
            }
       };
       SwingUtilities.invokeLater(runner);
    }

    public void setStatusTitle(String title){
        // A null title is ignored and the label keeps its current text; an empty string clears it.
        if(title == null)
            return;
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                StatusTrackerDialog.this.titleLabel.setText(title);
                StatusTrackerDialog.this.repaint();
            }
       };
       SwingUtilities.invokeLater(runner);
    }

    public void setStatusTextLabel(String text){
        if(text == null)
            return;
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                StatusTrackerDialog.this.textLabel.setText(text);
                StatusTrackerDialog.this.repaint();
            }
       };
       SwingUtilities.invokeLater(runner);
    }
    
    /**
     * JProgressBar's model keeps minimum <= value <= maximum. For example, setting the maximum to
     * 50 while the value is 80 pulls the value down to 50.
     */
    public void setProgressMaximum(int value){
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                StatusTrackerDialog.this.progressBar.setMaximum(value);
                StatusTrackerDialog.this.repaint();
            }
       };

       SwingUtilities.invokeLater(runner);
    }
  
    public void setProgressMinimum(int value){
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                StatusTrackerDialog.this.progressBar.setMinimum(value);
                StatusTrackerDialog.this.repaint();
            }
       };

       SwingUtilities.invokeLater(runner);
    }

    /**
     * In indeterminate mode the painted text is hidden. Switching back to determinate turns it on
     * again.
     */
    public void setProgressIndeterminate(boolean indeterminate){
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                StatusTrackerDialog.this.progressBar.setIndeterminate(indeterminate);
                StatusTrackerDialog.this.progressBar.setStringPainted(!indeterminate);
                StatusTrackerDialog.this.repaint();
            }
        };
        SwingUtilities.invokeLater(runner);
    }

    public void setProgressString(String string){
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                // Turning string painting on here means a later setProgressIndeterminate(true)
                // hides this text again. Passing null restores the default percentage text.
                StatusTrackerDialog.this.progressBar.setStringPainted(true);
                StatusTrackerDialog.this.progressBar.setString(string);
                StatusTrackerDialog.this.repaint();
            }
       };

       SwingUtilities.invokeLater(runner);
    }

    public void setProgressValue(int value){
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                // A value outside the bar's current range is clamped by the model rather than
                // rejected.
                StatusTrackerDialog.this.progressBar.setValue(value);
                StatusTrackerDialog.this.repaint();
            }
       };

       SwingUtilities.invokeLater(runner);
    }

    public void setProgressName(String str){
        // This changes only the component name, not any visible text; a null name is ignored.
        if(str == null)
            return;
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                StatusTrackerDialog.this.progressBar.setName(str);
                StatusTrackerDialog.this.repaint();
            }
       };
       SwingUtilities.invokeLater(runner);
    }
}
