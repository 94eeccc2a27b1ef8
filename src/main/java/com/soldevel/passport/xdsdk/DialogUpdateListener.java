package com.soldevel.passport.xdsdk;

import android.content.DialogInterface;
import android.net.Uri;

import com.soldevel.passport.xdsdk.utils.SP;

class DialogUpdateListener  implements DialogInterface.OnClickListener {
    final CometPassport$24 parent;

    DialogUpdateListener(CometPassport$24 parent){
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Opens the saved UPDATE_URL in a browser; with none saved, the empty default is parsed
        // and passed on.
        CometUtility.startBrower(parent.val$ctx, Uri.parse(SP.getString(parent.val$ctx, Constants.UPDATE_URL, "")));
    }
}
