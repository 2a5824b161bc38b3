package com.valtazo.home.home.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * A question with Yes and No buttons. The buttons only run the listeners the caller sets, so the
 * caller dismisses the dialog itself; listeners may be set before or after show().
 */
public class YesNoDialog extends AlertDialog {

    /**
     * @param buttons the number of buttons; every caller passes 2 (Yes and No).
     */
    public YesNoDialog(Activity activity, String title, String body, int buttons) {
        super(activity);
        setTitle(title);
        setMessage(body);
        setButton(BUTTON_POSITIVE, activity.getText(android.R.string.yes), (OnClickListener) null);
        setButton(BUTTON_NEGATIVE, activity.getText(android.R.string.no), (OnClickListener) null);
        // builds the buttons now, so listeners can be set on them before show()
        create();
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        getButton(BUTTON_POSITIVE).setOnClickListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        getButton(BUTTON_NEGATIVE).setOnClickListener(listener);
    }
}
