/*
 * Shows a given dialog fragment through the activity's support fragment manager, always under the
 * tag "fragment_edit_name".
 */
package com.app.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class EditNameDialogs {

    public static void showEditNameDialog(FragmentActivity activity, DialogFragment editNameDialog) {
        FragmentManager fm = activity.getSupportFragmentManager();
        editNameDialog.show(fm, "fragment_edit_name");
    }

}
