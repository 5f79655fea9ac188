/*
 * Gathers, on a background Swing task, what is needed to submit either the cover or the interior
 * of the yearbook: the latest earlier export of each section, the cover and the sorted pages, a
 * new ExportProperties record, each container's export warnings, the people not placed in any
 * portrait group box, and a JPEG preview for each container. doInBackground calls the work methods
 * in a fixed order, and they share the task's fields. The central one is containersToExport: slot
 * 0 holds the cover or null, and slots 1 to n hold pages. Preview attachments are queued in one
 * store batch, which is opened first and executed last. Progress reports currentStep as a fraction
 * of expectedSteps.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.cyrolin.dorvevo.comparison.PageNumberComparator;
import com.cyrolin.dorvevo.comparison.PersonComparator;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.export.CoverPreviewImageCreator;
import com.cyrolin.dorvevo.export.ExportWarnings;
import com.cyrolin.dorvevo.export.PagePreviewImageCreator;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.Attachment;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.util.ImageFormat;
import com.cyrolin.dorvevo.util.ImageUtil;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import magick.MagickImage;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * The task returns no value. Callers read the collected data through the getters, which return the
 * task's own fields and collections, so these stay null or empty until doInBackground has filled
 * them.
 */
public class CollectExportInformationTask extends SwingTask<Void, Void> {

    private final AttachmentManager attachmentManager;

    private final ApplicationSettings applicationSettings;

    private final DataStore store;

    private final BookSection section;

    /**
     * Store batch opened by beginBatch. Every preview attachment is queued under it, and
     * executeBatch runs it at the end.
     */
    private UUID batchId;

    /**
     * The single stored YearbookProperties record. Its values are written over any values copied
     * from an earlier export.
     */
    private YearbookProperties yearbookProperties;

    /**
     * Greatest cover record under ExportPropertiesByCreationDate, or null if there is none. When
     * it is present, an interior export leaves the cover out.
     */
    private ExportProperties lastCoverExport;

    private ExportProperties lastInteriorExport;

    /**
     * New record built by createAndSaveExportProperties. It is also the owner passed to
     * putAttachments for every preview.
     */
    private ExportProperties currentExport;

    // ZERO INDEX IS COVER, OTHERS ARE PAGE NUMBERS
    private ArrayList<BoxContainer> containersToExport;

    // ZERO INDEX IS COVER, OTHERS ARE PAGE NUMBERS
    private ArrayList<Map<Box, ExportWarnings>> containerExportWarnings;

    /**
     * Each Person not found in any PortraitGroupBox, mapped to a scaled thumbnail or to null when
     * the thumbnail failed. Keys are ordered by PersonComparator, so people it ranks equal share
     * one entry.
     */
    private TreeMap<Person, BufferedImage> unflowedPeople;

    private Logger logger;

    /**
     * Incremented before each setProgress call, so the first report is 1 / expectedSteps.
     */
    private double currentStep;

    private double expectedSteps;

    public CollectExportInformationTask(final AttachmentManager attachmentManager,
            final ApplicationSettings applicationSettings, final DataStore store,
            final BookSection section) {
        // Each collaborator is checked here, so a null one fails with NullPointerException at
        // construction rather than partway through the background work.
        this.attachmentManager = Preconditions.checkNotNull(attachmentManager);
        this.applicationSettings = Preconditions.checkNotNull(applicationSettings);
        this.store = Preconditions.checkNotNull(store);
        this.section = Preconditions.checkNotNull(section);
        this.containersToExport = Lists.newArrayList();
        this.containerExportWarnings = Lists.newArrayList();
        // The map sorts and deduplicates keys by PersonComparator, not by Person equality.
        this.unflowedPeople = Maps.newTreeMap(new PersonComparator());
        this.logger = Logger.getLogger(CollectExportInformationTask.class.getName());
    }

    public YearbookProperties getYearbookProperties() {
        return yearbookProperties;
    }

    public ExportProperties getLastCoverExport() {
        return lastCoverExport;
    }

