/*
 * Maps each Reason ordinal to a case number: 1, 2 or 3 for the three listed reasons and 0 for all
 * others. Each entry is set in its own try block, so a missing constant leaves only its own slot
 * at 0.
 */
package app.dialogs;

import com.belsanex.shared.enums.Reason;

public class ReasonSwitchMap {
    public static final int[] $SwitchMap$com$gamecenter$shared$enums$Reason = new int[Reason.values().length];

    static {
        try {
            $SwitchMap$com$gamecenter$shared$enums$Reason[Reason.schoolNotFound.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$gamecenter$shared$enums$Reason[Reason.teamNotFound.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$gamecenter$shared$enums$Reason[Reason.doNotSeeOpponent.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
