package uk.calnotra.android.util.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Tests StateManager's transitions and refusals, using commands that log each entry and exit call.
 */
public class StateManagerTest {
	private enum S {
		A, B, UNKNOWN
	}

	private static StateCommand command(List<String> log, String name) {
		return new StateCommand() {
			public void entryCommands() {
				log.add("enter " + name);
			}

			public void exitCommands() {
				log.add("exit " + name);
			}
		};
	}

	@Test
	public void transitionsRunExitThenEntryThenTellListeners() {
		List<String> log = new ArrayList<>();
		StateManager<S, StateCommand> manager = new StateManager.Builder<S, StateCommand>()
				.withState(S.A, command(log, "A"))
				.withState(S.B, command(log, "B"))
				.withListener((from, to) -> log.add(from + "->" + to))
				.create();
		manager.setState(S.A);
		manager.setState(S.B);
		manager.setState(S.B);
		assertEquals(S.B, manager.getState());
		// The first setState runs no exit and reports null as the previous state. Setting the
		// current state again still runs its exit and entry and notifies listeners. Each listener
		// call comes after the entry command.
		assertEquals(List.of("enter A", "null->A", "exit A", "enter B", "A->B", "exit B", "enter B", "B->B"), log);
	}

	@Test
	public void refusesAnUnknownStateAndASecondCreate() {
		// A state can be registered without a command.
		StateManager.Builder<S, StateCommand> builder = new StateManager.Builder<S, StateCommand>().withState(S.A);
		StateManager<S, StateCommand> manager = builder.create();
		manager.setState(S.A);
		// An unregistered state throws and leaves the current state unchanged. A builder can
		// create only once.
		assertThrows(IllegalArgumentException.class, () -> manager.setState(S.UNKNOWN));
		assertEquals(S.A, manager.getState());
		assertThrows(IllegalStateException.class, builder::create);
	}
}
