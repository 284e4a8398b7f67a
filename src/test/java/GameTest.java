import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.Headless;

import game.GameData;

public class GameTest {

	// starts the MIDlet in MicroEmulator as the phone would, with the jar's attributes
	static GameScreen start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "src/main/jad/game.jad", "GameMIDlet" });
		return GameMIDlet.instance.screen;
	}

	@Test
	public void introTurnsThroughItsPages() {
		GameScreen screen = start();
		String[] intro = GameData.storyText[0];
		for (int page = 0; page < 7; page++) {
			assertArrayEquals(new String[] { intro[page * 4], intro[page * 4 + 1], intro[page * 4 + 2],
					intro[page * 4 + 3] }, screen.text());
			screen.keyPressed(Canvas.KEY_NUM5);
		}
	}

}
