/*
 * Saves a UserProfile with plain fields and extended parameters and checks that it lands as
 * user.xml in the uv-user profile folder. It then builds a new UserProfile and compares every
 * value it holds. One value contains an ampersand, so the round trip also covers escaping.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

	@Test
	public void profileIsSavedAndReadBack() {
		StoragePaths.setContext(RuntimeEnvironment.getApplication());
		UserProfile p = new UserProfile();
		p.userName = "anna";
		p.password = "s&cret";
		p.weight = 61.5;
		p.isFemale = true;
		p.osmUserName = "";
		p.odoDistance = 12345.25;
		p.setExtendedParameter("odo_km_running", "12.5");
		p.setExtendedParameter("speakEveryXHalfMinutes", "4");
		p.save();
		String dir = UserProfile.getProfileDirectory();
		// The expected suffix is built with File.separator, so the check holds on any platform's
		// path form.
		assertTrue(dir.endsWith("users" + File.separator + "uv-user"));
		assertTrue(new File(dir, "user.xml").exists());

		UserProfile back = new UserProfile();
		assertEquals("anna", back.userName);
		assertEquals("s&cret", back.password);
		// names left empty take the main user name
		assertEquals("anna", back.osmUserName);
		assertEquals(61.5, back.weight, 0);
		assertTrue(back.isFemale);
		assertEquals(12345.25, back.odoDistance, 1e-4);
		// Extended parameters are stored as strings and parsed by the typed getters. A missing key
		// returns the default passed in, so the lookup for missing gives 7.
		assertEquals(12.5, back.getExtendedDouble("odo_km_running", 0), 0);
		assertEquals(4, back.getExtendedInt("speakEveryXHalfMinutes", 0));
		assertEquals(7, back.getExtendedInt("missing", 7));
		new File(dir, "user.xml").delete();
	}
}
