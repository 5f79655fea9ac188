/*
 * Opens a modal wizard for entering proxy server settings, handing it the owner frame and the
 * proxy services given at construction.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.storage.remote.ProxyServices;
import com.cyrolin.dorvevo.wizards.proxy.ProxyConfigurationWizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * The class will display a ProxyConfigurationWizard which allows for
 * adding a proxy server's information.
 *
 */
public class FileProxyAction extends AbstractAction {
	
	
	private Frame owner;
	private ProxyServices proxyServices;

	public FileProxyAction(String text, ImageIcon icon, String description, Frame ownerFrame, ProxyServices proxyServices){
		super(text, icon);
		this.putValue(SHORT_DESCRIPTION, description);
		this.owner = ownerFrame;
		this.proxyServices = proxyServices;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
        // A new wizard is built on every click, so no dialog state carries over between uses.
        ProxyConfigurationWizard wizard = new ProxyConfigurationWizard(owner, proxyServices);
        wizard.showModalDialog();
	}

}
