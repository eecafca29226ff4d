/*
 * Binds the credit card list layout. inflate creates the views, and bind looks up each child by id
 * and wraps the LinearLayout root. The app bar is bound through its own binding, which in turn
 * binds the toolbar container, so the three bindings form a tree rooted here.
 */
package payment.cards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import androidx.viewbinding.ViewBinding;
import payment.cards.R;
import views.EmptyRecyclerView;

/** The binding of layout fragment_credit_card_list, as view binding would generate it. */
public final class FragmentCreditCardListBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final AppBarBinding appBar;
    public final EmptyRecyclerView recyclerView;
    public final LinearLayout emptyGroup;
    public final Space bottomSpace;
    public final Button addCard;

    private FragmentCreditCardListBinding(LinearLayout rootView, AppBarBinding appBar, EmptyRecyclerView recyclerView,
            LinearLayout emptyGroup, Space bottomSpace, Button addCard) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.recyclerView = recyclerView;
        this.emptyGroup = emptyGroup;
        this.bottomSpace = bottomSpace;
        this.addCard = addCard;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentCreditCardListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching, so the call returns the new root rather than the
        // parent. The root is added to the parent by hand only when asked, and parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.fragment_credit_card_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCreditCardListBinding bind(View rootView) {
        // The recycler view, empty group, space and button are not checked, so a missing id leaves
        // that field null.
        return new FragmentCreditCardListBinding((LinearLayout) rootView,
                AppBarBinding.bind(rootView.findViewById(R.id.app_bar)),
                rootView.findViewById(R.id.recycler_view),
                rootView.findViewById(R.id.empty_group),
                rootView.findViewById(R.id.bottom_space),
                rootView.findViewById(R.id.add_card));
    }
}
