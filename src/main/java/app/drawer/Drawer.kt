package app.drawer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Asks for the app's navigation drawer; the drawer's host shows it on each request.
 */
class DrawerRepository {
    private val requests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val openRequests: Flow<Unit> = requests

    fun open() {
        requests.tryEmit(Unit)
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
