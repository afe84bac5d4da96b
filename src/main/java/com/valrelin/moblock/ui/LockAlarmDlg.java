package com.valrelin.moblock.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrelin.moblock.R;

public class LockAlarmDlg extends Dialog {
	/**
	 * Filled only by Builder.create; a dialog built with a constructor directly leaves both null.
	 */
	public View cv,cv2;
	
    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;


        /**
         * Constructor using a context for this builder and the {@link LockAlarmDlg} it creates.
         */
        public Builder(Context context) {
            this.context = context;
        }



        /**
         * Create the custom dialog
         */
        public LockAlarmDlg create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LockAlarmDlg dialog = new LockAlarmDlg(context, R.style.Dialog);
            // Inflated without a parent; the FILL_PARENT params come from addContentView.
            View layout = inflater.inflate(R.layout.bell_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // Null if the layout lacks these ids.
            dialog.cv = layout.findViewById(R.id.img);
            dialog.cv2 = layout.findViewById(R.id.img2);

            return dialog;
        }
    }
    
	public LockAlarmDlg(Context context) {
		super(context);
	}
	
	public LockAlarmDlg(Context context, int theme) {
		super(context, theme);
	}

}
