/*
 * Forwards action events from the All ranges checkbox to the options dialog's matching handler.
 */
package BraroNex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ------------------------------------------------------------------
class Options_ckbAllRanges_actionAdapter implements ActionListener {
    /**
     * Dialog whose handler receives each event.
     */
    SeparateModelsFit_Options adaptee;

    Options_ckbAllRanges_actionAdapter(SeparateModelsFit_Options adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.ckbAllRanges_actionPerformed(e);
    }
}
