/*
 * Shows a centred borderless window with an image and one status line while the program starts.
 * splash builds the window and stores it in the static instance; from then on each message sent to
 * the callback is logged and also painted under the image, and before that it is only logged.
 */
package com.cyrolin.dorvevo.splash;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Shows the splash image with a status line under it while the program loads.
 */
public class SplashWindow extends Window {

	private static SplashWindow instance = null;

	/** Status messages go here; with no splash frame shown they are only logged. */
	public static SplashCallback callback = new SplashCallback() {
		public void updateMessage(String newMessage) {
			Splash.logger.info(newMessage);
			if(instance != null) {
				instance.message = newMessage;
				instance.repaint();
			}
		}
	};

	private final Image image;
	private String message = "";

	private SplashWindow(Frame owner, Image image) {
		super(owner);
		this.image = image;
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try {
			// Blocks until the image has loaded, so the width and height read below are real sizes
			// and not -1.
			tracker.waitForID(0);
		}catch(InterruptedException ie) {}
		int width = Math.max(image.getWidth(this), 200), height = Math.max(image.getHeight(this), 100);
		setSize(width, height);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window; a 600 by 300 image on a 1920 by 1080 screen is placed at (660, 390).
		setLocation((screen.width - width) / 2, (screen.height - height) / 2);
	}

	@Override
	public void update(Graphics g) {
		// Skips the default background clear, so a status change repaints without a flash.
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
		g.setColor(Color.BLACK);
		// The text baseline sits 10 pixels above the bottom edge, over the image.
		g.drawString(message, 10, getHeight() - 10);
	}

	/**
	 * Opens the splash window showing the given image.
	 *
	 * @param image		The image to show
	 * @return The frame that owns the splash window; disposing it closes the splash
	 */
	public static Frame splash(Image image) {
		Frame frame = new Frame();
		// Stored before showing, so callback messages repaint this window from now on.
		instance = new SplashWindow(frame, image);
		instance.setVisible(true);
		return frame;
	}
}
