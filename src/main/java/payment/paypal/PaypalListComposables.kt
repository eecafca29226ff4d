/*
 * Draws the PayPal account list from a PaypalListUiState and passes user actions upward as
 * PaypalListEvent values through one onEvent callback. PaypalListContent picks the empty or filled
 * layout by state type. Both layouts reuse AddPaypalUi for the add button, and the filled layout
 * builds one PaypalItemRow per account. These composables keep no state of their own, so every
 * change on screen comes from a new state passed in. The previews feed fixed states and show
 * events as toasts.
 */
package payment.paypal

import android.widget.Toast

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
internal fun PaypalListContent(
    state: PaypalListUiState,
    onEvent: (PaypalListEvent) -> Unit,
) {
    // A Ready state shows the accounts, while an Empty state, loading or not, shows only the add
    // button.
    when (state) {
        is PaypalListUiState.Empty -> EmptyPaypalList(
            state = state,
            onEvent = onEvent,
        )

        is PaypalListUiState.Ready -> PaypalList(
            state = state,
            onEvent = onEvent,
        )
    }
}

/**
 * One scrolling column holds a row per account, then the add button, then a spacer, so the add
 * button scrolls with the list rather than staying fixed.
 */
@Composable
private fun PaypalList(
    state: PaypalListUiState.Ready,
    onEvent: (PaypalListEvent) -> Unit,
) {
    LazyColumn {
        // A delete tap only sends ConfirmDelete carrying the tapped item, and this layer removes
        // nothing itself.
        items(state.paypalList) { item ->
            PaypalItemRow(
                item = item,
                onDeleteClick = {
                    onEvent(PaypalListEvent.ConfirmDelete(item))
                },
            )
        }

        item {
            // Unlike EmptyPaypalList, this path sends Add without checking isLoading, since the
            // mapper builds Ready only with isLoading false.
            AddPaypalUi(
                onAddClicked = {
                    onEvent(PaypalListEvent.Add)
                },
            )
        }

        item {
            // The spacer takes the height of the navigation bar inset, so the add button can
            // scroll clear of the system bar.
            Spacer(modifier = Modifier.navigationBarsPadding())
        }
    }
}

/**
 * Shows a fixed label above the account name, with a tappable DEL text at the end of the row.
 */
@Composable
internal fun PaypalItemRow(
    item: PaypalItem,
    onDeleteClick: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the text column all the width that DEL does not take, which pushes DEL
        // to the right edge.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = "Paypal Account",
                style = MaterialTheme.typography.labelMedium,
            )

            Text(
                text = item.name,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        // Clickable comes before padding in the chain, so the 16dp side padding counts as part of
        // the tap area.
        Text(
            text = "DEL",
            modifier = Modifier
                .clickable(onClick = onDeleteClick)
                .padding(horizontal = 16.dp),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Shown for every Empty state, during loading too, so the add button stays visible but does
 * nothing until isLoading turns false.
 */
@Composable
private fun EmptyPaypalList(
    state: PaypalListUiState.Empty,
    onEvent: (PaypalListEvent) -> Unit,
) {
    AddPaypalUi(
        onAddClicked = {
            // While a load, add or delete is under way, the view model takes no add.
            if (!state.isLoading) onEvent(PaypalListEvent.Add)
        },
    )
}

@Composable
private fun AddPaypalUi(
    onAddClicked: () -> Unit,
) {
    Column {
        // The 8dp vertical and 24dp horizontal padding sits outside the button and spaces it from
        // the rows above and from the screen edge.
        FloatingActionButton(
            modifier = Modifier
                .padding(
                    vertical = 8.dp,
                    horizontal = 24.dp,
                ),
            onClick = onAddClicked,
        ) {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = stringResource(R.string.paypal_add),
            )
        }
    }
}

@Preview
@Composable
private fun PaypalItemRowPreview() {
    MaterialTheme {
        val context = LocalContext.current
        PaypalItemRow(
            item = PaypalItem("1", "Paypal 1"),
            onDeleteClick = {
                Toast.makeText(context, "Delete clicked", Toast.LENGTH_SHORT).show()
            },
        )
    }
}

@Preview
@Composable
private fun PaypalListContentPreview() {
    MaterialTheme {
        val context = LocalContext.current
        // A Ready state with thirteen rows, so the rows, the add button and the spacer all appear,
        // and each event shows up as a toast.
        PaypalListContent(
            state = PaypalListUiState.Ready(
                isLoading = false,
                paypalList = listOf(
                    PaypalItem("1", "m***@s***.com"),
                    PaypalItem("2", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                    PaypalItem("3", "m***@s***.com"),
                ),
            ),
            onEvent = { event ->
                Toast.makeText(context, "Event: $event", Toast.LENGTH_SHORT).show()
            },
        )
    }
}

@Preview
@Composable
private fun PaypalListContentEmptyPreview() {
    MaterialTheme {
        val context = LocalContext.current
        // Empty and not loading, so tapping add sends the Add event on to the toast.
        PaypalListContent(
            state = PaypalListUiState.Empty(isLoading = false),
            onEvent = { event ->
                Toast.makeText(context, "Event: $event", Toast.LENGTH_SHORT).show()
            },
        )
    }
}
