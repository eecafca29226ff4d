/*
 * Supplies the payment Screen; each call builds a new Screen with a new repository.
 */
package app.screen;

import paymentscreen.Screen;

public interface ScreenComponent {
    Screen provideScreen();
}
