package com.valdabex.ccrcellsstatus.importdata.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valdabex.ccrcellsstatus.R;

/**
 * Help view on how to use import data.
 */
public final class ImportHelpDialog extends DialogFragment {

    /**
     * The view is inflated with a null parent because the AlertDialog supplies its own container.
     * This is why the lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_help_import, null);
        // Opens the community URL from the string resources in whatever app handles ACTION_VIEW
        // for it.
        dialogView.findViewById(R.id.help_community).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.url_googleplus_community))));
            }
        });

        // Set the layout for the dialog
        builder.setView(dialogView);
        builder.setTitle(R.string.help_to_import);
        // Back press dismisses the dialog.
        builder.setCancelable(true);
        return builder.create();
    }

}
