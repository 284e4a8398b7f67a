import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.GameData;

/**
 * The game's screen: it shows the story a page at a time.
 */
public class GameScreen extends Canvas {

	/**
	 * lines a story page shows
	 */
	static final int PAGE_LINES = 4;

	// the MIDlet attributes, filled by GameMIDlet.startApp()
	String appName;
	String version;
	String vendor;

	// the story shown (index into GameData.storyText) and its page
	int story;
	int page;

	public GameScreen(GameMIDlet midlet) {
		setFullScreenMode(true);
	}

	/**
	 * The lines of text the screen shows now.
	 */
	String[] text() {
		return copy(GameData.storyText[story], page * PAGE_LINES, PAGE_LINES);
	}

	// count lines of source from start, or as many as there are
	static String[] copy(String[] source, int start, int count) {
		String[] lines = new String[Math.min(count, source.length - start)];
		System.arraycopy(source, start, lines, 0, lines.length);
		return lines;
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		String[] lines = text();
		int height = g.getFont().getHeight();
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 2, 2 + i * height, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE) {
			if ((page + 1) * PAGE_LINES < GameData.storyText[story].length) {
				page++;
			}
		}
		repaint();
	}

}
