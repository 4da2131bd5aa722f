// Stand-in for L-Dialogs' CustomDialog: a plain AlertDialog with a title (in the given colour), the content as its
// message and one positive button that dismisses it.
package uk.me.lewisdeane.ldialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class CustomDialog extends AlertDialog {

    private Integer titleColor;

    protected CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unlike L-Dialogs, which lays out its own title, the colour here only reaches the
        // platform's alertTitle view, and it is silently dropped when that view is not found.
        if (titleColor != null) {
            int id = getContext().getResources().getIdentifier("alertTitle", "id", "android");
            View title = id != 0 ? findViewById(id) : null;
            if (title instanceof TextView) {
                ((TextView) title).setTextColor(titleColor);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String positiveText;
        private String content;
        private Integer titleColor;

        public Builder(Context context, String title, String positiveText) {
            this.context = context;
            this.title = title;
            this.positiveText = positiveText;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /** A colour as "#RRGGBB" (or "#AARRGGBB"); IllegalArgumentException when it cannot be parsed. */
        public Builder titleColor(String color) {
            this.titleColor = Color.parseColor(color);
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.titleColor = titleColor;
            dialog.setTitle(title);
            if (content != null) {
                dialog.setMessage(content);
            }
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            });
            return dialog;
        }
    }
}