    public ExportProperties getLastInteriorExport() {
        return lastInteriorExport;
    }

    public ExportProperties getCurrentExport() {
        return currentExport;
    }

    /**
     * Returns the live list, not a copy. Its indexes line up with those of
     * getContainerExportWarnings.
     */
    public ArrayList<BoxContainer> getContainersToExport() {
        return containersToExport;
    }

    public ArrayList<Map<Box, ExportWarnings>> getContainerExportWarnings() {
        return containerExportWarnings;
    }

    public TreeMap<Person, BufferedImage> getUnflowedPeople() {
        return unflowedPeople;
    }

    //===============================================================
    // SWING DO ACTIONS

    /**
     * {@inheritDoc}
     */
    @Override
    protected Void doInBackground() throws PrinterException, IOException, DataStoreWriteException {
        // The order matters. The batch id must exist before any attachment is stored. The last
        // exports must be loaded before the cover, which an interior export leaves out once the
        // cover has been exported. The containers and the yearbook and export properties must be
        // loaded before the new export properties are built. Step counting must finish before the
        // first setProgress call. The batch is executed only after every preview has been added
        // to it.
        beginBatch();
        loadExportProperties();
        loadCover();
        loadPages();
        loadYearbookProperties();
        createAndSaveExportProperties();
        countSteps();
        createAndSaveCoverExportWarnings();
        createAndSavePageExportWarnings();
        findUnflowedPeople();
        createAndSaveCoverPreviewImages();
        createAndSavePagePreviewImages();
        executeBatch();
        return null;
    }

    //===============================================================
    // WORK METHODS

    private void beginBatch() {
        batchId = store.beginBatch();
    }

    private void loadYearbookProperties() {
        // getOnlyElement throws unless the store holds exactly one YearbookProperties, so a
        // missing or duplicated record stops the task.
        yearbookProperties = Iterables.getOnlyElement(
                store.list(YearbookProperties.class));
    }

    /**
     * Picks, separately for cover and interior, the record that is greatest under
     * ExportPropertiesByCreationDate. Ordering.max is called only on non-empty input because it
     * throws NoSuchElementException on an empty iterable.
     */
    private void loadExportProperties() {
        List<ExportProperties> properties = store.list(ExportProperties.class);
        Iterable<ExportProperties> covers = Iterables.filter(properties,
                new SectionFilter(BookSection.COVER));
        Iterable<ExportProperties> interiors = Iterables.filter(properties,
                new SectionFilter(BookSection.INTERIOR));
        Ordering<ExportProperties> ordering = Ordering.from(new ExportPropertiesByCreationDate());
        lastCoverExport = !Iterables.isEmpty(covers) ? ordering.max(covers) : null;
        lastInteriorExport = !Iterables.isEmpty(interiors) ? ordering.max(interiors) : null;
        logger.info(lastCoverExport != null ? "Found previous cover export."
                : "Did not find previous cover export.");
        logger.info(lastInteriorExport != null ? "Found previous book export."
                : "Did not find previous book export.");
    }

