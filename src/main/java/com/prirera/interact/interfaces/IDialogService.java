package com.prirera.interact.interfaces;

import bolts.Task;

public interface IDialogService {
    Task<Boolean> showConfirmDialog(boolean isWarning);

    void showBadTenantDialog();

    /**
     * Title and message are passed as resource ids, not as text.
     */
    void showAlertDialog(int titleId, int messageId);
}
