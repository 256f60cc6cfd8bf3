/*
 * Draws a full-screen menu: a title, a scrolling list of item labels with cover and sword images,
 * and the command labels on the two soft keys. An animated sword cursor marks the selected row.
 * Key and touch input move the selection, which wraps at both ends, and forward the primary or
 * secondary command to the listener. scrollToSelection keeps the window firstVisible..lastVisible,
 * up to visibleRows rows, around the selected item. While game.exitRequested is set, only an exit
 * question with Yes and No is shown, and the soft keys answer it. A thread repaints every 100 ms
 * while the menu is shown and waits while it is hidden.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends FullCanvas implements Runnable {
	public MenuScreen(String title, HelBoy game) {
		setFullScreenMode(true);
		this.title = title;
		this.game = game;
		initLayout();
	}

	// Sets the fixed screen layout values.
	public void initLayout() {
		// Fixed 240x400 size. Because rowHeight is 0, rows sit rowSpacing 40 px apart: row j
		// starts at 80 + 40j, and at most six rows are visible.
		width = 240;
		height = 400;

		topY = 80;
		centerX = width / 2;

		rowSpacing = 40;
		visibleRows = 6;

		softLeftX = 2;
		softY = height - 1;

		scrollSpeed = 228;
		titleY = 10;

		iconOffset = 30;
		textBaseline = 13;
		cursorX = 55;
		arrowY = 6;
		textGap = 5;
	}

	/**
	 * While the exit question is showing, soft key one or FIRE ends the app and soft key two
	 * dismisses the question. Otherwise they run the primary and secondary commands, and only when
	 * a listener is set.
	 */
	public void keyPressed(int keyCode) {

		if (keyCode == game.softKeyOne || getGameAction(keyCode) == FIRE) {
			if (game.exitRequested) {
				game.destroyApp(true);
			} else if (primaryCommand != null && commandListener != null) {
				commandListener.commandAction(primaryCommand, this);
			}
		} else if (keyCode == game.softKeyTwo) {
			if (game.exitRequested) {
				game.exitRequested = false;
			} else if (secondaryCommand != null && commandListener != null) {
				commandListener.commandAction(secondaryCommand, this);
			}
			repaint();
		}
		switch (getGameAction(keyCode)) {
		case UP:
			if (itemCount > 0) {
				// Resetting arrowState replays the cursor slide for the new selection.
				arrowState = 0;
				movedDown = false;
				movedUp = true;

				// Java's % keeps the sign, so adding itemCount makes the wrap land on the last
				// item: with 5 items, 0 - 1 gives (-1 % 5 + 5) % 5 = 4.
				int next = selected - 1;
				selected = ((next % itemCount) + itemCount) % itemCount;

				scrollToSelection();
				repaint();
			}
			break;

		case DOWN:
			if (itemCount > 0) {
				arrowState = 0;
				movedUp = false;
				movedDown = true;

				selected = (selected + 1) % itemCount;

				scrollToSelection();
				repaint();
			}
			break;
		}

	}

	/**
	 * Each row band sets selected and then acts as soft key one. With a resumable game, row 0
	 * resumes (started becomes true) and row 1 starts anew (started becomes false); otherwise row
	 * 0 starts a new game. The bottom-left and bottom-right corners act as the two soft keys.
	 */
	protected void pointerPressed(int x, int y) {
		System.out.println("x=" + x + "y=" + y);
		if (game.canResume) {
			if (x >= 5 && y >= 84)
				if (x <= 225 && y <= 118) {
					System.out.println("click on resume");
					game.started = true;
					selected = 0;
					keyPressed(game.softKeyOne);
				}

			if (x >= 5 && y >= 125)
				if (x <= 225 && y <= 154) {
					selected = 1;
					game.started = false;
					keyPressed(game.softKeyOne);
				}
			if (x >= 5 && y >= 166)
				if (x <= 225 && y <= 194) {
					selected = 2;
					keyPressed(game.softKeyOne);
				}

			if (x >= 5 && y >= 204)
				if (x <= 225 && y <= 238) {
					selected = 3;
					keyPressed(game.softKeyOne);
				}
		} else {
			if (x >= 5 && y >= 84)
				if (x <= 225 && y <= 118) {
					System.out.println("click on new game");
					selected = 0;
					game.started = false;
					keyPressed(game.softKeyOne);
				}

			if (x >= 5 && y >= 125)
				if (x <= 225 && y <= 154) {
					selected = 1;
					keyPressed(game.softKeyOne);
				}
			if (x >= 5 && y >= 166)
				if (x <= 225 && y <= 194) {
					selected = 2;
					keyPressed(game.softKeyOne);
				}

			if (x >= 5 && y >= 205)
				if (x <= 225 && y <= 232) {
					selected = 3;
					keyPressed(game.softKeyOne);
				}

			if (x >= 5 && y >= 241)
				if (x <= 225 && y <= 288) {
					selected = 4;
					keyPressed(game.softKeyOne);
				}
		}
		if (x >= 1 && y >= 380) {
			if (x <= 48 && y <= 400) {
				keyPressed(game.softKeyOne);
			}
		}

		if (x >= 204 && y >= 380) {
			if (x <= 238 && y <= 400) {
				keyPressed(game.softKeyTwo);

			}
		}
		// With a resumable game, the band from y 250 to 278 selects item 4.
		if (game.canResume && x >= 5 && y >= 250) {
			if (x <= 225 && y <= 278) {
				selected = 4;
				keyPressed(game.softKeyOne);
			}
		}
	}

	/**
	 * Clearing the splash thread field ends its run loop, and its images are released before this
	 * menu loads its own. The repaint thread is created once; later shows wake it from wait() with
	 * notify, which must hold this object's lock.
	 */
	public void showNotify() {
		setFullScreenMode(true);
		game.splash.thread = null;
		game.splash.releaseImages();
		game.helpBox.onPause();
		game.game.onMenuShown();
		loadImages();
		running = true;

		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else

		{
			synchronized (this) {
				notify();
			}
		}
	}

	/**
	 * Clearing running parks the run loop in wait(). Images are dropped while the menu is hidden
	 * and reloaded by the next showNotify.
	 */
	public void hideNotify() {
		running = false;

		releaseImages();
	}

	/**
	 * Loads only the missing images; failures are ignored and leave those fields null.
	 */
	public void loadImages() {
		try {

			if (background == null)
				background = Image.createImage("/menu/menu_bg.jpg");

			if (coverImage == null)
				coverImage = Image.createImage("/menu/sword_cover.png");

			if (swordImage == null)
				swordImage = Image.createImage("/menu/sword.png");

		} catch (Exception e) {
		}

	}

	public void releaseImages() {
		background = null;
		coverImage = null;
		swordImage = null;
		System.gc();
	}

	/**
	 * Repaints every 100 ms while shown, which drives the cursor animation, and blocks in wait()
	 * while hidden until showNotify calls notify. The loop ends once thread refers to another
	 * thread or to null.
	 */
	public void run() {
		while (Thread.currentThread() == thread) {
			try {
				if (running) {
					repaint();

					synchronized (this) {
						wait(100);
					}
				} else {
					synchronized (this) {
						wait();
					}
				}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Draws the selected row's sword at x 200, then 198, then 197 on the following frames, and
	 * keeps it there, so after each move the sword slides left three pixels. row is the on-screen
	 * row, which gives y = 86 + 40 * row with the fixed layout.
	 */
	public void drawSwordCursor(Graphics graphics, int row) {
		switch (arrowState) {
		case 0:
			graphics.drawImage(swordImage, width - 40, arrowY + topY + row * (rowHeight + rowSpacing), Graphics.HCENTER | Graphics.TOP);
			arrowState++;
			break;
		case 1:
			graphics.drawImage(swordImage, width - 42, arrowY + topY + row * (rowHeight + rowSpacing), Graphics.HCENTER | Graphics.TOP);
			arrowState++;
			break;
		case 2:
			graphics.drawImage(swordImage, width - 43, arrowY + topY + row * (rowHeight + rowSpacing), Graphics.HCENTER | Graphics.TOP);
			arrowState = 2;
			break;
		}
	}

	/**
	 * j counts screen rows, so the item at firstVisible is always drawn at topY. Item text is
	 * centred at x 85, 13 px below the row top, and unselected rows show the sword centred at x
	 * 185. While exit is requested, only the question and the Yes and No labels are drawn.
	 */
	public void paint(Graphics g) {

		try {
			g.setFont(font);
			int j = 0;

			if (background != null) {
				g.drawImage(background, 0, 0, bgAnchor);
			}
			if (!game.exitRequested) {

				g.setColor(0, 0, 0);

				if (title != null) {
					BitmapFont.drawAlignedString(g, title, width / 2, titleY, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);

				}

				for (int i = firstVisible; i <= lastVisible; i++) {
					if (selected == i) {
						drawSwordCursor(g, j);
						g.drawImage(coverImage, width / 2 - iconOffset, (topY + j * (rowHeight + rowSpacing)), Graphics.HCENTER | Graphics.TOP);
						g.setColor(255, 242, 0);
					} else {
						g.drawImage(swordImage, width - cursorX, arrowY + topY + j * (rowHeight + rowSpacing), Graphics.HCENTER | Graphics.TOP);

					}
					g.drawImage(coverImage, width / 2 - iconOffset, (topY + j * (rowHeight + rowSpacing)), Graphics.HCENTER | Graphics.TOP);
					BitmapFont.drawAlignedString(g, items[i], width / 2 - iconOffset - textGap, textBaseline + topY + j * (rowHeight + rowSpacing), Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);
					j++;
				}
				g.setColor(0, 0, 0);

				// Left soft key command (if any)

				if (primaryCommand != null) {
					BitmapFont.drawAlignedString(g, primaryCommand.getLabel(), softLeftX, softY, Graphics.BOTTOM | Graphics.LEFT, BitmapFont.defaultFlags);
				}
				if (secondaryCommand != null) {
					BitmapFont.drawAlignedString(g, secondaryCommand.getLabel(), width - softLeftX, softY, Graphics.BOTTOM | Graphics.RIGHT, BitmapFont.defaultFlags);
				}
				// Optional up/down arrows for scrolling indication
				if (firstVisible > 0 && upArrow != null) {
					g.drawImage(upArrow, game.helpBox.centerX, game.helpBox.footerTop - downArrow.getHeight() - 2, Graphics.HCENTER | Graphics.BOTTOM);
				}
				if (lastVisible < itemCount - 1 && downArrow != null) {
					g.drawImage(downArrow, game.helpBox.centerX, game.helpBox.footerTop, Graphics.HCENTER | Graphics.BOTTOM);
				}
			} else {
				BitmapFont.drawAlignedString(g, "Do you want to Exit ?", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP, BitmapFont.defaultFlags);
				BitmapFont.drawAlignedString(g, "Yes", softLeftX, softY, Graphics.BOTTOM | Graphics.LEFT, BitmapFont.defaultFlags);

				BitmapFont.drawAlignedString(g, "No", width - softLeftX, softY, Graphics.BOTTOM | Graphics.RIGHT, BitmapFont.defaultFlags);

			}
		} catch (Exception e) {
			System.out.println("ex in paint MENU  " + e);
		}
	}

	public void removeCommand(Command command) {
		if (command == primaryCommand)
			primaryCommand = null;
		else if (command == secondaryCommand)
			secondaryCommand = null;
	}

	/**
	 * BACK, CANCEL and EXIT go to the right soft key and everything else to the left; a newer
	 * command replaces the one in its slot.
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
	 * Appends the item and extends the visible window while it has fewer than visibleRows rows.
	 * The second item moves lastVisible from 0 to 1, and from the seventh item on the window stays
	 * at 0..5.
	 */
	public void addItem(String item) {
		items[itemCount] = item;
		itemCount++;
		if ((lastVisible - firstVisible) < (visibleRows - 1) && lastVisible < itemCount - 1) {
			lastVisible++;
		}
	}

	public void setTitle(String t) {
		title = t;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int item, boolean refresh) {
		selected = item;
	}

	public int getItemCount() {
		return itemCount;
	}

	/**
	 * Ignores indexes at or past itemCount. Otherwise it shifts later entries down one slot,
	 * clears the old end, and re-fits the window around the unchanged selected index.
	 */
	public void removeItem(int item) {
		if (item >= itemCount || itemCount <= 0) {
			return;
		}
		for (int i = item; i < itemCount; i++) {
			items[i] = items[i + 1];
		}
		items[itemCount] = null;
		itemCount--;
		scrollToSelection();
		repaint();
	}

	/**
	 * Moves the window just far enough to contain selected, then clamps it to 0..itemCount-1. With
	 * 10 items and window 0..5, selecting 6 gives 1..6, and wrapping from 9 to 0 gives 0..5. A
	 * window shorter than visibleRows grows upward by one row per call: with 9 items and window
	 * 4..9, the clamp gives 4..8 and the next call gives 3..8.
	 */
	private void scrollToSelection() {
		// Ensure selected item is visible and fills entire screen if possible
		if (selected < firstVisible) {
			firstVisible = selected;
			lastVisible = firstVisible + visibleRows - 1;
		} else if (selected > lastVisible) {
			lastVisible = selected;
			firstVisible = lastVisible - visibleRows + 1;
		} else {
			// Try to fill entire screen
			if ((lastVisible - firstVisible) < (visibleRows - 1)) {
				firstVisible--;
			}
		}
		if (lastVisible >= itemCount) {
			lastVisible = itemCount - 1;
		}
		if (firstVisible < 0) {
			firstVisible = 0;
		}

	}

	/**
	 * Fixed capacity of 10 item labels.
	 */
	String[] items = new String[10];
	public int width, height;
	public int topY;
	public int centerX;
	String title;
	int itemCount = 0;
	int selected = 0;
	/**
	 * Anchor for the background image; FormScreen also reads it through the game's menu.
	 */
	int bgAnchor = Graphics.TOP | Graphics.LEFT;
	int firstVisible = 0;
	int lastVisible = 0;
	Command primaryCommand;
	Command secondaryCommand;
	CommandListener commandListener;
	int rowHeight = 0;
	public int rowSpacing;
	int visibleRows;
	Image upArrow;
	Image downArrow;
	int softLeftX;
	int softY;
	Thread thread;
	private boolean running;
	Image background;
	Image coverImage;
	Image swordImage;
	HelBoy game;

	short scrollSpeed;

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	byte mode = 0;
	byte titleY, iconOffset = 30, textBaseline = 13, cursorX = 55, arrowY = 6;
	/**
	 * Cursor animation step from 0 to 2, read and advanced by drawSwordCursor.
	 */
	int arrowState = 0;
	boolean movedUp = false;
	boolean movedDown = false;
	byte textGap = 5;
	boolean visible = true;

}
