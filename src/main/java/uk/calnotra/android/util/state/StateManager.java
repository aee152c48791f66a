/*
 * Runs a state machine over enum states, each optionally bound to a command whose exit hook runs
 * when the state is left and whose entry hook runs when it is entered. The Builder collects states
 * and listeners and passes them to the constructor, which copies them, so later changes to the
 * builder's collections do not reach the manager. setState runs the exit hook, the state swap and
 * the entry hook under one mutex, then notifies listeners outside the lock with the old and new
 * state.
 */
package uk.calnotra.android.util.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StateManager<T extends Enum<T>, U extends StateCommand> {

	/**
	 * Keys are the valid states, and a null value means the state has no command.
	 */
	private final Map<T, U> mStates;
	private final Set<StateTransitionListener<T>> mTransitionListeners;
	private final Object mMutex = new Object();
	private T mCurrentState = null;
	
	public StateManager(Map<T, U> states, Collection<StateTransitionListener<T>> listeners) {
		if (null == states) {
			throw new NullPointerException("states was null");
		}
		
		mStates = new HashMap<T, U>(states);
		
		if (null == listeners) {
			throw new NullPointerException("listeners was null");
		}
		
		for (StateTransitionListener<T> l : listeners) {
			if (null == l) {
				throw new NullPointerException("null listener encountered in listeners: " + listeners);
			}
		}
		
		// A set keeps a listener added twice only once, so it is notified once per transition, and
		// iteration order need not match the order of adding.
		mTransitionListeners = new HashSet<StateTransitionListener<T>>(listeners);
	}
	
	public T getState() {
		synchronized(mMutex) {
			return mCurrentState;
		}
	}
		
	public boolean containsState(T state) {
		return mStates.containsKey(state);
	}

	public void setState(T state) {
		// Checked before taking the lock, so an unknown state throws without running any hooks.
		// Setting the current state again is allowed and runs its exit and then its entry
		// commands.
		if (! containsState(state)) {
			throw new IllegalArgumentException(String.format("The state %s is not valid for the state manager: %s", state, this.toString()));
		}
		
		final T from;
		final T to;
		synchronized(mMutex) {
			from = mCurrentState;
			to = state;
			
			// On the first transition there is no previous state, so from is null and no exit hook
			// runs.
			if (null != mCurrentState) {
				doExitCommands(mCurrentState);
			}
			
			mCurrentState = state;
			
			doEntryCommands(mCurrentState);
		}
		
		// Listeners run outside the lock, so two concurrent setState calls may notify in a
		// different order than their states were applied.
		notifyTransitionListeners(from, to);
	}
	
	private void notifyTransitionListeners(T from, T to) {
		for (StateTransitionListener<T> l : mTransitionListeners) {
			l.onStateTransition(from, to);
		}
	}
	
	/**
	 * Returns whether a command was bound, and setState ignores the result.
	 */
	private boolean doExitCommands(T state) {
		U cmd = mStates.get(state);
		final boolean hasCommand = (null != cmd);
		if (hasCommand) {
			cmd.exitCommands();
		}
		return hasCommand;
	}
	
	private boolean doEntryCommands(T state) {
		U cmd = mStates.get(state);
		final boolean hasCommand = (null != cmd);
		if (hasCommand) {
			cmd.entryCommands();
		}
		return hasCommand;
	}
	
	public static interface StateTransitionListener<T> {
		public void onStateTransition(T from, T to);
	}
	
	public static class Builder<T extends Enum<T>, U extends StateCommand> {
		private final Map<T, U> mStates = new HashMap<T, U>(); 
		private List<StateTransitionListener<T>> mListeners = new ArrayList<StateTransitionListener<T>>();
		/**
		 * create may run only once; a second call throws even though the collected states remain.
		 */
		private boolean mHasBeenCreated = false;
		
		public Builder() {}
		
		public Builder<T, U> withState(T state) {
			return withState(state, null);
		}
		
		public Builder<T, U> withState(T state, U command) {
			if (null == state) {
				throw new NullPointerException("state was null");
			}
			
			mStates.put(state, command);
			return this;
		}
		
		public Builder<T, U> withListener(StateTransitionListener<T> listener) {
			if (null == listener) {
				throw new NullPointerException("listener was null");
			}
			
			mListeners.add(listener);
			return this;
		}
		
		public StateManager<T, U> create() {
			if (mHasBeenCreated) {
				throw new IllegalStateException("The builders create() method has already been invoked.");
			}
			mHasBeenCreated = true;
			return new StateManager<T, U>(mStates, mListeners);
		}
	}
}
