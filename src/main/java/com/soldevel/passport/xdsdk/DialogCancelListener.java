package com.soldevel.passport.xdsdk;

import android.content.DialogInterface;

/**
 * Shares CometPassport$24 with the update listeners; clicking runs no code here.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final CometPassport$24 parent;

    DialogCancelListener(CometPassport$24 parent){
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
