/*
 * Draws a selectable row and handles touches on it. The row has a flat background or two-state
 * frame bitmaps, an optional icon scaled to the row height, and a label placed in one of three
 * layouts. Touch down flips the pressed look, or presses the child toggle under the finger. Touch
 * up records which child was hit in lastSelected and calls notifyListener, which subclasses
 * override to react. A label wrapped in angle brackets loses the brackets and is drawn on frame
 * bitmaps instead of a flat fill.
 */
package ui.select;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import d.a.a.a.map.MapView;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;
import ui.skin.Skin;
import app.ui.widget.BaseWidget;
import app.ui.widget.ImageToggle;
import app.util.TextBuilder;

/**
 * Base class for selectable list entries: an optional icon followed by
 * a label and either a subtitle or a row of child toggles.
 */
public class LabelButton extends BaseWidget {
	protected boolean toggled = false;
	protected BitmapIcon icon;
	protected String label;
	protected BitmapIcon frameOff;
	protected BitmapIcon frameOn;
	/**
	 * Only the multi-line layout keeps this size. The single-line path replaces it with a
	 * height-based size from fitTextWidth.
	 */
	float textSize = MapView.scaleFloat(10.0f);
	int textColor = Skin.getColor("horizButtonFG");
	int highlightColor = Skin.getColor("horizButtonHighlight");
	protected Paint textPaint = new Paint();
	/**
	 * The fraction of the row height used as the starting text size in single-line layout. For
	 * example, 0.5 on a 40px row starts at 20px.
	 */
	protected float textScale = 0.5f;
	protected int maxLines = 1;
	String subtitle;
	protected int leftInset = 0;
	/**
	 * Toggles drawn in a row under the label. They are hit-tested before the row itself.
	 */
	List<ImageToggle> children = new LinkedList<ImageToggle>();
	
	public LabelButton(String id, String iconBitmap, String label) {
		if (iconBitmap != null) {
			icon = ImageManager.getInstance().loadImage(iconBitmap, false);
		}
		title = id;
		this.label = label;
		setBackgroundColor(Color.WHITE);
		// A label such as "<Name>" becomes "Name": the first and last characters are dropped and
		// the rest is trimmed. It also switches drawing to the frame bitmaps.
		if (label.startsWith("<")) {
			this.label = label.substring(1, label.length()-1).trim();
			frameOff = ImageManager.getInstance().loadImage("lblueFrag", false);
			frameOn = ImageManager.getInstance().loadImage("dbfr", false);
		}
		textPaint.setAntiAlias(true);
	}
	
	public void setIconName(String iconBitmap) {
		this.icon = ImageManager.getInstance().loadImage(iconBitmap, false);
	}
	
