/*
 * Click handler with the same body as DialogOpenStoreListener: it opens a browser on the address
 * stored under Constants.UPDATE_URL.
 */
package com.soldevel.passport.xdsdk;

import android.content.DialogInterface;
import android.net.Uri;

import com.soldevel.passport.xdsdk.utils.SP;

class DialogUpdateListener  implements DialogInterface.OnClickListener {
    final UpdateCheckAnswer parent;

    DialogUpdateListener(UpdateCheckAnswer parent){
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The parent's ctx is used both to look up the address and to launch the browser.
        CometUtility.startBrower(parent.ctx, Uri.parse(SP.getString(parent.ctx, Constants.UPDATE_URL, "")));
    }
}
