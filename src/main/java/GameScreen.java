import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import game.GameData;

/**
 * The game's screen: the story pages, the battles with their dialogues, and the menu. A thread
 * ticks the game every 100 ms until the game quits.
 */
public class GameScreen extends Canvas implements Runnable {

	/**
	 * lines a story page shows
	 */
	static final int PAGE_LINES = 4;

	/**
	 * the right soft key, which opens the menu
	 */
	static final int KEY_MENU = -7;

	// what the screen shows; the menu and its pages come last
	static final int STORY = 0;
	static final int DIALOGUE = 1;
	static final int FIGHT = 2;
	static final int END = 3; // the about page after the ending
	static final int MENU = 4;
	static final int CONTROLS = 5;
	static final int ABOUT = 6;

	// the MIDlet attributes, filled by GameMIDlet.startApp()
	String appName;
	String version;
	String vendor;

	int state = STORY;
	int back; // what the menu was opened from
	int selected; // the menu item
	boolean running = true;
	Random random = new Random();

	// the story shown (index into GameData.storyText) and its page
	int story;
	int page;

	// the battle (index into GameData.dialogues) and its speech
	int battle;
	int speech;

	int level; // index into GameData.levelStats
	int experience;
	int magic = 1; // the animation code of the selected magic
	int animation; // the animation playing, 0 for none
	int frame;
	int ticks;

	int playerX;
	int playerY;
	int[] enemyX;
	int[] enemyY;
	int enemies; // enemies alive, the first ones in enemyX and enemyY

