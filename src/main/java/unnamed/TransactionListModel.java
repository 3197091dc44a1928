/*
 * Response holding a list of transactions; Gson reads the list from the JSON key subscribed, the
 * same key SubscriptionModel uses for its flag.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionListModel extends ApiResponse {

    @SerializedName("subscribed")
    List<TransactionModel> transactions;

    public List<TransactionModel> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<TransactionModel> transactions) {
        this.transactions = transactions;
    }
}
