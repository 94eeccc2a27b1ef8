/*
 * Click handler that opens a browser on the address stored under Constants.UPDATE_URL, using the
 * parent answer's context.
 */
package com.soldevel.passport.xdsdk;

import android.content.DialogInterface;
import android.net.Uri;

import com.soldevel.passport.xdsdk.utils.SP;

class DialogOpenStoreListener  implements DialogInterface.OnClickListener {
    final UpdateCheckAnswer parent;

    DialogOpenStoreListener(UpdateCheckAnswer parent){
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The address is read when the button is clicked, not when the listener is built.
        CometUtility.startBrower(parent.ctx, Uri.parse(SP.getString(parent.ctx, Constants.UPDATE_URL, "")));
    }
}
