/*
 * Applies three named skins in turn and checks that each sets its name and resource prefix,
 * supplies its own checkbox image, and gives dialogs their own background colour. It then covers
 * the fallback for an unknown name and loading the default skin after a file skin.
 */
package ui.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.UiStart;
import app.ui.calendar.ItemListView;
import ui.image2.ImageManager;

@RunWith(RobolectricTestRunner.class)
public class SkinSwitchTest {

	@Test
	public void switchingSkinChangesImagePrefixAndColours() {
		UiStart.start();
		ImageManager images = ImageManager.getInstance();
		// The spacer bitmap is the reference that every skin's checkbox image must differ from.
		Bitmap spacer = images.loadImage("spacer", true).getBitmap();
		Set<Bitmap> boxes = new HashSet<Bitmap>();
		Set<Integer> dialogColours = new HashSet<Integer>();
		for (String name : new String[] {"classic", "modern", "night"}) {
			SkinManager.applySkin(name);
			assertEquals(name, Skin.skinName);
			assertEquals(name + "_", Skin.resourcePrefix);
			assertTrue(images.hasImage("cb_off", false));
			Bitmap box = images.loadImage("cb_off", false).getBitmap();
			assertNotSame(spacer, box);
			boxes.add(box);
			// A new view is built for each skin, so its colour reflects the skin that is current.
			int colour = new ItemListView("k", "", "-", "OK", null).getBackgroundColor();
			assertFalse(colour == Color.RED);
			dialogColours.add(colour);
		}
		// Three distinct bitmaps and three distinct colours show that each of the three skins
		// differs from the others.
		assertEquals(3, boxes.size());
		assertEquals(3, dialogColours.size());
		// an unknown skin name falls back to modern
		SkinManager.applySkin("no-such-skin");
		assertEquals("modern_", Skin.resourcePrefix);
		// the default skin after an archive skin takes the built-in drawables by their own names
		new FileSkin("mine").load();
		new DefaultSkin().load();
		assertTrue(images.hasImage("ic_play", false));
	}
}
