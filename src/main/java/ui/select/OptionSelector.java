/*
 * Implements a button that cycles through a fixed list of options, showing "title: option" between
 * left and right arrow icons. Taps step forward or back depending on which side of the label
 * centre they land, drags step once per 2 dp, and D-pad left and right step too. Each step
 * refreshes the label and then calls the inherited notifyListener; setSelectedIndex and
 * selectOption change the label without notifying.
 */
package ui.select;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;

import d.a.a.a.map.MapView;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;
import ui.skin.Skin;

public class OptionSelector extends LabelButton {
  String title5;
  String[] options;
  BitmapIcon rightIcon;
  int selectedIndex = 0;
  int labelCenterX = 0;
  /**
   * dragX is the drag reference point and is -1 when no touch is active; downX is where the touch
   * began.
   */
  int dragX = -1;
  int downX = -1;
  boolean dragged = false;

  public OptionSelector(String name, String title, final String[] options, final int selectedIndex) {
    super(name, "selectLeft", "");
    this.rightIcon = ImageManager.getInstance().loadImage("selectRight", false);
    this.options = options;
    this.title5 = title;
    if (selectedIndex >= 0 && selectedIndex < options.length) this.selectedIndex = selectedIndex;
    updateLabel();
  }

  @Override
  public void setPressed(boolean down) {
    if (!down) dragX = -1;
    toggled = down;
  }

  @Override
  public boolean onKeyUp(char character, int keyCode, boolean alt) {
    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      stepForward(1);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
      stepBackward(1);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean onTouchUp(int x, int y) {
    dragX = -1;
    downX = -1;
    boolean inside = contains2(x, y);
    if (inside && !dragged) {
      if (x > left + labelCenterX) stepForward(1);
      else stepBackward(1);
    }
    return inside;
  }

  @Override
  public void notifyListener() {
    // Routes a generic activation through a forward step. The step methods call
    // super.notifyListener to reach the real listener, so they don't come back here.
    stepForward(1);
  }

  public void stepForward(int steps) {
    // Running past the end resets to 0 rather than keeping the remainder: index 2 of 4 plus 3
    // steps gives 0, not 1.
    selectedIndex = selectedIndex + steps;
    if (selectedIndex >= options.length) selectedIndex = 0;
    updateLabel();
    super.notifyListener();
  }

  void stepBackward(int steps) {
    selectedIndex = selectedIndex - steps;
    // Going below zero lands on the last option, whatever the overshoot.
    if (selectedIndex < 0) selectedIndex = options.length - 1;
    updateLabel();
    super.notifyListener();
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    updateLabel();
  }

  public void selectOption(String choice) {
    // An unknown choice leaves selection at 0, which selects the first option.
    int selection = 0;
    for (int n = 0; n < options.length; n++) {
      if (options[n].equals(choice)) {
        selection = n;
        break;
      }
    }
    if (selection < options.length) selectedIndex = selection;
    else selectedIndex = 0;
    updateLabel();
  }

  void updateLabel() {
    String option = options[selectedIndex];
    setLabel(title5 + (title5.length() > 0 ? ": " : "") + option);
  }

  @Override
  public boolean onTouchDown(int x, int y) {
    if (!contains2(x, y)) return false;
    dragX = x;
    downX = x;
    dragged = false;
    return true;
  }

  @Override
  public boolean onTouchMove(int x, int y) {
    // Drag stepping starts only after a touch-down inside the button, and only once the finger is
    // more than 2 px from where it went down.
    if (dragX != -1 && Math.abs(x - downX) > 2) {
      int diff = x - dragX; // positive to right

      if (diff != 0) {
        // With 2 dp as 2 px, dragX 100 and x 107 give a diff of 7, so three steps forward and
        // dragX moves to 106. A move under 2 dp still makes a zero step that notifies the
        // listener.
        if (diff > 0) stepForward(diff / MapView.dpToPixelsInt(2));
        else stepBackward(-diff / MapView.dpToPixelsInt(2));
        // The reference point advances by the travel those steps consumed, so a remainder below
        // 2 dp counts towards the next move.
        dragX += diff / MapView.dpToPixelsInt(2) * MapView.dpToPixelsInt(2);
        dragged = true;
        return true;
      }
    }
    return false;
  }

  @Override
  public void onDraw(Canvas g) {
    if (width == 0 || height == 0) return;
    g.save();

    fillRect(g, toggled ? highlightColor : backgroundColor);

    int totalWidth2 = width;
    int height2 = height - MapView.dpToPixelsInt(2);
    // Both arrows take the height minus 2 dp and keep the left icon's aspect ratio; for example, a
    // 32x32 icon in a 40 px button gives 38x38.
    int width2 = icon.getWidth() * height2 / icon.getHeight();
    icon.draw(g, new SizedRect(left + leftInset, top, width2, height2));

    int labelX = width2 + leftInset + MapView.dpToPixelsInt(3);
    int totalWidth = totalWidth2 - labelX - labelX;
    Rect bounds2 = fitTextWidth(totalWidth);
    int labelWidth = bounds2.width();
    // Touch-up compares taps against this centre, so taps depend on a previous draw.
    labelCenterX = labelWidth / 2 + labelX;

    int labelColor = toggled ? backgroundColor : Skin.getColor("horizButtonFG");
    textPaint.setColor(labelColor);

    Paint.FontMetrics fm = textPaint.getFontMetrics();
    int labelHeight = (int) (fm.bottom - fm.top);
    int baseline = labelHeight;

    g.drawText(label, left + labelX, top + baseline, textPaint);

    int right2X = labelX + labelWidth + MapView.dpToPixelsInt(3);
    // The right arrow follows the label by 3 dp but is pulled in so it never passes the right
    // edge.
    if (right2X + width2 > width) right2X = width - width2;

    rightIcon.draw(g, new SizedRect(left + right2X, top, width2, height2));

    // While pressed or dragging, a red tick marks the drag position or the label centre above a
    // two-tone line along the bottom.
    if (dragX != -1 || toggled) {
      int indicatorX = dragX == -1 ? left + labelCenterX : dragX;
      textPaint.setColor(Color.RED);
      g.drawLine(indicatorX, top + height - MapView.dpToPixelsInt(5), indicatorX, top + height, textPaint);
      textPaint.setColor(Color.rgb(196, 196, 196));
      g.drawLine(left, top + height - 2, left + width, top + height - 2, textPaint);
      textPaint.setColor(Color.rgb(64, 64, 64));
      g.drawLine(left, top + height - 1, left + width, top + height - 1, textPaint);
    }
    g.restore();
  }
}
