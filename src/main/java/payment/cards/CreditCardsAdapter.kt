/*
 * Lists credit card entries in Android's two-line list item, with the description on the first
 * line and the expiry on the second. As a ListAdapter, it diffs each submitted list against the
 * last one and updates only the rows that changed.
 */
package payment.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** Shows each card's description and expiry. */
class CreditCardsAdapter : ListAdapter<CreditCardListEntry, CreditCardsAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val description: TextView = ViewCompat.requireViewById(view, android.R.id.text1)
        val expiry: TextView = ViewCompat.requireViewById(view, android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = getItem(position)
        holder.description.text = entry.description
        holder.expiry.text = entry.expiry
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<CreditCardListEntry>() {
            // A card is identified by its id, so a card whose description or expiry changed is
            // redrawn in place instead of being removed and added.
            override fun areItemsTheSame(oldItem: CreditCardListEntry, newItem: CreditCardListEntry) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: CreditCardListEntry, newItem: CreditCardListEntry) = oldItem == newItem
        }
    }
}
