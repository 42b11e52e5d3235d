/*
 * Robolectric tests that drive MainActivity through its views and check stages, playback,
 * animations, toasts and ad calls. setUp makes every song five seconds long and records each song
 * handed to a media player in played. It also queues AsyncTask work in tasks instead of running
 * it, so a test chooses when background steps happen by calling runTasks. The helpers read the
 * current stage from its label and look the song up in activity.songs. They spell answers by
 * clicking visible option buttons, and count interstitial shows and banner calls from the log.
 */
package com.lorvoria.guessmusic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvoria.guessmusic.model.WordItem;
import com.quchangli.superguesssong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	// AsyncTasks wait here until runTasks(); played songs, by asset offset
	private List<Runnable> tasks = new ArrayList<Runnable>();
	private List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void setUp() {
		// The host's part: every song lasts five seconds
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			@Override
			public String toString(FileDescriptor fd, long offset) {
				// Keying each source by its start offset alone lets songSource rebuild the same
				// key from openFd, so entries in played compare equal to an expected song.
				return "" + offset;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Runs each time a player is given a song, so played lists songs in play order,
				// repeats included.
				played.add(source);
				// 5000 ms long with no preparation delay, so prepare returns at once and
				// completion comes after idling 5000 ms.
				return new ShadowMediaPlayer.MediaInfo(5000, 0);
			}
		});
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				// Queued only: no background task runs until runTasks.
				tasks.add(task);
			}
		});
		// setup() takes the activity through create, start and resume, so stage one is already
		// laid out.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void runTasks() {
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			// Idling after each task runs what it posted to the main looper before the next task
			// starts. A task may queue more work, and the loop drains that too.
			idle(0);
		}
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String stage() {
		return ((TextView) view(R.id.text_current_stage)).getText().toString();
	}

	private String[] song() {
		// The label is 1-based, so stage "2" reads songs[1]. Each entry holds the asset file at 0
		// and the name at 1.
		return activity.songs[Integer.parseInt(stage()) - 1];
	}

	private String songName() {
		return song()[1];
	}

	private DataSource songSource() throws IOException {
		AssetFileDescriptor fd = activity.getAssets().openFd(song()[0]);
		fd.close();
		// Same offset string the transform builds, so the result equals the recorded source.
		return DataSource.toDataSource("" + fd.getStartOffset());
	}

	private Button slot(int i) {
		return (Button) ((LinearLayout) view(R.id.word_select_container)).getChildAt(i);
	}

	private List<WordItem> options() {
		GridView grid = (GridView) view(R.id.gridview);
		List<WordItem> items = new ArrayList<WordItem>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			items.add((WordItem) grid.getAdapter().getItem(i));
		}
		return items;
	}

	private WordItem tap(String word) {
		for (WordItem item : options()) {
			// Only visible buttons count, so a letter already moved into a slot is passed over and
			// a repeated letter uses its next copy.
			if (item.text.equals(word) && item.button.getVisibility() == View.VISIBLE) {
				item.button.performClick();
				return item;
			}
		}
		throw new AssertionError("no option " + word);
	}

	private void spell(String name) {
		for (char c : name.toCharArray()) {
			tap("" + c);
		}
	}

	// Lets a blink's six real-time ticks reach the main looper; then its timer posts no more
	private void blink() throws InterruptedException {
		Thread.sleep(1500);
		idle(0);
		Thread.sleep(300);
		idle(0);
		Thread.sleep(300);
		// Anything still queued here means the blink timer kept posting.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	private int shows() {
		// InterstitialAd logs one line per show of a loaded ad, so this counts shows.
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	private PopupWindow openPopup() {
		view(R.id.fl_more).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private void skip() {
		// textView1 in the popup moves on to the next stage; its background steps then run here.
		openPopup().getContentView().findViewById(R.id.textView1).performClick();
		runTasks();
	}

	private void solve() {
		spell(songName());
		// Filling every slot with the right name starts the success flow; runTasks lets it reach
		// the next stage.
		runTasks();
	}

	@Test
	public void launchShowsStageOne() {
		String name = songName();
		StringBuilder shown = new StringBuilder();
		for (WordItem item : options()) {
			shown.append(item.text);
		}
		System.out.println("stage " + stage() + ", " + name.length() + " blank slots, options: " + shown);
		assertEquals("1", stage());
		// One empty slot per character of the name.
		assertEquals(name.length(), ((LinearLayout) view(R.id.word_select_container)).getChildCount());
		assertEquals("", slot(0).getText().toString());
		// Always 24 options, and every letter of the name must be among them.
		assertEquals(24, options().size());
		for (char c : name.toCharArray()) {
			assertTrue(shown.indexOf("" + c) >= 0);
		}
		assertEquals(View.VISIBLE, view(R.id.btn_play_start).getVisibility());
		// The banner's first logged call at launch is loadAd.
		assertEquals("loadAd", ShadowLog.getLogsForTag("AdView").get(0).msg);
	}

	@Test
	public void playButtonPlaysSongAndAnimates() throws IOException {
		View disc = view(R.id.imageView1);
		View needle = view(R.id.imageView2);
		view(R.id.btn_play_start).performClick();
		// Exactly one song played so far: this stage's.
		assertEquals(Arrays.asList(songSource()), played);
		Animation swingIn = needle.getAnimation();
		assertNotNull(swingIn);
		assertEquals(View.INVISIBLE, view(R.id.btn_play_start).getVisibility());
		// By 500 ms the disc is turning. After the 5000 ms song ends, the disc stops, the needle
		// gets a different animation and the play button comes back.
		idle(500);
		assertNotNull(disc.getAnimation());
		idle(5000);
		assertNull(disc.getAnimation());
		assertNotSame(swingIn, needle.getAnimation());
		assertEquals(View.VISIBLE, view(R.id.btn_play_start).getVisibility());
	}

	@Test
	public void tappingOptionFillsSlotAndTappingSlotGivesItBack() {
		String first = "" + songName().charAt(0);
		WordItem option = tap(first);
		assertEquals(first, slot(0).getText().toString());
		// The tapped option hides while its letter sits in the slot, and shows again when the slot
		// is tapped.
		assertEquals(View.INVISIBLE, option.button.getVisibility());
		slot(0).performClick();
		assertEquals("", slot(0).getText().toString());
		assertEquals(View.VISIBLE, option.button.getVisibility());
	}

	@Test
	public void rightAnswerBlinksGreenAndOpensNextStage() throws Exception {
		spell(songName());
		// The toast comes as soon as the last letter lands; the stage changes only after the
		// blink, once runTasks runs.
		assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		blink();
		assertEquals(Color.GREEN, slot(0).getCurrentTextColor());
		runTasks();
		assertEquals("2", stage());
		assertEquals(songName().length(), ((LinearLayout) view(R.id.word_select_container)).getChildCount());
		// The next stage's song starts without a tap.
		assertEquals(songSource(), played.get(played.size() - 1));
	}

	@Test
	public void afterLastSongPassAllAndListStartsOver() {
		String[] first = activity.songs[0];
		// Cutting the list to two songs makes the second solve the last: the pass-all toast shows
		// and stage 1 comes back with its song.
		activity.songs = new String[][] { first, activity.songs[1] };
		solve();
		solve();
		assertEquals(activity.getString(R.string.pass_all), ShadowToast.getTextOfLatestToast());
		assertEquals("1", stage());
		assertEquals(first[1], songName());
	}

	@Test
	public void fullWrongAnswerBlinksRedAndPartialTurnsWhite() throws Exception {
		String name = songName();
		for (WordItem item : options()) {
			// Put one letter that is not in the name first, then all but the name's first letter,
			// so every slot is filled and the answer is wrong.
			if (name.indexOf(item.text) < 0) {
				item.button.performClick();
				break;
			}
		}
		spell(name.substring(1));
		blink();
		assertEquals(Color.RED, slot(0).getCurrentTextColor());
		assertEquals("1", stage());
		// clear two slots, refill one: still partial
		slot(0).performClick();
		slot(1).performClick();
		tap("" + name.charAt(0));
		// Slot 0 refilled, slot 1 still empty: partial answers go back to white.
		assertEquals(Color.WHITE, slot(0).getCurrentTextColor());
	}

	@Test
	public void showAnswerToastsSongName() {
		openPopup().getContentView().findViewById(R.id.textView0).performClick();
		assertEquals(songName(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skipOpensNextStageAndPlays() throws IOException {
		skip();
		assertEquals("2", stage());
		assertEquals(songSource(), played.get(played.size() - 1));
	}

	@Test
	public void interstitialOnThirdCountedLoadThenThreeLaterSkipsNotCounted() throws IOException {
		solve();
		assertEquals(0, shows());
		solve();
		assertEquals(1, shows());
		// when the ad closes the song starts by itself
		assertEquals(songSource(), played.get(played.size() - 1));
		skip();
		solve();
		solve();
		assertEquals(1, shows());
		solve();
		assertEquals("7", stage());
		assertEquals(2, shows());
	}

	@Test
	public void backPressToastsHintAndWindowCloses() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A first press only toasts a hint; the activity stays open.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.hint_exit_click), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// after 2 s a press is a first press again
		idle(2100);
		ShadowToast.reset();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.hint_exit_click), ShadowToast.getTextOfLatestToast());
		// Lets the second press's window run out as well.
		idle(2100);
	}

	@Test
	public void pauseStopsDiscAndBannerFollowsLifecycle() {
		view(R.id.btn_play_start).performClick();
		idle(500);
		assertNotNull(view(R.id.imageView1).getAnimation());
		controller.pause();
		// Pausing the activity stops the disc animation.
		assertNull(view(R.id.imageView1).getAnimation());
		controller.resume().pause().stop().destroy();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) {
			calls.add(item.msg);
		}
		// The banner follows each step. setup gives loadAd and the first resume, each pause and
		// resume pass through, stop adds nothing and destroy comes last.
		assertEquals(Arrays.asList("loadAd", "resume", "pause", "resume", "pause", "destroy"), calls);
	}
}
