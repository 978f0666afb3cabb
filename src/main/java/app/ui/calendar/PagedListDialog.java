/*
 * Shows ButtonWidget items as a paged grid, with a title bar above it and a back button below it.
 * When the items need more than one page, a next-page button takes the grid's last slot. setBounds
 * picks the grid shape from the area and positions every item. Keys move a row and column cursor
 * that isValidSlot checks, touches go to the widgets of the current page, and clicks reach the
 * inherited listener through onToggle. pageIndex, row and column are state shared by all handlers
 * and kept inside the current grid.
 */
package app.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import app.net.BitmapView;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.listener.ClickListener;
import app.ui.widget.BaseWidget;
import app.ui.widget.ButtonWidget;
import app.ui.widget.TextWidget;
import ui.skin.Skin;

import java.util.Vector;

public class PagedListDialog extends ContainerWidget implements ClickListener {

    boolean isPortrait = true;

    protected ButtonWidget nextButton;
    protected TextWidget backButton;

    /**
     * Cursor position; row runs from 0 to rows inclusive, and row == rows stands for the back
     * button beneath the grid.
     */
    int column = 0;
    int row = 0;

    int pageIndex = 0;
    Paint paint = new Paint();
    int pageSize = 6;
    Vector items = new Vector();
    /**
     * Grid shape; both stay zero until setBounds runs.
     */
    int rows, columns;

    String dialogTitle;

    BitmapView topBar, bottomBar;

    /**
     * One less than pageSize because on multi-page lists the last slot belongs to nextButton; the
     * initial 5 matches the default 6 slots until setBounds recomputes both.
     */
    int itemsPerPage = pageSize - 1;

    /**
     * The text after the first '|' in label becomes the sub text; a '|' at index 0 is kept as
     * part of the title.
     */
    public void addItem(String value, String imageName, String label) {
        // text after '|' is shown as the item's sub text
        int separator = label.indexOf('|');
        String subText = "";
        if (separator > 0) {
            subText = label.substring(separator + 1);
            label = label.substring(0, separator);
        }
        ButtonWidget item = new ButtonWidget(value, imageName, label, subText);
        // The item takes the dialog's current background, and its clicks arrive in onClick.
        item.setBackgroundColor(this.backgroundColor);
        item.setListener(this);
        items.add(item);
    }

