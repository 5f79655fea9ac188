/*
 * Builds a separate SQLite submission file from the book's store in the background. doInBackground
 * names the file from the export code and stops if that file already exists or if disk space is
 * too low. It then marks the newest export properties of the chosen section as submitted and
 * copies a section-dependent set of resource types into the new store. Copier progress comes back
 * through progressChanged. Any failure closes the new store, removes the partial file and
 * rethrows, so callers receive the original exception.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.ProgressEvent;
import com.cyrolin.dorvevo.event.ProgressListener;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStoreCopier;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class CreateExportFileTask extends SwingTask<SQLiteDataStore, Void> implements ProgressListener {

	private final SQLiteDataStore store;
	private final File exportDirectory;
	private final BookSection section;

	public CreateExportFileTask( SQLiteDataStore store,
			File exportDirectory,
			BookSection section )
	{
		this.store = Preconditions.checkNotNull( store );
		this.exportDirectory = Preconditions.checkNotNull( exportDirectory );
		this.section = Preconditions.checkNotNull( section );
	}

	@Override
	public void progressChanged( ProgressEvent event ) {
		final float completed = event.getCurrent();
		final float total = event.getTasks();

		// The phase text is reset on every event, replacing the gathering phase set when the task
		// starts.
		setPhase( "Copying Book Information" );

		// Turns copied/total into a whole percentage clamped to 0..100, so 37 of 120 gives
		// floor(30.83) = 30. A total of zero gives NaN (cast to 0) or infinity (clamped to 100).
		int progress = ( int ) Math.floor( ( ( completed / total ) * 100 ) );
		progress = Math.max( 0, progress );
		progress = Math.min( 100, progress );
		setProgress( progress );
	}

	@Override
	protected SQLiteDataStore doInBackground() throws Exception {
		setPhase( "Gathering Required Information" );
		setProgress( 0 );

		// Only the COVER section gets the _cover file name, and every other section uses the plain
		// name.
		final File exportFile = createExportFile( exportDirectory, BookSection.COVER.equals( section ) );
		if( exportFile.exists() ) {
			throw new Exception( "The file " + exportFile.getName() + " already exists in the chosen destination directory" );
		}

		// The book file's length divided by 1024 is passed as the space needed, so a
		// 10,240,000-byte store passes 10000.
		if( !FileUtil.testFileSystemSpace( exportFile, store.getFile().length() / 1024 ) ) {
			throw new Exception( "There is not enough space available to save the export file." );
		}

		SQLiteDataStore submissionStore = null;

		try {
			final List<ExportProperties> allPropertiesList = store.list( ExportProperties.class );
			final Iterable<ExportProperties> sectionAllPropertiesList = Iterables.filter( allPropertiesList, new SectionFilter( section ) );

			final Ordering<ExportProperties> byCreation = Ordering.from( new ExportPropertiesByCreationDate() );
			// Picks the most recently created export properties of this section. If none match,
			// max on an empty iterable throws NoSuchElementException, which the catch below treats
			// like any other failure.
			final ExportProperties submissionProperties = byCreation.max( sectionAllPropertiesList );
			// The submission time is stored in the book's own store before the copy below runs.
			submissionProperties.setSubmitted( new Date() );
			store.update( submissionProperties );

			submissionStore = new SQLiteDataStore( exportFile, UUID.randomUUID() );

			final List<Class<? extends Resource>> includedResources = new LinkedList<Class<? extends Resource>>();
			includedResources.add( Category.class );
			includedResources.add( Tag.class );
			includedResources.add( Picture.class );
			includedResources.add( ResourceUsage.class );
			includedResources.add( YearbookProperties.class );
			includedResources.add( ExportProperties.class );
			includedResources.add( Cover.class );

			// Interior exports add people, portrait groups and pages, while a cover export carries
			// only the types listed above.
			if( BookSection.INTERIOR.equals( section ) ) {
				includedResources.add( Person.class );
				includedResources.add( PortraitGroup.class );
				includedResources.add( Page.class );
			}

			final List<PictureRole> includedRoles = new LinkedList<PictureRole>();
			if( BookSection.INTERIOR.equals( section ) ) {
				// Only interior exports include portrait pictures, so for a cover export the role
				// list stays empty.
				includedRoles.add( PictureRole.Portrait );
			}

			final DataStoreCopier copier = new DataStoreCopier( includedResources, includedRoles );
			copier.addProgressListener( this );

			copier.copy( store, submissionStore );

			if( BookSection.COVER.equals( section ) ) {
				// A cover export copies no pages, so one Page is added with the value 1 and the
				// 8.5x11 size.
				submissionStore.put( new Page(
						new ResourceHandle( submissionStore.getHandle(), UUID.randomUUID() ),
						1,
						PageSize._8_5x11_0 ) );
			}

			submissionStore.export();
			submissionStore.commit();
		}
		catch( Exception e ) {
			// The new store is closed before its partial file is deleted. If deletion fails, the
			// file is scheduled for removal when the JVM exits.
			if( submissionStore != null ) {
				submissionStore.close();
			}

			if( exportFile.exists() ) {
				final boolean deleteSuccess = exportFile.delete();
				if( !deleteSuccess ) {
					exportFile.deleteOnExit();
				}
			}

			throw e;
		}

		return submissionStore;
	}

	/**
	 * The file name is the export code followed by .ezx, with _cover inserted before the extension
	 * for cover exports.
	 */
	private File createExportFile( File exportLocation, boolean isCover ) {
		final String coverSuffix = "%s_cover.ezx";
		final String bookSuffix = "%s.ezx";

		final String fileName = String.format(
				isCover ? coverSuffix : bookSuffix,
				ExportCodes.createExportCode( store ) );
		return new File( exportLocation, fileName );
	}

}
