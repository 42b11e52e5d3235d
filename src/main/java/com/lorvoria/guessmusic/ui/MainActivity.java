/*
 * Runs a song-guessing game screen from a shuffled table of audio files and answer strings, one
 * stage per row. setupStage loads the next question, builds one blank answer slot per answer
 * character and fills a 24-cell option grid with those characters plus random filler. onWordClick
 * takes each tapped option, puts it in the first empty slot, hides the option and checks the
 * joined slots against the answer. A correct guess stops playback, blinks green and loads the next
 * stage through RefreshTask. Playing a song links needle and disc animations to AudioPlayer
 * callbacks, and each counted stage load moves toward an interstitial ad whose close callback
 * widens the gap before the next ad.
 */
package com.lorvoria.guessmusic.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quchangli.superguesssong.R;
import com.lorvoria.guessmusic.model.Question;
import com.lorvoria.guessmusic.model.WordClickListener;
import com.lorvoria.guessmusic.model.WordItem;
import com.lorvoria.guessmusic.util.AudioPlayer;
import com.lorvoria.guessmusic.util.Logger;
import com.lorvoria.guessmusic.util.ViewUtils;
import com.lorvoria.guessmusic.myui.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements WordClickListener {
	// 切换动画
	private Animation rotateAnimation;
	private Animation rotate45Animation;
	private Animation rotateD45Animation;

	// 旋转需要的其他变量
	private LinearInterpolator rotateInterpolator;
	private LinearInterpolator rotate45Interpolator;
	private LinearInterpolator rotateD45Interpolator;

	private boolean animating = false;

	// 正在播放歌曲索引
	private int currentIndex = -1;
	/**
	 * Counts every call to loadQuestion, skipped stages included; it is only compared with 1, so
	 * that the very first stage does not start playing by itself.
	 */
	private int stageCount = 0;
	/**
	 * Loads counted toward the next interstitial; skipped stages leave it unchanged and a closed
	 * ad sets it back to 1.
	 */
	private int countedLoads = 0;
	/**
	 * countedLoads must exceed this before an ad is tried; it grows by one each time an ad is
	 * closed.
	 */
	private int adThreshold = 2;

	List<View> wordItems = new ArrayList<View>();

	// 盘片
	private ImageView discView;
	// 指针
	private ImageView needleView;
	// 唱片控制按钮控制按钮
	private ImageButton playButton;

	// 唱片下面文字框
	private MyGridView optionGrid;
	/**
	 * Current stage's 24 option cells; resetAnswerItem looks an option up here by the index an
	 * answer slot copied from it.
	 */
	private ArrayList<WordItem> optionList;
	// 答案框
	private LinearLayout answerContainer;
	/**
	 * One slot per answer character, in answer order; a slot whose text is empty counts as free.
	 */
	private ArrayList<WordItem> answerList;
	private TextView stageText;

	/**
	 * Each row pairs an audio file name with its answer string; onCreate shuffles the rows once,
	 * so the stage order differs per launch.
	 */
	public String[][] songs;

	private Question currentQuestion;
	
	//快捷菜单popup
	private FilterPopup filterPopup;
	private View moreView;

	// 音频播放器
	AudioPlayer player;
	private AudioPlayer.PlaybackCallback playCallback;

	private AdView adView;
	private InterstitialAd interstitialAd;
	

	// 退出程序确认
	private static boolean isExit = false;
	/**
	 * Clears the static exit flag when the delayed message from handleBackPress arrives, closing
	 * the two-second window for a second back press.
	 */
	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	
	/**
	 * Stays true only until the next loadQuestion reads it and clears it.
	 */
	private boolean skipped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 初始化唱片、指针、文字框等控件
		initAppResources();
		songs = new String[][] { { "_150.mp3", getString(R.string._150) },
				{ "_151.mp3", getString(R.string._151) },
				{ "_152.mp3", getString(R.string._152) },
				{ "_153.mp3", getString(R.string._153) },
				{ "_154.mp3", getString(R.string._154) },
				{ "_155.mp3", getString(R.string._155) },
				{ "_156.mp3", getString(R.string._156) },
				{ "_157.mp3", getString(R.string._157) },
				{ "_158.mp3", getString(R.string._158) },
				{ "_159.mp3", getString(R.string._159) },
				{ "_160.mp3", getString(R.string._160) },
				{ "_161.mp3", getString(R.string._161) },
				{ "_162.mp3", getString(R.string._162) },
				{ "_163.mp3", getString(R.string._163) },
				{ "_164.mp3", getString(R.string._164) },
				{ "_165.mp3", getString(R.string._165) },
				{ "_166.mp3", getString(R.string._166) },
				{ "_167.mp3", getString(R.string._167) },
				{ "_168.mp3", getString(R.string._168) },
				{ "_169.mp3", getString(R.string._169) },
				{ "_170.mp3", getString(R.string._170) },
				{ "_171.mp3", getString(R.string._171) },
				{ "_172.mp3", getString(R.string._172) },
				{ "_173.mp3", getString(R.string._173) },
				{ "_174.mp3", getString(R.string._174) },
				{ "_175.mp3", getString(R.string._175) },
				{ "_176.mp3", getString(R.string._176) },
				{ "_177.mp3", getString(R.string._177) },
				{ "_178.mp3", getString(R.string._178) } };

		// 打乱歌曲顺序
		List list = Arrays.asList(songs);
		// Arrays.asList returns a list backed by songs, so shuffling it reorders the array itself;
		// toArray then writes the same order back into it.
		Collections.shuffle(list);
		list.toArray(songs);

		// 加载动画
		loadAnimations();

		// Must run before setupStage because it creates player and assigns playButton, which stage
		// loading and RefreshTask use.
		setupListeners();

		// The first load leaves countedLoads at 1, under adThreshold, so loadQuestion does not
		// reach interstitialAd before the calls below create it.
		setupStage();
		initBannerAd();

		initInterstitialAd();
		loadInterstitialAd();

	}

	/**
	 * 加载组件 资源
	 */
	private void initAppResources() {
		discView = findViewById(R.id.imageView1);
		needleView = findViewById(R.id.imageView2);

		// 备选文字框大组件
		optionGrid = findViewById(R.id.gridview);
		// The grid reports taps on option cells to onWordClick.
		optionGrid.setOnWordClickListener(this);

		// 答案框大组件
		answerContainer = findViewById(R.id.word_select_container);
		stageText = findViewById(R.id.text_current_stage);

	}

	// 载入动画
	private void loadAnimations() {
		// 动画对象
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// A play chains three animations: the needle swings in with rotate45Animation, its end
		// starts the disc spin, and rotateD45Animation swings the needle back and, when done,
		// shows the play button again.
		rotateInterpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(rotateInterpolator);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				needleView.setAnimation(rotateD45Animation);
			}

		});

		rotate45Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_45);
		rotate45Interpolator = new LinearInterpolator();
		// Fill-after keeps the needle resting on the disc once the swing ends instead of snapping
		// back.
		rotate45Animation.setFillAfter(true);
		rotate45Animation.setInterpolator(rotate45Interpolator);
		rotate45Animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The disc only starts spinning after the needle has landed.
				discView.startAnimation(rotateAnimation);
			}

		});
		rotateD45Animation = AnimationUtils.loadAnimation(this, R.anim.rotate_d_45);
		rotateD45Interpolator = new LinearInterpolator();
		rotateD45Animation.setFillAfter(true);
		rotateD45Animation.setInterpolator(rotateD45Interpolator);
		rotateD45Animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				playButton.setVisibility(View.VISIBLE);

			}

		});

	}

	/**
	 * 初始化所有监听
	 */
	private void setupListeners() {
		// 点击播放唱片
		playButton = findViewById(R.id.btn_play_start);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSong();
			}
		});
		moreView = findViewById(R.id.fl_more);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFilterMenu();
			}
		});

		

		// When the audio finishes, the disc stops and the needle swings back; that swing's end
		// listener restores the play button.
		playCallback = new AudioPlayer.PlaybackCallback() {
			@Override
			public void onComplete() {
				// 重置唱片与指针动画
				discView.clearAnimation();
				needleView.startAnimation(rotateD45Animation);
			}
		};

		player = new AudioPlayer(this, playCallback);

	}
	
	/**
	 * 播放唱片等动画
	 */
	private void playSong() {
			// Needs currentQuestion, so it only works after setupStage has run; the button stays
			// hidden until the return swing ends or a new stage is loaded.
			player.play(currentQuestion.getFileName(), false);
			// 开始播放并启动指针动画
			needleView.startAnimation(rotate45Animation);
			// 屏幕唱片播放按钮不可见
			playButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 延迟后清空答案框并刷新到下一关
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sleeps on the background thread so the green blink and success toast show before
				// the stage is replaced; onPostExecute then runs on the UI thread.
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Old slots must go first because setupStage appends the new stage's slots to this
			// same container.
			answerContainer.removeAllViews();
			setupStage();
			// 重设播放按钮可见
			playButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 延迟后自动播放歌曲
	 */
	class DelayedStartTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Delays playSong by 500 ms after a stage load or an ad close; onPostExecute runs
				// on the UI thread, where the views can be touched.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			playSong();
		}
	}
	

	/**
	 * Advances currentIndex before loading, so the first call, starting from -1, loads row 0;
	 * loadQuestion may set currentIndex back to 0 when the rows run out.
	 */
	private void setupStage() {
		// 加载下一关
		currentQuestion = loadQuestion(++currentIndex);

		// 创建答案框
		answerList = createAnswerList();
		// Each slot is a 46 dp square, converted to pixels for the layout params.
		int slotSize = ViewUtils.dipToPx(MainActivity.this, 46.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				slotSize, slotSize);

		for (int i = 0; i < answerList.size(); i++) {
			answerContainer.addView(answerList.get(i).button, params);
		}

		optionList = createOptionList();
		// Replaces the whole grid content with 24 fresh options for this question.
		optionGrid.updateData(optionList);
	}

	/**
	 * 备选面板点击监听事件
	 */
	@Override
	public void onWordClick(final WordItem item) {
		fillAnswer(item);
		int result = checkAnswer();
		// checkAnswer returns 1 when all slots are filled and match, 2 when all are filled but
		// wrong, and 3 while a slot is empty; in that last case colors go back to white, clearing
		// red left by an earlier wrong blink.
		if (result == 1) {
			onStageSuccess();

		} else if (result == 2) {
			startWrongBlink();
		} else if (result == 3) {
			for (int i = 0; i < answerList.size(); i++) {
				answerList.get(i).button.setTextColor(Color.WHITE);
			}
		}
	}

	private void onStageSuccess() {
		// Stops animations and audio before the success toast; RefreshTask then loads the next
		// stage after its delay while the green blink runs.
		needleView.clearAnimation();
		discView.clearAnimation();
		player.stop();
		Toast.makeText(MainActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
		startCorrectBlink();

		new RefreshTask().execute();
	}

	private ArrayList<WordItem> createAnswerList() {
		ArrayList<WordItem> items = new ArrayList<WordItem>();

		// 添加按钮组件
		for (int i = 0; i < currentQuestion.getNameLength(); i++) {
			// One slot per answer character, each inflated from the grid item layout and starting
			// blank with its visible flag false.
			final View view = ViewUtils.inflateView(this,
					R.layout.self_ui_gridview_item);
			wordItems.add(view);
			final WordItem item = new WordItem();

			// 填充控件 ，内部是普通的文字与按钮实现
			item.button = view.findViewById(R.id.item_btn);// 找到按钮
			item.button.setTextColor(Color.WHITE);
			item.button.setText("");
			item.visible = false;
			item.button.setBackgroundResource(R.drawable.game_wordblank);
			item.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a filled slot clears it and shows its option in the grid again.
					resetAnswerItem(item);
				}
			});

			items.add(item);
		}
		return items;
	}

	private ArrayList<WordItem> createOptionList() {
		ArrayList<WordItem> itemGridList = new ArrayList<WordItem>();

		String[] words = buildCharPool();

		// The pool always has 24 entries, matching the grid, so every cell gets one string.
		for (int i = 0; i < 24; i++) {
			WordItem word = new WordItem();
			word.text = words[i];
			itemGridList.add(word);
		}

		return itemGridList;
	}

	/**
	 * Puts the answer's characters in the first getNameLength() entries and random filler in the
	 * rest, then shuffles. For a 4-character answer, entries 0 to 3 hold the answer and 4 to 23
	 * the filler before the shuffle.
	 */
	private String[] buildCharPool() {
		Random random = new Random();
		String[] items = new String[24];

		for (int i = 0; i < currentQuestion.getNameLength(); i++) {
			items[i] = "" + currentQuestion.getNameChars()[i];
		}

		for (int i = currentQuestion.getNameLength(); i < 24; i++) {
			items[i] = "" + randomChineseChar();
		}

		// Fisher–Yates shuffle: each position i from 23 down swaps with a random j in 0..i, so
		// every order is equally likely.
		for (int i = 24 - 1; i >= 0; i--) {
			int j = random.nextInt(i + 1);
			String temp = items[j];
			items[j] = items[i];
			items[i] = temp;
		}

		return items;
	}

	/**
	 * 按 GBK 编码随机生成一个常用汉字
	 */
	private char randomChineseChar() {
		Random random = new Random();
		// The high byte falls in 176..214 and the low byte in 161..253; the pair is decoded as GBK
		// into one character.
		int high = Math.abs(random.nextInt(39)) + 176;
		int low = Math.abs(random.nextInt(93)) + 161;
		// byteValue keeps the low 8 bits, so values above 127 become negative bytes with the same
		// bit pattern.
		byte[] bytes = { Integer.valueOf(high).byteValue(),
				Integer.valueOf(low).byteValue() };
		String str;
		try {
			str = new String(bytes, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			str = "";
		}
		return str.charAt(0);
	}


	/**
	 * 加载头部question的音频，字符，答案，to指定current音频
	 */
	private Question loadQuestion(int index) {
		// Builds a Question from songs[index]; past the last row it shows the all-clear toast and
		// restarts from row 0.
		Question question = new Question();
		String[] song;
		// Example: with 29 rows, index 29 gives 30 > 29, so row 0 is used and currentIndex is
		// reset, making the next advance yield 1.
		if ((index + 1) > songs.length) {
			// 通关
			Toast.makeText(MainActivity.this, R.string.pass_all, Toast.LENGTH_LONG)
					.show();
			index = 0;
			song = songs[index];
			currentIndex = index;

		} else {
			song = songs[index];
		}

		question.setFileName(song[0]);
		question.setName(song[1]);
		currentQuestion = question;// 更新
		// The stage number is shown one-based, so row 0 displays 1.
		stageText.setText("" + (index + 1));

		stageCount++;
		if (skipped) {
			skipped = false;
		}
		else {
			countedLoads++;
		}
		// Ad gating: countedLoads starts at 0 and adThreshold at 2, so the first three loads set it
		// to 1, 2 and 3, and the ad is attempted on the third. Skipped stages do not count.
		if (countedLoads > adThreshold) {
			// Pauses audio before the ad decision; play restarts through DelayedStartTask from
			// showAdOrNextStage or onAdClosed.
			player.pause();
			showAdOrNextStage();
		}
		else {
			// stageCount is 1 only on the first load, so the first stage waits for the play button
			// while later stages start playing after 500 ms.
			if (stageCount > 1) {	
				new DelayedStartTask().execute();
			}
		}
		return question;
	}

	/**
	 * Returns 3 at the first empty slot; otherwise joins the slot texts in order and compares them
	 * with the answer. Example: slots holding A and B against answer AB give 1, while B and A give
	 * 2.
	 */
	private int checkAnswer() {
		// 检测答案
		for (int i = 0; i < answerList.size(); i++) {
			// 如果有答案未填写，返回
			if (answerList.get(i).text.length() == 0) {
				return 3;
			}
		}

		// 全部填写答案，判断结果
		StringBuffer sbuffer = new StringBuffer();
		for (int i = 0; i < answerList.size(); i++) {
			sbuffer.append(answerList.get(i).text);
		}
		String answer = sbuffer.toString();
		return answer.equals(currentQuestion.getName()) ? 1 : 2;
	}

	private void resetAnswerItem(WordItem item) {
		// An empty slot holds no option to give back
		if (item.text.length() == 0) {
			return;
		}
		item.button.setText("");
		item.text = "";
		item.visible = false;

		// Relies on item.index, copied from the option in fillAnswer, being that option's position
		// in optionList.
		setItemVisibility(optionList.get(item.index), View.VISIBLE);
	}

	/**
	 * 将选中的文字填入第一个空的答案框
	 */
	private void fillAnswer(WordItem item) {
		// Scans left to right so characters land in tapping order; if every slot is full, nothing
		// is filled and the option stays visible.
		for (int i = 0; i < answerList.size(); i++) {
			if (answerList.get(i).text.length() == 0) {
				answerList.get(i).button.setText(item.text);
				answerList.get(i).visible = true;
				answerList.get(i).text = item.text;
				// The option's index is kept so resetAnswerItem can later show that same option
				// again.
				answerList.get(i).index = item.index;
				Logger.log("MainActivity", "" + answerList.get(i).index);
				setItemVisibility(item, View.INVISIBLE);
				break;
			}
		}
	}

	/**
	 * Keeps the visible flag in step with the view's real visibility.
	 */
	private void setItemVisibility(WordItem item, int visibility) {
		item.button.setVisibility(visibility);
		item.visible = (visibility == View.VISIBLE);
		Logger.log("MainActivity", item.visible + "");
	}

	private void startWrongBlink() {
		// Timer ticks run on their own thread, so each tick posts the color change to the UI
		// thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			boolean red = false;
			int counter = 0;

			@Override
			public void run() {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ticks alternate white and red starting with white; after the sixth tick
						// the timer is cancelled without touching the colors, so about 900 ms of
						// blinking at 150 ms intervals.
						if (++counter > 6) {
							timer.cancel();
							return;
						}

						for (int i = 0; i < answerList.size(); i++) {
							answerList.get(i).button.setTextColor(red ? Color.RED
									: Color.WHITE);
						}
						// Six colored ticks end on red, and the slots stay red until a later tap
						// returns result 3 and turns them white.
						red = !red;
					}
				});
			}
		};

		// First tick after 1 ms, then every 150 ms.
		timer.schedule(task, 1, 150);
	}

	private void startCorrectBlink() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			boolean green = false;
			int mCounter = 0;

			@Override
			public void run() {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same scheme as startWrongBlink, using green; the sixth colored tick
						// leaves the slots green.
						if (++mCounter > 6) {
							timer.cancel();
							return;
						}

						for (int i = 0; i < answerList.size(); i++) {
							answerList.get(i).button
									.setTextColor(green ? Color.GREEN
											: Color.WHITE);
						}
						green = !green;
					}
				});
			}
		};

		timer.schedule(task, 1, 150);

	}
	
	
	/**
	 * 初始化Banner Ad
	 */
	private void initBannerAd() {
		// The request marks the emulator as a test device, so ads shown there are test ads.
		adView = findViewById(R.id.ad_view);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	private void initInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Each closed ad widens the gap. With countedLoads reset to 1 and the threshold now
				// 3, the next ad comes three counted loads later, then four, and so on. If no ad
				// was loaded, countedLoads is not reset, so every later load retries.
				adThreshold++;
				countedLoads = 1;
				// Play restarts 500 ms after the ad closes, and the next ad starts loading right
				// away.
				new DelayedStartTask().execute();
				loadInterstitialAd();
			}
		});

	}

	private void loadInterstitialAd() {
		// Skips a request while one is loading or an ad is already waiting, so requests are not
		// duplicated.
		if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
			AdRequest interstitialRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(interstitialRequest);
		}
	}

	private void showAdOrNextStage() {
		// Without a loaded ad the stage still starts, and a new load is requested for the next
		// attempt.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		else {
			new DelayedStartTask().execute();
			loadInterstitialAd();
		}
	}

	private void handleBackPress() {
		// The first back press opens a two-second window, announced by a toast; a second press
		// inside it finishes the activity and ends the process. isExit is static, so all instances
		// share it.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.hint_exit_click,
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	private void showFilterMenu() {
		if (filterPopup == null) {
			// Created on the first tap and reused afterwards.
			filterPopup = new FilterPopup();
			filterPopup.initView();
		}
		
		filterPopup.showPopup();
	}

	class FilterPopup implements View.OnClickListener {
		private PopupWindow popupWindow;
		private View popupView;

		public FilterPopup() {
			initView();
		}

		private void initView() {
			// load the layout
			popupView = View.inflate(MainActivity.this, R.layout.right_shaixuan, null);
			popupView.findViewById(R.id.textView0).setOnClickListener(this);
			popupView.findViewById(R.id.textView1).setOnClickListener(this);
		}

		private void showPopup() {
			// The window is built once; later calls only show it again.
			if (popupWindow == null) {
				popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setBackgroundDrawable(new PaintDrawable(
						Color.parseColor("#00000000")));
				// Closes the popup window when touch outside of it - when
				// looses focus
				popupWindow.setFocusable(true);
			}

			// display the popup below the more button
			popupWindow.showAsDropDown(moreView);
		}

		private void dismissPopup() {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		@Override
		public void onClick(View v) {
			// The menu closes before either action runs.
			dismissPopup();

			switch (v.getId()) {
				case R.id.textView0: 
					// Shows the answer string of the row for the stage on screen.
					Toast.makeText(MainActivity.this, songs[currentIndex][1], Toast.LENGTH_LONG).show();
					break;
				
				case R.id.textView1:
					// Marks the coming load as a skip so it is not added to countedLoads.
					skipped = true;
					// Stops the animations and leaves the stage rebuild to RefreshTask, which runs
					// after 600 ms.
					needleView.clearAnimation();
					discView.clearAnimation();
					new RefreshTask().execute();
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onPause() {
		// Stops the disc spin while the screen is hidden; the banner ad is paused and resumed
		// along with the activity.
		discView.clearAnimation();
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to handleBackPress and super.onKeyDown is not called for it, so the first
		// press does not close the activity; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.handleBackPress();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

}
