/*
 * Builds a text-entry panel on top of PickerPanel. Each constructor hands the title and value to
 * the parent along with a fresh ComponentGroup, then adds to inputHandler either a scrollable
 * multi-line list or a single-line wrapped label. The static labels given to setLabels are read
 * while the dialog is built, so they must be set first. Key and touch events reach the multi-line
 * list before the parent, and setBounds fits whichever child exists to inputHandler's bounds.
 */
package app.ui.calendar;

import app.ui.container.ComponentGroup;
import app.ui.list.ScrollableList;
import app.ui.list.WrappedLabel;
import app.ui.listener.ClickListener;
import ui.skin.Skin;

public class InputDialog extends PickerPanel implements ClickListener {
    WrappedLabel textField;
    ScrollableList textInput;

    /**
     * Uses the multi-line input; the five-argument constructor lets the caller choose.
     */
    public InputDialog(int type, String title, String value, String hint) {
        super(title, value, "", null, new ComponentGroup());
        initInput(type, hint, true);
    }

    public InputDialog(int type, String title, String value, String hint, boolean isMultiline) {
        super(title, value, "", null, new ComponentGroup());
        initInput(type, hint, isMultiline);
    }

    static String titleText;
    static String hintText;
    static String cancelText;

    public static void setLabels(String ok, String pane, String cancel) {
        titleText = ok;
        hintText = pane;
        cancelText = cancel;
    }

    /**
     * Creates exactly one of textInput and textField, so the other stays null, and the null checks
     * in the event and layout methods rely on that. Type 2 and type 1 fill the parent's fields
     * from the static labels; any other type leaves them untouched.
     */
    void initInput(int type, String hint, boolean isMultiline) {
        ComponentGroup g;
        if (isMultiline) {
            textInput = new ScrollableList(hint);
            textInput.setBackgroundColor(backgroundColor);
            g = inputHandler;
            g.addChild(textInput);
        } else {
            // Only the single-line branch changes the dialog's own background before the child
            // copies backgroundColor.
            setBackgroundColor(Skin.bgColor);
            textField = new WrappedLabel(hint);
            textField.setBackgroundColor(backgroundColor);
            g = inputHandler;
            g.addChild(textField);
        }
        
        if (type == 2) {
            setFields(titleText, hintText);
        }

        if (type == 1) {
            setFields(cancelText, null);
        }
    }

    /**
     * Always returns false, so the key counts as unhandled even after the multi-line list has
     * received it.
     */
    @Override
    public boolean onKeyDown(char ch, int key, boolean down) {
        if (textInput != null)
            textInput.onKeyDown(ch, key, down);
        return false;
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        if (textInput != null)
            textInput.onTouchDown(x, y);
        return super.onTouchDown(x, y);
    }

    @Override
    public boolean onTouchMove(int x, int y) {
        if (textInput != null)
            textInput.onTouchMove(x, y);
        return super.onTouchMove(x, y);
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        if (textInput != null)
            textInput.onTouchUp(x, y);
        return super.onTouchUp(x, y);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        // Runs first so the child is sized from inputHandler's bounds as they stand after the
        // parent call.
        super.setBounds(x, y, w, h);

        if (textField != null) {
            textField.setBounds(inputHandler.getLeft(), inputHandler.getTop(),
                    inputHandler.getWidth(), inputHandler.getHeight());
        }

        if (textInput != null) {
            textInput.setBounds(inputHandler.getLeft(), inputHandler.getTop(),
                    inputHandler.getWidth(), inputHandler.getHeight());
        }
    }
}
