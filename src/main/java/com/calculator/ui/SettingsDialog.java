/*
 * Lets the user edit the graph's visible x and y bounds. The constructor turns GraphView's static
 * center-and-span fields into min and max values and shows them in four fields. On OK it parses
 * and validates them, writes the center and span back to the same static fields and calls onApply.
 * Invalid input shows a toast and keeps the dialog open, and any close, by OK, CANCEL or back,
 * ends in onClosed through the dismiss listener.
 */
package com.calculator.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public class SettingsDialog {

    private Context context;
    private GraphSettingsListener listener;

    private EditText minXField, maxXField, minYField, maxYField;
    private float minX, maxX, minY, maxY;

    public SettingsDialog(Context context, GraphSettingsListener listener) {
        this.context = context;
        this.listener = listener;

        // Each range runs from the center minus half the span to that value plus the span; for
        // example, offset 0 and zoom 20 give -10 to 10.
        minX = GraphView.sCounterOffsetX - GraphView.sCounterZoomX / 2;
        maxX = minX + GraphView.sCounterZoomX;
        minY = GraphView.sCounterOffsetY - GraphView.sCounterZoomY / 2;
        maxY = minY + GraphView.sCounterZoomY;

        final View layout = View.inflate(context, R.layout.graph_setting, null);

        minXField = layout.findViewById(R.id.x_min);
        maxXField = layout.findViewById(R.id.x_max);
        minYField = layout.findViewById(R.id.y_min);
        maxYField = layout.findViewById(R.id.y_max);
        minXField.setText(GraphView.formatFloat(minX));
        maxXField.setText(GraphView.formatFloat(maxX));
        minYField.setText(GraphView.formatFloat(minY));
        maxYField.setText(GraphView.formatFloat(maxY));

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        builder.setTitle("Graph Setting");

        builder.setView(layout);

        // OK gets no listener here so that it can be replaced after show(), letting a failed
        // validation leave the dialog open.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("CANCEL", null);

        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateInput()) {

                    // This is the reverse of the constructor's conversion: min -5 and max 15 give
                    // offset 5 and span 20.
                    GraphView.sCounterOffsetX = .5f * (SettingsDialog.this.minX + SettingsDialog.this.maxX);
                    GraphView.sCounterOffsetY = .5f * (SettingsDialog.this.minY + SettingsDialog.this.maxY);
                    GraphView.sCounterZoomX = SettingsDialog.this.maxX - SettingsDialog.this.minX;
                    GraphView.sCounterZoomY = SettingsDialog.this.maxY - SettingsDialog.this.minY;

                    SettingsDialog.this.listener.onApply();
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SettingsDialog.this.listener.onClosed();
            }
        });
    }

    /**
     * Parses the four fields into the min and max fields and passes each through
     * Distributions.roundToDecimals with 4. It then checks, in order, that the bounds lie within
     * ±100000 and that each span lies between 0.001 and 10000, and toasts only the first rule that
     * fails. The fields are overwritten even when it returns false; the click handler reads them
     * only after true.
     */
    private boolean validateInput() {
        try {
            minX = Float.parseFloat(minXField.getText().toString());
            maxX = Float.parseFloat(maxXField.getText().toString());
            minY = Float.parseFloat(minYField.getText().toString());
            maxY = Float.parseFloat(maxYField.getText().toString());
        } catch (NumberFormatException e) {
            BaseActivity.showToast(context, "Invalid Input");
            return false;
        }

        minX = Distributions.roundToDecimals(minX, 4);
        maxX = Distributions.roundToDecimals(maxX, 4);
        minY = Distributions.roundToDecimals(minY, 4);
        maxY = Distributions.roundToDecimals(maxY, 4);

        if (minX < -100000) {
            BaseActivity.showToast(context, "min x value should greater than or equal to " + 100000.0);
            return false;
        } else if (maxX > 100000) {
            BaseActivity.showToast(context, "max x value should less than or equal to " + 100000.0);
            return false;
        } else if (minY < -100000) {
            BaseActivity.showToast(context, "min y value should greater than or equal to " + 100000.0);
            return false;
        } else if (maxY > 100000) {
            BaseActivity.showToast(context, "max y value should less than or equal to " + 100000.0);
            return false;
        } else if (maxX - minX < 0.001f) {
            BaseActivity.showToast(context, "x range should greater than or equal to " + 0.001);
            return false;
        } else if (maxY - minY < 0.001f) {
            BaseActivity.showToast(context, "y range should greater than or equal to " + 0.001);
            return false;
        } else if (maxX - minX > 10000.0f) {
            BaseActivity.showToast(context, "x range should less than or equal to " + 10000.0);
            return false;
        } else if (maxY - minY > 10000.0f) {
            BaseActivity.showToast(context, "y range should less than or equal to " + 10000.0);
            return false;
        }

        return true;
    }

    public interface GraphSettingsListener {
        void onApply();

        void onClosed();
    }
}
