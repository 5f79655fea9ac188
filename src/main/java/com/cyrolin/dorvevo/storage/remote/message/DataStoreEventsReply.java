/*
 * Reply that reports store changes as lists of resources for each kind of event: added, updated,
 * removed, checked out, checked in, locked and unlocked. Pairs of resources that gained or lost a
 * relationship come in two maps. A long nextSequenceNumber is carried with them and shares its
 * name and type with the field in DataStoreEventsRequest. All values are stored exactly as passed,
 * with no copy and no null check, and the getters return those same objects.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.List;
import java.util.Map;

public class DataStoreEventsReply extends Reply {

    private final long nextSequenceNumber;
    private final List<Resource> addedResources;
    private final List<Resource> updatedResources;
    private final List<Resource> removedResources;
    private final List<Resource> checkedOutResources;
    private final List<Resource> checkedInResources;
    private final List<Resource> lockedResources;
    private final List<Resource> unlockedResources;
    /**
     * Each map holds one partner per key resource, so two pairs with keys equal under Resource's
     * equals cannot both be present; the later put replaces the earlier.
     */
    private final Map<Resource,Resource> addedRelationships;
    private final Map<Resource,Resource> removedRelationships;

    /**
     * Seven parameters share the List<Resource> type, so a call that swaps two of them compiles
     * and files resources under the wrong event; keep the call sites in this order.
     */
    public DataStoreEventsReply(long nextSequenceNumber,
                                    List<Resource> addedResources,
                                    List<Resource> updatedResources,
                                    List<Resource> removedResources,
                                    List<Resource> checkedOutResources,
                                    List<Resource> checkedInResources,
                                    List<Resource> lockedResources,
                                    List<Resource> unlockedResources,
                                    Map<Resource,Resource> addedRelationships,
                                    Map<Resource,Resource> removedRelationships) {
        super("data_store_events_reply");

        this.nextSequenceNumber = nextSequenceNumber;
        this.addedResources = addedResources;
        this.updatedResources = updatedResources;
        this.removedResources = removedResources;
        this.checkedOutResources = checkedOutResources;
        this.checkedInResources = checkedInResources;
        this.lockedResources = lockedResources;
        this.unlockedResources = unlockedResources;
        this.addedRelationships = addedRelationships;
        this.removedRelationships = removedRelationships;
    }

    public long getNextSequenceNumber() {
        return nextSequenceNumber;
    }

    public List<Resource> getAddedResources() {
        return addedResources;
    }

    public List<Resource> getUpdatedResources() {
        return updatedResources;
    }

    public List<Resource> getRemovedResources() {
        return removedResources;
    }

    public List<Resource> getCheckedOutResources() {
        return checkedOutResources;
    }

    public List<Resource> getCheckedInResources() {
        return checkedInResources;
    }

    public List<Resource> getLockedResources() {
        return lockedResources;
    }

    public List<Resource> getUnlockedResources() {
        return unlockedResources;
    }

    public Map<Resource,Resource> getAddedRelationships() {
        return addedRelationships;
    }

    public Map<Resource,Resource> getRemovedRelationships() {
        return removedRelationships;
    }
}
