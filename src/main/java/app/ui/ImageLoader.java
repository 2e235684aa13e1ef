package app.ui;

import android.widget.EditText;

/**
 * Holds the chat's input field.
 */
public final class ImageLoader {
    public EditText inputField;
}
