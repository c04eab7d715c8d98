package de.Elrodex.JustMusic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.Elrodex.Upnp.UpnpControlPoint;

/**
 * Runs the app as its users do: MainActivity under Robolectric, talking UPnP to the stand-in
 * devices (stubs/devices), which run as a process of their own in this JVM's network namespace
 * and serve a generated music folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness
{
	static final String SERVER = "Stand-in Media Server";
	static final String RENDERER = "Stand-in Renderer";
	static final String GAPLESS_RENDERER = "Stand-in Renderer (gapless)";

	Process devices;
	/** What the stand-in renderers report doing, one line per action. */
	final List<String> deviceLog = Collections.synchronizedList(new ArrayList<String>());
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/**
	 * Root: Empty/, Many/ (45 folders and "7 Seas"), Music/Artist A/Album One/ (three 6 s
	 * tracks, cover.png), Music/Artist B/Best Of/ (two 60 s tracks) and ten 1 s tracks of no album,
	 * "Loose 0" to "Loose 9".
	 */
	static File music() throws Exception
	{
		File root = new File(System.getProperty("music.dir", ""));
		if (root.getPath().isEmpty())
		{
			root = new File("target/music");
		}
		if (root.isDirectory())
		{
			return root;
		}
		new File(root, "Empty").mkdirs();
		new File(root, "Many/7 Seas").mkdirs();
		for (int i = 0; i < 45; i++)
		{
			new File(root, "Many/" + "ABCDEFGHIJKLMNOPRSTW".charAt(i % 20) + " folder " + i).mkdirs();
		}
		File album = new File(root, "Music/Artist A/Album One");
		tracks(album, 6, "01 First", "02 Second", "03 Third");
		BufferedImage cover = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		cover.getGraphics().fillRect(8, 8, 48, 48);
		ImageIO.write(cover, "png", new File(album, "cover.png"));
		tracks(new File(root, "Music/Artist B/Best Of"), 60, "01 Intro", "02 Outro");
		for (int i = 0; i < 10; i++)
		{
			tracks(root, 1, "Loose " + i);
		}
		return root;
	}

	static void tracks(File album, int seconds, String... names) throws Exception
	{
		album.mkdirs();
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		for (String name : names)
		{
			AudioInputStream silence = new AudioInputStream(new ByteArrayInputStream(new byte[8000 * seconds]), format, 8000 * seconds);
			AudioSystem.write(silence, AudioFileFormat.Type.WAVE, new File(album, name + ".wav"));
		}
	}

	void startDevices() throws Exception
	{
		devices = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dorg.fourthline.cling.network.useInterfaces=v0",
				"-jar", "stubs/devices/target/devices.jar", music().getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		final BufferedReader output = new BufferedReader(new InputStreamReader(devices.getInputStream(), StandardCharsets.UTF_8));
		if (output.readLine() == null)
		{
			fail("the stand-in devices did not start");
		}
		new Thread(() -> output.lines().forEach(deviceLog::add)).start();
	}

	/** The devices leave the network, announcing it. */
	void stopDevices() throws Exception
	{
		if (devices != null)
		{
			devices.getOutputStream().close();
			devices.waitFor();
			devices = null;
		}
	}

	static String udn(String name)
	{
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The server and renderer that the user chose on an earlier run. */
	static void chosen(String renderer)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mediaserver_udn", udn(SERVER)).putString("mediarenderer_udn", udn(renderer)).commit();
	}

	MainActivity launch() throws Exception
	{
		if (devices == null)
		{
			startDevices();
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Lets the app run (its looper and its clock) until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			step();
		}
	}

	/** Lets the app run for that long on its clock. */
	static void idle(long ms) throws Exception
	{
		for (long t = 0; t < ms; t += 100)
		{
			step();
		}
	}

	/** 100 ms on the app's clock; its background threads get real time too. */
	static void step() throws Exception
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}

	/** Waits until a renderer reports an action whose line starts and ends so. */
	void waitForLog(String start, String end) throws Exception
	{
		waitFor("a renderer to report \"" + start + "..." + end + "\"", () -> logged(start, end) > 0);
	}

	long logged(String start, String end)
	{
		synchronized (deviceLog)
		{
			return deviceLog.stream().filter(line -> line.startsWith(start) && line.endsWith(end)).count();
		}
	}

	/** Waits until the control point has found the server: the settings panel lists it. */
	void waitForServer() throws Exception
	{
		ListView devices = view(R.id.overscrolllistview_values);
		waitFor("the server", () -> devices.getCount() == 2);
	}

	void waitConnected() throws Exception
	{
		waitFor("the stored server and renderer", () -> MainActivity.IsConnected);
	}

	<T extends View> T view(int id)
	{
		return activity.findViewById(id);
	}

	/** The screen in fragment_container. */
	Fragment screen()
	{
		return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	ListView list()
	{
		return screen().getView().findViewById(R.id.overscrolllistview);
	}

	/** With the stored devices present, the power button opens the music root. */
	MusicFragment connect(String renderer) throws Exception
	{
		chosen(renderer);
		launch();
		waitConnected();
		view(R.id.buttonPower).performClick();
		return shown("Root");
	}

	/** Waits until the screen of that name shows its entries, and a screen left is gone. */
	MusicFragment shown(String name) throws Exception
	{
		waitFor(name, () -> screen() instanceof MusicFragment && screen().getView() != null
				&& ((MusicFragment) screen()).getDisplayBase().toString().equals(name) && list().getCount() > 1
				&& MainActivity.getUpnpPath().getFullPath().endsWith(name));
		return (MusicFragment) screen();
	}

	/** Taps the entries of these names, each on the screen that the one before opened. */
	MusicFragment open(String... names) throws Exception
	{
		for (String name : names)
		{
			tap(name);
			shown(name);
		}
		return (MusicFragment) screen();
	}

	void tap(String name) throws Exception
	{
		ListView list = list();
		waitFor(name + " listed", () -> position(list, name) > 0);
		list.performItemClick(null, position(list, name), 0);
	}

	/** The list position of the entry of that name (0 is the header), -1 if none. */
	static int position(ListView list, String name)
	{
		for (int i = 1; i < list.getCount(); i++)
		{
			if (list.getItemAtPosition(i).toString().equals(name))
			{
				return i;
			}
		}
		return -1;
	}

	/** Finishes the app, which stops UPnP, then takes the devices off the network. */
	@After
	public void leave() throws Exception
	{
		if (controller != null)
		{
			// UPnP stops through the bound service, which the control point binds a second in.
			waitFor("the UPnP service", () -> !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
			// A renderer action still waiting for its answer when UPnP stops would keep the
			// control point's renderer lock, which outlives the app in this JVM: let it end.
			Thread renderer = new Thread(() -> UpnpControlPoint.getInstance().internalGetVolume());
			renderer.start();
			renderer.join(10000);
			idle(300);
			activity.finish();
			controller.pause().stop().destroy();
			controller = null;
			waitFor("UPnP to stop", UpnpControlPoint::isShutDown);
		}
		stopDevices();
	}
}
