package com.cyrolin.dorvevo.ui;

import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.TextMode;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.spelling.BackgroundChecker;
import com.cyrolin.dorvevo.spelling.SpellCheckManager;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;
import com.cyrolin.dorvevo.util.PixelUtil;
import com.wintertree.ssce.PropSpellingSession;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Adapter for editing {@link com.cyrolin.dorvevo.model.TextBox} objects.
 * This class acts as a controller that watches state changes in a
 * {@link com.cyrolin.dorvevo.model.PageEditorModel} and pops up the
 * WYSIWYG editing view at the correct time, providing the correct
 * editing properties.
 *
 */
public class TextBoxEditingAdapter implements PropertyChangeListener {
	private final JTextPane textPane;
	private final PageEditorModel editor;
	private final PageEditorServices editorServices;
	private final UndoModel undoModel;
	private final AttachmentManager atManager;
	private final BackgroundChecker backgroundChecker;
	
	/**
	 * setTextBox takes these locks in the order textBox, textPane, undoOp, and the text update
	 * takes textBox before textPane. New code should keep that order. The locks are reentrant, so
	 * the update methods may re-lock them when called from setTextBox.
	 */
	private final ReentrantLock textPaneLock = new ReentrantLock();
	private final ReentrantLock textBoxLock = new ReentrantLock();
	private final ReentrantLock undoOpLock = new ReentrantLock();
	
	/**
	 * The undo operation we use while the {@link #textPane} component
	 * is in an editing state.
	 */
	private UndoOperation undoOp = null;
	
	/**
	 * The text box being edited, null if no box is currently in the
	 * editing state.
	 */
	private TextBox textBox;
	
	private double scale = 1.0;
	
	private final Logger logger = Logger.getLogger(TextBoxEditingAdapter.class.getName());
	
	/**
	 * State management for the currently active editing session.
	 */
	public TextBoxEditingAdapter(final JTextPane textPane,
								 final PageEditorModel editor,
								 final UndoModel undoModel,
								 final PageEditorServices editorServices,
								 final AttachmentManager atManager)
	{
		if (textPane == null)
			throw new NullPointerException("The textPane argument can not be null.");
		this.textPane = textPane;
		
		if (editor == null)
			throw new NullPointerException("The editor argument can not be null.");
		this.editor = editor;
		this.editor.addPropertyChangeListener(this);
		
		if (undoModel == null)
			throw new NullPointerException("The undoModel argument can not be null.");
		this.undoModel = undoModel;
		
		if (atManager == null)
			throw new NullPointerException("The atManager argument can not be null.");
		this.atManager = atManager;
		
		if (editorServices == null)
			throw new NullPointerException("The editorServices argument can not be null.");
		this.editorServices = editorServices;
		
		// Setup background spell checking if a spelling session is available.
		PropSpellingSession sentry = SpellCheckManager.getInstance().getSentry();
		// Without a spelling session there is no background checker and no suggestion popup on the
		// pane.
		if (sentry != null) {
			backgroundChecker = new BackgroundChecker(textPane, sentry);
			
			textPane.addMouseListener(new EditViewMouseAdapter(backgroundChecker));
		} else
			backgroundChecker = null;
	}
	
	/**
	 * Central management hub for editing view changes.  Whenever an
	 * inconsistency might exist between the current editing state 
	 * and the state the view objects want to (or are passing through)
	 * they all route through here.  This method acts as a sort of
	 * controller, keeping the view and the model consistent.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		Object source = event.getSource();
		String property = event.getPropertyName();
		
		if (source instanceof TextBox) {
			if (property.equals("com.cyrolin.dorvevo.model.x_property")
					|| property.equals("com.cyrolin.dorvevo.model.y_property")
					|| property.equals("com.cyrolin.dorvevo.model.width_property")
					|| property.equals("com.cyrolin.dorvevo.model.height_property"))
			{
				updateTextPanePosition();
			} else if (property.equals("com.cyrolin.dorvevo.model.text_color_property")
					|| property.equals("com.cyrolin.dorvevo.model.text_size_property")
					|| property.equals("com.cyrolin.dorvevo.model.font_property")
					|| property.equals("com.cyrolin.dorvevo.model.outline_color_property")
					|| property.equals("com.cyrolin.dorvevo.model.h_align_property"))
			{
				// All of these changes require new text attributes
				updateTextPaneAttributes();
			}
		} else if (source instanceof PageEditorModel) {
			if (property.equals("com.cyrolin.dorvevo.model.scale_property")) {
				setScale(editor.getScale());
			} else if (property.equals("com.cyrolin.dorvevo.model.text_mode_property")) {
				TextMode mode = editor.getTextMode();
				
				if (mode.equals(TextMode.EDIT)) {
					// Editing starts only when exactly one box is selected and it is a TextBox.
					// Otherwise EDIT mode leaves the pane hidden.
					List<Box> selection = editor.getSelectionList();
					if (selection.size() == 1) {
						Box selected = selection.get(0);
						if (selected instanceof TextBox)
							setTextBox((TextBox)selected);
					}
				} else if (mode.equals(TextMode.NORMAL)) {
					setTextBox(null);
				}
			} else if (property.equals("com.cyrolin.dorvevo.model.selection_size_property")) {
				// Any selection change first ends editing, which saves the text, and then returns
				// to NORMAL mode. The text mode event that follows calls setTextBox(null) again
				// with no box to save.
				setTextBox(null);
				editor.setTextMode(TextMode.NORMAL);
			}
		}
	}

	/**
	 * The scale of the view of the document changed.  This view
	 * adapter needs to change by the same scale so the size, positions, 
	 * and alignments are all correct.
	 */
	private void setScale(double scale) {
		// The scale is stored before any editing check, so a box opened later is laid out with it.
		this.scale = scale;
		
		try {
			textBoxLock.lock();
			
			if (textBox != null) {
				updateTextPanePosition();
				updateTextPaneAttributes();
			}
		} finally {
			textBoxLock.unlock();
		}
	}
	
