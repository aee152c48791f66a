package uk.calnotra.android.util.state;

/**
 * The work a {@link StateManager} does when its state is entered and left.
 */
public interface StateCommand {
	/**
	 * Runs when the state is entered.
	 */
	void entryCommands();

	/**
	 * Runs when the state is left.
	 */
	void exitCommands();
}
