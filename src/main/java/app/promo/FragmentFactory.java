/*
 * Builds a new PromoFragment, sets the given campaign code on it, and returns it.
 */
package app.promo;

import androidx.fragment.app.Fragment;

public abstract class FragmentFactory {
    public static final Fragment newFragment(String campaignCode) {
        PromoFragment fragment = new PromoFragment();
        fragment.setCampaignCode(campaignCode);
        return fragment;
    }
}
