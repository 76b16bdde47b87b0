/**
 * The dialog frame and the dialog texts of /res/dialog.txt, by name.
 */
public final class Dialogs {

	public final Sprite frame = GameState.loadSprite("bdialog.png");

	public String get(String name) {
		return GameState.readTexts("/res/dialog.txt", name);
	}
}
