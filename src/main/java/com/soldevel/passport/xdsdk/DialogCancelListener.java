package com.soldevel.passport.xdsdk;

import android.content.DialogInterface;

/**
 * Shares UpdateCheckAnswer with the update listeners; clicking runs no code here.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final UpdateCheckAnswer parent;

    DialogCancelListener(UpdateCheckAnswer parent){
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
