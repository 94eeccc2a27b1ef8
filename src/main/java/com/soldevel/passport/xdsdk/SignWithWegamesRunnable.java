/*
 * Runnable that passes TxwySigninAnswer's username, md5Password and dialog to its passport's
 * signWithWegames, reading those fields when it runs.
 */
package com.soldevel.passport.xdsdk;

class SignWithWegamesRunnable  implements Runnable {
    final TxwySigninAnswer parent;

    SignWithWegamesRunnable(TxwySigninAnswer parent){
        this.parent = parent;
    }

    public void run() {
        parent.passport.signWithWegames(parent.ctx, parent.username, parent.md5Password, parent.dialog);
    }
}
