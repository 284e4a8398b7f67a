import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	GameScreen screen;
	static GameMIDlet instance;

	public GameMIDlet() {
		instance = this; // the static instance ref is used for quitting the MIDlet (see below)
		screen = new GameScreen(instance);
		Display.getDisplay(this).setCurrent(screen);
	}

	public void startApp() {
		// pass the application properties to the screen
		screen.appName = getAppProperty("MIDlet-Name");
		screen.version = getAppProperty("MIDlet-Version");
		screen.vendor = getAppProperty("MIDlet-Vendor");
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		// notifyDestroyed() does not call destroyApp(), so cleanup runs here first.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Calling quit() a second time throws NullPointerException, since instance is cleared
		// here.
		instance = null;
	}

}
