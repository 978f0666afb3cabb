/*
 * Builds a speech-bubble popup with an icon title, a close button and wrapped body text, whose
 * triangular tip points at a screen position. layout must run before drawing, because it sizes the
 * bubble, places the three children and builds the paths that onDraw paints. Clicks on the close
 * button or the title are recorded in closed and dismissReason and passed to the listener with the
 * popup itself as the widget.
 */
package ui.info;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import app.ui.listener.ClickListener;
import ui.select.LabelButton;
import ui.skin.Skin;
import app.ui.widget.ImageToggle;
import app.util.TextBuilder;

public class InfoPopup extends ComponentGroup implements ClickListener {
  LabelButton titleView;
  ImageToggle closeButton = new ImageToggle();
  WrappedLabel bodyText = new WrappedLabel("");
  boolean closed = false;
  Paint paint = new Paint();
  Point[] tipPoints = new Point[3];
  Point[] outlinePoints = new Point[7];
  Path bubblePath;
  Path borderPath;
  int borderColor;
  /**
   * Stays 0 until a click; it becomes 1 after the close button, or 2 after a title tap that
   * reached a listener.
   */
  int dismissReason = 0;

  ClickListener listener;

  public InfoPopup(String iconName, String title, String item) {
    setBackgroundColor(Skin.getColor("infoPopupBG"));
    borderColor = Skin.getColor("infoPopupBorder");

    titleView = new LabelButton(iconName, null, "");
    setContent(iconName, title, item);

    titleView.setTextColor(Skin.getColor("infoPopupFG"));
    titleView.setListener(this);
    titleView.setBackgroundColor(backgroundColor);
    addChild(titleView);

    closeButton.setBackgroundColor(backgroundColor);
    closeButton.loadImage("clos");
    closeButton.setListener(this);
    addChild(closeButton);

    float textSize = MapView.scaleFloat(10f);
    paint.setTextSize(textSize);
    bodyText.setTextSize(textSize);
    bodyText.setBackgroundColor(backgroundColor);
    bodyText.setBackgroundColor(backgroundColor);
    bodyText.setTopPadding(0);
    addChild(bodyText);
  }

  public int getDismissReason() {
    return dismissReason;
  }

  public boolean isClosed() {
    return closed;
  }

  public void setListener(ClickListener listener) {
    this.listener = listener;
  }

  public void setClosed(boolean closed) {
    this.closed = closed;
  }

