/*
 * Builds an AlertDialog.Builder with a text field, an optional prompt label, OK and Cancel; the
 * caller still has to create and show the dialog. The prompt and default text are read when
 * createBuilder runs, so they must be set first. The callback field is read only when OK is
 * pressed, so setCallback still takes effect after createBuilder.
 */
package com.app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.core.resources.R;

/**
 * Builds a dialog that asks for a line of text and hands the text to its callback on OK.
 */
public class PromptDialogBuilder {

    public interface PromptCallback {
        void onPromptResult(String text);
    }

    private final LayoutInflater inflater;
    private String defaultText;
    /**
     * A value of 0 means no prompt was set, and the layout's own label text is left as it is.
     */
    private int prompt;
    private PromptCallback callback;

    public PromptDialogBuilder(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public PromptDialogBuilder setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        return this;
    }

    public PromptDialogBuilder setPrompt(int prompt) {
        this.prompt = prompt;
        return this;
    }

    public PromptDialogBuilder setCallback(PromptCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The text field starts with the default text and the cursor at its end.
     */
    public AlertDialog.Builder createBuilder() {
        View view = inflater.inflate(R.layout.prompt__dialog, null);
        if (prompt != 0) {
            ((TextView) view.findViewById(R.id.prompt)).setText(prompt);
        }
        // It is final so the OK listener can read whatever the user has typed at the moment of the
        // click.
        final EditText text = (EditText) view.findViewById(R.id.prompt_text);
        if (defaultText != null) {
            text.setText(defaultText);
            text.setSelection(defaultText.length());
        }
        return new AlertDialog.Builder(inflater.getContext())
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback set, OK just closes the dialog and the text is dropped.
                        if (callback != null) {
                            callback.onPromptResult(text.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
    }
}
