/*
 * Builds the launch flow's dialogs from string resources looked up by name through ResUtil. create
 * gives each AlertDialog its title, message and buttons, and wires the caller's listeners when it
 * shows. The dialogs are returned unshown: the caller shows them and dismisses them from its
 * listeners. The agreement text gets URLSpans on both names and a LinkMovementMethod so taps reach
 * the spans.
 */
package com.lorsadex.mobile.ui.weight.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.lorsadex.mobile.utils.ResUtil;

/**
 * The launch flow's dialogs. None of them is cancelled by back or an outside touch, and a button
 * leaves its dialog open until its listener dismisses it.
 */
public class BaseDialogUtils {

    /**
     * The agreement dialog; a tap on either agreement's name opens its URL.
     */
    public static Dialog UserProtocolBuilder2(Context context, String userProtocolUrl, String privacyProtocolUrl,
                                              DialogInterface.OnClickListener agree, DialogInterface.OnClickListener decline) {
        String user = string(context, "chitu_protocol_user");
        String privacy = string(context, "chitu_protocol_privacy");
        // chitu_protocol_message is a format string whose two arguments are the two agreement
        // names, so both names appear in the text that link searches.
        String text = context.getString(ResUtil.getStringId(context, "chitu_protocol_message"), user, privacy);
        SpannableString message = new SpannableString(text);
        // Both names must occur in the message. Otherwise link gets start -1, which setSpan
        // rejects with an IndexOutOfBoundsException.
        link(message, user, userProtocolUrl);
        link(message, privacy, privacyProtocolUrl);
        return create(context, "chitu_protocol_title", message, "chitu_agree", agree, "chitu_disagree", decline);
    }

    /**
     * Without agreeing there is no game: one button.
     */
    public static Dialog NotArgeeBuilder(Context context, DialogInterface.OnClickListener listener) {
        // A null negative label leaves only the positive button.
        return create(context, "chitu_not_agree_title", string(context, "chitu_not_agree_message"),
                "chitu_exit_game", listener, null, null);
    }

    /**
     * Why the phone state and storage permissions are asked for.
     */
    public static Dialog UserProtocolDescription(Context context, DialogInterface.OnClickListener agree, DialogInterface.OnClickListener decline) {
        return create(context, "chitu_permission_title", string(context, "chitu_permission_message"),
                "chitu_agree", agree, "chitu_disagree", decline);
    }

    public static Dialog LoadingDialog(Context context, String tip) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(tip);
        // With cancelable false, back does not close it. It has no buttons, so only code dismisses
        // it.
        dialog.setCancelable(false);
        return dialog;
    }

    private static Dialog create(Context context, String title, CharSequence message,
                                 String positive, DialogInterface.OnClickListener onPositive,
                                 String negative, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(string(context, title))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(string(context, positive), null);
        // If a negative label comes without a listener, that button keeps AlertDialog's own
        // handling and dismisses the dialog.
        if (negative != null) {
            builder.setNegativeButton(string(context, negative), null);
        }
        AlertDialog dialog = builder.create();
        // The buttons exist once the dialog shows; listeners set on them there don't dismiss it.
        dialog.setOnShowListener(shown -> {
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            // onPositive must not be null, since it is called on every click of the positive
            // button.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(v -> onPositive.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            if (onNegative != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setOnClickListener(v -> onNegative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            }
        });
        return dialog;
    }

    private static void link(SpannableString message, String name, String url) {
        // indexOf finds the first occurrence, so a name that also appears earlier in the text gets
        // linked there.
        int start = message.toString().indexOf(name);
        message.setSpan(new URLSpan(url), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static String string(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) throws
        // Resources.NotFoundException.
        return context.getString(ResUtil.getStringId(context, name));
    }
}
