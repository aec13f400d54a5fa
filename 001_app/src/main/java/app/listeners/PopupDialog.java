/*
 * Builds the popup dialog. The message is HTML rendered with clickable links. If buttonList is
 * null, a single OK button is shown. Otherwise a row of equal-width buttons is built from tagged
 * strings, and each button launches its action through an ActionClickListener of kind 0 that also
 * dismisses the dialog.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixriNor.mainPackage.ShowPopupActivity;

import java.util.ArrayList;

import app.core.AppHelpers;

public final class PopupDialog extends Dialog {
    public final ShowPopupActivity owner;

    /**
     * Each buttonList entry is a string with a <Text> label and an <Action> part. For example,
     * "<Text>Open</Text><Action>…</Action>" gives a button labelled Open.
     */
    public PopupDialog(ShowPopupActivity owner, Context context, String text, String title, ArrayList buttonList) {
        super(context);
        this.owner = owner;
        setContentView(R.layout.dlg_popup);
        // A null title leaves the layout's default title text.
        if (title != null) {
            ((TextView) findViewById(R.id.txtPopupMessageTitle)).setText(title);
        }
        TextView textView = (TextView) findViewById(R.id.txtPopupMessageText);
        Spanned html = Html.fromHtml(text);
        SpannableString spannable = new SpannableString(html);
        // Linkify.addLinks clears any URL spans already present in the text. The loop below copies
        // the HTML anchors back, so both <a> links and bare web or email addresses stay clickable.
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        for (URLSpan span : html.getSpans(0, html.length(), URLSpan.class)) {
            spannable.setSpan(span, html.getSpanStart(span), html.getSpanEnd(span), html.getSpanFlags(span));
        }
        textView.setText(spannable);
        // Without LinkMovementMethod the spans would be drawn but taps would not open them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Button btnOK = (Button) findViewById(R.id.btnPopupOK);
        if (buttonList == null) {
            btnOK.setVisibility(View.VISIBLE);
            // The default OK button is handled by a different listener type, of kind 3.
            btnOK.setOnClickListener(new app.automation.ui.ActionClickListener(this, 3));
            return;
        }
        btnOK.setVisibility(View.GONE);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.layoutDialogButtons);
        int padding = owner.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        int i = 0;
        while (i < buttonList.size()) {
            String buttonText = AppHelpers.substringBetween("<Text>", "</Text>", (String) buttonList.get(i));
            String actionText = AppHelpers.substringBetween("<Action>", "</Action>", (String) buttonList.get(i));
            Button button = new Button(owner);
            // Zero width with weight 1 splits the row evenly, so three buttons each take a third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, 0, padding, 0);
            params.weight = 1.0F;
            button.setLayoutParams(params);
            button.setText(buttonText);
            button.setTextColor(owner.getResources().getColorStateList(R.color.button_text_selector));
            button.setBackgroundResource(R.drawable.button_background_selector);
            button.setPadding(padding, padding, padding, padding);
            // The action string travels to the shared listener, which parses it as an intent and
            // then dismisses this dialog.
            button.setOnClickListener(new ActionClickListener(0, this, actionText));
            buttonLayout.addView(button);
            i++;
        }
    }
}
