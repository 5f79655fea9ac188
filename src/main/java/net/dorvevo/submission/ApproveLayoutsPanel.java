/*
 * Lets a user review rendered book pages or a cover with their export warnings, then tick the
 * approval checkboxes. The constructor only builds the UI: a summary column of per-page status
 * labels, a scrollable ExportWarningOverlay, a navigation and zoom toolbar, and the approval
 * checkboxes. Nothing is shown until setContainers supplies the containers and their index-aligned
 * warning maps. Navigation, label clicks and setContainers all update the shared index field and
 * call displayContainerAtIndex. That method loads a cover alone, or a two-page spread with the
 * even page on the left, then queues zoomToFit. The scale field holds the zoom in
 * PageEditorModel.ZOOM_LEVELS units; the overlay receives it times 72/previewDpi.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.DorveVoResources.DorveVoIcon;
import com.cyrolin.dorvevo.DorveVoResources.IconSize;
import com.cyrolin.dorvevo.comparison.ExportStatusComparator;
import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.enumerations.ExportStatus;
import com.cyrolin.dorvevo.export.ExportWarnings;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.ButtonFactory;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.util.ImageUtil;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import magick.MagickImage;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ApproveLayoutsPanel extends FormPanel implements ActionListener{
	
	/**
	 * Used as the component names of the two approval checkboxes, so code holding these constants
	 * can find them by name.
	 */
	public static final String APPROVED_LAYOUTS = ApproveLayoutsPanel.class.getName() + ".approvedLayouts";
	public static final String APPROVED_IMAGES = ApproveLayoutsPanel.class.getName() + ".approvedImages";
	
	/**
	 * Action commands that actionPerformed dispatches on; prefixed with the class name so they
	 * stay distinct.
	 */
	private static final String ZOOM_IN = ApproveLayoutsPanel.class.getName() + ".zoomIn";
	private static final String ZOOM_OUT = ApproveLayoutsPanel.class.getName() + ".zoomOut";
	private static final String ZOOM_TO_FIT = ApproveLayoutsPanel.class.getName() + ".zoomToFit";
	private static final String NEXT_PAGE = ApproveLayoutsPanel.class.getName() + ".nextPage";
	private static final String PREVIOUS_PAGE = ApproveLayoutsPanel.class.getName() + ".previousPage";
	private static final String HIGHLIGHT_PROBLEMS = ApproveLayoutsPanel.class.getName() + ".highlightProblems";
	
	private static final String INTERIOR_TITLE = "Approve Book Layout";
	private static final String COVER_TITLE = "Approve Cover Layout";
	private static final String INTERIOR_BUTTON_TEXT = "<html>I have carefully reviewed my book and approve all layouts.</html>";
	private static final String COVER_BUTTON_TEXT = "<html>I have carefully reviewed the layout of my cover.</html>";
	
	
	private JLabel descriptionLabel;
	private JPanel overlayPanel;
	private ExportWarningOverlay overlay;
	private JScrollPane overlayPane;
	private JPanel summaryPanel;
	private JScrollPane summaryPane;
	private JPanel buttonPanel;
	private JCheckBox highlightButton;
	private JButton previousButton;
	private JLabel currentLabel;
	private JButton nextButton;
	private JButton zoomOutButton;
	private JButton zoomInButton;
	private JButton zoomToFitButton;
	private JPanel approvalPanel;
	private JCheckBox approvedLayoutsButton;
	private JCheckBox approvedImagesButton;
	/**
	 * Zoom in the units of PageEditorModel.ZOOM_LEVELS, before conversion to preview pixels; for
	 * example, 2.0 at 144 dpi gives the overlay 1.0.
	 */
	private double scale;
	/**
	 * Pages currently on display; any of these is null when its side is empty or its image failed
	 * to load.
	 */
	private BoxContainer left;
	private BufferedImage leftImage;
	private BoxContainer right;
	private BufferedImage rightImage;
	private final DataStore store;
	private final DorveVoResources resources;
	private final float previewDpi;
	private ExportProperties properties;
	/**
	 * Index 0 is the cover slot and may be null; entry i of warnings belongs to entry i of
	 * containers.
	 */
	private ArrayList<BoxContainer> containers;
	private ArrayList<Map<Box, ExportWarnings>> warnings;
	/**
	 * minIndex is 0 when a cover container exists, otherwise 1; maxIndex is the last container
	 * index; index is the page being displayed.
	 */
	private int minIndex, index, maxIndex;
	
	/**
	 * The section only selects the title and the checkbox texts: INTERIOR gets the book wording,
	 * any other value the cover wording.
	 */
	public ApproveLayoutsPanel(final DataStore store, final DorveVoResources resources, final BookSection section, final float previewDpi) {
		super(resources, BookSection.INTERIOR.equals(section) ? INTERIOR_TITLE : COVER_TITLE);
		
		this.store = Preconditions.checkNotNull(store);
		this.resources = Preconditions.checkNotNull(resources);
		this.previewDpi = previewDpi;
		
		this.scale = 1;
		
		this.descriptionLabel = new JLabel();
		this.descriptionLabel.setVisible(false);
		
		this.highlightButton = new JCheckBox("Highlight Problems");
		this.highlightButton.setSelected(true);
		this.highlightButton.setOpaque(false);
		this.highlightButton.setActionCommand(HIGHLIGHT_PROBLEMS);
		this.highlightButton.addActionListener(this);
		
		this.previousButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoIcon.PreviousPage, IconSize.Small));
		this.previousButton.setOpaque(false);
		this.previousButton.setActionCommand(PREVIOUS_PAGE);
		this.previousButton.addActionListener(this);
		this.currentLabel = new JLabel();
		this.currentLabel.setOpaque(false);
		this.nextButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoIcon.NextPage, IconSize.Small));
		this.nextButton.setOpaque(false);
		this.nextButton.setActionCommand(NEXT_PAGE);
		this.nextButton.addActionListener(this);
		
		final JToolBar navBar = new JToolBar();
		navBar.setOpaque(false);
		navBar.setBorderPainted(false);
		navBar.setFloatable(false);
		navBar.add(this.previousButton);
		navBar.add(this.currentLabel);
		navBar.add(this.nextButton);
		
		this.zoomOutButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoIcon.ZoomIn, IconSize.Small));
		this.zoomOutButton.setActionCommand(ZOOM_OUT);
		this.zoomOutButton.addActionListener(this);
		
		this.zoomInButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoIcon.ZoomOut, IconSize.Small));
		this.zoomInButton.setActionCommand(ZOOM_IN);
		this.zoomInButton.addActionListener(this);
		
		this.zoomToFitButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoIcon.ZoomToFit, IconSize.Small));
		this.zoomToFitButton.setActionCommand(ZOOM_TO_FIT);
		this.zoomToFitButton.addActionListener(this);
		
		final JToolBar zoomBar = new JToolBar();
		zoomBar.setOpaque(false);
		zoomBar.setBorderPainted(false);
		zoomBar.setFloatable(false);
		zoomBar.add(this.zoomOutButton);
		zoomBar.add(this.zoomInButton);
		zoomBar.add(this.zoomToFitButton);
		
		final MigLayout buttonLayout = new MigLayout();
		buttonLayout.setLayoutConstraints(new LC().insetsAll("0").fillX());
		buttonLayout.setColumnConstraints(new AC().grow(1,2).grow(0,0,1));
		
		this.buttonPanel = new JPanel();
		this.buttonPanel.setLayout(buttonLayout);
		this.buttonPanel.add(this.highlightButton, new CC().growX());
		// Puts the navigation bar's right edge at the centred position, or one unrelated gap left
		// of the zoom bar (id b1), whichever is smaller, so it stays centred unless it would
		// overlap.
		this.buttonPanel.add(navBar, "x2 min(b1.x - unrel, (container.w+pref)/2)");
		this.buttonPanel.add(zoomBar, new CC().id("b1").alignX("right"));
		
		this.overlay = new ExportWarningOverlay();
		this.overlay.setScale(this.scale);
		this.overlayPane = new JScrollPane(this.overlay);
		this.overlayPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.overlayPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.overlayPane.getViewport().setBackground(SystemColor.window);
		// Keeps the overlay told which region is visible whenever the viewport scrolls or resizes.
		this.overlayPane.getViewport().addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent event) {
				overlay.setVisibleArea(overlayPane.getViewport().getViewRect());
			}
			
		});
		
		final MigLayout summaryLayout = new MigLayout();
		summaryLayout.setLayoutConstraints(new LC().insetsAll("0").fillX().wrapAfter(1));
		summaryLayout.setColumnConstraints(new AC().grow());
		
		this.summaryPanel = new JPanel();
		this.summaryPanel.setLayout(summaryLayout);
		this.summaryPanel.setBackground(Color.WHITE);
		
		this.summaryPane = new JScrollPane(this.summaryPanel);
		
		final MigLayout overlayLayout = new MigLayout();
		overlayLayout.setLayoutConstraints(new LC().fill().insetsAll("0"));
		// Column 0 (summary) keeps its width and column 1 (preview) takes extra width; row 0 grows
		// and the button row below it does not.
		overlayLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
		overlayLayout.setRowConstraints(new AC().grow(0, 1).grow(1, 0));

		this.overlayPanel = new JPanel();
		this.overlayPanel.setLayout(overlayLayout);
		this.overlayPanel.setBorder(BorderFactory.createTitledBorder(""));
		this.overlayPanel.add(this.summaryPane, new CC().growY());
		this.overlayPanel.add(this.overlayPane, new CC().grow().wrap());
		this.overlayPanel.add(this.buttonPanel, new CC().growX().spanX());
		
		this.approvedLayoutsButton = new JCheckBox(BookSection.INTERIOR.equals(section) ? INTERIOR_BUTTON_TEXT : COVER_BUTTON_TEXT);
		this.approvedLayoutsButton.setName(APPROVED_LAYOUTS);
		this.registerCheckBox(this.approvedLayoutsButton, true);
		
		this.approvedImagesButton = new JCheckBox(BookSection.INTERIOR.equals(section) ? "I approve all low resolution images in my book." : "I approve all low resolution images.");
		this.approvedImagesButton.setName(APPROVED_IMAGES);
		this.registerCheckBox(this.approvedImagesButton, true);

		final MigLayout approvalLayout = new MigLayout();
		approvalLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
		
		this.approvalPanel = new JPanel();
		this.approvalPanel.setLayout(approvalLayout);
		
		this.approvalPanel.add(this.approvedLayoutsButton, new CC().alignX("right").sizeGroup("a").wrap());
		this.approvalPanel.add(this.approvedImagesButton, new CC().alignX("right").sizeGroup("a").wrap());
		
		final MigLayout centralLayout = new MigLayout();
		centralLayout.setLayoutConstraints(new LC().fill().insets("8", "16", "8", "16").wrapAfter(1).hideMode(1));
		centralLayout.setRowConstraints(new AC().grow(0,0, 2).grow(1,1));
		
		final JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(this.descriptionLabel, new CC().growX());
		centralPanel.add(this.overlayPanel, new CC().grow());
		centralPanel.add(this.approvalPanel, new CC().growX());
		
		this.setCentralComponent(centralPanel);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Zoom commands step through ZOOM_LEVELS from the bracket of the current scale, clamped to
		// the array ends. The overlay then gets scale times 72/previewDpi, because it draws images
		// rendered at previewDpi.
		final String cmd = event.getActionCommand();
		if(ZOOM_IN.equals(cmd)) {
			final int scaleIndex = Math.max(0, this.scaleIndex(this.scale) - 1); 
			this.scale = PageEditorModel.ZOOM_LEVELS[scaleIndex];
			this.overlay.setScale(this.scale * (72.0 / this.previewDpi));
		} else if(ZOOM_OUT.equals(cmd)) {
			final int scaleIndex = Math.min(PageEditorModel.ZOOM_LEVELS.length-1, this.scaleIndex(this.scale) + 1); 
			this.scale = PageEditorModel.ZOOM_LEVELS[scaleIndex];
			this.overlay.setScale(this.scale * (72.0 / this.previewDpi));
		} else if(ZOOM_TO_FIT.equals(cmd)) {
			zoomToFit();
		} else if(NEXT_PAGE.equals(cmd)) {
			// From the cover (index 0), moves to page 1, or to 0 when maxIndex is 0. Otherwise it
			// adds 2 and caps at maxIndex. The compound assignment changes index before the min is
			// taken, and the result is assigned back. Example: index 3 with maxIndex 4 gives
			// min(5, 4) = 4.
			this.index = this.index == 0 ? Math.min(this.maxIndex, 1) : Math.min(this.index += 2, this.maxIndex);
			displayContainerAtIndex(this.index);
		} else if(PREVIOUS_PAGE.equals(cmd)) {
			// Subtracts 2 and clamps at minIndex, so going back from page 1 gives -1, which
			// becomes 0 with a cover or 1 without.
			this.index = Math.max(this.index -= 2, this.minIndex);
			displayContainerAtIndex(this.index);
		} else if(HIGHLIGHT_PROBLEMS.equals(cmd)) {
			this.overlay.setHighlightProblems(this.highlightButton.isSelected());
		}
	}
	
	/**
	 * containers must hold at least one element, since get(0) is read. warnings must be at least
	 * as long, since addStatusLabels reads warnings.get(i) for every container index. properties
	 * must be set before any image loads, because the attachment lookup uses its handle.
	 */
	public void setContainers(final ExportProperties properties, final ArrayList<BoxContainer> containers, final ArrayList<Map<Box, ExportWarnings>> warnings) {
		this.properties = Preconditions.checkNotNull(properties);
		this.containers = Preconditions.checkNotNull(containers);
		this.warnings = Preconditions.checkNotNull(warnings);
		
		// A null first container means no cover, so navigation never goes below index 1.
		this.minIndex = (containers.get(0) != null ? 0 : 1);
		this.index = this.minIndex;
		this.maxIndex = containers.size() - 1;
		
		// Labels are appended to summaryPanel and statusLabels; this method does not remove
		// earlier ones.
		addStatusLabels();
		
		displayContainerAtIndex(this.index);
	}
	
	/**
	 * Every status label created so far; order does not matter, since it is only scanned to reset
	 * borders.
	 */
	private Set<JLabel> statusLabels = Sets.newHashSet();
	
	/**
	 * Adds one label per container whose warning map is non-null. Each label's icon comes from the
	 * last status in ExportStatusComparator order: WARNING gets Stop, CAUTION gets Caution, and
	 * anything else gets Go. An empty map counts as OK.
	 */
	private void addStatusLabels() {
		final int containersSize = this.containers.size();
		for(int index=0;index<containersSize;++index) {
			final Map<Box, ExportWarnings> bw = this.warnings.get(index);
			if(bw != null) {
				final SortedSet<ExportStatus> ss = Sets.newTreeSet(new ExportStatusComparator());
				for(final Box box : bw.keySet())
					ss.add(bw.get(box).getStatus());
				
				final ExportStatus status = ss.size() > 0 ? ss.last() : ExportStatus.OK;
				
				// Index 0 is always labelled Cover; index n is labelled "Page n", so page numbers
				// match container indices.
				final String name = index==0 ? "Cover" : "Page " + index;
				
				Icon icon = null;
				
				if(ExportStatus.WARNING.equals(status)) {
					icon = this.resources.getIcon(DorveVoIcon.Stop, IconSize.Small);
				} else if(ExportStatus.CAUTION.equals(status)) {
					icon = this.resources.getIcon(DorveVoIcon.Caution, IconSize.Small);
				} else {
					icon = this.resources.getIcon(DorveVoIcon.Go, IconSize.Small);
				}
				
				final JLabel label = new JLabel(name, icon, JLabel.LEFT);
				label.setOpaque(false);
				label.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
				// The Integer stored here is read back by StatusMouseAdapter and
				// displayContainerAtIndex to match labels to the displayed pages.
				label.putClientProperty("index", index);
				label.addMouseListener(new StatusMouseAdapter());
				this.summaryPanel.add(label, new CC().growX().gapTop("2").gapLeft("4").gapBottom("2").gapRight("4"));
				statusLabels.add(label);
			}
		}
	}
	
	/**
	 * Reads the outer index to find the displayed left and right indices, and changes only labels
	 * outside that pair. Hovering adds a light-grey underline, leaving adds a plain gap, and
	 * clicking jumps to the label's page. The 2-pixel line plus 2-pixel gap matches the 4-pixel
	 * empty border, so label height does not change.
	 */
	private class StatusMouseAdapter extends MouseAdapter {

		@Override
		public void mouseEntered(MouseEvent event) {
			final JLabel label = (JLabel)event.getSource();
			
			int leftIndex = -1;
			int rightIndex = -1;
			
			if(index == 0) {
				leftIndex = 0;
			} else {
				// Even indices sit on the left, odd ones on the right with their left partner one
				// below; Math.max keeps page 1's partner at 1 rather than the cover slot.
				leftIndex = index % 2 == 0 ? index : Math.max(1, index - 1);
				rightIndex = index % 2 != 0 ? index : index + 1;
			}
			
			final int labelIndex = (Integer)label.getClientProperty("index");
			
			if(labelIndex != leftIndex && labelIndex != rightIndex)
				label.setBorder(BorderFactory.createCompoundBorder(new SimpleLineBorder(0, 0, 2, 0, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 0, 2, 0)));
		}

		@Override
		public void mouseExited(MouseEvent event) {
			final JLabel label = (JLabel)event.getSource();

			int leftIndex = -1;
			int rightIndex = -1;
			
			if(index == 0) {
				leftIndex = 0;
			} else {
				leftIndex = index % 2 == 0 ? index : Math.max(1, index - 1);
				rightIndex = index % 2 != 0 ? index : index + 1;
			}
			
			final int labelIndex = (Integer)label.getClientProperty("index");
			
			if(labelIndex != leftIndex && labelIndex != rightIndex)
				label.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
		}

		@Override
		public void mouseClicked(MouseEvent event) {
			final JLabel label = (JLabel)event.getSource();

			int leftIndex = -1;
			int rightIndex = -1;
			
			if(index == 0) {
				leftIndex = 0;
			} else {
				leftIndex = index % 2 == 0 ? index : Math.max(1, index - 1);
				rightIndex = index % 2 != 0 ? index : index + 1;
			}
			
			final int labelIndex = (Integer)label.getClientProperty("index");
			
			if(labelIndex != leftIndex && labelIndex != rightIndex) {
				// Moves the shared index to the clicked label, so later Next or Previous presses
				// continue from that page.
				index = (Integer)label.getClientProperty("index");
				displayContainerAtIndex(index);
			}
		}
		
	}
	
	/**
	 * Deferred to the event thread. It picks the largest overlay scale at which the displayed
	 * images fit the viewport area inside the always-visible scroll bars. Example: an 800x600
	 * viewport and two 1000x1400 images give min(800/2000, 600/1400) = 0.4. At 144 dpi, scale is
	 * then stored as 0.4 / 0.5 = 0.8.
	 */
	private void zoomToFit() {
		SwingHelper.runOnEdtLater(new Runnable(){

			@Override
			public void run() {
				final Rectangle viewportBorderBounds = overlayPane.getViewportBorderBounds();
				final double scrollPaneWidth = viewportBorderBounds.getWidth();
				final double scrollPaneHeight = viewportBorderBounds.getHeight();
				
				double containerWidth = 0;
				double containerHeight = 0;

				if(leftImage != null) {
					containerWidth += leftImage.getWidth();
					containerHeight = leftImage.getHeight(); 
				}
				
				if(rightImage != null ) {
					containerWidth += rightImage.getWidth();
					containerHeight = Math.max(containerHeight, rightImage.getHeight()); 
				}
				
				final double widthScale = scrollPaneWidth / containerWidth;
				final double heightScale = scrollPaneHeight / containerHeight;
				scale = Math.min(widthScale, heightScale);
				overlay.setScale(scale);
				// the overlay scale is relative to preview pixels; keep the zoom level in points
				scale = scale / (72.0/ApproveLayoutsPanel.this.previewDpi);
				// Sets the summary viewport's minimum to its preferred width with height 0, so the
				// summary column cannot shrink narrower than its labels but can shrink vertically.
				Dimension preferred = summaryPanel.getPreferredSize();
				preferred.height = 0;
				summaryPane.getViewport().setMinimumSize(preferred);
			}
			
		});
	}
	
	/**
	 * Returns the index just before the first zoom level above scale, 0 if even the first is
	 * larger, and the last index if none is. For levels 0.5, 1, 2, a scale of 1.5 gives index 1.
	 */
	private int scaleIndex(final double scale) {
		int scaleIndex = PageEditorModel.ZOOM_LEVELS.length-1;
		for(int i=0;i<PageEditorModel.ZOOM_LEVELS.length;++i) {
			if(PageEditorModel.ZOOM_LEVELS[i] > scale) {
				scaleIndex = Math.max(0, i-1);
				break;
			}
		}
		return scaleIndex;
	}
	
	/**
	 * Runs later on the event thread with the index captured at call time. It replaces the
	 * displayed pages, images, label underlines and page text, then queues a zoomToFit.
	 */
	private void displayContainerAtIndex(final int index) {
		SwingHelper.runOnEdtLater(new Runnable(){

			@Override
			public void run() {

				Map<Box, ExportWarnings> leftWarnings = null;
				Map<Box, ExportWarnings> rightWarnings = null;

				int leftIndex = -1;
				int rightIndex = -1;
				
				// The cover is always shown alone on the left. A failed load clears the container
				// and image but still passes the cover's warnings to the overlay.
				if(index == 0) {
					leftIndex = 0;
					left = containers.get(0);
					leftWarnings = warnings.get(0);
					try {
						leftImage = loadCoverImage(left);
					} catch (Exception e) {
						e.printStackTrace();
						left = null;
						leftImage = null;
					}
					right = null;
					rightWarnings = null;
					rightImage = null;
				} else {
					// Example: index 1 gives left 0, which is reset to -1 below, so page 1 appears
					// alone on the right. Index 4 gives the spread 4 / 5.
					leftIndex = index % 2 == 0 ? index : index - 1;
					rightIndex = index % 2 != 0 ? index : index + 1;
					
					if(leftIndex > 0) {
						left = containers.get(leftIndex);
						leftWarnings = warnings.get(leftIndex);
						try {
							leftImage = loadPageImage(left);
						} catch (Exception e) {
							e.printStackTrace();
							left = null;
							leftImage = null;
						}
					} else {
						leftIndex = -1;
						left = null;
						leftWarnings = null;
						leftImage = null;
					}
					// When the last page is even, its right partner lies past the list and that
					// side stays empty; with five containers, index 4 shows page 4 alone.
					if(rightIndex < containers.size()) {
						right = containers.get(rightIndex);
						rightWarnings = warnings.get(rightIndex);
						try {
							rightImage = loadPageImage(right);
						} catch (Exception e) {
							e.printStackTrace();
							right = null;
							rightImage = null;
						}
					} else {
						rightIndex = -1;
						right = null;
						rightWarnings = null;
						rightImage = null;
					}
				}
				// Displayed pages get a green underline and all others a plain 4-pixel gap, which
				// also clears any hover underline left on a page just navigated to.
				for(final JLabel statusLabel : statusLabels) {
					final int labelIndex = (Integer)statusLabel.getClientProperty("index");
					if(labelIndex == leftIndex || labelIndex == rightIndex)
						statusLabel.setBorder(BorderFactory.createCompoundBorder(new SimpleLineBorder(0, 0, 2, 0, ModelConstants.DORVEVO_GREEN), BorderFactory.createEmptyBorder(0, 0, 2, 0)));
					else
						statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
				}
				
				// Shows "left / right" for a spread or a single number for one page. The cover
				// shows "Cover". If neither side has an index, the text is left unchanged.
				if(leftIndex > 0 && rightIndex > 0 )
					currentLabel.setText(leftIndex + " / " + rightIndex);
				else if(leftIndex > 0 )
					currentLabel.setText(String.valueOf(leftIndex));
				else if(rightIndex > 0 )
					currentLabel.setText(String.valueOf(rightIndex));
				else if(leftIndex == 0)
					currentLabel.setText("Cover");
				
				overlay.setDisplayedPages(left, leftImage, leftWarnings, right, rightImage, rightWarnings, (int)previewDpi);
				zoomToFit();
			}
			
		});
	}
	
	/**
	 * Fetches the rendered attachment stored under the export handle and the container's UUID
	 * string. It crops away the container margin on the top and left, keeping the container's
	 * width and height. Point sizes are converted to pixels with previewDpi/72, rounded up: a 432
	 * pt width at 144 dpi gives 864 px. Both native images are destroyed once converted, and any
	 * failure propagates to the caller.
	 */
	private BufferedImage loadPageImage(final BoxContainer container) throws Exception {
		final MagickImage magick = ImageUtil.getImage(this.store.getAttachment(properties.getHandle(), container.getHandle().getUUID().toString()));
		final int margin = (int) Math.ceil(container.getContainerMargin() * (this.previewDpi / 72.0f));
		final int width = (int) Math.ceil(container.getWidth() * (this.previewDpi / 72.0f));
		final int height = (int) Math.ceil(container.getHeight() * (this.previewDpi / 72.0f));
		final Rectangle cropBounds = new Rectangle(margin, margin, width, height);
		MagickImage cropped = magick.cropImage(cropBounds);

		final BufferedImage image = ImageUtil.magickImageToBufferedImage(cropped);
		magick.destroyImages();
		cropped.destroyImages();
		return image;
	}
	
	/**
	 * Crops the cover attachment with the same margin and size arithmetic as page images;
	 * displayContainerAtIndex calls it only for index 0.
	 */
	private BufferedImage loadCoverImage(final BoxContainer container) throws Exception {
		final MagickImage magick = ImageUtil.getImage(this.store.getAttachment(properties.getHandle(), container.getHandle().getUUID().toString()));
		final int margin = (int) Math.ceil(container.getContainerMargin() * (this.previewDpi / 72.0f));
		final int width = (int) Math.ceil(container.getWidth() * (this.previewDpi / 72.0f));
		final int height = (int) Math.ceil(container.getHeight() * (this.previewDpi / 72.0f));
		final Rectangle cropBounds = new Rectangle(margin, margin, width, height);
		MagickImage cropped = magick.cropImage(cropBounds);

		final BufferedImage image = ImageUtil.magickImageToBufferedImage(cropped);
		magick.destroyImages();
		cropped.destroyImages();
		return image;
	}
}
