package com.b.a.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.ui.R;

/**
 * This class shows a generic dialog with only positive and negative buttons.
 * The positive button is always visible.
 *
 */
public class GenericDialog {

    public interface DialogActions {
        void onConfirm();
        void onCancel();
    }

    private Dialog dialog;
    private Context context;
    private DialogActions callbacks;
    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private boolean negativeVisible;

    /**
     * Constructs the generic dialog.
     *
     * @param context The context used to build the dialog
     * @param callbacks Listener for the positive and negative buttons
     */
    public GenericDialog(Context context, DialogActions callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.negativeVisible = true;
    }

    /**
     * Sets the labels for the text of the dialog and its buttons
     *
     * @param title The title to show when displaying this dialog
     * @param message The message to show when displaying this dialog
     * @param positiveText The text of the positive button
     * @param negativeText The text of the negative button
     * @return Same instance of the dialog to allow chained construction
     */
    public GenericDialog setLabels(int title, int message, int positiveText, int negativeText) {
        this.title = context.getString(title);
        this.message = context.getString(message);
        this.positiveText = context.getString(positiveText);
        this.negativeText = context.getString(negativeText);
        return this;
    }

    /**
     * Hides the negative button. The dialog will only have the positive button.
     *
     * @return Same instance of the dialog to allow chained construction
     */
    public GenericDialog hideNegativeButton() {
        negativeVisible = false;
        return this;
    }

    /**
     * Shows the generic dialog
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.genericdialog, null);
        builder.setView(view);


        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                callbacks.onConfirm();
                d.dismiss();
            }
        });

        if(negativeVisible) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    callbacks.onCancel();
                    d.dismiss();
                }
            });
        }

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                updateText();
            }

        });

        dialog.show();
    }

    private void updateText() {
        TextView view = (TextView) dialog.findViewById(R.id.genericDialogText);
        view.setText(message);
    }

}
