/*
 * Shows a title and a block of word-wrapped text on a full-screen canvas, with an Ok soft key that
 * forwards the primary command to a listener. wrapText fills the lines array, growing it through
 * ensureLineCapacity. paint draws the lines from firstLine down to the bottom margin and records
 * lastLine, which keyPressed checks before scrolling down. Screen id 1000 adds a level heading,
 * and screen id 130 shows a progress value instead of the text. A run loop repaints every 200 ms
 * while running is set and otherwise waits to be notified.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FormScreen extends Canvas implements Runnable {

	/**
	 * Layout values are set before images load; paint needs the game reference for the current
	 * screen id and the menu's background anchor.
	 */
	public FormScreen(HelBoy game) {
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.game = game;
		initLayout();
		loadImages();
	}

	/**
	 * Uses a fixed 240x400 size rather than querying the canvas. The text area runs from topY 78
	 * down to height minus bottomMargin, which is 340. footerTop is 365, and okY is 399, the
	 * bottom edge used with a BOTTOM anchor for the Ok label.
	 */
	public void initLayout() {
		// Load resolution-dependent layout
		width = 240;
		height = 400;
		textX = 35;
		topY = 78;
		bottomMargin = 60;
		maxTextWidth = 180;
		lineHeight = BitmapFont.getLineHeight() + 4;

		footerY = 228;
		titleY = 45;
		centerX = width / 2;

		footerTop = height - 35;
		okX = 2;
		okY = height - 1;

		levelY = 11;
	}

	public void setMessage(String s) {
		message = s;
	}

	/**
	 * Repaints about every 200 ms while running is set, and otherwise blocks in wait() until
	 * notified. The loop ends when the thread field no longer refers to the current thread;
	 * interruptions and other exceptions are ignored.
	 */
	public void run() {
		while (Thread.currentThread() == thread) {
			try {
				if (running) {
					repaint();

					synchronized (this) {
						wait(200);
					}
				} else {
					synchronized (this) {
						wait();
					}
				}
			} catch (Exception exception1) {
			}
		}
	}

	public void paint(Graphics g) {

		try {
			g.setFont(font);
			drawY = 1;
			lineIndex = 0;

			if (background != null) {
				g.drawImage(background, 0, 0, game.menu.bgAnchor);
			} else {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, width, height);
			}
			// Screen id 1000 adds a Level N heading with N from getLevel, so message must be set
			// before this screen paints.
			if (game.screen == 1000) {

				BitmapFont.drawAlignedString(g, "Level " + getLevel(), width / 2, levelY, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);

			}

			if (message != null) {
				BitmapFont.drawAlignedString(g, message, width / 2, titleY, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);
			}
			if (game.screen == 130) {
				BitmapFont.drawAlignedString(g, game.settings.progress + "", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);
			} else {
				drawY = topY;
				// A single wrapped line is centred. More lines are drawn left-aligned from
				// firstLine, one lineHeight apart, until the next line would reach the bottom
				// margin. If lineHeight were 20, lines start at 78, 98, and so on up to 318; the
				// one at 338 is skipped because 338 + 20 reaches 340, so 13 lines show.
				if (lineCount != 1) {

					lineIndex = firstLine;
					while (lineIndex < lineCount) {
						// Stop when we go past the usable text area vertically
						if (drawY + lineHeight >= height - bottomMargin)
							break;

						BitmapFont.drawAlignedString(g, lines[lineIndex], textX, drawY, Graphics.LEFT | Graphics.TOP, BitmapFont.defaultFlags);
						drawY = drawY + lineHeight;
						lineIndex++;
					}
					// One past the last line drawn; keyPressed compares it with totalLines to
					// decide whether DOWN may scroll further.
					lastLine = lineIndex;
				} else {
					BitmapFont.drawAlignedString(g, lines[0], width / 2, drawY, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);
				}
			}

			if (primaryCommand != null) {
				BitmapFont.drawAlignedString(g, "Ok", okX, okY, Graphics.BOTTOM | Graphics.LEFT, BitmapFont.defaultFlags);
			}

		} catch (Exception e) {
			System.out.println("ex in FORM paint      " + e);
			Alert a = new Alert("In Form Paint:", "" + e, null, null);
			a.setTimeout(Alert.FOREVER);
			game.display.setCurrent(a);
		}
	}

	/**
	 * Maps the four exact titles to levels 1 to 4 and anything else to 0; the comparison is
	 * case-sensitive.
	 */
	public int getLevel() {

		if (message.equals("Sword Fighting")) {
			return 1;
		}

		if (message.equals("Attack on the Train")) {
			return 2;
		}
		if (message.equals("Message to Princess")) {
			return 3;
		}
		if (message.equals("Fight with King")) {
			return 4;
		} else {
			return 0;
		}

	}

	/**
	 * Clears whichever slot holds this exact instance; any other command is ignored.
	 */
	public void removeCommand(Command command) {
		if (command == primaryCommand)
			primaryCommand = null;
		else if (command == secondaryCommand)
			secondaryCommand = null;
	}

	/**
	 * BACK, CANCEL and EXIT take the secondary slot and all other types the primary, and a newer
	 * command replaces the older one in its slot. Only the primary is drawn and triggered here.
	 */
	public void addCommand(Command command) {
		int type = command.getCommandType();
		if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) {
			secondaryCommand = command;
		} else {
			primaryCommand = command;
		}
	}

	public void setCommandListener(CommandListener listener) {

		commandListener = listener;
	}

	/**
	 * Splits input into lines no wider than maxTextWidth, as measured by BitmapFont, and resets
	 * scrolling to the top. Each word keeps its trailing space or line break, and the appended
	 * space flushes the last word. A word that overflows mid-word moves to a new line, while a
	 * word too wide for an empty line is cut there and continues on the next. For "ab cd" with
	 * room to spare, lines[0] becomes "ab cd " and lineCount ends at 1.
	 */
	public void wrapText(String input) {
		String word = "";
		char[] chars = (input + " ").toCharArray();
		firstLine = 0;
		lineCount = 0;
		lines[lineCount] = "";
		for (int i = 0; i < chars.length; i++) {
			word = word + chars[i];

			if ((BitmapFont.stringWidth(word) + BitmapFont.stringWidth(lines[lineCount])) > (maxTextWidth)) {
				if (chars[i] == ' ' || chars[i] == '\n' || chars[i] == '\r' || lines[lineCount].length() == 0) {
					if (lines[lineCount].length() > 0) {
						lineCount++;
						ensureLineCapacity(lineCount);
					} else {
						// Drops the character that overflowed and steps i back, so the next pass
						// handles it again and starts the following line with it.
						word = word.substring(0, word.length() - 1);
						i--;
					}
					lines[lineCount] = word;
					word = "";
				} else {

					lineCount++;
					ensureLineCapacity(lineCount);
					lines[lineCount] = "";
				}
			} else if (chars[i] == ' ') {
				lines[lineCount] = lines[lineCount] + word;
				word = "";
			} else if (chars[i] == '\n' || chars[i] == '\r') {
				lines[lineCount] = lines[lineCount] + word;
				lineCount++;
				ensureLineCapacity(lineCount);
				lines[lineCount] = "";
				word = "";
			}
		}
		// Turns the index of the last line into a line count, keeping a spare array slot for that
		// index.
		lineCount++;
		ensureLineCapacity(lineCount);

		totalLines = lineCount;

	}

	/**
	 * Only drags between y 65 and 315 scroll. Moving down sends the up key so earlier lines
	 * return, and moving up sends the down key. The comparison is with the y of the last press,
	 * since only pointerPressed records it.
	 */
	protected void pointerDragged(int x, int y) {

		if (y > 65 && y < 315) {

			if (y > lastPointerY) {
				keyPressed(game.upKey);

			} else if (y < lastPointerY) {
				keyPressed(game.downKey);

			}

		}
	}

	/**
	 * Touch areas along the bottom act as keys: x 0 to 40 is the Ok soft key, x 45 to 92 scrolls
	 * up and x 165 to 216 scrolls down.
	 */
	protected void pointerPressed(int x, int y) {
		lastPointerY = y;

		if (x >= 0 && y >= 375)
			if (x <= 40 && y <= 400) {
				keyPressed(game.softKeyOne);
			}

		if (x >= 45 && y >= 360) {
			if (x <= 92 && y <= 400) {
				keyPressed(game.upKey);
			}
		}

		if (x >= 165 && y >= 360) {
			if (x <= 216 && y <= 400) {
				keyPressed(game.downKey);
			}
		}

	}

	/**
	 * Grows the array by five slots when n reaches its length; callers raise lineCount one at a
	 * time, so the equality test is enough. Starting from five slots, n = 5 gives a ten-slot array
	 * that keeps the old entries.
	 */
	public void ensureLineCapacity(int n) {
		if (n == lines.length) {
			String newArray[] = new String[lines.length + 5];
			System.arraycopy(lines, 0, newArray, 0, lines.length);

			lines = newArray;
			System.gc();
		}
	}

	/**
	 * UP and DOWN move firstLine by one, never above the first line and never once the last line
	 * is on screen. The Ok soft key or FIRE forwards the primary command when both it and a
	 * listener are set.
	 */
	public void keyPressed(int keyCode) {

		switch (getGameAction(keyCode)) {
		case UP:
			if (firstLine > 0)
				firstLine--;

			break;

		case DOWN:
			if (totalLines > lastLine)
				firstLine++;
			break;

		}

		if ((keyCode == game.softKeyOne || getGameAction(keyCode) == FIRE) && primaryCommand != null && commandListener != null) {
			commandListener.commandAction(primaryCommand, this);
		}

		repaint();
	}

	/**
	 * Each image loads only if it is still null. A failure is printed and leaves the remaining
	 * fields null, and paint then fills the screen black instead of drawing a background.
	 */
	public void loadImages() {
		try {
			if (upArrow == null) {
				upArrow = Image.createImage("/upArro.png");
			}

			if (downArrow == null) {
				downArrow = Image.createImage("/downArro.png");
			}

			if (background == null)
				background = Image.createImage("/form.jpg");
		} catch (Exception e) {
			System.out.println("ex in form createimage");
		}

	}

	/**
	 * Restores full-screen mode on every show; any failure appears in an alert that stays until
	 * dismissed.
	 */
	public void showNotify() {
		try {

			setFullScreenMode(true);

			repaint();
		} catch (Exception e) {
			Alert a = new Alert("In Form sh:", "" + e, null, null);
			a.setTimeout(Alert.FOREVER);
			game.display.setCurrent(a);
		}
	}

	/**
	 * Clearing running makes the run loop block in wait() on its next pass.
	 */
	public void hideNotify() {

		running = false;
		onPause();
	}

	public void onPause() {

	}

	/**
	 * Title drawn at titleY, and also the key that getLevel maps to a level number.
	 */
	String message;
	/**
	 * Wrapped lines; only the first lineCount entries belong to the current text.
	 */
	String[] lines = new String[5];
	int lineCount;
	int firstLine;
	int totalLines;
	int lastLine;
	int width, height;
	Thread thread;
	boolean running;
	int lineIndex;
	int drawY;
	Command primaryCommand;
	Command secondaryCommand;
	CommandListener commandListener;
	Image background, downArrow, upArrow;
	int lineHeight;
	int footerY;
	int titleY;
	int textX;
	int topY;
	int bottomMargin;
	int maxTextWidth;
	int centerX;
	int footerTop;
	int okX;
	int okY;
	byte levelY = 11;
	HelBoy game;
	Font font;
	int lastPointerY;
}
