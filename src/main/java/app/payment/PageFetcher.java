/*
 * Fetches a purchase result for a payment method, a query string, passenger selection requests,
 * and a page number and page size.
 */
package app.payment;

import com.dormeria.lib.api.v1.models.ApiPassengerSelectionRequest;
import io.reactivex.rxjava3.core.Single;
import payments.PaymentMethod;

import java.util.List;

public interface PageFetcher {
    Single<PurchaseResult> fetchPage(PaymentMethod paymentMethod, String query, List<ApiPassengerSelectionRequest> items, int page, int pageSize);
}
