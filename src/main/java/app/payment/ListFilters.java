package app.payment;

import discount.Discount;
import com.dormeria.lib.api.v1.models.ApiWelsaVikResponse;
import message.ErrorMessage;

import java.util.List;

import kotlin.Pair;

public interface ListFilters {
    /**
     * Each filter gives a (title, description) pair for each discount it keeps.
     */
    List<Pair<ErrorMessage, ErrorMessage>> filterDisabled(List<Discount> list);

    List<Pair<ErrorMessage, ErrorMessage>> filterSupported(List<ApiWelsaVikResponse> list);
}
