/*
 * Plays one sword fight on a full-screen canvas. A thread's run loop calls tick about every 50 ms
 * while the canvas is shown, then repaints. Each tick moves the hero from the held-key flags and
 * steps the jump, guard, sword and hurt timers. It walks the opponent in, lets it strike or, in
 * stage 2, shoot, then settles knockouts, lost lives, cleared stages and the end of the game. Key
 * and pointer handlers only set those flags and call act, so the input thread and the loop share
 * the same fields; showNotify starts or wakes the loop and hideNotify idles it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameCanvas.java — the fight: hero, opponents, bullets, meters, score and lives
public class GameCanvas extends FullCanvas implements Runnable {
	public GameCanvas(HelBoy midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		// initLayout has to run before resetState, which puts hero and opponent on groundY;
		// nextOpponent in turn reads midlet.difficulty, so midlet is set first.
		initLayout();
		// opponents to beat in each stage: the rival, officers, guards, the King
		opponentsPerStage = new byte[] { 1, 3, 3, 1 };
		clearedStages = new boolean[4];
		resetState();
	}

	/**
	 * paint draws the buttons and pointerPressed hit-tests them from the same values, so the four
	 * buttons start at x 8, 66, 124 and 182 in a 48-px row from y 330.
	 */
	public void initLayout() {
		width = 240;
		height = 400;
		groundY = 300;
		buttonX = 8;
		buttonY = 330;
		buttonSize = 48;
		buttonGap = 58;
	}

	// A whole new game: stage 1, score 0, full lives.
	public void startNewGame() {
		stage = 1;
		score = 0;
		lives = 3;
		combo = 0;
		finished = false;
		// paint tells Congratulations from Game Over by clearedStages[3], so flags from an earlier
		// game must not carry over.
		for (int i = 0; i < clearedStages.length; i++)
			clearedStages[i] = false;
		startStage();
	}

	// The stage now in stage from its start, score and lives kept.
	public void startStage() {
		hitCount = 0;
		paused = false;
		resetState();
		prepareGame();
	}

	// Play runs on from where it is.
	public void prepareGame() {
		// gameSaved true marks a game in progress; exiting false undoes what endGame or the
		// soft-key exit set.
		midlet.settings.exiting = false;
		midlet.settings.gameSaved = true;
		midlet.playSound(5);
	}

	public void pauseGame() {
		// Only tick stops: run still repaints, so the Paused line shows, and the next key or touch
		// clears the flag in keyPressed.
		paused = true;
		midlet.stopSound(5);
		midlet.settings.save();
	}

	// The loop is idle already: hideNotify stopped it.
	public void onMenuShown() {
		midlet.stopSound(5);
	}

	// The current stage's round from its start.
	public void resetState() {
		// Score, lives, combo, stage and hitCount are left alone, so after a lost life the stage
		// goes on with the opponents already beaten still counted.
		playerX = 40;
		playerY = groundY;
		playerHealth = 100;
		playerPower = 10;
		cameraX = 0;
		frame = 0;
		animState = 0;
		jumpFrame = 0;
		swordFrame = 0;
		guardTimer = 0;
		hurtTimer = 0;
		moveDir = 0;
		jumpState = 0;
		fallSpeed = 0;
		jumped = false;
		attacking = false;
		guarding = false;
		leftHeld = rightHeld = upHeld = downHeld = fireHeld = false;
		// Last, because the new opponent is placed relative to the reset playerX.
		nextOpponent();
	}

	void nextOpponent() {
		// Stage 1 example: opponent at x 220, health 40 and power 2 plus twice the difficulty;
		// stage 4 gives health 100, as much as the hero's full health.
		enemyX = (short) (playerX + 180);
		enemyY = groundY;
		enemyHealth = (short) (20 + 20 * stage);
		enemyPower = (short) (2 * stage + 2 * midlet.difficulty);
		// Ticks before the first attack; the upper bound shrinks with the stage, 36 in stage 1 and
		// 24 in stage 4, so later opponents strike sooner.
		attackTimer = (byte) random.nextInRange(15, 40 - 4 * stage);
		bulletX = -1;
	}

	// One step of the fight.
	void tick() {
		// frame is a byte and wraps to negative past 127; paint's frame % 2 blink still
		// alternates, since odd negatives give -1.
		frame++;

		moveDir = 0;
		// The hero walks 4 px a tick and stops 30 px short of the opponent; walking left stops 20
		// px inside the view's left edge.
		if (rightHeld && playerX < enemyX - 30) {
			moveDir = 1;
			playerX += 4;
		} else if (leftHeld && playerX > cameraX + 20) {
			moveDir = -1;
			playerX -= 4;
		}
		// The camera follows only to the right, keeping the hero at most 100 px from the view's
		// left edge, and never scrolls back.
		if (playerX - cameraX > 100)
			cameraX = (short) (playerX - 100);

		// Run every tick, act restarts held controls: holding fire starts a new swing as soon as
		// the last one ends, holding up jumps again after landing.
		act();
		// A jump rises 12, 11, down to 1 px over 12 ticks, 78 px in all, then falls 1, 2, 3 px and
		// so on; the fall also sums to 78 after 12 ticks, landing exactly on groundY.
		if (jumpState == 1) {
			playerY -= 12 - jumpFrame;
			jumpFrame++;
			if (jumpFrame == 12)
				jumpState = 2;
		} else if (jumpState == 2) {
			fallSpeed++;
			playerY += fallSpeed;
			if (playerY >= groundY) {
				playerY = groundY;
				jumpState = 0;
				fallSpeed = 0;
				jumped = false;
			}
		}

		// act sets guardTimer to 6 while down is held, so a tap guards for six ticks and a held
		// key keeps the guard up.
		guarding = guardTimer > 0;
		if (guarding)
			guardTimer--;

		if (attacking) {
			swordFrame++;
			// the swing lands on its third frame only: one hit a swing
			if (swordFrame == 3 && enemyX - playerX <= 50) {
				// Combo scoring: the first hit in a row gives 10, the second 20, so two hits make
				// 30; a strike on the hero resets combo.
				enemyHealth -= playerPower;
				combo++;
				score += 10 * combo;
			}
			if (swordFrame == 6)
				attacking = false;
		}
		if (hurtTimer > 0)
			hurtTimer--;

		// The opponent walks 2 px a tick until within 40 px, ten more than the hero's 30-px stop.
		boolean inReach = enemyX - playerX <= 40;
		if (!inReach)
			enemyX -= 2;
		// The timer runs down even out of reach; at zero the opponent waits until in reach, or in
		// stage 2 fires when no bullet is in flight, and only then draws a new delay.
		if (attackTimer > 0) {
			attackTimer--;
		} else if (inReach || (stage == 2 && bulletX < 0)) {
			if (inReach)
				strike();
			else
				bulletX = (short) (enemyX - 20);
			attackTimer = (byte) random.nextInRange(15, 40 - 4 * stage);
		}
		if (bulletX >= 0) {
			// A bullet 14 px ahead moves to 8 px ahead, inside the 10-px hit range; strike then
			// decides whether it hurts, and the bullet is removed either way.
			bulletX -= 6;
			// a jump lets the bullet pass below, the guard stops it
			if (jumpState == 0 && bulletX < playerX + 10 && bulletX > playerX - 10) {
				strike();
				bulletX = -1;
			} else if (bulletX < cameraX) {
				bulletX = -1;
			}
		}

		// Priority: hurt over attack over jump over guard over run over stand; paint draws from
		// this state.
		heroState = hurtTimer > 0 ? HURT : attacking ? ATTACK : jumped ? JUMP : guarding ? GUARD : moveDir != 0 ? RUN : STAND;
		animState = (byte) (heroState == RUN ? (animState + 1) % 4 : 0);

		// A knockout is settled before the hero's health; when it opens a new stage, resetState
		// refills that health, so the same tick costs no life.
		if (enemyHealth <= 0) {
			hitCount++;
			// opponentsPerStage is indexed from stage 1: in stage 2 hitCount has to reach 3.
			if (hitCount < opponentsPerStage[stage - 1])
				nextOpponent();
			else
				stageCleared();
		}
		if (playerHealth <= 0) {
			lives--;
			if (lives > 0) {
				resetState();
			} else {
				midlet.playSound(3);
				endGame();
			}
		}
	}

	// A strike or bullet that reaches the hero: a jump, the guard or the blink after a hit stops it.
	void strike() {
		// hurtTimer gives 10 ticks in which further strikes and bullets do nothing while paint
		// blinks the hero.
		if (jumpState == 0 && !guarding && hurtTimer == 0) {
			playerHealth -= enemyPower;
			combo = 0;
			hurtTimer = 10;
		}
	}

	void stageCleared() {
		// Stage 4 ends the game; paint then finds clearedStages[3] set and shows Congratulations.
		clearedStages[stage - 1] = true;
		if (stage == 4) {
			midlet.playSound(4);
			endGame();
		} else {
			midlet.playSound(2);
			// stage grows before resetState, so the new opponent gets the new stage's health and
			// power, and the next showNotify loads that stage's images; the tests then see the
			// next stage's intro.
			stage++;
			hitCount = 0;
			resetState();
			midlet.showScreen(1000 + stage);
		}
	}

	// Won or lost: keep the best score, no game left to resume.
	void endGame() {
		finished = true;
		// progress keeps the best score: a lower score leaves it as it is.
		if (score > midlet.settings.progress)
			midlet.settings.progress = score;
		midlet.settings.gameSaved = false;
		midlet.settings.exiting = true;
		midlet.settings.save();
	}

	protected void keyPressed(int keyCode) {
		// Order matters: while paused any key only resumes, on a finished game any key leaves, and
		// only after that are soft key two and the controls read.
		if (paused) {
			paused = false;
			midlet.playSound(5);
		} else if (finished) {
			midlet.updateResume();
		} else if (keyCode == midlet.softKeyTwo) {
			// the loop stops before the save, so the record holds where play stopped
			running = false;
			midlet.settings.exiting = true;
			midlet.settings.save();
			midlet.updateResume();
		} else {
			control(keyCode, true);
		}
	}

	protected void keyReleased(int keyCode) {
		control(keyCode, false);
	}

	/**
	 * Codes that match no control, such as the 0 from a touch outside the buttons, change nothing
	 * but still run act.
	 */
	void control(int keyCode, boolean held) {
		if (keyCode == midlet.upKey)
			upHeld = held;
		else if (keyCode == midlet.downKey)
			downHeld = held;
		else if (keyCode == midlet.leftKey)
			leftHeld = held;
		else if (keyCode == midlet.rightKey)
			rightHeld = held;
		else if (keyCode == midlet.fireKey)
			fireHeld = held;
		act();
	}

	// Starts what the held controls ask for, so that a tap shorter than a tick still counts.
	void act() {
		if (upHeld && !jumped) {
			jumped = true;
			jumpState = 1;
			jumpFrame = 0;
			midlet.playSound(6);
		}
		if (downHeld && !jumped)
			guardTimer = 6;
		if (fireHeld && !attacking) {
			attacking = true;
			swordFrame = 0;
			midlet.playSound(7);
		}
	}

	protected void pointerPressed(int x, int y) {
		midlet.lastX = x;
		midlet.lastY = y;
		int keyCode = 0;
		// The lower-right corner, under the Menu label, acts as soft key two.
		if (x >= 204 && y >= 380) {
			keyCode = midlet.softKeyTwo;
		} else if (x >= buttonX && y >= buttonY && y < buttonY + buttonSize) {
			// Up arrow, Down arrow, Right arrow, Sword
			int[] keys = { midlet.upKey, midlet.downKey, midlet.rightKey, midlet.fireKey };
			// Button index from the touch: x 150 gives (150 - 8) / 58 = 2, the right arrow; x 200
			// gives 3, the sword. Across the 240-px width the index stays within 0 to 3.
			keyCode = keys[(x - buttonX) / buttonGap];
		}
		// keyCode stays 0 outside both areas, which still resumes a pause or leaves a finished
		// game.
		keyPressed(keyCode);
	}

	protected void pointerReleased(int x, int y) {
		leftHeld = rightHeld = upHeld = downHeld = fireHeld = false;
	}

	public void showNotify() {
		setFullScreenMode(true);
		loadImages();
		running = true;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else {
			synchronized (this) {
				notify();
			}
		}
	}

	public void hideNotify() {
		running = false;
		releaseImages();
	}

	public void loadImages() {
		try {
			// Images are picked by stage, so loading on every show gives the current stage's
			// background and opponent.
			background = Image.createImage("/game/bg" + stage + ".jpg");
			enemyImage = Image.createImage("/game/enemy" + stage + ".png");
			heroImage = Image.createImage("/game/hero.png");
			bulletImage = Image.createImage("/game/bullet.png");
			upArrow = Image.createImage("/upArrow.png");
			downArrow = Image.createImage("/downArrow.png");
			rightArrow = Image.createImage("/rightArrow.png");
			swordImage = Image.createImage("/menu/sword.png");
		} catch (Exception e) {
			// A failed load leaves the later images null; paint's own catch then ends that frame
			// at the first missing one.
			System.out.println("ex in game createimage " + e);
		}
	}

	public void releaseImages() {
		background = null;
		enemyImage = null;
		heroImage = null;
		bulletImage = null;
		upArrow = null;
		downArrow = null;
		rightArrow = null;
		swordImage = null;
		System.gc();
	}

	public void run() {
		// The loop ends once the thread field no longer names this thread, so clearing the field
		// and notifying stops it.
		while (Thread.currentThread() == thread) {
			try {
				if (running) {
					if (!paused && !finished)
						tick();
					repaint();
					synchronized (this) {
						// wait instead of sleep lets showNotify's notify cut the pause short.
						wait(50);
					}
				} else {
					// running is checked again under the lock, so a showNotify in between is not missed
					synchronized (this) {
						if (!running)
							wait();
					}
				}
			} catch (Exception exception) {
			}
		}
	}

	public void paint(Graphics g) {
		try {
			// the background scrolls with the camera
			g.drawImage(background, -(cameraX % width), 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(background, width - cameraX % width, 0, Graphics.LEFT | Graphics.TOP);

			g.drawImage(enemyImage, enemyX - cameraX, enemyY, Graphics.HCENTER | Graphics.BOTTOM);
			if (bulletX >= 0)
				g.drawImage(bulletImage, bulletX - cameraX, groundY - 40, Graphics.HCENTER | Graphics.VCENTER);

			int x = playerX - cameraX;
			// While hurt the hero is drawn on even frames only, so it blinks.
			if (heroState != HURT || frame % 2 == 0)
				g.drawImage(heroImage, x, playerY - animState % 2 * 3, Graphics.HCENTER | Graphics.BOTTOM);
			if (heroState == ATTACK)
				g.drawImage(swordImage, x + 10 + swordFrame * 3, playerY - 45, Graphics.LEFT | Graphics.TOP);
			if (heroState == GUARD) {
				g.setColor(0x00FFFF);
				g.fillRect(x + 17, playerY - 55, 6, 40);
			}

			// health meters: the hero's left, the opponent's right
			g.setColor(0x00FF00);
			g.fillRect(10, 24, playerHealth, 8);
			g.setColor(0xFF0000);
			g.fillRect(130, 24, enemyHealth, 8);
			BitmapFont.drawAlignedString(g, "Score " + score, 2, 2, Graphics.LEFT | Graphics.TOP, BitmapFont.defaultFlags);
			BitmapFont.drawAlignedString(g, "Stage " + stage, width / 2, 40, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);
			BitmapFont.drawAlignedString(g, "Lives " + lives, width - 2, 2, Graphics.RIGHT | Graphics.TOP, BitmapFont.defaultFlags);

			g.drawImage(upArrow, buttonX, buttonY, Graphics.LEFT | Graphics.TOP);
			g.drawImage(downArrow, buttonX + buttonGap, buttonY, Graphics.LEFT | Graphics.TOP);
			g.drawImage(rightArrow, buttonX + 2 * buttonGap, buttonY, Graphics.LEFT | Graphics.TOP);
			g.drawImage(swordImage, buttonX + 3 * buttonGap, buttonY + buttonSize / 2, Graphics.LEFT | Graphics.VCENTER);
			BitmapFont.drawAlignedString(g, "Menu", width - 2, height - 1, Graphics.BOTTOM | Graphics.RIGHT, BitmapFont.defaultFlags);

			// finished without the last stage cleared means the lives ran out.
			if (finished)
				BitmapFont.drawAlignedString(g, clearedStages[3] ? "Congratulations" : "Game Over", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);
			else if (paused)
				BitmapFont.drawAlignedString(g, "Paused", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);
		} catch (Exception e) {
			System.out.println("ex in paint GAME  " + e);
		}
	}

	static final byte STAND = 0, RUN = 1, JUMP = 2, GUARD = 3, ATTACK = 4, HURT = 5;

	HelBoy midlet;
	RangedRandom random = new RangedRandom();
	Thread thread;
	boolean running;
	int width, height;
	short groundY;
	int buttonX, buttonY, buttonSize, buttonGap;
	short bulletX;
	Image background, enemyImage, heroImage, bulletImage;
	Image upArrow, downArrow, rightArrow, swordImage;

	// the game's state, saved and restored field by field by SaveManager
	byte heroState;
	int score;
	short playerX, playerY, playerHealth, playerPower, cameraX;
	short enemyX, enemyY, enemyHealth, enemyPower;
	byte frame, animState, jumpFrame, swordFrame, hitCount, stage = 1, lives = 3, combo;
	byte attackTimer, guardTimer, moveDir, jumpState, fallSpeed, hurtTimer;
	byte[] opponentsPerStage;
	boolean paused, finished;
	boolean leftHeld, rightHeld, upHeld, downHeld, fireHeld, jumped, attacking, guarding;
	boolean[] clearedStages;
}
