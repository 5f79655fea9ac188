/*
 * Holds the state of one export request. It has fixed identity data (id, yearbook plan, production
 * id, data store handle, desktop upload key and part count, and the time the user made the
 * request) and fields that setters fill in later. Those later fields are the upload and export
 * digests, the export file name and length, and the timestamps for preparing, prepared,
 * workflow-requested and workflow-confirmed. The constructor takes every field, so an instance can
 * be rebuilt in any state. Only the id, the plan and the user request time are required.
 */
package com.cyrolin.dorvevo.storage.remote;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.sql.Timestamp;
import java.util.UUID;

public class DataStoreExportRequest
{

    /**
     * The fields declared final here cannot change after construction; the non-final ones are the
     * ones that setters change later.
     */
    private final UUID id;
    private final YearbookPlan yearbookPlan;
    private final int productionId;
    private final DataStoreHandle httpDataStoreHandle;
    private final UUID desktopUploadKey;
    /**
     * An Integer rather than an int, so it can be null, unlike productionId.
     */
    private final Integer desktopUploadParts;
    /**
     * The digest arrays are stored and returned as the same reference, so a caller that changes
     * the array changes this request's value too.
     */
    private byte[] desktopUploadDigest;
    private String desktopUploadDigestAlgorithm;

    private String exportFileName;
    private Long exportFileLength;
    private byte[] exportFileDigest;
    private String exportFileDigestAlgorithm;

    /**
     * The only timestamp that is required; the four below start out as whatever the caller passes,
     * null included.
     */
    private final Timestamp requestedByUser;
    private Timestamp preparingForDownload;
    private Timestamp preparedForDownload;
    private Timestamp requestedByWorkflow;
    private Timestamp confirmedByWorkflow;

    /**
     * Guava's checkNotNull throws NullPointerException when id, yearbookPlan or requestedByUser is
     * null. The other arguments are stored without any check.
     */
    public DataStoreExportRequest( UUID id,
                                    YearbookPlan yearbookPlan,
                                    int productionId,
                                    DataStoreHandle httpDataStoreHandle,
                                    UUID desktopUploadKey,
                                    Integer desktopUploadParts,
                                    byte[] desktopUploadDigest,
                                    String desktopUploadDigestAlgorithm,
                                    String exportFileName,
                                    Long exportFileLength,
                                    byte[] exportFileDigest,
                                    String exportFileDigestAlgorithm,
                                    Timestamp requestedByUser,
                                    Timestamp preparingForDownload,
                                    Timestamp preparedForDownload,
                                    Timestamp requestedByWorkflow,
                                    Timestamp confirmedByWorkflow )
    {
        super();
        this.id = Preconditions.checkNotNull( id );
        this.yearbookPlan = Preconditions.checkNotNull( yearbookPlan );
        this.productionId = productionId;
        this.httpDataStoreHandle = httpDataStoreHandle;
        this.desktopUploadKey = desktopUploadKey;
        this.desktopUploadParts = desktopUploadParts;
        this.desktopUploadDigest = desktopUploadDigest;
        this.desktopUploadDigestAlgorithm = desktopUploadDigestAlgorithm;
        this.exportFileName = exportFileName;
        this.exportFileLength = exportFileLength;
        this.exportFileDigest = exportFileDigest;
        this.exportFileDigestAlgorithm = exportFileDigestAlgorithm;
        this.requestedByUser = Preconditions.checkNotNull( requestedByUser );
        this.preparingForDownload = preparingForDownload;
        this.preparedForDownload = preparedForDownload;
        this.requestedByWorkflow = requestedByWorkflow;
        this.confirmedByWorkflow = confirmedByWorkflow;
    }

    public String getExportFileName()
    {
        return exportFileName;
    }

    /**
     * No validation is done; null clears the name.
     */
    public void setExportFileName( String exportFileName )
    {
        this.exportFileName = exportFileName;
    }

    public Long getExportFileLength()
    {
        return exportFileLength;
    }

    public void setExportFileLength( Long exportFileLength )
    {
        this.exportFileLength = exportFileLength;
    }

    public Timestamp getPreparingForDownload()
    {
        return preparingForDownload;
    }

    /**
     * The setters for the timestamps do not check order, so a prepared time can be set without a
     * preparing time.
     */
    public void setPreparingForDownload( Timestamp preparingForDownload )
    {
        this.preparingForDownload = preparingForDownload;
    }

    public Timestamp getPreparedForDownload()
    {
        return preparedForDownload;
    }

    public void setPreparedForDownload( Timestamp preparedForDownload )
    {
        this.preparedForDownload = preparedForDownload;
    }

    public Timestamp getRequestedByWorkflow()
    {
        return requestedByWorkflow;
    }

    public void setRequestedByWorkflow( Timestamp requestedByWorkflow )
    {
        this.requestedByWorkflow = requestedByWorkflow;
    }

    public Timestamp getConfirmedByWorkflow()
    {
        return confirmedByWorkflow;
    }

    public void setConfirmedByWorkflow( Timestamp confirmedByWorkflow )
    {
        this.confirmedByWorkflow = confirmedByWorkflow;
    }

    public UUID getId()
    {
        return id;
    }

    public YearbookPlan getYearbookPlan ()
    {
        return yearbookPlan;
    }

    public int getProductionId()
    {
        return productionId;
    }

    public DataStoreHandle getHttpDataStoreHandle()
    {
        return httpDataStoreHandle;
    }

    public UUID getDesktopUploadKey()
    {
        return desktopUploadKey;
    }

    public Integer getDesktopUploadParts()
    {
        return desktopUploadParts;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getDesktopUploadDigest()
    {
        return desktopUploadDigest;
    }

    public String getDesktopUploadDigestAlgorithm()
    {
        return desktopUploadDigestAlgorithm;
    }

    public Timestamp getRequestedByUser()
    {
        return requestedByUser;
    }

    public byte[] getExportFileDigest()
    {
        return exportFileDigest;
    }

    public void setExportFileDigest( byte[] exportFileDigest )
    {
        this.exportFileDigest = exportFileDigest;
    }

    public String getExportFileDigestAlgorithm()
    {
        return exportFileDigestAlgorithm;
    }

    public void setExportFileDigestAlgorithm( String exportFileDigestAlgorithm )
    {
        this.exportFileDigestAlgorithm = exportFileDigestAlgorithm;
    }

    /**
     * Replaces the upload digest that was given at construction; the algorithm name is set
     * separately, so the two values can end up out of step.
     */
    public void setDesktopUploadDigest( byte[] desktopUploadDigest )
    {
        this.desktopUploadDigest = desktopUploadDigest;
    }

    public void setDesktopUploadDigestAlgorithm( String desktopUploadDigestAlgorithm )
    {
        this.desktopUploadDigestAlgorithm = desktopUploadDigestAlgorithm;
    }
}