	private void setTextBox(TextBox textBox) {
		try {
			textBoxLock.lock();
			textPaneLock.lock();
			undoOpLock.lock();
			
			// Get rid of the old text box
			if (this.textBox != null) {
				this.textBox.removePropertyChangeListener(this);
				
				this.textBox.setText(textPane.getText());
				if (undoOp != null) {
					undoModel.addUndoState(undoOp);
					undoOp = null;
				}
			}
			
			this.textBox = textBox;
			
			if (this.textBox != null) {
				updateTextPanePosition();
				updateTextPaneAttributes();
				updateTextPaneText();
				// Focus is requested so typing goes straight into the box.
				textPane.setVisible(true);
				textPane.requestFocusInWindow();
				
				textBox.addPropertyChangeListener(this);
				
				// An undo operation exists only when the box has a container. Without one, edits
				// made in this session are not added to the undo model.
				BoxContainer container = editorServices.getContainerForBox(this.textBox);
				if (container != null)
					undoOp = new PageChangeOperation(undoModel, editor, container);
			} else {
				// Clearing the pane keeps the old box's text from showing when the next box is
				// opened.
				textPane.setText(null);
				textPane.setVisible(false);
			}
		} finally {
			undoOpLock.unlock();
			textPaneLock.unlock();
			textBoxLock.unlock();
		}
	}
	
	/**
	 * Update the size and position of the {@link #textPane} component
	 * to match the position, size, and scale of the text editing box.
	 * Scaling is applied during this final repositioning step.
	 */
	private void updateTextPanePosition() {
		assert textBox != null;
		
		try {
			textBoxLock.lock();
			
			BoxContainer container = editorServices.getContainerForBox(textBox);
			
			boolean isLeft = container != null && container.equals(editor.getLeftPage());
			boolean isRight = container != null && container.equals(editor.getRightPage());
			
			// Coordinates are relative to the containing page, we need to change
			// them all here to be relative to the book as a whole.
			final int x = PixelUtil.intRound((isLeft) ?
												textBox.getX() * scale :
												(isRight) ? 
														(textBox.getX() + container.getWidth()) * scale :
														0);
			
			final int y = PixelUtil.intRound(textBox.getY() * scale);
			final int w = PixelUtil.intRound(textBox.getWidth() * scale);
			final int h = PixelUtil.intRound(textBox.getHeight() * scale);
			
			// Apply the new bounds to the text pane
			Runnable bounds = new Runnable() {
				@Override
				public void run() {
					try {
						textPaneLock.lock();
						textPane.setBounds(x, y, w, h);
					} finally {
						textPaneLock.unlock();
					}
				}
			};
			
			// Swing components are changed only on the event dispatch thread. From other threads
			// the change is queued, using the bounds captured now.
			if (SwingUtilities.isEventDispatchThread()){
				bounds.run();
			} else {
				SwingUtilities.invokeLater(bounds);
			}
		} finally {
			textBoxLock.unlock();
		}
	}
	
	private void updateTextPaneText() {
		assert textBox != null;
		
		// Whenever we update the "text" for the text pane
		// we just copy the text from the text box.
		Runnable update = new Runnable() {
			@Override
			public void run() {
				try {
					textBoxLock.lock();
					textPaneLock.lock();
					
					// When run later through invokeLater, the box may already be cleared, so null
					// is checked again here.
					if (textBox != null) {
						String textBoxText = textBox.getText();
						// The text is only replaced when it differs, which avoids a needless
						// document reset.
						if (!textPane.getText().equals(textBoxText)) {
							textPane.setText(textBoxText);
						}
					}
				} finally {
					textPaneLock.unlock();
					textBoxLock.unlock();
				}
			}
		};
		
		if (SwingUtilities.isEventDispatchThread()){
			update.run();
		} else {
			SwingUtilities.invokeLater(update);
		}
	}
	
