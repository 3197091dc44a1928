/*
 * String keys for stored PDF resources and their download state, plus a compile-time enabled
 * switch set to false.
 */
package unnamed;

public class PdfKeys {
    public static final boolean enabled=false;
    public static final String pdfResourceUrl="Pdf_Resource_Url";
    public static final String subsectionId = "Subsection_Id";
    public static final String pdfDownloadId = "Pdf_Download_Id";
    public static final String localPath = "Local_Path";

    public static final String pdfDownloadStatus="Pdf_Download_Status";

}
