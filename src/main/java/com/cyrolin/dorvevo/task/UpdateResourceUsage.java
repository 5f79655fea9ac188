package com.cyrolin.dorvevo.task;

import com.google.common.base.Throwables;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.storage.DataStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This callable is given the updated resource and container that it is a part of.  It adds or removes that location
 * on the resource's usage object.  If the usage location count is 0 then the usage object
 * is removed.  If no usage object exists then a new one is created.
 */
public class UpdateResourceUsage extends MonitoredCallable<ResourceUsage> {
	public static final String UPDATE_RESOURCE_USAGE_NAME = "Updating Item";
	
	private final DataStore dataStore;
	private final ResourceHandle toUpdate;
	private final ResourceHandle location;
	private final boolean removed;
	private final Logger logger = Logger.getLogger(UpdateResourceUsage.class.getName());
	
	/**
	 * Creates a new resource usage update task.
	 * 
	 * @param dataStore The dataStore of the resources being updated.
	 * @param toUpdate The handle of the resource to update.
	 * @param location The location of the resource.
	 * @param removed True if the location is to be removed from the usage record.
	 */
	public UpdateResourceUsage(DataStore dataStore, ResourceHandle toUpdate, ResourceHandle location, boolean removed) {
		super(UPDATE_RESOURCE_USAGE_NAME);
		if (dataStore == null) {
			throw new NullPointerException("The dataStore argument can not be null.");
		}
		this.dataStore = dataStore;
		if (toUpdate == null) {
			throw new NullPointerException("The toUpdate argument can not be null.");
		}
		this.toUpdate = toUpdate;
		if (location == null) {
			throw new NullPointerException("The usedFor argument can not be null.");
		}
		this.location = location;
		this.removed = removed;
	}

	@Override
	public ResourceUsage call() throws Exception {
		ResourceUsage usage = null;
		
		try {
			//Find the current usage object for the resource we want to update.
			Map<String,Object> props = new HashMap<String, Object>();
			props.put("resource_handle_property", toUpdate);
			List<ResourceUsage> usageList = dataStore.list(ResourceUsage.class, props);
			// Zero matches, or more than one, are both treated as no tracker, and a new one is
			// created.
			usage = usageList.size() == 1 ? usageList.get(0) : null;
			
			if (usage == null) {
				usage = new ResourceUsage(new ResourceHandle(dataStore.getHandle(),UUID.randomUUID()), toUpdate);
				
				// With removed set and no tracker, a tracker with no locations is still stored.
				// The update branch would remove it instead.
				if (removed == false) {
					usage.addLocation(location);
				}
				
				usage = dataStore.put(usage);
				logger.info(String.format("Added new usage tracker for %s (%s).",toUpdate.getUUID(),toUpdate.getDSHandle().getName()));
			} else {
				boolean checkedOut = false;
				// Retries once a second with no limit until check-out succeeds. Unchecked
				// exceptions escape, checked ones are retried, and interrupts are ignored.
				do {
					try {
						dataStore.checkOut(usage);
						checkedOut = true;
					} catch (Exception generic) {
						Throwables.propagateIfPossible(generic); //Unchecked exceptions are rethrown; checked ones lead to a retry.
					}  
					
					if (checkedOut == false) {
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException interrupted) {}
					}
				} while (checkedOut == false);
				
				if (removed) {
					usage.removeLocation(location);
				} else {
					usage.addLocation(location);
				}
				
				// A tracker left with no locations is removed rather than updated. It is still
				// checked in afterwards.
				if (usage.getLocations().size() == 0) {
					dataStore.remove(usage);
				} else {
					dataStore.update(usage);
					logger.info(String.format("Updated usage tracker for %s (%s).  Used in %d locations",toUpdate.getUUID(),toUpdate.getDSHandle().getName(),usage.getLocations().size()));
				}
				
				dataStore.checkIn(usage);
			}
			
			return usage;
		} catch (Exception generic) {
			logger.log(Level.WARNING, String.format("Failed to update usage for %s (%s).",toUpdate.getUUID(),toUpdate.getDSHandle().getName()),generic);
			throw generic;
		}
	}
}
