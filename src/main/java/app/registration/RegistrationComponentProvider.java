/*
 * Supplies the registration view model; RegistrationComponent builds a new one for each call.
 */
package app.registration;

public interface RegistrationComponentProvider {
    RegistrationViewModel getRegistrationViewModel();
}
