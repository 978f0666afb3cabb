package ui.skin;

public class DefaultSkin extends Skin {

	@Override
	public void load() {
		// An empty prefix means built-in drawables are used with unchanged names. Values already
		// set by an earlier built-in skin are kept; those of an archive skin name no built-in
		// drawables.
		if (resourcePrefix == null || archived) {
			resourcePrefix = "";
		}
		if (skinName == null || archived) {
			skinName = "classic";
		}
		
		// Must be cleared so that ImageManager stops reading from a previously applied archive
		// skin.
		archived = false;
		
		putColor("bg", 0xAD, 0xD8, 0xE6);
		putColor("fg", 0xFF, 0xFF, 0xFF);
		super.load();
	}

}
