/*
 * Models one subsection response from the API. Gson fills the nested resource, the subsection id
 * and its name from the annotated keys, and setters let code change them afterwards.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class SubsectionDetailsModel extends ApiResponse {

    @SerializedName("resource")
    private ResourceResponse resource;

    /**
     * Held as a String, unlike the int ids in the section and subject models.
     */
    @SerializedName("sub_section_id")
    private String subSectionId;

    @SerializedName("sub_section_name")
    private String subSectionName;

    public ResourceResponse getResource() {
        return resource;
    }

    public void setResource(ResourceResponse resource) {
        this.resource = resource;
    }

    public String getSubSectionId() {
        return subSectionId;
    }

    public void setSubSectionId(String subSectionId) {
        this.subSectionId = subSectionId;
    }

    public String getSubSectionName() {
        return subSectionName;
    }

    public void setSubSectionName(String subSectionName) {
        this.subSectionName = subSectionName;
    }

    /**
     * The label resourceList refers to the resource field.
     */
    @Override
    public String toString() {
        return "SubsectionDetailsModel{" +
                "resourceList=" + resource +
                ", subSectionId='" + subSectionId + '\'' +
                ", subSectionName='" + subSectionName + '\'' +
                '}';
    }
}