    private void createAndSaveExportProperties() {
        // Each export gets a fresh random UUID under the store's handle, so a copied record never
        // shares the identity of the one it came from.
        ResourceHandle handle = new ResourceHandle(store.getHandle(), UUID.randomUUID());

        // ATTEMPT TO COPY MOST OF THE DATA FROM THE LAST EXPORT OF THIS TYPE
        if (BookSection.COVER.equals(section) && lastCoverExport != null) {
            // Starting from a copy lets values of the last export of the same section carry over.
            // The new handle and creation date keep it a separate record.
            currentExport = lastCoverExport.copy();
            currentExport.setResourceHandle(handle);
            currentExport.setCreated(new Date());
        } else if (BookSection.INTERIOR.equals(section) && lastInteriorExport != null) {
            currentExport = lastInteriorExport.copy();
            currentExport.setResourceHandle(handle);
            currentExport.setCreated(new Date());
        } else {
            // With no earlier export of this section, the record starts empty except for its
            // section. The null checks below then take the book count and production id from the
            // yearbook.
            currentExport = new ExportProperties(handle);
            currentExport.setBookSection(section);
        }

        // LOAD CURRENT YEARBOOK PROPERTIES (OVERLAPS WITH ABOVE)
        currentExport.setBinding(yearbookProperties.getBinding());
        currentExport.setBodyColorFormat(yearbookProperties.getBodyFormat());
        currentExport.setCoverBoardThickness(yearbookProperties.getCoverBoard());
        currentExport.setCoverColorFormat(yearbookProperties.getCoverFormat());
        currentExport.setCoverPaperWeight(yearbookProperties.getCoverPaper());
        currentExport.setCoverPlan(yearbookProperties.getCoverPlan());
        // A book count already carried over from the earlier export takes precedence over the
        // yearbook value. The production id below follows the same rule.
        if (currentExport.getNumberOfBooks() == null) {
            currentExport.setNumberOfBooks(yearbookProperties.getExpectedBookCount());
        }
        // Slot 0 is always the cover slot, so the page count is size minus one. A cover export has
        // only that slot and records 0 pages; an interior export of 24 pages records 24.
        currentExport.setNumberOfPages(containersToExport.size() - 1);
        currentExport.setPageSize(yearbookProperties.getBodySize());
        if (currentExport.getProductionId() == null) {
            currentExport.setProductionId(yearbookProperties.getProductionId());
        }
        currentExport.setYearbookPlan(yearbookProperties.getYearbookPlan());
        currentExport.setApplication(ApplicationProperties.BRAND);
        currentExport.setApplicationVersion("13.1.4");
        store.put(currentExport);
    }

    private void loadCover() {
        // The cover is loaded for a cover export, and for an interior export only while no cover
        // export exists. Otherwise slot 0 gets null, so pages still start at index 1.
        if (BookSection.COVER.equals(section)
                || (BookSection.INTERIOR.equals(section) && lastCoverExport == null)) {
            setPhase("Loading cover...");
            // getOnlyElement with a default yields null when no Cover is stored, but still throws
            // if there are several.
            Cover cover = Iterables.getOnlyElement(store.list(Cover.class), null);
            containersToExport.add(0, cover);
            logger.info(cover != null ? "The cover will be exported." : "There is no cover to export.");
        } else {
            containersToExport.add(0, null);
            logger.info("The cover will not be exported.");
        }
    }

    private void loadPages() {
        if (BookSection.INTERIOR.equals(section)) {
            setPhase("Loading pages...");
            List<Page> pages = store.list(Page.class);
            // Pages are sorted by PageNumberComparator and placed at 1, 2, 3 and so on, after the
            // cover slot that loadCover filled.
            Collections.sort(pages, new PageNumberComparator());
            int index = 0;
            for (Page page : pages) {
                containersToExport.add(++index, page);
                // Gaps or repeats are only logged, not rejected. For example, pages numbered 1, 2,
                // 4 land at indexes 1, 2, 3, and the third logs "Expected 3 but found 4".
                if (page.getNumber() != index) {
                    logger.warning("Page numbering problem detected.  Expected " + index
                            + " but found " + page.getNumber() + ".");
                }
            }
            logger.info("Exporting " + index + " pages.");
        } else {
            logger.info("The pages will not be exported.");
        }
    }

    /**
     * Counts one step for the unflowed-people search, two for page warnings and page previews when
     * any page exists, and one per container slot. With a cover and 10 pages there are 11 slots,
     * giving 1 + 2 + 11 = 14. That matches cover warnings, page warnings, the people search, the
     * cover preview and 10 page previews.
     */
    private void countSteps() {
        // EXPECT ONE STEP TO OBTAIN UNFLOWED PEOPLE
        expectedSteps = 1d;
        // EXPECT TWO MORE STEPS (WARNINGS AND PREVIEW IMAGES) IF THERE ARE PAGES
        expectedSteps += (containersToExport.size() > 1 ? 2d : 0d);
        // EXPECT ONE MORE STEP (PREVIEW IMAGE) FOR EACH CONTAINER
        expectedSteps += (double) containersToExport.size();
    }

