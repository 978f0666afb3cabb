/*
 * Builds the training menu. The add button is always listed. With a license level of 6 or more,
 * the menu also shows the current plan's title and buttons to manage the plan and to add a plan
 * item. The add, manage and item buttons first ask ProUpgradeHelper and stay on this screen when
 * it returns true. firstButton opens the TrainingLogScreen singleton, shows a progress indicator
 * and starts a TrainingLogLoader that gets this menu.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.config.AppConfig;
import app.core.AppCore;
import app.ui.calendar.ItemListView;
import app.ui.listener.ClickListener;
import ui.select.Divider;
import ui.select.LabelButton;
import app.util.TextBuilder;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.text.Strings;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

public class TrainingMainMenu extends ItemListView implements ClickListener
{


    public TrainingMainMenu()
    {
        super("", Strings.get(439) + " " + Strings.get(592), "-", Strings.get(73), null);

        Divider h2 = new Divider("", null,  TextBuilder.appendText(137, new StringBuilder(), ":") );
        addItem(h2);
        // addButton is declared further down, but field initializers run before the constructor
        // body, so it is already built here.
        addItem(addButton );


         // Below level 6 the constructor ends after the add section.
         if(AppConfig.licenseLevel < 6)  return;

            Divider h3 = new Divider("", null, "");
            addItem(h3);

            Divider h4 = new Divider("", null, TextBuilder.appendText(98, new StringBuilder(), ":") );
            addItem(h4);

            String headline = AppCore.getInstance().getTrainingPlan().title;
            // A null or empty plan title falls back to the text of Strings.get(74).
            if(headline == null || headline.length() == 0) headline = Strings.get(74);
            userLabel.setLabel(headline);
            userLabel.setTextStyle(2);
            addItem(userLabel);

            addItem(manageButton);
            addItem(atpiButton);

   }

    LabelButton addButton = new LabelButton("", "add",
            TextBuilder.appendText(96, TextBuilder.newBuilder("<"), ">"));

    Divider userLabel = new Divider("", null,
            "");

    LabelButton manageButton= new LabelButton("", "manage",
            TextBuilder.appendText(138, TextBuilder.newBuilder("<"), ">"));

    LabelButton atpiButton= new LabelButton("", "atpi",
            TextBuilder.appendText(105, TextBuilder.newBuilder("<"), ">"));

    @Override
    public void onClick(Widget command)
    {
        if(command == addButton)
        {
            // A true result means the upgrade dialog was handled, so no profile dialog is opened.
            if(ProUpgradeHelper.showProUpgradeDialog()) return;
            MapView.getInstance().setScreen(new TrainingProfileDialog(null), true);
            return;
        }
        if(command == manageButton)
        {
            if(ProUpgradeHelper.showProUpgradeDialog()) return;
            MapView.getInstance().setScreen(new TrainingLogDialog3(), true);
            return;
        }
        if(command == firstButton)
        {
            TrainingLogScreen dialog = TrainingLogScreen.getInstance();
            MapView.getInstance().setScreen(dialog, true);

            // The log screen is shown and progress is displayed before the loader thread starts.
            ProgressUi.showProgress();

            TrainingLogLoader trainingLogLoader = new TrainingLogLoader(this);
            trainingLogLoader.start();
            return;
        }
        if(command == atpiButton)
        {
            if(ProUpgradeHelper.showProUpgradeDialog()) return;
            MapView.getInstance().setScreen(new TrainingPlanItemEditor(null), true);
            return;
        }

        super.onClick(command);
    }

    @Override
    public boolean onKeyUp(char inputChar, int keyCode, boolean keyDown)
    {
        // Back is routed to firstButton's listener, so it opens the training log the same way.
        if (keyCode == 4 /* Back on Android */) {
            if (firstButton != null) {
                firstButton.notifyListener();
                return true;
            }
        }
        return super.onKeyUp(inputChar, keyCode, keyDown);
    }
}
