package androidx.appcompat.app;

import android.content.Context;

/**
 * Stand-in for androidx's AlertDialog, which ships only as an AAR: its Builder hands on to the
 * platform's android.app.AlertDialog.Builder.
 */
public class AlertDialog {

    /**
     * Builder yields platform dialogs; androidx's builder yields androidx AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
