/*
 * Shows a single-choice list of check boxes, one per option, with selectedOption checked at the
 * start. Clicking a check box moves the check to it. The first button, or the back key acting
 * through it, hands the popup to the ChoiceButton that was passed in.
 */
package ui.select;

import android.view.KeyEvent;

import app.text.Strings;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import app.ui.widget.BaseWidget;

public class SelectPopup extends ItemListView {
  CheckBox selectedItem = null;
  ChoiceButton listener2;

  public SelectPopup(final String title5, String title, String[] options, String selectedOption, ChoiceButton listener) {
    super(title5, title, "-", Strings.get(148), null);
    listener2 = listener;
    for (String option : options) {
      CheckBox checkBox = new CheckBox(option, option);
      if (option.equals(selectedOption)) {
        checkBox.setChecked(true);
        selectedItem = checkBox;
      }
      addItem(checkBox);
    }
  }

  @Override
  public void onClick(Widget b) {
    if (b instanceof CheckBox) {
      if (selectedItem != null) selectedItem.setChecked(false);
      String title = ((CheckBox) b).getTitle();
      // Items are matched by title, so with duplicate titles every match gets checked and
      // selectedItem ends on the last one.
      for (BaseWidget w : items) {
        if (w instanceof CheckBox) {
          if (title.equals(w.getTitle())) selectedItem = (CheckBox) w;
          if (title.equals(w.getTitle())) selectedItem.setChecked(true);
        }
      }
    } else if (b == firstButton) {
      listener2.onClick(this);
    }
  }

  @Override
  public boolean onKeyUp(char character, int keyCode, boolean alt) {
    if (keyCode == KeyEvent.KEYCODE_BACK && firstButton != null) {
      firstButton.notifyListener();
      return true;
    }
    return super.onKeyUp(character, keyCode, alt);
  }
}
