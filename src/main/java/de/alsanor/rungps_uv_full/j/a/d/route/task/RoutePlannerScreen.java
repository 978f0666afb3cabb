/*
 * Route planner screen with a map overlay and a row of toggle buttons for edit mode, vehicle,
 * undo, redo and backspace. It creates one RouteHistory with itself as listener and gives it to
 * the overlay, so touch edits and button edits share the same stacks and mode. After each change,
 * refreshAfterChange and the update methods read the navigator's route and the history to reload
 * button images and enable fields. Saving goes through a confirmation dialog whose answer comes
 * back in configure, which exports KML through the history.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.widget.ImageToggle;
import app.ui.calendar.InputDialog;
import app.ui.calendar.PickerPanel;
import app.ui.calendar.ToastHelper;
import app.ui.container.LayoutContainer;
import ui.skin.Skin;
import app.core.AppCore;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteTrack;
import app.text.Strings;
import de.alsanor.rungps_uv_full.j.a.f.map.TrainingProfileListener;

import java.util.Collection;

public class RoutePlannerScreen extends PickerPanel implements TrainingProfileListener {

	LayoutContainer container = new LayoutContainer();
    RouteOverlay routeOverlay = null;
    RouteHistory editHistory = null;

    ImageToggle backspaceButton = new ImageToggle("", "backspace", null);
    ImageToggle vehicleButton = new ImageToggle("", "beeline", null);

    ImageToggle undoButton = new ImageToggle("", "undo", null);
    ImageToggle redoButton = new ImageToggle("", "redo", null);
    
    ImageToggle insertEndButton = new ImageToggle("", "insert_at_end", "insert_at_end_p");
    ImageToggle insertMiddleButton = new ImageToggle("", "insert_at_middle", "insert_at_middle_p");
    ImageToggle insertStartButton = new ImageToggle("", "insert_at_start", "insert_at_start_p");

    ImageToggle eraseButton = new ImageToggle("", "erase", "erase_p");

	public RoutePlannerScreen() 
    {		
		super("", "RoutePlanner", Strings.getString(97), Strings.getString(73), null);

        // The history must exist before the overlay, which keeps a reference to this same object.
        editHistory = new RouteHistory(this);
        routeOverlay = new RouteOverlay(editHistory);
		inputHandler = container;
        container.applyLayout("8wx13h+1x8");
		setBackgroundColor(Skin.getColor("dialogBG"));
        
        backspaceButton.setListener(this);
        undoButton.setListener(this);
        redoButton.setListener(this);
        vehicleButton.setListener(this);

        insertEndButton.setListener(this);
        insertStartButton.setListener(this);
        insertMiddleButton.setListener(this);
        eraseButton.setListener(this);
        
        container.addChild(routeOverlay);
        container.addChild(insertEndButton);
        container.addChild(insertMiddleButton);
        container.addChild(insertStartButton);
        container.addChild(eraseButton);
        container.addChild(backspaceButton);
        container.addChild(vehicleButton);
        container.addChild(undoButton);
		container.addChild(redoButton);
        
        // Sets the initial button and field state from the route already in the navigator.
        updateEditEnabled();
        updateVehicleButton();
        updateInsertModeButtons();
        updateUndoRedoButtons();
        updateBackspaceButton();
	}
	
	@Override
	public void reset() {
		updateEditEnabled();
		// secondaryField is enabled on reset whatever the route state; onClick decides whether its
		// press asks for a save.
		secondaryField.setEnabled(true);
	}

    public RouteOverlay getOverlay() 
    {
    	return routeOverlay;
	}

	public void updateEditEnabled() 
	{
		RouteTrack currentRoute = AppCore.getInstance().getRouteNavigator().getRoute();
		// The primary field, which opens RouteInfoScreen, needs at least two route points.
		boolean enabled = currentRoute != null && currentRoute.getPointCount() > 1;
		primaryField.setEnabled(enabled);
	}

	public void updateVehicleButton()
    {
		String vehicle = AppCore.getInstance().getUserProfile().getExtendedString("vehicle", "foot");
		String iconName = "";
		// modeKeys and modeIconNames are parallel arrays searched in order. A vehicle with no
		// match loads an empty icon name.
		int modeCount = ModeSelectScreen.modeKeys.length;
		for (int i = 0; i < modeCount; i++)
			if (ModeSelectScreen.modeKeys[i].equals(vehicle)) {
				iconName = ModeSelectScreen.modeIconNames[i];
				break;
			}
        vehicleButton.loadImage(iconName);
    }

	@Override
	public void onClick(Widget button) 
	{
        if (button == backspaceButton) {
            // routeOverlay.editHistory is the same object as editHistory, and the history itself
            // already calls refreshAfterChange after an edit.
            routeOverlay.editHistory.removeLastPoint();
            updateUndoRedoButtons();
            return;
        } 

        if (button == undoButton) {
        	routeOverlay.editHistory.undo();
            updateUndoRedoButtons();
            return;
        }
        
        if (button == redoButton) {
        	routeOverlay.editHistory.redo();
            updateUndoRedoButtons();
            return;
        }

        // hint is set only in the four mode branches, because every other path returns first; the
        // toast shows only after a mode change.
        String hint;
        if (button == insertEndButton) {
        	editHistory.setMode(EditMode.insertAtEnd);
            updateInsertModeButtons();
            hint = Strings.getString(946);
        } else if (button == insertMiddleButton) {
        	editHistory.setMode(EditMode.insertInMiddle);
            updateInsertModeButtons();
            hint = Strings.getString(948);
        } else if (button == insertStartButton) {
        	editHistory.setMode(EditMode.insertAtStart);
            updateInsertModeButtons();
            hint = Strings.getString(947);
        } else if (button == eraseButton) {
        	editHistory.setMode(EditMode.eraser);
            updateInsertModeButtons();
            hint = Strings.getString(949);
        } else {
        	if (button == vehicleButton) {
        		ModeSelectScreen dialog = new ModeSelectScreen();
    			dialog.setChild(this);
    			MapView.getInstance().setScreen(dialog, true);
        		return;
        	}
        	if (button == primaryField) {
        		RouteInfoScreen dialog = new RouteInfoScreen(editHistory); 
    			dialog.setChild(this);
    			MapView.getInstance().setScreen(dialog, true);
        		return;
        	}

    		RouteTrack currentRoute = AppCore.getInstance().getRouteNavigator().getRoute();
    		// A save is offered only for an unsaved edit of a route with at least one point.
    		// Otherwise a secondaryField press falls through to the base class.
    		boolean valid = editHistory.isRouteChanged() && currentRoute != null && currentRoute.getPointCount() > 0;

            if (button == secondaryField && valid) {
    			InputDialog dialog = new InputDialog(
                    2,
                    "returnToParent:save",
                    Strings.getString(595),
                    Strings.getString(954)
                );
    			dialog.setChild(this);
    			MapView.getInstance().setScreen(dialog, true);
        		return;
	        }
        	
            super.onClick(button);
            return;
        }
        
        ToastHelper.showToast(hint);

    }
    
    public void updateInsertModeButtons()
    {
        insertStartButton.setPressed(editHistory.getMode() == EditMode.insertAtStart);
        insertEndButton.setPressed(editHistory.getMode() == EditMode.insertAtEnd);
        insertMiddleButton.setPressed(editHistory.getMode() == EditMode.insertInMiddle);
        eraseButton.setPressed(editHistory.getMode() == EditMode.eraser);
    }

    public void updateUndoRedoButtons() {
        redoButton.loadImage((editHistory.getRedoStack().isEmpty()) ? "redo_disabled" : "redo");
        undoButton.loadImage((editHistory.getUndoStack().isEmpty()) ? "undo_disabled" : "undo");
    }

    @Override
	public void configure(String command, String data1, String data2, boolean isYes) 
    {
		// Handles the "save" command: yes exports the route, and a non-null path is shown in a
		// follow-up dialog. A failed export shows nothing, and no clears the screen.
		if ("save".equals(command)) {
			if (isYes) {
				String fileName = editHistory.exportKml();
				if (fileName != null) {
					InputDialog inputDialog = new InputDialog(1, "returnToParent",
							Strings.getString(595), Strings.getString(955) + " " + fileName);
					inputDialog.setChild(child);
					MapView.getInstance().setScreen(inputDialog, true);
				}
			} else
				MapView.getInstance().clearScreen();
		}
	}
    
    /**
     * Called by RouteHistory after each route change so the undo, redo, edit and backspace states
     * follow the new route.
     */
    public void refreshAfterChange()
    {
        updateUndoRedoButtons();
        updateEditEnabled();
        updateBackspaceButton();
    }

    @Override
    public boolean onKeyUp(char unicodeChar, int keyCode, boolean shiftDown) {
        // 4 is the Android back key
        if (keyCode == 4) {
            // A back key press acts like pressing secondaryField, so leaving goes through the same
            // save check.
            if (secondaryField != null) {
                secondaryField.notifyListener();
                return true;
            }
        }

        return super.onKeyUp(unicodeChar, keyCode, shiftDown);
    }

	public void updateBackspaceButton()
	{
		RouteNavigator navigator = AppCore.getInstance().getRouteNavigator();
		boolean valid = false;
		if (navigator != null) {
			RouteTrack currentRoute = navigator.getRoute();
			if (currentRoute != null) {
				Collection points = currentRoute.getPoints();
				// Backspace is enabled only when the navigator holds a route with at least one
				// point.
				valid = points != null && !points.isEmpty();
			}
		}
		backspaceButton.loadImage(valid ? "backspace" : "backspace_disabled");
	}

}
