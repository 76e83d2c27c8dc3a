package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.widgets.Combo;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.mode.SourceMode;

/**
 * The source mode row of a masking source: the mode combo, the mode being opened and the stored
 * settings whose mode the combo shows.
 */
class ConnectionInfo {

    final Combo modeCombo;
    final ModeState opener;
    final ModeState settings;

    ConnectionInfo(Combo modeCombo, ModeState opener, ModeState settings) {
        this.modeCombo = modeCombo;
        this.opener = opener;
        this.settings = settings;
        for (SourceMode mode : SourceMode.values()) {
            modeCombo.add(mode.name());
        }
        modeCombo.select(settings.getState().getMode().ordinal());
        modeCombo.addSelectionListener(new ModeSelectionListener(this));
    }

    /** A source mode that can be set and read back. */
    static final class ModeState {

        private SourceMode mode = SourceMode.DEFAULT;

        void setMode(SourceMode mode) {
            this.mode = mode;
        }

        SourceMode getMode() {
            return mode;
        }

        ModeState getState() {
            return this;
        }
    }
}
