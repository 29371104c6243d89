/*
 * Builds an alert dialog asking the user to grant permission to change system settings. Cancel
 * simply closes it, while Try again asks the host activity to start the write-settings request
 * before closing.
 */
package com.raldenia.BestBatterySaver.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.raldenia.BestBatterySaver.MainActivity;
import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.util.DeviceUtils;

public class PermissionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle inState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialog);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.request_for_permission);

        builder.setMessage(R.string.write_settings_message)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining changes no state; the dialog just closes.
                                dismiss();
                            }
                        })
                .setPositiveButton(R.string.try_again,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Activity mainActivity = getActivity();
                                // The request is made only when the host is MainActivity and the
                                // device runs Marshmallow or later; in every other case the button
                                // only dismisses.
                                if (mainActivity instanceof MainActivity && DeviceUtils.isMarshmallowOrLater()) {
                                    ((MainActivity) mainActivity).requestWriteSettings();
                                }
                                dismiss();
                            }
                        });

        return builder.create();
    }
}
