package app.promo;

import androidx.fragment.app.q_2;

public abstract class FragmentFactory {
    /**
     * The campaign code is set before the fragment is returned, so callers always receive it
     * already configured.
     */
    public static final q_2 newFragment(String campaignCode) {
        PromoFragment fragment = new PromoFragment();
        fragment.setCampaignCode(campaignCode);
        return fragment;
    }
}
