package com.soldevel.passport.xdsdk;

class SignWithWegamesRunnable  implements Runnable {
    final CometPassport$5 parent;

    SignWithWegamesRunnable(CometPassport$5 parent){
        this.parent = parent;
    }

    public void run() {
        // Hands the captured credentials and dialog to signWithWegames.
        parent.this$0.signWithWegames(parent.val$ctx, parent.val$username, parent.val$md5Password, parent.val$mDialog);
    }
}
