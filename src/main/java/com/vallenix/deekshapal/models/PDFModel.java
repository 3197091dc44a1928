/*
 * Persists the download record of one PDF resource in the PDF table, looked up either by
 * subsection id or by download id. Static helpers read a row's status or local path by subsection.
 * markDownloaded finds the row by download id, stores the file path and a new status, then saves
 * it. Instances also travel between Android components as Parcelables: the Parcel constructor
 * reads the fields back in writeToParcel's order, then restores the row id through
 * OpenModel.setId.
 */
package com.vallenix.deekshapal.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "PDF")
public class PDFModel extends OpenModel implements Parcelable {


    @Column(name = "Pdf_Resource_Url")
    private String resourceUrl;
    @Column(name = "Local_Path")
    private String localPath;
    @Column(name = "Pdf_Download_Status")
    private int downloadStatus;
    @Column(name = "Pdf_Download_Id")
    private long downloadId;
    @Column(name = "Subsection_Id")
    private int subsectionId;



    /**
     * Reads must stay in the same order as the writes in writeToParcel; adding or moving a field
     * on only one side shifts every later value.
     */
    public PDFModel(Parcel in) {
        resourceUrl = in.readString();
        localPath = in.readString();
        downloadStatus = in.readInt();
        downloadId = in.readLong();
        subsectionId = in.readInt();
        // The id was written with writeValue, so it may be null.
        setId((Long) in.readValue(Long.class.getClassLoader()));
    }

    public static final Parcelable.Creator<PDFModel> CREATOR = new Parcelable.Creator<PDFModel>(){

        @Override
        public PDFModel createFromParcel(Parcel source) {
            return new PDFModel(source);
        }

        @Override
        public PDFModel[] newArray(int size) {
            return new PDFModel[size];
        }
    };

    public PDFModel() {
    }

    public String getResourceUrl()
    {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }


    public int getSubsectionId() {
        return subsectionId;
    }

    public void setSubsectionId(int subsectionId) {
        this.subsectionId = subsectionId;
    }

    public static int getDownloadStatusBySubsection(int subsectionId)
    {
        PDFModel pdfModel = findBySubsection(subsectionId);
        // Returns 1 when no row exists for the subsection, otherwise the stored status.
        return pdfModel!=null?pdfModel.getDownloadStatus():1;
    }

    public static String getLocalPathBySubsection(int subsectionId) {
        PDFModel pdfModel = findBySubsection(subsectionId);
        return pdfModel != null ? pdfModel.getLocalPath() : null;
    }

    public static PDFModel findBySubsection(int subsectionId)
    {
        // executeSingle yields the first matching row or null, and the two helpers above check for
        // that null.
        return new Select().from(PDFModel.class)
                .where("Subsection_Id = ?", subsectionId).executeSingle();
    }

    public static void markDownloaded(long downloadId, String localPath)
    {
        Log.d("pdfModel","downloadID"+downloadId+", "+localPath);
        PDFModel pdfModel = new Select().from(PDFModel.class)
                .where("Pdf_Download_Id = ?", downloadId).executeSingle();

        pdfModel.setLocalPath(localPath);
        // Records the local file and sets the status to 3 before save() writes the row back.
        pdfModel.setDownloadStatus(3);
        pdfModel.save();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceUrl);
        dest.writeString(localPath);
        dest.writeInt(downloadStatus);
        dest.writeLong(downloadId);
        dest.writeInt(subsectionId);
        // The id is written last with writeValue, so a model that has not been saved, whose id is
        // null, can still be parceled.
        dest.writeValue(getId());
    }
}