    private void createAndSaveCoverExportWarnings() {
        Cover cover = (Cover) containersToExport.get(0);
        if (cover != null) {
            setPhase("Checking cover for export problems...");
            // The cover's warnings map, keyed by the Box it concerns, is stored at index 0.
            containerExportWarnings.add(0, cover.getExportWarnings());
            setProgress(++currentStep / expectedSteps);
        } else {
            // A null placeholder keeps page warnings at the same indexes as their pages.
            containerExportWarnings.add(0, null);
        }
    }

    private void createAndSaveCoverPreviewImages()
            throws PrinterException, IOException, DataStoreWriteException {
        Cover cover = (Cover) containersToExport.get(0);
        if (cover != null) {
            setPhase("Creating cover preview...");
            CoverPreviewImageCreator creator = new CoverPreviewImageCreator(
                    attachmentManager, applicationSettings);
            // The cover is drawn at screen quality and at the preview DPI. The JPEG bytes become
            // an attachment named after the cover's UUID, with their hex MD5 alongside.
            BufferedImage image = creator.drawCoverImage(cover, PrintQuality.SCREEN, SubmissionConstants.PREVIEW_IMAGE_DPI);
            byte[] buffer = createJpegBuffer(image);
            Attachment attachment = new Attachment(cover.getHandle().getUUID().toString(),
                    FileUtil.hexMD5(buffer), buffer);
            // The attachment is only queued in the open batch under currentExport. It is written
            // when executeBatch runs.
            store.putAttachments(batchId, currentExport, Lists.newArrayList(attachment));
            setProgress(++currentStep / expectedSteps);
            logger.info("Saved cover preview image");
        }
    }

    private void createAndSavePageExportWarnings() {
        if (containersToExport.size() > 1) {
            Page page;
            int numberOfContainers = containersToExport.size();
            // Every slot after 0 is cast to Page, which holds because only loadPages adds entries
            // there. Warnings go in at the same index as their page.
            for (int index = 1; index < numberOfContainers; index++) {
                page = (Page) containersToExport.get(index);
                containerExportWarnings.add(index, page.getExportWarnings());
            }
            // All page warnings together count as one progress step.
            setProgress(++currentStep / expectedSteps);
        }
    }

    private void createAndSavePagePreviewImages()
            throws PrinterException, IOException, DataStoreWriteException {
        if (containersToExport.size() > 1) {
            PagePreviewImageCreator creator = new PagePreviewImageCreator(
                    attachmentManager, applicationSettings);
            Page currentPage;
            Page opposingPage;
            BufferedImage image;
            int numberOfContainers = containersToExport.size();
            for (int index = 1; index < numberOfContainers; index++) {
                setPhase("Creating preview for page " + index + "...");
                currentPage = (Page) containersToExport.get(index);
                // The partner page is looked up among all containers. If none matches, null is
                // passed to drawPageImage as the opposing page.
                opposingPage = (Page) Iterables.find(containersToExport,
                        new PartnerFilter(currentPage.getPartner()), null);
                image =  creator.drawPageImage(
                        currentPage, opposingPage, PrintQuality.SCREEN, SubmissionConstants.PREVIEW_IMAGE_DPI);
                byte[] buffer = createJpegBuffer(image);
                Attachment attachment = new Attachment(currentPage.getHandle().getUUID().toString(),
                        FileUtil.hexMD5(buffer), buffer);
                store.putAttachments(batchId, currentExport, Lists.newArrayList(attachment));
                // Each page preview counts as its own progress step.
                setProgress(++currentStep / expectedSteps);
                logger.info("Saved page " + index + " preview image");
            }
        }
    }

