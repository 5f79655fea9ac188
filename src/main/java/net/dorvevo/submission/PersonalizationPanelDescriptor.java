/*
 * Wizard step that moves personalization settings between the wizard's ExportProperties and a
 * PersonalizationPanel, and picks the Back target from the brand, cover plan and binding.
 * setupPanel reads the export properties and the first container to export, which is treated as
 * the cover, and pushes them into the panel; a placeholder cover stands in when that slot is null.
 * commitPanel copies the panel's values back, stores the plate image as a JPEG attachment keyed by
 * its MD5 hex, then updates and commits the store. Both methods rely on the EXPORT_PROPERTIES and
 * CONTAINERS_TO_EXPORT wizard properties having been set by earlier steps.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.util.ImageFormat;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class PersonalizationPanelDescriptor extends AbstractFormPanelDescriptor {
	
	public	static final	String	IDENTIFIER = PersonalizationPanelDescriptor.class.getName();
	
	/**
	 * Selects which branch of getBackPanelDescriptor applies.
	 */
	private final	Brand	brand;
	/**
	 * Gives the handle for placeholder covers and receives the attachment, update and commit in
	 * commitPanel.
	 */
	private final	DataStore	store;
	
	//############################################//
	//##  CONSTRUCTORS, INITIALIZATION METHODS  ##//
	//############################################//
	public PersonalizationPanelDescriptor(PersonalizationPanel panel, Brand brand, DataStore store) {
		super(IDENTIFIER, panel);
		this.brand = Preconditions.checkNotNull(brand);
		this.store = Preconditions.checkNotNull(store);
	}
	
	//#######################//
	//##  IFORMPANEL IMPLS ##//
	//#######################//
	@Override
	protected	boolean		enableCancelButtonWhenShown(){ return true; }
	
	@Override
	protected	boolean		enableBackButtonWhenShown(){ return true;  }
	
	@Override
	protected	boolean		enableNextButtonWhenShown(){ return true;  }
	
	/**
	 * Next always leads to page inserts, whatever the brand, plan or binding.
	 */
	@Override
	public		Object		getNextPanelDescriptor() { return PageInsertsPanelDescriptor.IDENTIFIER; }
	
	/**
	 * On a custom cover, the "Back" panel is the {@link SoftCoverFeaturesPanelDescriptor}
	 * or the {@link HardCoverFeaturesPanelDescriptor} depending on the binding, or the
	 * {@link ShippingPanelDescriptor} when there is no cover. On another custom cover it
	 * is the {@link ShippingPanelDescriptor} too, and on a stock cover the
	 * {@link StockCoverPanelDescriptor}.<br><br>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public	Object getBackPanelDescriptor()
	{
		// Stays null when the brand is neither DORVEVO nor STAGES, the wizard is null, the plan
		// matches none of the three, or the binding matches none of the four.
		Object			retObj = null;
		ExportProperties	e;
		
		// Example: DORVEVO with the DORVEVO_CUSTOM plan, a cover in slot 0 and SOFT_PERFECT_BOUND
		// returns the soft cover features step; the same plan with null in slot 0 returns the
		// shipping step.
		if(Brand.DORVEVO.equals(brand))
		{
			Wizard w = getWizard();
			
			if(w != null)
			{
				e = (ExportProperties) w.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
				
				CoverPlan plan = e.getCoverPlan();
				if(CoverPlan.DORVEVO_CUSTOM.equals(plan))
				{
					List<BoxContainer>			coverList;
					
					// Slot 0 of the export list is read as the cover, the same convention
					// setupPanel uses.
					coverList = (List<BoxContainer>) w.getWizardProperty(SubmissionConstants.CONTAINERS_TO_EXPORT);
					
					// Make sure we have a cover.
					if(coverList.get(0) != null) {
						Binding b = e.getBinding();
						if(	Binding.SOFT_PERFECT_BOUND.equals(b) ||
								Binding.SOFT_SADDLE_STAPLED.equals(b) )
						{
							retObj = SoftCoverFeaturesPanelDescriptor.IDENTIFIER;
						} else if(	Binding.STANDARD_HARD_COVER.equals(b) ||
									Binding.SMYTH_SEWN_HARD_COVER.equals(b) )
						{
							retObj = HardCoverFeaturesPanelDescriptor.IDENTIFIER;
						}
					} else {
						retObj = ShippingPanelDescriptor.IDENTIFIER;
					}
				} else if(CoverPlan.OTHER_CUSTOM.equals(plan)) {
					retObj = ShippingPanelDescriptor.IDENTIFIER;
				} else if(CoverPlan.OTHER_STOCK.equals(plan)) {
					retObj = StockCoverPanelDescriptor.IDENTIFIER;
				}
			}
		} else if(Brand.STAGES.equals(brand)) {
			// STAGES goes back to shipping without reading any wizard property.
			retObj = ShippingPanelDescriptor.IDENTIFIER;
		}
		
		return retObj;
	}
	
	//#####################//
	//##  FORM HANDLING  ##//
	//#####################//
	/**
	 * Fills the panel from the export properties and the cover being exported.
	 * {@inheritDoc}
	 */
	@Override
	protected void setupPanel(Wizard wizard)
	{
		if(wizard != null)
		{
			ExportProperties	exportProperties;
			Cover				cover;
			Integer				studentCount;
			
			exportProperties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			studentCount	 = exportProperties.getPersonalizationNames();
			// A missing name count is passed to the panel as 0, never as null.
			if(studentCount == null) studentCount = 0;
			
			// Now, get the list of containers to export and extract
			// the cover from the list.
			@SuppressWarnings("unchecked")
			List<BoxContainer> containers = (List<BoxContainer>) wizard.getWizardProperty(SubmissionConstants.CONTAINERS_TO_EXPORT);
			// Slot 0 holds the cover, or null when the book has none.
			cover = (Cover) containers.get(0);
			// The placeholder gets a random UUID under this store's handle and the export page
			// size, so the panel always has a cover to draw; nothing in this method saves it.
			if(cover == null)
				cover = new Cover(new ResourceHandle(store.getHandle(), UUID.randomUUID()),
								  exportProperties.getPageSize(),
								  CoverTemplate.SOFT_SADDLE);
			
			PersonalizationPanel p = (PersonalizationPanel) getPanelComponent();
			p.setPersonalizationOption(exportProperties.getPersonalizationOption());
			p.setPersonalizationNames(studentCount);
			p.setPersonalizationColor(exportProperties.getPersonalizationColor());
			p.setPersonalizationTypestyle(exportProperties.getPersonalizationTypestyle());
			
			p.setCover(cover);
		}
	}
	
	@Override
	protected	void	commitPanel(Wizard wizard)
	{
		if(wizard != null)
		{
			PersonalizationPanel p = (PersonalizationPanel) getPanelComponent();
			ExportProperties e = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			
			// These four copies mirror the four panel setters in setupPanel, so a value set there
			// comes back unchanged unless the user edits it.
			e.setPersonalizationOption(p.getPersonalizationOption());
			e.setPersonalizationNames(p.getPersonalizationNames());
			e.setPersonalizationColor(p.getPersonalizationColor());
			e.setPersonalizationTypestyle(p.getPersonalizationTypestyle());
			
			// A null image skips the attachment step, but the properties are still updated and
			// committed below.
			BufferedImage personalizationPlate = p.getPersonalizationImage();
			
			if(personalizationPlate != null)
			{
				try {
					final String	MD5;
					byte[]			imageBytes;
					imageBytes = createJpegBuffer(personalizationPlate);
					// The hash is taken over the encoded JPEG bytes, so the same plate image
					// encoded the same way gives the same key.
					MD5 = FileUtil.hexMD5(imageBytes);
					
					// Stored under the name "personalization" on the export properties, together
					// with its MD5 key.
					store.putAttachment(e, "personalization", MD5, imageBytes);
				} catch (IOException ioe) {
					// propagate rethrows the checked exception wrapped in a RuntimeException, so a
					// failed encode or write leaves commitPanel before the update and commit run.
					Throwables.propagate(ioe);
				} catch(DataStoreWriteException dswe) {
					Throwables.propagate(dswe);
				}
			}
			
			// The update is made before the commit so that both the changed properties and the
			// attachment are included in it.
			store.update(e);
			store.commit();
		}
	}
	
	private byte[] createJpegBuffer(BufferedImage image) throws IOException
	{
		IIOImage						iioImage;
		ImageWriter						writer;
		ImageWriteParam					writeParam;
		ByteArrayOutputStream			bufferOutput = null;
		MemoryCacheImageOutputStream	imageOutput = null;
		
		iioImage = new IIOImage(image, null, null);
		
		// next() takes the first writer registered for the format and throws
		// NoSuchElementException when there is none.
		writer = ImageIO.getImageWritersByFormatName(
				ImageFormat.JPEG.getImageMagickFormat()).next();
		
		writeParam = writer.getDefaultWriteParam();
		// Explicit mode is required before setCompressionQuality, which otherwise throws
		// IllegalStateException.
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality(0.85f);	// JPEG quality: 85%.
		
		try {
			bufferOutput = new ByteArrayOutputStream();
			imageOutput	= new MemoryCacheImageOutputStream(bufferOutput);
			
			writer.setOutput(imageOutput);
			writer.write(null, iioImage, writeParam);
		} finally {
			// Closing the image stream first flushes its cached bytes into bufferOutput; without
			// it the returned array could be incomplete.
			if(imageOutput != null) try { imageOutput.close(); } catch (IOException ioe) { /* Nothing to do. */ }
			IOUtils.closeQuietly(bufferOutput);
		}
		
		// Reading the bytes after close is fine here, because closing this commons-io stream has
		// no effect on its contents.
		return bufferOutput.toByteArray();
	}
}