	@Override
	public void setPressed(boolean b) {
		toggled = b;
	}
	public String getLabel() {
		return label;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setTextScale(float f) {
		this.textScale = f;
	}
	public void setTextStyle(int style) {
		Typeface t = Typeface.create(Typeface.DEFAULT,style);
		textPaint.setTypeface(t);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setLeftInset(int leftInset) {
		this.leftInset = leftInset;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setIcon(BitmapIcon icon) {
		this.icon = icon;
	}
	public void setLabel(String s) {
		// This strips the brackets like the constructor does but loads no frame bitmaps, so the
		// drawing style set at construction stays.
		label = s.startsWith("<") ? s.substring(1, s.length()-1).trim() : s;
	}
	public void addChild(ImageToggle child) {
		children.add(child);
	}
	/**
	 * Shrinks the text in steps of 0.05 of the row height until the label fits maxWidth. It stops
	 * once the scale falls below 0.3, so very long labels can still overflow. The paint is left at
	 * the final size, which callers rely on when drawing, and the label's bounds at that size are
	 * returned. For example, at height 40 it tries 20px, then 18px, then 16px.
	 */
	protected Rect fitTextWidth(int maxWidth) {
		float myScale = textScale;
		textPaint.setTextSize(MapView.atLeastOne(height * myScale));
		Rect bounds = new Rect();;
		textPaint.getTextBounds(label, 0, label.length(), bounds);
		while ((int)Math.ceil(bounds.width()) > maxWidth) {
			myScale -= 0.05f;
			if (myScale < 0.3) {
				break;
			}
			textPaint.setTextSize(MapView.atLeastOne(height * myScale));
			textPaint.getTextBounds(label, 0, label.length(), bounds);
		}
		textPaint.getTextBounds(label, 0, label.length(), bounds);
		return bounds;
	}
	
	String lastSelected = null;
	
	public String getLastSelected() {
		return lastSelected;
	}
	public ImageToggle childAt(int i) {
		if (i >= 0 && i < children.size()) {
			return children.get(i);
		}
		return null;
	}
	@Override
	public boolean onTouchDown(int x, int y) {
		// Returning false for touches outside lets other widgets take them.
		if (!contains2(x, y)) {
			return false;
		}
		if (!children.isEmpty()) {
			for (ImageToggle child : children) {
				if (child.contains2(x, y)) {
					child.setPressed(true);
					return true;
				}
			}
		}
		// Pressing the row body flips toggled, whereas setPressed assigns it directly.
		toggled = !toggled;
		return true;
	}
	@Override
	public boolean onTouchUp(int x, int y) {
		if (!contains2(x, y)) {
			return false;
		}
		// lastSelected is reset on every release inside the row. Listeners can therefore tell a
		// tap on the row body (null) from a tap on a child (that child's title).
		lastSelected = null;
		if (!children.isEmpty()) {
			for (ImageToggle child : children) {
				if (child.contains2(x, y)) {
					child.setPressed(false);
					lastSelected = child.getTitle();
					notifyListener();
					return true;
				}
			}
		}
		notifyListener();
		return true;
	}
	@Override
	public void onDraw(Canvas g) {
		if (width == 0 || height == 0) {
			return;
		}
		g.save();
		g.clipRect(left, top, left+width, top+height);
		// Frames are used only when both bitmaps loaded; otherwise the background is filled, in
		// the highlight color while toggled.
		if (frameOff != null && frameOn != null) {
			BitmapIcon bi = toggled ? frameOn : frameOff;
			SizedRect rc = new SizedRect(left, top, width, height);
			bi.draw(g, rc);
		} else {
			fillRect(g, toggled ? highlightColor : backgroundColor);
		}
		int insetX = leftInset;
		int maxTextX = width;
		if (icon != null) {
			int iconHeight;
			int iconWidth;
			int iconY = 0;
			// A tall icon fills the height less 2dp and keeps its aspect ratio. A wide icon takes
			// that size as its width and is centred vertically. For example, height 42 with 2dp
			// equal to 2px and a 20x10 icon gives 40x20 at y offset 10.
			if (icon.getWidth() < icon.getHeight()) {
				iconHeight = (height - MapView.dpToPixelsInt(2));
				iconWidth = (icon.getWidth() * iconHeight) / icon.getHeight();
			} else {
				iconWidth = height - MapView.dpToPixelsInt(2);
				iconHeight = (icon.getHeight() * iconWidth) / icon.getWidth();
				iconY = (height - MapView.dpToPixelsInt(2) - iconHeight) / 2;
			}
			SizedRect iconDst = new SizedRect(left + insetX, top + iconY, iconWidth, iconHeight);
			icon.draw(g, iconDst);
			// Text starts one full row height plus 2dp past the inset, whatever the icon's scaled
			// width.
			insetX = leftInset + height + MapView.dpToPixelsInt(2);
			maxTextX -= insetX;
		}
		
		if (label != null && label.length() > 0) {
			// While toggled, the text takes the background color to stay readable on the
			// highlight.
			int color = toggled ? backgroundColor : textColor;
			textPaint.setColor(color);
			textPaint.setTextSize(textSize);
			// Wrapped lines stack one font line height apart from the top. Drawing stops after
			// maxLines lines, or after the first baseline that reaches the bottom edge; that line
			// is still drawn but clipped.
			if (maxLines > 1) {
				Paint.FontMetrics metrics = textPaint.getFontMetrics();
				int lineHeight = (int)(metrics.bottom - metrics.top);
				Vector<String> lines = MapView.wrapLines(maxTextX, textPaint, label);
				int textY = top;
				int lineNo = 1;
				int textX = left + insetX;
				for (String line : lines) {
					textY += lineHeight;
					g.drawText(line, textX, textY, textPaint);
					if (lineNo >= maxLines || textY >= top + height) {
						break;
					}
					lineNo++;;
				}
			} else {
				fitTextWidth(width - insetX);
				int th = (int)Math.ceil(textPaint.getTextSize());
				// With a subtitle or children, the label sits on the first text line. Otherwise it
				// is placed vertically through TextBuilder.baselineFor.
				if ((subtitle != null && subtitle.length() != 0) || !children.isEmpty()) {
					g.drawText(label, left+insetX, top + th, textPaint);
					if (!children.isEmpty()) {
						int y = th + MapView.dpToPixelsInt(8);
						
						int pad = 4;
						int x0 = left+insetX;
						int y0 = top + y;
						// Children are squares that fill the space under the label, capped at
						// twice the text height, and are laid out left to right with 4px gaps. For
						// example, height 60, th 16 and 8dp equal to 8px give y 24 and childSize
						// 36, capped to 32.
						int childSize = this.height - y;
						if (childSize > th + th) {
							childSize = th + th;
						}
						for (ImageToggle child : children) {
							// Children get their bounds only here during drawing, so touch
							// hit-testing uses the bounds from the last draw.
							child.setBounds(x0, y0, childSize, childSize);
							child.onDraw(g);
							x0 += childSize + pad;
						}
					} else {
						// The subtitle baseline sits one text height plus 1px below the label's.
						g.drawText(subtitle, left+insetX, top+th+th+1, textPaint);
					}
				} else {
					float y = TextBuilder.baselineFor(height, th, 2, top + th);
					g.drawText(label, left+insetX, y, textPaint);
				}
			}
		}
		// Restores the canvas saved before the clip, so later widgets are not clipped to this row.
		g.restore();
	}
}
