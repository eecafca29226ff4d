package account

import dagger.Module
import dagger.Provides
import kotlinx.coroutines.flow.StateFlow
import user.UserData
import user.UserState

/** Gives how far the user's account is signed in. */
@Module
class AccountModule {

    @Provides
    fun accountState(userData: UserData): StateFlow<UserState> = userData.state

    companion object {

        fun get() = AccountModule()
    }
}
