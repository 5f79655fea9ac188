/*
 * Bundles a batch of changes grouped by kind: added, updated, removed, checked-out, checked-in,
 * locked and unlocked resources, plus added and removed relationships. It also carries the next
 * sequence number. Every value is fixed at construction, and the getters return the collections
 * exactly as they were given, with no copying or null checks.
 */
package com.cyrolin.dorvevo.storage.remote;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.List;
import java.util.Map;

public class DataStoreUpdates {

   /**
    * The sequence number to carry past this batch. The class only stores it and does not compare
    * it with the batch contents.
    */
   private final long nextSequenceNumber;
   private final List<Resource> addedResources;
   private final List<Resource> updatedResources;
   private final List<Resource> removedResources;
   private final List<Resource> checkedOutResources;
   private final List<Resource> checkedInResources;
   private final List<Resource> lockedResources;
   private final List<Resource> unlockedResources;
   /**
    * Each relationship maps one resource to one other resource, so a given resource can appear as
    * a key at most once in each map.
    */
   private final Map<Resource,Resource> addedRelationships;
   private final Map<Resource,Resource> removedRelationships;

   /**
    * The arguments are stored as given; null lists or maps are accepted and come back as null from
    * the getters.
    */
   public DataStoreUpdates( long nextSequenceNumber,
                            List<Resource> addedResources,
                            List<Resource> updatedResources,
                            List<Resource> removedResources,
                            List<Resource> checkedOutResources,
                            List<Resource> checkedInResources,
                            List<Resource> lockedResources,
                            List<Resource> unlockedResources,
                            Map<Resource,Resource> addedRelationships,
                            Map<Resource,Resource> removedRelationships )
   {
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

   public long getNextSequenceNumber()
   {
      return nextSequenceNumber;
   }

   /**
    * Returns the caller's list itself, so changes to it through this getter or through the
    * original reference show up in both places.
    */
   public List<Resource> getAddedResources()
   {
      return addedResources;
   }

   public List<Resource> getUpdatedResources()
   {
      return updatedResources;
   }

   public List<Resource> getRemovedResources()
   {
      return removedResources;
   }

   public List<Resource> getCheckedOutResources()
   {
      return checkedOutResources;
   }

   public List<Resource> getCheckedInResources()
   {
      return checkedInResources;
   }

   public List<Resource> getLockedResources()
   {
      return lockedResources;
   }

   public List<Resource> getUnlockedResources()
   {
      return unlockedResources;
   }

   public Map<Resource, Resource> getAddedRelationships()
   {
      return addedRelationships;
   }

   public Map<Resource, Resource> getRemovedRelationships()
   {
      return removedRelationships;
   }
}
