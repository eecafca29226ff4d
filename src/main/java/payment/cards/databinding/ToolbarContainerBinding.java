/*
 * Binds the toolbar container layout by casting its root to FrameLayout and finding the toolbar
 * inside it by id. The app bar binding calls it with the view whose id is toolbar_container.
 */
package payment.cards.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import payment.cards.R;

/** The binding of layout toolbar_container, as view binding would generate it. */
public final class ToolbarContainerBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final Toolbar toolbar;

    private ToolbarContainerBinding(FrameLayout rootView, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ToolbarContainerBinding bind(View rootView) {
        // A missing toolbar id leaves the toolbar field null.
        return new ToolbarContainerBinding((FrameLayout) rootView, rootView.findViewById(R.id.toolbar));
    }
}
