/**
 * What GameScene asks of the screen that hosts it.
 */
public interface InputHandler {

	/** One step a press. */
	boolean isPressed(byte key);

	/** Answers as long as the key is held. */
	boolean isHeld(byte key);

	void clearKeys();

	void setState(byte mode);

	/** Reloads the hosting screen in mode, releasing releaseId. */
	void openScreen(byte mode, byte releaseId);
}
