/*
 * Tells whether a voucher HTTP failure carries status 422, by reading its status code.
 */
package app.status;

import results.VoucherResult;

public abstract class HttpResponses {
    public static final boolean isUnprocessable(VoucherResult.Failure.HttpFailure httpFailure) {
        return HttpResponses.hasStatus422(httpFailure);
    }

    // 422 means Unprocessable Entity
    private static final boolean hasStatus422(VoucherResult.Failure.HttpFailure httpFailure) {
        int statusCode = httpFailure.getStatusCode();
        // Only the exact code counts; any other client error, such as 400, gives false.
        return statusCode == 422;
    }
}
