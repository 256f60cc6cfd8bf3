/*
 * Runs the startup sequence as a state machine. State 0 shows a logo on white, state 1 a sound
 * on/off choice, and state 2 the title image with a blinking prompt and sound. A thread created
 * with the object and started on the first showNotify advances tick and state every 100 ms while
 * visible, then repaints. paint loads each image lazily and drops the previous state's image. Key
 * and touch input commit the sound choice and, once finished, hand control to the game through
 * updateResume. The loop ends when the thread field is cleared.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends FullCanvas implements Runnable {
	public SplashScreen(HelBoy game) {
		setFullScreenMode(true);

		this.game = game;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		initLayout();
	}

	public void initLayout() {
		width = 240;
		height = 400;
		okX = 2;
		bottomY = height - 1;
		soundY = 150;
	}

	/**
	 * Stops sound 1 and releases images; run does not tick while visible is false.
	 */
	public void hideNotify() {
		game.stopSound(1);
		visible = false;
		releaseImages();
	}

	public void showNotify() {
		setFullScreenMode(true);
		loadImages();

		// A Thread can be started only once, so the started flag and isAlive both guard against a
		// second start.
		if (!started && !thread.isAlive()) {
			thread.start();
		}
		visible = true;
	}

	public void loadImages() {
		try {

			upArrow = Image.createImage("/upArrow.png");
			downArrow = Image.createImage("/downArrow.png");

		} catch (Exception e) {
			System.out.println("in wc create image     " + e);
		}

	}

	public void releaseImages() {
		frontImage = null;
		logoImage = null;
		formImage = null;
		upArrow = null;
		downArrow = null;
		System.gc();

	}

	public void run() {
		while (Thread.currentThread() == thread) {
			started = true;
			try {
				if (visible) {

					switch (state) {
					// Since tick starts at 1, the logo stays for 19 ticks, roughly two seconds.
					// The title state then begins, and finished lets key presses through.
					case 0:
						tick++;
						if (tick >= 20) {
							finished = true;
							state = 2;
							tick = 0;
						}
						break;
					case 1:

						if (soundOn) {
							tick++;
							if (tick > 2) {
								tick = 0;
							}

						}

						break;
					case 2:
						// tick cycles 2 to 10 and back to 2; paint hides the prompt when tick is 5
						// or 10, which makes it blink.
						if (tick < 10) {
							tick++;
						} else {
							tick = 2;
						}

						break;
					}

					repaint();
					synchronized (this) {
						wait(100);
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * In the sound choice, Ok or fire stores the opposite of soundOn as the muted setting and
	 * jumps to the title, while UP or DOWN toggles the choice. Once finished, a key with tick
	 * above 1 resets tick to 0 and calls updateResume. Another press then counts only after the
	 * run loop has ticked twice.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == game.softKeyOne || keyCode == game.fireKey) {
			if (interactive) {
				finished = true;
				state = 2;
				interactive = false;
				game.settings.soundMuted = !soundOn;
			}
		}
		if (interactive) {
			switch (getGameAction(keyCode)) {

			case Canvas.DOWN:
			case Canvas.UP:
				soundOn = !soundOn;
				repaint();
				break;
			}
		}

		if (finished) {
			if (tick > 1) {
				tick = 0;
				game.updateResume();
			}
		}
	}

	/**
	 * The two arrow boxes, and a thin band between them, toggle sound through the up and down
	 * keys. The bottom-left box acts as Ok, and in the title state any touch on the 240x400 screen
	 * acts as Ok.
	 */
	protected void pointerPressed(int x, int y) {
		System.out.println("x=" + x + "y=" + y);
		if (x >= 93 && y >= 110)
			if (x <= 140 && y <= 145) {
				keyPressed(game.upKey);
			}

		if (x >= 93 && y >= 160)
			if (x <= 140 && y <= 200) {
				keyPressed(game.downKey);
			}

		if (x >= 70 && y >= 147)
			if (x <= 175 && y <= 150) {
				keyPressed(game.downKey);
			}
		if (x >= 1 && y >= 370)
			if (x <= 40 && y <= 400) {
				keyPressed(game.softKeyOne);
			}
		if (state == 2) {
			if (x >= 0 && x <= 240) {
				if (y >= 0 && y <= 400) {
					keyPressed(game.softKeyOne);
				}
			}
		}
	}

	public void paint(Graphics g) {
		try {
			g.setFont(font);

			switch (state) {
			case 0:
				if (logoImage == null) {
					logoImage = Image.createImage("/logo.png");
				}
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, width, height);
				g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				logoImage = null;
				if (formImage == null) {
					formImage = Image.createImage("/form.png");
				}
				if (formImage != null) {
					g.drawImage(formImage, 0, 0, 0);
				}
				g.drawImage(upArrow, width / 2, soundY - BitmapFont.getLineHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawImage(downArrow, width / 2, soundY + BitmapFont.getLineHeight() + 5, Graphics.HCENTER | Graphics.TOP);
				BitmapFont.drawAlignedString(g, "Sound", width / 2, 45, Graphics.TOP | Graphics.HCENTER, BitmapFont.defaultFlags);
				if (soundOn) {
					BitmapFont.drawAlignedString(g, "Sound On", width / 2, soundY, Graphics.VCENTER | Graphics.HCENTER, BitmapFont.defaultFlags);
				} else {
					BitmapFont.drawAlignedString(g, "Sound Off", width / 2, soundY, Graphics.VCENTER | Graphics.HCENTER, BitmapFont.defaultFlags);
				}
				BitmapFont.drawAlignedString(g, "Ok", okX, bottomY, Graphics.BOTTOM | Graphics.LEFT, BitmapFont.defaultFlags);
				break;
			case 2:
				formImage = null;
				if (frontImage == null) {
					frontImage = Image.createImage("/front.jpg");
				}
				// Sound 1 is requested on every title-state frame; hideNotify stops it.
				game.playSound(1);
				if (frontImage != null) {
					g.drawImage(frontImage, 0, 0, 0);
				}
				if (tick % 5 != 0)
					BitmapFont.drawAlignedString(g, "Touch on screen to continue", width / 2, height, Graphics.BOTTOM | Graphics.HCENTER, BitmapFont.defaultFlags);

				break;
			}

		} catch (Exception e) {
			// Any drawing failure, such as an image that could not be loaded, falls back to a
			// plain text line.
			BitmapFont.drawAlignedString(g, "This is splash Screen", 0, height / 2, Graphics.LEFT | Graphics.TOP, BitmapFont.defaultFlags);

			System.out.println("error in welcome paint " + e);
		}
	}

	Image frontImage;
	/**
	 * Static, so all instances share the size, and each constructor sets it again.
	 */
	static int width;
	static int height;
	int okX;
	int bottomY;
	/**
	 * Created with the object; run compares against this field, so setting it to null ends the
	 * loop.
	 */
	Thread thread = new Thread(this);
	boolean started = false;
	boolean visible;
	boolean interactive = false;
	boolean finished;
	boolean soundOn = true;
	private int tick = 1;
	Image logoImage;
	Image formImage;
	Image upArrow;
	Image downArrow;
	Font font;
	short soundY;
	byte state = 0;
	private HelBoy game;
}
