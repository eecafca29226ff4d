/*
 * Sends a request built from a key and a value, and answers with a Single.
 */
package app.payment;

import io.reactivex.rxjava3.core.Single;

public interface RequestSender {
    Single request(String key, String value);
}