    private void findUnflowedPeople() {
        if (BookSection.INTERIOR.equals(section)) {
            setPhase("Searching for unflowed people...");
            // Starts from every stored Person and removes each one listed in a PortraitGroupBox on
            // the cover or any page. Whoever remains has not been placed.
            List<Person> people = store.list(Person.class);
            for (BoxContainer container : containersToExport) {
                // Slot 0 is null when the cover is not exported, so it is skipped.
                if (container != null) {
                    for (Box box : container.getContents()) {
                        // The class is compared exactly, so instances of subclasses of
                        // PortraitGroupBox do not count as placing a person.
                        if (PortraitGroupBox.class.equals(box.getClass())) {
                            for (Person flowed : ((PortraitGroupBox) box).getPeople()) {
                                // List.remove drops only the first equal entry. A person shown in
                                // two boxes is removed by the first call, and the second call
                                // changes nothing.
                                people.remove(flowed);
                            }
                        }
                    }
                }
            }

            BufferedImage image;
            MagickImage magickImage;
            MagickImage scaled;
            for (Person person : people) {
                image = null;
                magickImage = null;
                scaled = null;
                try {
                    magickImage = attachmentManager.getMagickImage(person.getPictureHandle(),
                            AttachmentKey.THUMBNAIL);
                    Dimension ms = magickImage.getDimension();
                    // The thumbnail is scaled by the factor ImageUtil.getProportionalScale returns
                    // for an 80 by 100 target, and each side is rounded to whole pixels.
                    double scale = ImageUtil.getProportionalScale(ms.getWidth(),
                            ms.getHeight(), 80.0, 100.0);
                    scaled = ImageUtil.getScaledImage(magickImage,
                            (int) Math.round(ms.getWidth() * scale),
                            (int) Math.round(ms.getHeight() * scale));
                    image = ImageUtil.magickImageToBufferedImage(scaled);
                    scaled.destroyImages();
                    magickImage.destroyImages();
                } catch (Exception ignore) {
                } finally {
                    // The ImageMagick images are released here on both the success path and the
                    // failure path.
                    if (magickImage != null) {
                        magickImage.destroyImages();
                    }
                    if (scaled != null) {
                        scaled.destroyImages();
                    }
                }
                unflowedPeople.put(person, image);
            }
            // The whole search counts as one progress step, and it runs only for an interior
            // export.
            setProgress(++currentStep / expectedSteps);
            logger.info("Found " + unflowedPeople.size() + " unflowed people");
        }
    }

    private void executeBatch() {
        // Commits everything queued under batchId. This must run last so that all preview
        // attachments are included.
        store.executeBatch(batchId);
    }

    /**
     * @param image Image to create JPEG buffer for.
     * @return Byte array holding JPEG data.
     * @throws IOException if there is an error creating or closing the output streams for the
     *                     image writer.
     */
    private byte[] createJpegBuffer(final BufferedImage image) throws IOException {
        IIOImage iio = new IIOImage(image, null, null);
        // Takes the first ImageIO writer for the format name ImageFormat.JPEG supplies. next()
        // throws NoSuchElementException if no writer is registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(
                ImageFormat.JPEG.getImageMagickFormat()).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // setCompressionQuality throws IllegalStateException unless the compression mode is
        // explicit, so this setting must come first.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(SubmissionConstants.PREVIEW_IMAGE_QUALITY);
        ByteArrayOutputStream bufferOutput = null;
        MemoryCacheImageOutputStream imageOutput = null;
        try {
            bufferOutput = new ByteArrayOutputStream();
            imageOutput = new MemoryCacheImageOutputStream(bufferOutput);
            writer.setOutput(imageOutput);
            writer.write(null, iio, param);
        } finally {
            if (imageOutput != null) {
                try {
                    // Closing the memory-cached stream flushes its cached bytes into bufferOutput,
                    // so it must happen before toByteArray is read.
                    imageOutput.close();
                } catch (IOException ignore) { }
            }
            IOUtils.closeQuietly(bufferOutput);
        }
        return bufferOutput.toByteArray();
    }

}