  /**
   * tipScreenX/Y is the point the tip aims at, and the last four arguments bound the area. The
   * bubble plus its tip never takes more than half that area's height.
   */
  public void layout(int tipScreenX, int tipScreenY, int left3, int top3, int width3, int height3) {
    int tipHeight = MapView.dpToPixelsInt(20);
    int buttonHeight = MapView.dpToPixelsInt(24);
    int padding = MapView.dpToPixelsInt(4);

    int halfTipWidth = MapView.dpToPixelsInt(20);

    width = MapView.dpToPixelsInt(180);
    if (width > width3) width = width3;
    height = buttonHeight + padding + padding;

    int titleHeight = buttonHeight;

    if (bodyText.getText().length() != 0) {
      // Total number of lines in the body area.
      List<String> lines = MapView.wrapLines(width - padding - padding, paint, bodyText.getText());
      int lineCount = lines.size();

      // Body space is half the area minus the tip, the title row and three paddings. With dp scale
      // 1 and height3 800 this is 400-20-24-12 = 344 px, so 13 px lines allow 26 full lines.
      int bodyHeight = height3 / 2 - tipHeight - buttonHeight - padding - padding - padding;
      if (bodyHeight < 0) bodyHeight = 0;

      Paint.FontMetrics fm = paint.getFontMetrics();
      int textHeight = (int) (fm.bottom - fm.top);

      int fullLinesVisible = bodyHeight / textHeight;
      // Text that wraps past the visible lines is cut to whole lines, so no partial line adds
      // height.
      if (lineCount > fullLinesVisible) lineCount = fullLinesVisible;

      int bodyVisible = textHeight * lineCount;

      height += bodyVisible;
    }

    int need = height + tipHeight;
    if (need > height3 / 2) {
      // We don't have enough room.
      height = height3 / 2 - tipHeight; // Clip the contents.
    }

    left = TextBuilder.align(width3, width, 2, left3);

    // A tip below the vertical middle of the area puts the bubble above it, and otherwise below
    // it, so the bubble opens towards the half with more room.
    if (tipScreenY > top3 + height3 / 2) {
      // tip on the bottom
      top = tipScreenY - tipHeight - height;

      // Keep the base of the tip within the bubble; the point stays at the original x.
      int tipBaseX = tipScreenX;
      // The tip base is clamped so its full width stays inside the bubble. For example, left 100,
      // width 180, half-width 20 and tipScreenX 105 centre the base at 120, so it spans 100 to
      // 140.
      if (tipScreenX - halfTipWidth < left) tipBaseX = left + halfTipWidth;
      if (tipBaseX + halfTipWidth > left + width) tipBaseX = left + width - halfTipWidth;

      tipPoints[0] = new Point(tipScreenX + padding, tipScreenY);

      tipPoints[1] = new Point(tipBaseX - halfTipWidth, top + height - 1);
      tipPoints[2] = new Point(tipBaseX + halfTipWidth, top + height - 1);

      // The outline runs from the tip point around the bubble and back to the other base corner,
      // leaving the base segment undrawn so the tip and body share one border.
      outlinePoints[0] = tipPoints[0];
      outlinePoints[1] = tipPoints[2];
      outlinePoints[2] = new Point(left + width, top + height);
      outlinePoints[3] = new Point(left + width, top);
      outlinePoints[4] = new Point(left, top);
      outlinePoints[5] = new Point(left, top + height);
      outlinePoints[6] = tipPoints[1];
    } else {
      // tip on top
      int tipTopY = tipScreenY + MapView.dpToPixelsInt(20);
      top = tipTopY + tipHeight;

      int tipBaseX = tipScreenX;
      if (tipScreenX - halfTipWidth < left) tipBaseX = left + halfTipWidth;
      if (tipBaseX + halfTipWidth > left + width) tipBaseX = left + width - halfTipWidth;

      tipPoints[0] = new Point(tipScreenX + padding, tipTopY);

      tipPoints[1] = new Point(tipBaseX - halfTipWidth, top);
      tipPoints[2] = new Point(tipBaseX + halfTipWidth, top);

      outlinePoints[0] = tipPoints[0];
      outlinePoints[1] = tipPoints[2];
      outlinePoints[2] = new Point(left + width, top);
      outlinePoints[3] = new Point(left + width, top + height);
      outlinePoints[4] = new Point(left, top + height);
      outlinePoints[5] = new Point(left, top);
      outlinePoints[6] = tipPoints[1];
    }

    bubblePath = buildPath(tipPoints);
    borderPath = buildPath(outlinePoints);

    closeButton.setBounds(left + width - buttonHeight - padding, top + padding, buttonHeight, buttonHeight);
    titleView.setBounds(left + padding, top + padding, width - buttonHeight - padding - padding, titleHeight);

    // The body fills the space below the title row, so clipping the height also shrinks the body
    // area.
    bodyText.setBounds(left + padding, top + buttonHeight + padding, width - padding - padding, height - buttonHeight - padding - padding);
  }

  public void setContent(String iconName, String title, String item) {
    // Titles over 22 characters are cut to 22 plus an ellipsis, so a 30-character title becomes 25
    // characters.
    if (title.length() > 22) title = title.substring(0, 22) + "...";
    if (iconName != null) titleView.setIconName(iconName);
    titleView.setLabel(title);
    bodyText.setText(item);
  }

  Path buildPath(Point[] points) {
    Path path = new Path();
    if (points.length < 3) return path;

    // Starting at the last point and then visiting every point closes the polygon without an
    // explicit close.
    Point point = points[points.length - 1];
    path.moveTo(point.x, point.y);

    for (int n = 0; n < points.length; n++) {
      path.lineTo(points[n].x, points[n].y);
    }
    return path;
  }

  @Override
  public void onClick(Widget w) {
    if (w == closeButton) {
      closed = true;
      dismissReason = 1;
      if (listener != null) listener.onClick(this);
    } else if (w == titleView) {
      if (listener != null) {
        dismissReason = 2;
        listener.onClick(this);
        // The pressed look is cleared only once a listener has handled the tap; without a listener
        // a title tap does nothing.
        titleView.setPressed(false);
      }
    }
  }

  @Override
  public void onDraw(Canvas g) {
    super.onDraw(g);

    // super.onDraw runs first. Then only the tip triangle is filled in the background colour and
    // the full outline is stroked over it, both from paths built by layout.
    paint.setColor(backgroundColor);
    paint.setStyle(Paint.Style.FILL);
    g.drawPath(bubblePath, paint);

    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(borderColor);

    g.drawPath(borderPath, paint);
  }
}