	/**
	 * Passes along any attributes (except for size and position)
	 * that effect the look of the text area from the text box object
	 * to the text editing control.
	 */
	private void updateTextPaneAttributes() {
		assert textBox != null;
		
		try {
			textBoxLock.lock();
			
			Typeface typeface = textBox.getTypeface();
			final int scaledFontSize = PixelUtil.intRound(textBox.getTextSize() * scale);
			
			// Italic and bold are always cleared so the replacing update drops any italic or bold
			// styling.
			final boolean isItalic = false;
			
			final boolean isBold = false;
			
			final PrintColor fontColor = textBox.getTextColor();
			// These are the pane's live input attributes, changed in place. They are applied to
			// the whole document later, and they also style newly typed text.
			final MutableAttributeSet mas = textPane.getInputAttributes();
			StyleConstants.setFontFamily(mas, typeface.getName());
			StyleConstants.setFontSize(mas, scaledFontSize);
			StyleConstants.setItalic(mas, isItalic);
			
			StyleConstants.setBold(mas, isBold);
			
			StyleConstants.setForeground(mas, fontColor.getColor());
			
			StyleConstants.setTabSet(mas, createTabSet());
			
			// Text alignment applies to the entire document
			HorizontalAlignment alignment = textBox.getHorizontalAlignment();
			switch(alignment) {
			case Left:
				StyleConstants.setAlignment(mas, StyleConstants.ALIGN_LEFT);
				break;
			case Center:
				StyleConstants.setAlignment(mas, StyleConstants.ALIGN_CENTER);
				break;
			case Right:
				StyleConstants.setAlignment(mas, StyleConstants.ALIGN_RIGHT);
				break;
			// Only Left, Center and Right are mapped; any other alignment value throws.
			default:
				throw new IllegalArgumentException(String.format("\"%s\" is not a " +
						"supported horizontal alignment.", alignment));
			}
			
			Runnable propertiesRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						textPaneLock.lock();
						// Set properties of the document
						StyledDocument styledDoc = textPane.getStyledDocument();
						// The range runs to length + 1 so the document's trailing newline is
						// covered. This means the last paragraph and the end caret position also
						// get the attributes. With replace set to true, any earlier styling is
						// removed.
						styledDoc.setCharacterAttributes(0, styledDoc.getLength() + 1, mas, true);
						styledDoc.setParagraphAttributes(0, styledDoc.getLength() + 1, mas, true);
					} finally {
						textPaneLock.unlock();
					}
				}
			};
			
			if (SwingUtilities.isEventDispatchThread()) {
				propertiesRunnable.run();
			} else {
				SwingUtilities.invokeLater(propertiesRunnable);
			}
		} finally {
			textBoxLock.unlock();
		}
	}
	
	/**
	 * Creates a simple standardized tab set.  The tab stops are
	 * anchored to a static tab size starting from the left margin
	 * of the text box and cover its whole width.
	 */
	private TabSet createTabSet() {
		assert textBox != null;

		try {
			textBoxLock.lock();
			// Use the width of the text box to set the size of our standard tabs
			double widthInPoints = textBox.getWidth();
			// Create a tab stop every 54 points (three quarters of an inch)
			int tabCount = (int)Math.ceil(widthInPoints / 54.0);
			
			// We offset our first tab by 54 points and subsequent tabs by 54 points each
			float tabStop = 54.0f;
			TabStop[] tabStops = new TabStop[tabCount];
			for(int i=0; i<tabStops.length; i++) {
				tabStops[i] = new TabStop(tabStop);
				tabStop += 54.0f;
			}
			
			return new TabSet(tabStops);
		} finally {
			textBoxLock.unlock();
		}
	}
	
	/**
	 * Mouse events available to the text pane.
	 */
	private class EditViewMouseAdapter extends MouseAdapter {
		private static final String IGNORE_ALL_TEXT = "Ignore All";
		private static final String ADD_TO_DICTIONARY_TEXT = "Add";
		private static final String NO_SUGGESTIONS_TEXT = "No Suggestions";
		private static final int MAX_SUGGESTIONS = 8;
		
		private final BackgroundChecker backgroundChecker;
		
		public EditViewMouseAdapter(final BackgroundChecker backgroundChecker) {
			if (backgroundChecker == null)
				throw new NullPointerException("The backgroundChecker argument can not be null.");
			this.backgroundChecker = backgroundChecker;
		}
		
		@Override
		public void mousePressed(MouseEvent event) {
			checkPopup(event);
		}
		
		@Override
		public void mouseReleased(MouseEvent event) {
			checkPopup(event);
		}
		
		@Override
		public void mouseEntered(MouseEvent event) {
			event.getComponent().requestFocusInWindow();
		}
		
		private void checkPopup(MouseEvent event) {
			// The popup trigger is tested on both press and release because platforms differ on
			// which of the two events is the trigger.
			if (event.isPopupTrigger()) {
				Point point = new Point(event.getX(), event.getY());
				if (backgroundChecker.isInMisspelledWord(point)) {
					JPopupMenu popup = backgroundChecker.createPopupMenu(event.getX(),
																		 event.getY(),
																		 MAX_SUGGESTIONS, 
																		 IGNORE_ALL_TEXT, 
																		 ADD_TO_DICTIONARY_TEXT,
																		 NO_SUGGESTIONS_TEXT);
					// A popup is shown only when the checker returns one.
					if (popup != null)
						popup.show(textPane, event.getX(), event.getY());
				}
			}
		}
	}
}
