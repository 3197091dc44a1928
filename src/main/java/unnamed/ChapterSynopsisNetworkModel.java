/*
 * Gson response whose subsection key holds the sub-sections as a SectionList; getSubsection is
 * null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A chapter section with its included sub-sections, each shown as a synopsis tab.
 */
public class ChapterSynopsisNetworkModel extends ApiResponse {

    @SerializedName("subsection")
    private ChapterSectionModel.SectionList subsection;

    public ChapterSectionModel.SectionList getSubsection() {
        return subsection;
    }
}
