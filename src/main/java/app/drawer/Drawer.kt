package app.drawer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether the app's navigation drawer is open; the drawer's host shows it.
 */
class DrawerRepository {
    private val state = MutableStateFlow(false)

    val isOpen: StateFlow<Boolean> = state

    fun open() {
        state.value = true
    }
}

/** The app's one navigation drawer. */
interface Drawer {
    fun drawerRepository(): DrawerRepository

    companion object {
        private val repository = DrawerRepository()

        fun create(): Drawer = object : Drawer {
            override fun drawerRepository(): DrawerRepository = repository
        }
    }
}
