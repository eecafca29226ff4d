/*
 * Binds the app bar layout. The root view is cast to AppBarLayout, and the toolbar container and
 * the progress bar are found by id under it.
 */
package payment.cards.databinding;

import android.view.View;
import android.widget.ProgressBar;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.AppBarLayout;
import payment.cards.R;

/** The binding of layout app_bar, as view binding would generate it. */
public final class AppBarBinding implements ViewBinding {
    public final AppBarLayout appBarLayout;
    public final ToolbarContainerBinding toolbarContainer;
    public final ProgressBar appProgressBar;

    private AppBarBinding(AppBarLayout appBarLayout, ToolbarContainerBinding toolbarContainer, ProgressBar appProgressBar) {
        this.appBarLayout = appBarLayout;
        this.toolbarContainer = toolbarContainer;
        this.appProgressBar = appProgressBar;
    }

    @Override
    public AppBarLayout getRoot() {
        return appBarLayout;
    }

    public static AppBarBinding bind(View rootView) {
        // The cast fails if the root is not an AppBarLayout. A missing progress bar id leaves that
        // field null, and a missing toolbar container id makes the nested bind fail on a null
        // root.
        return new AppBarBinding((AppBarLayout) rootView,
                ToolbarContainerBinding.bind(rootView.findViewById(R.id.toolbar_container)),
                rootView.findViewById(R.id.app_progress_bar));
    }
}
