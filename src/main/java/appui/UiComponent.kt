package appui

import navigation.Navigator

/** What the screens of one activity share: its navigator. */
interface UiComponent {

    fun navigator(): Navigator
}