    public PagedListDialog(String title) {
        dialogTitle = title;
        setBackgroundColor(Skin.getColor("dialogBG"));
        topBar = new BitmapView("gr1", false);
        bottomBar = new BitmapView("gr1", false);

        // The static navigation labels are read here, so setNavLabels only has effect on dialogs
        // built after it is called.
        backButton = new TextWidget(backLabel);
        backButton.setListener(this);

        nextButton = new ButtonWidget("nextPage", "nextPage", nextLabel, nextValue);
        nextButton.setBackgroundColor(this.backgroundColor);
        nextButton.setListener(this);

        paint.setTextSize(MapView.scaleFloat(MapView.defaultTextSize));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    static String nextLabel = "", nextValue = "", backLabel = "";

    public static void setNavLabels(String next, String nextKey, String back) {
        nextLabel = next;
        nextValue = nextKey;
        backLabel = back;
    }

    /**
     * Wraps the cursor: going below the back row returns to row 0, going above row 0 lands on the
     * back row, and columns wrap within 0 to columns - 1.
     */
    void clampIndex() {
        if (row > rows) row = 0;
        if (column >= columns) column = 0;
        if (row < 0) row = rows;
        if (column < 0) column = columns - 1;
    }

    /**
     * Maps the cursor to a widget, indexing items page first; on a 2 by 3 grid with 5 items per
     * page, page 1, row 1, column 1 gives 5 + 2 + 1 = element 8. With no items nothing is
     * selected, not even the back button.
     */
    BaseWidget getSelected() {
        if (items.size() == 0) return null;
        // the row below the grid holds the back button
        if (row == rows) return backButton;

        // with several pages the last grid slot holds the next-page button
        if (getPageCount() > 1) {
            if (column == columns - 1 && row == rows - 1) return nextButton;
        }

        if (isValidSlot())
            return (BaseWidget) items.elementAt(((pageIndex * itemsPerPage) + (row * columns) + column));
        return null;
    }

    /**
     * Up to pageSize items fit on one page with no next button; beyond that each page holds
     * itemsPerPage, rounded up. With 6 slots, 6 items give 1 page, 7 give (7 + 4) / 5 = 2, and 11
     * give 3.
     */
    int getPageCount() {
        if (items.size() <= pageSize) return 1;
        return ((items.size() + itemsPerPage - 1) / itemsPerPage);
    }

    /**
     * The back row is always valid, and so is the next-button slot on multi-page lists. Any other
     * slot is valid only if row * columns + column is below this page's item count. That count is
     * all items on a single page and itemsPerPage on a full page. On the last page it is the
     * remainder: 7 items at 5 per page leave (6 % 5) + 1 = 2.
     */
    boolean isValidSlot() {
        if (row == rows) return true;
        if (getPageCount() > 1 && column == columns - 1 && row == rows - 1)
            return true;

        return (column >= 0 && row >= 0 && (row * columns) + column <
                (getPageCount() == 1 ? items.size() : (pageIndex == getPageCount() - 1 ?
                        ((items.size() - 1) % itemsPerPage) + 1 : itemsPerPage)));
    }

    /**
     * Callers clear the pressed look before moving the cursor or page and set it again afterwards.
     */
    void setSelected(boolean flag) {
        BaseWidget w = getSelected();
        if (w != null) w.setPressed(flag);
    }

    @Override
    public void onClick(Widget w) {
        // Moving past the last page wraps to the first; row and column are left unchanged.
        if (w == nextButton) {
            setSelected(false);
            pageIndex++;
            if (pageIndex >= getPageCount()) pageIndex = 0;
            setSelected(true);
        } else if (w instanceof ButtonWidget) {
            if (listener != null)
                listener.onToggle(((ButtonWidget) w).getTitle(), true);
        } else {
            if (listener != null)
                listener.onToggle(null, true);
        }
    }

    @Override
    public boolean onKeyDown(char ch2, int keyCode, boolean isRepetition) {
        // Each step moves the row and wraps it. If the current column is empty there, column 0 is
        // tried, then the last column, and otherwise the column is restored and stepping
        // continues. The back row is always valid, so the loop ends there at the latest.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            setSelected(false);
            do {
                row++;
                clampIndex();
                if (!isValidSlot()) {
                    int i = column;
                    column = 0;
                    if (!isValidSlot()) {
                        column = columns - 1;
                        if (!isValidSlot()) column = i;
                    }
                }
            } while (!isValidSlot());
            setSelected(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            setSelected(false);
            do {
                row--;
                clampIndex();
                if (!isValidSlot()) {
                    int i = column;
                    column = 0;
                    if (!isValidSlot()) {
                        column = columns - 1;
                        if (!isValidSlot()) column = i;
                    }
                }
            } while (!isValidSlot());
            setSelected(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Steps and wraps the column until a slot is valid; the item-count check keeps an
            // empty list from looping forever.
            setSelected(false);
            do {
                column++;
                clampIndex();
            } while (!isValidSlot() && items.size() > 0);
            setSelected(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            setSelected(false);
            do {
                column--;
                clampIndex();
            } while (!isValidSlot() && items.size() > 0);
            setSelected(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(char ch2, int keyCode, boolean isRepetition) {
        // Back and Menu both act as pressing the back button; Center activates the cursor's
        // widget, if any, and still returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backButton != null) {
                backButton.notifyListener();
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            BaseWidget w = getSelected();
            if (w != null) w.notifyListener();
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            backButton.notifyListener();
            return true;
        }

        return false;
    }

    /**
     * Offers the touch to the back button, to the items from pageIndex * itemsPerPage up to the
     * next page's start, and to nextButton on multi-page lists; it always reports the touch as
     * handled.
     */
    @Override
    public boolean onTouchDown(int x, int y) {
        backButton.onTouchDown(x, y);
        if (getPageCount() > 1) {
            for (int i = pageIndex * itemsPerPage; i < items.size() && i < itemsPerPage * (pageIndex + 1); i++) {
                ((ButtonWidget) items.elementAt(i)).onTouchDown(x, y);
            }
            nextButton.onTouchDown(x, y);
        } else {
            for (int i = 0; i < items.size(); i++) {
                ((ButtonWidget) items.elementAt(i)).onTouchDown(x, y);
            }
        }
        return true;
    }

    /**
     * Sends the release to the same widgets as onTouchDown.
     */
    @Override
    public boolean onTouchUp(int x, int y) {
        backButton.onTouchUp(x, y);
        if (getPageCount() > 1) {
            for (int i = pageIndex * itemsPerPage; i < items.size() && i < itemsPerPage * (pageIndex + 1); i++) {
                ((ButtonWidget) items.elementAt(i)).onTouchUp(x, y);
            }
            nextButton.onTouchUp(x, y);
        } else {
            for (int i = 0; i < items.size(); i++) {
                ((ButtonWidget) items.elementAt(i)).onTouchUp(x, y);
            }
        }
        return true;
    }

    @Override
    public void setBounds(int l, int t, int maxW, int maxH) {
        super.setBounds(l, t, maxW, maxH);
        // Clears the pressed state before the grid changes, because the cursor is reset to 0, 0
        // below and selected again afterwards.
        setSelected(false);
        // isPortrait is true when the area is taller than wide, which gives 2 columns by 3 rows;
        // a wider area gets 3 by 2 and a square one 2 by 2.
        this.isPortrait = maxW < maxH;
        boolean isSquare = maxW == maxH;
        if (isPortrait) {
            this.columns = 2;
            this.rows = 3;
        } else {
            this.columns = isSquare ? 2 : 3;
            this.rows = 2;
        }
        // 480 by 800 gives 2 by 3, so 6 slots and 5 items per page; 800 by 480 gives 3 by 2 with
        // the same counts; 600 by 600 gives 2 by 2, so 4 slots and 3 per page.
        itemsPerPage = pageSize = columns * rows;
        itemsPerPage--;
        column = 0;
        row = 0;
        // A new shape can change the page count, so pageIndex is pulled back to the last page;
        // with no items the count is 1 and the index becomes 0.
        if (pageIndex >= getPageCount()) pageIndex = getPageCount() - 1;

        setSelected(true);

        int btnDimension = (int) (150 * MapView.density);
        int btnHeight = (int) (31 * MapView.density);

        // Centres the back button horizontally, 2 pixels above the bottom edge.
        backButton.setBounds((maxW - btnDimension) / 2, maxH - btnHeight - 2,
                btnDimension, btnHeight);

        topBar.setBounds(0, 0, maxW, (int) (24 * MapView.density));

        int bottomHeight = (int) (36 * MapView.density);
        bottomBar.setBounds(0, maxH - bottomHeight, maxW, bottomHeight);

        int slotPadding = MapView.dpToPixelsInt(2);
        // The grid gets the height left over by the two bars.
        int slotH = maxH - topBar.getHeight() - bottomBar.getHeight();

        // Each slot is an equal share of the width or height, less padding on both sides; 480 wide
        // with 2 columns and 2 pixels of padding gives buttons 236 wide.
        int scaledBtnWidth = (maxW / columns) - (slotPadding << 1);
        int scaledBtnHeight = ((slotH / rows) - (slotPadding << 1));

        int x = 0;
        int y = 0;
        int counter = 0;
        int pages = getPageCount();

        // every page is laid out over the same grid slots
        for (int i=0;i<items.size();i++) {
            ((ButtonWidget) items.elementAt(i)).setBounds(
                    slotPadding + (scaledBtnWidth + (slotPadding << 1)) * x,
                    slotPadding + (scaledBtnHeight + (slotPadding << 1)) * y +
                            topBar.getHeight(),
                    scaledBtnWidth, scaledBtnHeight);
            if (x == columns - 1) {
                x = 0;
                y++;
            } else x++;

            counter++;
            // On multi-page lists the position goes back to the first slot after each page's worth
            // of items; with a single page the counter never resets.
            if (pages > 1 && counter == itemsPerPage) {
                x = 0;
                y = 0;
                counter = 0;
            }
        }

        // Puts nextButton in the bottom-right slot, which getSelected and isValidSlot reserve for
        // it.
        if (pages > 1) {
            nextButton.setBounds(slotPadding + (scaledBtnWidth + (slotPadding << 1)) * (columns - 1),
                    slotPadding + (scaledBtnHeight + (slotPadding << 1)) * (rows - 1) +
                            topBar.getHeight(),
                    scaledBtnWidth, scaledBtnHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws nothing while width or height is zero.
        if (width == 0 || height == 0)
            return;

        bottomBar.onDraw(canvas);
        backButton.onDraw(canvas);
        topBar.onDraw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The font's full height serves as the title baseline, so the text fits inside the top
        // bar.
        int bottom = (int) (fm.bottom - fm.top);
        paint.setColor(Color.WHITE);

        // Shows the page number counting from 1, so index 1 of 3 pages reads 2 / 3.
        canvas.drawText(dialogTitle + " " + (pageIndex + 1) + " / " +
                getPageCount(), MapView.dpToPixelsInt(3), bottom, paint);
        paint.setColor(backgroundColor);
        // Fills the area between the bars before the items so that the buttons draw on top of it.
        canvas.drawRect(0, topBar.getHeight(), width, height - bottomBar.getHeight(), paint);

        if (getPageCount() > 1) {
            // Draws the same page range that touches are sent to.
            for (int i = pageIndex * itemsPerPage;
                 i < items.size() && i < itemsPerPage * (pageIndex + 1);
                 i++) {
                ((ButtonWidget) items.elementAt(i)).onDraw(canvas);
            }
            nextButton.onDraw(canvas);
        } else {
            for (int i = 0; i < items.size(); i++) {
                ((ButtonWidget) items.elementAt(i)).onDraw(canvas);
            }
        }
    }
}
