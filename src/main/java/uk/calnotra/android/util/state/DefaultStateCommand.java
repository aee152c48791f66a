package uk.calnotra.android.util.state;

/**
 * A {@link StateCommand} that does nothing, for subclasses to override what they need.
 */
public class DefaultStateCommand implements StateCommand {
	@Override
	public void entryCommands() {
	}

	@Override
	public void exitCommands() {
	}
}
