/*
 * Adds a hook to the platform action-mode callback that reports which item position's choice
 * changed.
 */
package org.ralnerel.mangareader.utils.choicecontrol;

import android.view.ActionMode;

public interface ModalChoiceCallback extends ActionMode.Callback {
    void onChoiceChanged(ActionMode mode, int position);
}
