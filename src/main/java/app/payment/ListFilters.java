package app.payment;

import java.util.List;

public interface ListFilters {
    /**
     * Both filters take and return raw lists with no element type fixed.
     */
    List filterDisabled(List list);

    List filterSupported(List list);
}