	public GameScreen(GameMIDlet midlet) {
		setFullScreenMode(true);
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			tick();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One step of the fight: the animation's next frame, and once a second the enemies' jumps.
	 * Only the fight changes by itself, so the other pages are repainted by their keys alone.
	 */
	synchronized void tick() {
		if (state != FIGHT) {
			return;
		}
		if (animation != 0) {
			if (++frame == GameData.animations[animation].length) {
				animation = 0;
			} else {
				strike();
			}
		}
		if (++ticks % 10 == 0) {
			int[][] moves = GameData.moveOffsets[Math.min(level, GameData.moveOffsets.length - 1)];
			for (int i = 0; i < enemies; i++) {
				int[] move = moves[random.nextInt(moves.length)];
				enemyX[i] = inside(enemyX[i] + move[0], getWidth());
				enemyY[i] = inside(enemyY[i] + move[1], getHeight());
			}
		}
		if (enemies == 0) {
			if (++battle < GameData.dialogues.length) {
				state = DIALOGUE;
				speech = 0;
			} else {
				story = 1;
				page = 0;
				state = STORY;
			}
		}
		repaint();
	}

	// kills the enemies that a square of the animation's frame overlaps
	void strike() {
		byte[] base = GameData.animations[animation][0];
		byte[] squares = GameData.animations[animation][frame];
		int size = GameData.defaultSize;
		for (int s = 0; s + 2 < squares.length; s += 3) {
			int x = playerX + base[0] + squares[s + 1];
			int y = playerY + base[1] + squares[s + 2];
			for (int i = enemies - 1; i >= 0; i--) {
				if (Math.abs(enemyX[i] - x) < size && Math.abs(enemyY[i] - y) < size) {
					enemies--;
					enemyX[i] = enemyX[enemies];
					enemyY[i] = enemyY[enemies];
					experience += 100;
					if (experience >= GameData.levelStats[level][5]) {
						level++;
					}
				}
			}
		}
	}

	// a coordinate moved back so that a square stays on a screen side of this length
	static int inside(int position, int length) {
		return Math.max(0, Math.min(position, length - GameData.defaultSize));
	}

	void startFight() {
		int size = GameData.defaultSize;
		enemies = battle + 1;
		enemyX = new int[enemies];
		enemyY = new int[enemies];
		for (int i = 0; i < enemies; i++) {
			enemyX[i] = random.nextInt(getWidth() - size + 1);
			enemyY[i] = random.nextInt(getHeight() / 2 - size + 1);
		}
		playerX = (getWidth() - size) / 2;
		playerY = getHeight() - size;
		animation = 0;
		state = FIGHT;
	}

	/**
	 * The lines of text the screen shows now.
	 */
	String[] text() {
		if (state == STORY) {
			return copy(GameData.storyText[story], page * PAGE_LINES, PAGE_LINES);
		} else if (state == DIALOGUE) {
			return GameData.dialogues[battle][speech];
		} else if (state == FIGHT) {
			return new String[] { GameData.status[0] + (level + 1) + GameData.status[1] + experience + "/"
					+ GameData.levelStats[level][5] + GameData.status[2] + magic };
		} else if (state == MENU) {
			return GameData.menu;
		} else if (state == CONTROLS) {
			return GameData.controls;
		}
		String[] lines = new String[3 + GameData.credits.length];
		lines[0] = appName;
		lines[1] = version;
		lines[2] = vendor;
		System.arraycopy(GameData.credits, 0, lines, 3, GameData.credits.length);
		return lines;
	}

	// count lines of source from start, or as many as there are
	static String[] copy(String[] source, int start, int count) {
		String[] lines = new String[Math.min(count, source.length - start)];
		System.arraycopy(source, start, lines, 0, lines.length);
		return lines;
	}

	protected synchronized void paint(Graphics g) {
		int size = GameData.defaultSize;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (state == FIGHT) {
			// placeholder squares for the missing art
			g.setColor(0xCC0000);
			for (int i = 0; i < enemies; i++) {
				g.fillRect(enemyX[i], enemyY[i], size, size);
			}
			g.setColor(0x0000CC);
			g.fillRect(playerX, playerY, size, size);
			if (animation != 0 && frame > 0) {
				byte[] base = GameData.animations[animation][0];
				byte[] squares = GameData.animations[animation][frame];
				g.setColor(0xFF9900);
				for (int s = 0; s + 2 < squares.length; s += 3) {
					g.fillRect(playerX + base[0] + squares[s + 1], playerY + base[1] + squares[s + 2], size, size);
				}
			}
		}
		// the status line of a fight in a small font
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, state == FIGHT ? Font.SIZE_SMALL : Font.SIZE_MEDIUM));
		String[] lines = text();
		int height = g.getFont().getHeight();
		for (int i = 0; i < lines.length; i++) {
			g.setColor(0x000000);
			if (state == MENU && i == selected) {
				g.fillRect(0, 2 + i * height, getWidth(), height);
				g.setColor(0xFFFFFF);
			}
			g.drawString(lines[i], 2, 2 + i * height, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		if (keyCode == KEY_MENU) {
			if (state < MENU) {
				back = state;
				selected = 0;
				state = MENU;
			}
			repaint();
			return;
		}
		int action = getGameAction(keyCode);
		boolean up = keyCode == KEY_NUM2 || action == UP;
		boolean down = keyCode == KEY_NUM8 || action == DOWN;
		boolean fire = keyCode == KEY_NUM5 || action == FIRE;
		int size = GameData.defaultSize;
		if (state == FIGHT) {
			if (up || down) {
				playerY = inside(playerY + (up ? -size : size), getHeight());
			} else if (keyCode == KEY_NUM4 || action == LEFT) {
				playerX = inside(playerX - size, getWidth());
			} else if (keyCode == KEY_NUM6 || action == RIGHT) {
				playerX = inside(playerX + size, getWidth());
			} else if (fire) {
				play(3); // the sword
			} else if (keyCode == KEY_NUM3) {
				play(magic);
			} else if (keyCode == KEY_NUM9) {
				magic = magic % (GameData.animations.length - 1) + 1;
			}
		} else if (state == MENU) {
			if (up) {
				selected = Math.max(selected - 1, 0);
			} else if (down) {
				selected = Math.min(selected + 1, GameData.menu.length - 1);
			} else if (fire) {
				pick();
			}
		} else if (fire) {
			next();
		}
		repaint();
	}

	void play(int code) {
		animation = code;
		frame = 0;
	}

	// the menu's selected item
	void pick() {
		if (selected == 0) {
			state = back;
		} else if (selected == 1) {
			state = CONTROLS;
		} else if (selected == 2) {
			state = ABOUT;
		} else {
			running = false;
			GameMIDlet.quit();
		}
	}

	// what 5 does on a page of text
	void next() {
		if (state == STORY) {
			if (++page * PAGE_LINES >= GameData.storyText[story].length) {
				if (story == 0) {
					battle = 0;
					speech = 0;
					state = DIALOGUE;
				} else {
					state = END;
				}
			}
		} else if (state == DIALOGUE) {
			if (++speech == GameData.dialogues[battle].length) {
				startFight();
			}
		} else if (state == END) {
			// a new game
			story = 0;
			page = 0;
			level = 0;
			experience = 0;
			state = STORY;
		} else {
			state = MENU; // from the controls or the about page
		}
	}

}
