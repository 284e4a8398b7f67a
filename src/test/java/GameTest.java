/*
 * Tests that drive a GameScreen started in MicroEmulator by calling keyPressed and tick directly
 * and reading its fields and text(), not the painted screen. Each test starts the MIDlet afresh
 * with start(). From there, fight() and win() walk it to the first fight and through battles.
 * Where a test places the player or enemies itself, it holds the screen's lock so the game
 * thread's own tick cannot move them before the strike.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.Headless;

import game.GameData;

public class GameTest {

	static final int SIZE = GameData.defaultSize;

	// starts the MIDlet in MicroEmulator as the phone would, with the jar's attributes
	static GameScreen start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "src/main/jad/game.jad", "GameMIDlet" });
		return GameMIDlet.instance.screen;
	}

	static void press(GameScreen screen, int key, int times) {
		for (int i = 0; i < times; i++) {
			screen.keyPressed(key);
		}
	}

	// the intro's seven pages and the first battle's speeches, up to its fight
	static GameScreen fight() {
		GameScreen screen = start();
		// The intro has seven pages, so the seventh press turns page to 7, and 7 * 4 reaches the
		// intro's length, which opens the first dialogue; the last of the dialogue's presses calls
		// startFight.
		press(screen, Canvas.KEY_NUM5, 7 + GameData.dialogues[0].length);
		return screen;
	}

	// each enemy struck with the sword where it stands
	static void win(GameScreen screen) {
		// The loop ends only when enemies is 0, and that same tick then moves on to the next
		// dialogue, or after the last battle to the ending story.
		synchronized (screen) {
			while (screen.enemies > 0) {
				screen.playerX = screen.enemyX[0];
				screen.playerY = screen.enemyY[0];
				// Fire plays animation 3 from frame 0; the tick below advances it to frame 1 and
				// calls strike, which scores 100 per kill.
				screen.keyPressed(Canvas.KEY_NUM5);
				screen.tick();
			}
		}
	}

	/**
	 * Only as many lines as text() returns are compared, so a short last page checks just its own
	 * lines.
	 */
	static void assertShows(GameScreen screen, String[] lines, int from) {
		String[] text = screen.text();
		for (int i = 0; i < text.length; i++) {
			assertEquals(lines[from + i], text[i]);
		}
	}

	@Test
	public void introTurnsThroughItsPages() {
		GameScreen screen = start();
		String[] intro = GameData.storyText[0];
		for (int page = 0; page < 7; page++) {
			assertEquals(4, screen.text().length);
			assertShows(screen, intro, page * 4);
			screen.keyPressed(Canvas.KEY_NUM5);
		}
	}

	@Test
	public void menuShowsControlsAndContinuesOnTheSamePage() {
		GameScreen screen = start();
		screen.keyPressed(Canvas.KEY_NUM5);
		screen.keyPressed(GameScreen.KEY_MENU);
		assertArrayEquals(GameData.menu, screen.text());
		press(screen, Canvas.KEY_NUM8, 1);
		press(screen, Canvas.KEY_NUM5, 1);
		assertArrayEquals(GameData.controls, screen.text());
		press(screen, Canvas.KEY_NUM5, 1);
		assertArrayEquals(GameData.menu, screen.text());
		press(screen, Canvas.KEY_NUM2, 2); // up, past the first item
		press(screen, Canvas.KEY_NUM5, 1);
		assertShows(screen, GameData.storyText[0], 4);
	}

	@Test
	public void aboutShowsTheJarsAttributesAndCreditsAndSelectionStopsAtTheLastItem() {
		GameScreen screen = start();
		screen.keyPressed(GameScreen.KEY_MENU);
		// Down stops at menu.length - 1; with four items, one up from 3 lands on item 2, the about
		// page.
		press(screen, Canvas.KEY_NUM8, 5); // down, past the last item
		press(screen, Canvas.KEY_NUM2, 1);
		press(screen, Canvas.KEY_NUM5, 1);
		String[] text = screen.text();
		assertArrayEquals(new String[] { "Game", "1.0", "Game" }, new String[] { text[0], text[1], text[2] });
		for (int i = 0; i < GameData.credits.length; i++) {
			assertEquals(GameData.credits[i], text[3 + i]);
		}
	}

	@Test
	public void exitQuitsTheMIDletAndStopsTheGame() {
		GameScreen screen = start();
		screen.keyPressed(GameScreen.KEY_MENU);
		press(screen, Canvas.KEY_NUM8, 3);
		press(screen, Canvas.KEY_NUM5, 1);
		assertNull(GameMIDlet.instance);
		// pick clears running before quitting, so the game thread's loop ends after its current
		// sleep.
		assertFalse(screen.running);
	}

	@Test
	public void introLeadsToTheFirstDialogueThenItsFight() {
		GameScreen screen = start();
		press(screen, Canvas.KEY_NUM5, 7);
		assertArrayEquals(GameData.dialogues[0][0], screen.text());
		press(screen, Canvas.KEY_NUM5, GameData.dialogues[0].length);
		assertEquals(1, screen.enemies);
		// startFight draws each enemy's y from 0 to height / 2 - SIZE, keeping it in the top half.
		assertTrue(screen.enemyY[0] + SIZE <= screen.getHeight() / 2);
		assertEquals((screen.getWidth() - SIZE) / 2, screen.playerX);
		assertEquals(screen.getHeight() - SIZE, screen.playerY);
	}

	@Test
	public void playerMovesASquareAKeyAndStopsAtTheEdge() {
		GameScreen screen = fight();
		int x = screen.playerX;
		int y = screen.playerY;
		press(screen, Canvas.KEY_NUM6, 1);
		assertEquals(x + SIZE, screen.playerX);
		press(screen, Canvas.KEY_NUM2, 1);
		assertEquals(y - SIZE, screen.playerY);
		// The second down would go below the screen, and inside holds playerY at height - SIZE.
		press(screen, Canvas.KEY_NUM8, 2);
		assertEquals(y, screen.playerY);
		press(screen, Canvas.KEY_NUM4, screen.getWidth());
		assertEquals(0, screen.playerX);
	}

	@Test
	public void swordKillWinsTheBattleAndLeadsToTheNextDialogue() {
		GameScreen screen = fight();
		win(screen);
		assertEquals(100, screen.experience);
		assertArrayEquals(GameData.dialogues[1][0], screen.text());
	}

	@Test
	public void magicChangesWith9AndComesBackTo1AndCastsWith3() {
		GameScreen screen = fight();
		int last = GameData.animations.length - 1;
		// 9 sets magic to magic % last + 1; from 1, last - 1 presses reach last, and two more wrap
		// round to 1 and then 2.
		press(screen, Canvas.KEY_NUM9, last - 1);
		assertEquals(last, screen.magic);
		press(screen, Canvas.KEY_NUM9, 2);
		assertEquals(2, screen.magic);
		// Moving up a square lets the enemy placed one square below still stand on the bottom row.
		press(screen, Canvas.KEY_NUM2, 1);
		synchronized (screen) {
			// code 2 draws its square at its base point (0, 1): it reaches an enemy a square below
			screen.enemyX[0] = screen.playerX;
			screen.enemyY[0] = screen.playerY + SIZE;
			screen.keyPressed(Canvas.KEY_NUM3);
			screen.tick();
		}
		assertEquals(100, screen.experience);
	}

	@Test
	public void tenKillsRaiseTheLevel() {
		GameScreen screen = fight();
		// Battle n has n + 1 enemies, so battles 0 to 3 give 1 + 2 + 3 + 4 = 10 kills, 1000
		// experience and level 1; the status shows level + 1 = 2.
		for (int battle = 1; battle <= 4; battle++) {
			win(screen);
			press(screen, Canvas.KEY_NUM5, GameData.dialogues[battle].length);
		}
		assertEquals(1, screen.level);
		assertEquals(GameData.status[0] + 2 + GameData.status[1] + "1000/4500" + GameData.status[2] + 1,
				screen.text()[0]);
	}

	@Test
	public void lastBattleLeadsToTheEndingCreditsAndANewGame() {
		GameScreen screen = fight();
		for (int battle = 1; battle < GameData.dialogues.length; battle++) {
			win(screen);
			press(screen, Canvas.KEY_NUM5, GameData.dialogues[battle].length);
		}
		win(screen);
		// The ending has four pages; the fourth press turns to the END page, whose first line is
		// the app name.
		for (int page = 0; page < 4; page++) {
			assertShows(screen, GameData.storyText[1], page * 4);
			screen.keyPressed(Canvas.KEY_NUM5);
		}
		assertEquals("Game", screen.text()[0]);
		screen.keyPressed(Canvas.KEY_NUM5);
		assertShows(screen, GameData.storyText[0], 0);
		assertEquals(0, screen.level);
		assertEquals(0, screen.experience);
	}

	@Test
	public void enemiesJumpOnceASecondAndStayOnTheScreen() {
		GameScreen screen = fight();
		int right = screen.getWidth() - SIZE;
		int bottom = screen.getHeight() - SIZE;
		synchronized (screen) {
			screen.enemyX[0] = right / 2;
			// Ten ticks in a row always include exactly one where ticks % 10 is 0, whatever the
			// count stood at, so each group gives exactly one jump.
			for (int tick = 0; tick < 10; tick++) {
				screen.tick();
			}
			assertTrue(screen.enemyX[0] != right / 2);
			for (int jump = 0; jump < 20; jump++) {
				// Each round starts at the bottom-right corner, so any jump outward must be pulled
				// back by inside.
				screen.enemyX[0] = right;
				screen.enemyY[0] = bottom;
				for (int tick = 0; tick < 10; tick++) {
					screen.tick();
				}
				assertTrue(screen.enemyX[0] <= right && screen.enemyY[0] <= bottom);
			}
		}
	}
}
