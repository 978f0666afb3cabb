package de.alsanor.rungps_uv_full.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings2.UserProfile;
import app.ui.calendar.InputDialog;
import app.ui.widget.BaseWidget;
import d.a.a.a.map.Widget;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.dialogs.AppDriver;
import standin.StandInServer;

/**
 * The set-up pages of the first start: language, OSM activation, then registering a new account
 * and connecting it against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest extends AppDriver {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void firstStartGoesThroughTheSetUpPagesOnce() throws Exception {
		launch();
		ConfigSelectPage language = (ConfigSelectPage) current();
		tap((Widget) language.buttons.get(0));
		OsmSetupScreen osm = (OsmSetupScreen) current();
		tap((Widget) osm.options.get(0));
		UserProfile profile = core.getUserProfile();
		for (String key : new String[] { "showOpenStreetMap", "osmAutomaticDownload", "wikipediaAutomaticDownload",
				"onlinePlacemarksAutomaticDownload", "onlineAthletesDownload" })
			assertTrue(key, profile.getExtendedBoolean(key, false));

		// register new: name, password and email typed in, then ok (the page takes top-level parts of up to 4 letters)
		RegisterChoicePage choice = (RegisterChoicePage) current();
		tap((Widget) choice.buttons.get(0));
		AccountPage account = (AccountPage) current();
		account.onToggle("setUserName:carla", true);
		account.onToggle("setPassword:secret3", true);
		account.onToggle("setEmail:carla@mail.info", true);
		tap((Widget) account.buttons.get(0));
		waitFor(() -> current() == choice);

		// connect existing: the wrong password is refused, the right one accepted
		tap((Widget) choice.buttons.get(1));
		LoginScreen login = (LoginScreen) current();
		login.onToggle("setPassword:wrong12", true);
		tap((Widget) login.options.get(0));
		waitFor(() -> current() instanceof InputDialog);
		assertSame(login, current().getChild());
		// an unknown name is signed up with the email the user typed and no newsletter
		login.onToggle("setUserName:dora", true);
		((BaseWidget) login.options.get(0)).notifyListener();
		Field users = StandInServer.class.getDeclaredField("users");
		users.setAccessible(true);
		Map<?, ?> accounts = (Map<?, ?>) users.get(null);
		waitFor(() -> accounts.containsKey("dora"));
		assertEquals("carla@mail.info", field(accounts.get("dora"), "email"));
		assertEquals(false, field(accounts.get("dora"), "newsletter"));
		login.onToggle("setUserName:carla", true);
		login.onToggle("setPassword:secret3", true);
		((BaseWidget) login.options.get(0)).notifyListener();
		waitFor(() -> current() == choice);

		// cancel ends the set-up on the user screen
		tap((Widget) choice.buttons.get(2));
		assertNull(current());
		assertNotNull(MainController.getInstance().getCurrentScreenHandler());

		// the next start (a new process: a new controller) finds the configuration and shows no set-up page
		service.destroy();
		activity.pause().stop().destroy();
		assertTrue(new File(core.getBaseDir(), "configuration.xml").exists());
		Field initialized = MainController.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(MainController.getInstance(), false);
		launch();
		assertNull(current());
	}
}
