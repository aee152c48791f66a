/*
 * Tests the edit package: an Editor that gathers additions and removals and hands one ChangeSet to
 * its Committer on commit, the clearing and freezing rules of MutableChangeSet, and a committer
 * that defers commits to a Handler.
 */
package uk.calnotra.android.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
	@Test
	public void editorCommitsItsChangesWithTheLatestWinning() {
		List<ChangeSet<String>> commits = new ArrayList<>();
		// b is added then removed and d added then removed, so the later call decides each
		// element; the null Iterable adds nothing and throws nothing.
		Editor.<String>getInstance(commits::add).add("a", "b", "c").remove("b").add((Iterable<String>) null).add(Set.of("d"))
				.remove("d").commit();
		ChangeSet<String> set = commits.get(0);
		assertEquals(Set.of("a", "c"), set.getAdditions());
		assertEquals(Set.of("b", "d"), set.getRemovals());
		assertEquals(false, set.isClearing());
	}

	@Test
	public void clearingIgnoresLaterChangesAndUnmodifiableRefusesThem() {
		MutableChangeSet<String> set = MutableChangeSet.newInstance();
		set.add("a");
		// After clearAll the set only records that it clears: the earlier addition is dropped, and
		// the later add and remove calls are ignored, not stored.
		set.clearAll();
		set.add("b");
		set.remove("c");
		assertTrue(set.isClearing());
		assertTrue(set.getAdditions().isEmpty() && set.getRemovals().isEmpty());

		// Freezing hands back the same object, which from then on refuses every change.
		ChangeSet<String> frozen = set.unmodifiableChangeSet();
		assertSame(set, frozen);
		assertThrows(UnsupportedOperationException.class, () -> set.add("x"));
		assertThrows(UnsupportedOperationException.class, () -> set.remove("x"));
		assertThrows(UnsupportedOperationException.class, set::clearAll);
	}

	@Test
	public void asyncCommitterCommitsLaterOnItsHandler() {
		List<Thread> threads = new ArrayList<>();
		Committer<String> committer = Committers.asyncCommitter(new Handler(Looper.getMainLooper()),
				set -> threads.add(Thread.currentThread()));
		Editor.getInstance(committer).add("a").commit();
		// The commit is only posted; it runs on the main looper's thread once that looper is
		// idled.
		assertTrue(threads.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
		assertThrows(NullPointerException.class, () -> Committers.asyncCommitter(null, committer));
	}
}
