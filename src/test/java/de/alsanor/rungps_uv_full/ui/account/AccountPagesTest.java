package de.alsanor.rungps_uv_full.ui.account;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppCore;
import app.settings.StoragePaths;
import app.ui.calendar.InputDialog;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import standin.StandInServer;

/**
 * Registering a new account and connecting an existing one against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

	MapView screen;

	void waitForScreen(Object expected) throws Exception {
		for (int i = 0; i < 200 && screen.currentScreen != expected; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertSame(expected, screen.currentScreen);
	}

	@Test
	public void newAccountIsMadeAndAWrongPasswordRefused() throws Exception {
		StandInServer.start();
		StoragePaths.setContext(RuntimeEnvironment.getApplication());
		AppCore.getInstance().initialize();
		screen = MapView.getInstance();
		RegisterChoicePage choice = new RegisterChoicePage();
		screen.setScreen(choice, true);

		// register new: name, password and email typed in, then ok (the page takes top-level parts of up to 4 letters)
		choice.onClick((Widget) choice.buttons.get(0));
		AccountPage account = (AccountPage) screen.currentScreen;
		account.onToggle("setUserName:carla", true);
		account.onToggle("setPassword:secret3", true);
		account.onToggle("setEmail:carla@mail.info", true);
		account.onClick((Widget) account.buttons.get(0));
		waitForScreen(choice);

		// connect existing: the wrong password is refused, the right one accepted
		choice.onClick((Widget) choice.buttons.get(1));
		LoginScreen login = (LoginScreen) screen.currentScreen;
		login.onToggle("setPassword:wrong12", true);
		login.onClick((Widget) login.options.get(0));
		for (int i = 0; i < 200 && !(screen.currentScreen instanceof InputDialog); i++)
			Thread.sleep(50);
		assertTrue(screen.currentScreen instanceof InputDialog);
		assertSame(login, screen.currentScreen.getChild());

		login.onToggle("setPassword:secret3", true);
		login.onClick((Widget) login.options.get(0));
		waitForScreen(choice);
	}
}
