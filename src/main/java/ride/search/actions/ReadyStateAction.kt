package ride.search.actions

/** What the settings menu of the ready screen asks for. */
sealed interface ReadyStateAction {
    data object CloseSettingsMenu : ReadyStateAction
    data object SelectFirstSetting : ReadyStateAction
    data object SelectSecondSetting : ReadyStateAction
    data object SelectThirdSetting : ReadyStateAction
}
