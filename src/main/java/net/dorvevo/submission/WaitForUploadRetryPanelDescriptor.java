/*
 * Runs a one-second countdown on the upload-retry page and chooses where the wizard goes next.
 * aboutToDisplayPanel resets the counter, starts the Swing timer and shows the starting value.
 * Each timer tick in actionPerformed decrements the shared counter and either updates the label
 * or, at zero, makes the upload page next and asks the wizard controller to advance.
 * finishingPanel stops the timer on any action. On Cancel it sends the wizard to the cancel page
 * itself and returns false.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;

public class WaitForUploadRetryPanelDescriptor
	extends WizardPanelDescriptor implements ActionListener {
	
	public static final String IDENTIFIER = WaitForUploadRetryPanelDescriptor.class.getName();
	
	/**
	 * 1 second converts to 1000 milliseconds, the timer period, so each tick removes one second.
	 */
	public static final int COUNTDOWN_DELAY = (int)
			TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
	
	/**
	 * Seconds counted down before the retry, one per COUNTDOWN_DELAY tick.
	 */
	public static final int RETRY_DELAY = 30;
	
	private final Timer countdown;
	
	private final AtomicInteger secondsLeft;
	
	/**
	 * Starts as the cancel page. Only the counter reaching zero switches it to the upload page.
	 */
	private Object nextPanelDescriptor;
	
	
	
	public WaitForUploadRetryPanelDescriptor(
			WaitForUploadRetryPanel panel) {
		
		super(IDENTIFIER, panel);
		
		this.countdown = new Timer(COUNTDOWN_DELAY, this);
		this.secondsLeft = new AtomicInteger(RETRY_DELAY);
		this.nextPanelDescriptor = CancelUploadPanelDescriptor.IDENTIFIER;
		
	}
	
	
	
	@Override
	public Object getNextPanelDescriptor() {

		return this.nextPanelDescriptor;
		
	}
	
	@Override
	public void aboutToDisplayPanel() {
		
		// Reset on each display so that an earlier countdown's choice of the upload page does not
		// carry over.
		this.nextPanelDescriptor = CancelUploadPanelDescriptor.IDENTIFIER;
		
		this.secondsLeft.set(
				RETRY_DELAY);
		
		this.countdown.start();
		
		SwingHelper.runOnEdtLater(new Runnable() {

			@Override
			public void run() {
				((WaitForUploadRetryPanel)getPanelComponent()).setRemainingTimeText(
						secondsLeft.get() + " seconds");
			}
			
		});
		
	}
	
	@Override
	public boolean finishingPanel(String actionCommand) {
		
		this.countdown.stop();
		
		boolean finishing = true;
		
		if ("CancelButtonActionCommand".equals(actionCommand)) {
			
			this.nextPanelDescriptor = CancelUploadPanelDescriptor.IDENTIFIER;
			
			final Wizard wizard = getWizard();
			if (null != wizard) {
				wizard.getController().displayNextPanel();
			}
			
			// The cancel navigation has already been requested here, so the caller receives false.
			finishing = false;
			
		}
		
		return finishing;
		
	}

	@Override
	public void actionPerformed(
			ActionEvent event) {
		
		// Starting from RETRY_DELAY of 30, ticks show 29 down to 1, and the thirtieth tick yields
		// 0 and triggers the retry.
		final int seconds = this.secondsLeft.decrementAndGet();
		
		if (0 == seconds) {
			
			this.nextPanelDescriptor = UploadDesktopBookPanelDescriptor.IDENTIFIER;
			
			final Wizard wizard = getWizard();
			if (null != wizard) {
				wizard.getController().displayNextPanel();
			}
			
		} else {
			
			SwingHelper.runOnEdtLater(new Runnable() {
				
				@Override
				public void run() {
					((WaitForUploadRetryPanel)getPanelComponent()).setRemainingTimeText(
							seconds + " seconds");
				}
				
			});
			
		}
		
	}

}
