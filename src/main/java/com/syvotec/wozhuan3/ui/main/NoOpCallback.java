/*
 * Choice listener that ignores the chosen index, for dialogs whose answer needs no action.
 */
package com.syvotec.wozhuan3.ui.main;

import com.lanrensms.base.util.ChoiceDialog;

class NoOpCallback implements ChoiceDialog.ChoiceListener {

    @Override
    public void onChoice(int choiceIndex) {
        // do nothing
    }
}
