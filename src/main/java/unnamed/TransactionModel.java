/*
 * Describes one transaction: its amount, program id and creation time, all kept as the raw strings
 * Gson reads from the annotated keys, with no parsing into numbers or dates. It extends
 * ApiResponse like the response wrappers, though TransactionListModel holds it as a list element.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TransactionModel extends ApiResponse {

    @SerializedName("amount")
    private String amount;

    @SerializedName("program_id")
    private String programId;

    @SerializedName("created_at")
    private String createdAt;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

}
