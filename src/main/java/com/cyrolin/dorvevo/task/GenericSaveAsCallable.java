package com.cyrolin.dorvevo.task;

import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.Attachment;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.util.FileUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Save-as that copies every resource of the RESOURCE_CLASSES types, with its attachments and child
 * relations, into a destination supplied by the subclass.
 */
public abstract class GenericSaveAsCallable extends AbstractSaveAsCallable
{
    private final Logger logger = Logger.getLogger(GenericSaveAsCallable.class.getName());
    /**
     * Source-to-copy map, handed to the base class by getCopiedResources. It lives as long as the
     * instance and is never cleared.
     */
    private final Map<Resource, Resource> insertedResources = new HashMap<Resource, Resource>();

    protected GenericSaveAsCallable(String taskName, DataStore source)
    {
        super(taskName, source);
    }

    protected abstract DataStore getDestinationDataStore() throws Exception;
    
    @Override
    protected DataStore prepareDestination(DataStore source) throws Exception
    {
        fireTaskUpdated("Creating Online Book", null, 0, 0, 0);
        
        DataStore destination = getDestinationDataStore();
        
        fireTaskUpdated("Copying Resources", null, 0, 0, 0);
        copyDataStore(getSource(), destination);

        return destination;
    }

    @Override
    protected Map<Resource, Resource> getCopiedResources()
    {
        return insertedResources;
    }

    /**
     * Copies the resources, attachments and relationships of source into destination.
     * @param source DataStore supplying resources to copy.
     * @param destination DataStore to copy into.
     */
    private void copyDataStore(DataStore source, DataStore destination)
    {
        Map<Class<?>, List<Resource>> resourcesToImport = new HashMap<Class<?>, List<Resource>>();
        int numberOfResourcesToImport = 0;

        for (Class<?> resourceClass : RESOURCE_CLASSES)
        {
            logger.info(String.format("Copying resoures of class %s", resourceClass.getSimpleName()));
            List<Resource> resourceList = source.list((Class<Resource>) resourceClass);
            resourcesToImport.put(resourceClass, resourceList);
            numberOfResourcesToImport += resourceList.size();
        }

        int resourcesImported = 0;
        Resource insertedResource = null;

        // Types are visited in HashMap order rather than the order of RESOURCE_CLASSES. This order
        // does not matter, because relationships are copied only after every resource exists.
        for (Class<?> resourceClass : resourcesToImport.keySet())
        {
            logger.info(String.format("Copying resoures of class %s", resourceClass.getSimpleName()));

            for (Resource resource : resourcesToImport.get(resourceClass))
            {
                logger.info(String.format("Copying resource %s (%s).",
                        resource.getHandle().getUUID(),
                        resource.getClass().getSimpleName()));

                insertedResource = destination.put(resource);
                insertedResources.put(resource, insertedResource);

                copyAttachments(source, destination, resource, insertedResource);

                resourcesImported++;
                fireTaskUpdated("Copying Resources", null, 0, resourcesImported, numberOfResourcesToImport);
            }
        }

        // Relationships are copied in a second pass because each child must already be in
        // insertedResources; a missing child throws.
        logger.info("Copying relationships");
        fireTaskUpdated("Copying Relationships", null, 0, 0, 0);
        int relationshipsToCopy = insertedResources.keySet().size();
        int relationshipsCopied = 0;

        for (Resource sourceResource : insertedResources.keySet())
        {
            copyRelationships(source, destination, sourceResource, insertedResources.get(sourceResource), insertedResources);
            relationshipsCopied++;
            fireTaskUpdated("Copying Relationships", null, 0, relationshipsCopied, relationshipsToCopy);
        }
    }

    /**
     * Copies all of the attachments located in source for resource sourceResource.
     * @param source DataStore from which to draw upon.
     * @param destination DataStore receiving the attachments.
     * @param sourceResource Resource whose attachments will be copied.
     * @param destinationResource Resource to update with attachments.
     */
    private void copyAttachments(DataStore source, DataStore destination, Resource sourceResource, Resource destinationResource)
    {
        logger.fine(String.format("Copying attachments for resource %s (%s).",
                sourceResource.getHandle().getUUID(),
                sourceResource.getClass().getSimpleName()));
        ResourceHandle sourceHandle = sourceResource.getHandle();
        List<String> identifiers = source.listAttachments(sourceHandle);
        List<Attachment> attachments = new LinkedList<Attachment>();
        byte[] data = null;

        for (String identifier : identifiers)
        {
            data = source.getAttachment(sourceHandle, identifier);

            // An attachment whose data comes back null is skipped.
            if (data != null)
            {
                // Each attachment is stored with the hex MD5 of its data.
                attachments.add(new Attachment(identifier, FileUtil.hexMD5(data), data));
            }
        }

        // A write failure is logged and ends the whole save-as, so no copy completes
        // without its attachments.
        try
        {
            destination.putAttachments(destinationResource, attachments);
        }
        catch (DataStoreWriteException e)
        {
            logger.log(Level.WARNING,
                    String.format("Could not import attachments for %s", sourceHandle.getUUID()),
                    e);
            throw new IllegalStateException(
                    String.format("Could not import attachments for %s", sourceHandle.getUUID()),
                    e);
        }
    }

    /**
     * Copies all of the relationships of a particular resource.
     * @param source DataStore containing the resource to match relationships to.
     * @param destination DataStore receiving the relationships.
     * @param sourceResource Resource in 'source' DataStore whose children are listed.
     * @param destinationResource Resource in 'destination' DataStore for which to store children.
     * @param insertedResources Mapping between source Resources and destination Resources.
     */
    private void copyRelationships(DataStore source, DataStore destination, Resource sourceResource, Resource destinationResource, Map<Resource, Resource> insertedResources)
    {
        logger.info(String.format("Copying relationships for resource %s (%s).",
                destinationResource.getHandle().getUUID(),
                destinationResource.getClass().getSimpleName()));
        List<Resource> children = null;
        Resource inserted = null;

        // Only child types listed in RESOURCE_CLASSES are followed.
        for (Class<?> resourceClass : RESOURCE_CLASSES)
        {
            children = source.listChildRelations(sourceResource, (Class<Resource>) resourceClass);
            logger.info(String.format("Found %d children of type %s.", children.size(), resourceClass.getName()));

            for (Resource child : children)
            {
                inserted = insertedResources.get(child);
                
                // A child that was not copied ends the whole save-as with
                // IllegalArgumentException.
                if (inserted == null)
                {
                    throw new IllegalArgumentException("Relationship refers to nonexistent resource.");
                }
                else
                {
                    destination.putRelation(destinationResource, inserted);
                }
            }
        }
    }   
}
