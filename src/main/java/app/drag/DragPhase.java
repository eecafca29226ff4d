package app.drag;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The phases of a drag gesture.
 */
public enum DragPhase {
    /**
     * The phase when a drag starts
     */
    START,

    /**
     * The phase when a drag is ongoing
     */
    DRAG,

    /**
     * The phase when a drag ends
     */
    END;

    /**
     * Built once from values() when the enum class loads, so the list order matches the
     * declaration order START, DRAG, END.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
