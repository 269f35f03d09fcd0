/*
 * Relays Cancel button clicks to the options dialog's cancel handler, which hides the dialog
 * without raising its ok flag.
 */
package BraroNex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ------------------------------------------------------------------
class Options_btnCancel_actionAdapter implements ActionListener {
    /**
     * Dialog that receives each forwarded click.
     */
    SeparateModelsFit_Options adaptee;

    Options_btnCancel_actionAdapter(SeparateModelsFit_Options adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.btnCancel_actionPerformed(e);
    }
}
