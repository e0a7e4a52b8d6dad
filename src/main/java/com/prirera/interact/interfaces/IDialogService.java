/*
 * Shows dialogs for a lost network, a bad tenant, or given title and message resources.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

public interface IDialogService {
    Task<Boolean> showNoNetworkDialog(boolean cancelable);

    void showBadTenantDialog();

    void showAlertDialog(int titleId, int messageId);
}
