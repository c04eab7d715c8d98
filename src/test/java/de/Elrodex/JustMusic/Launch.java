package de.Elrodex.JustMusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.fourthline.cling.model.meta.Device;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import de.Elrodex.Upnp.UpnpControlPoint;
import de.Elrodex.Upnp.UpnpDeviceChangeListener;

/**
 * The README's start command (not one of the tests): starts the app as Android would, with the
 * stand-in devices serving -Dmusic.dir (else a generated folder), then prints the devices that it
 * found and what its screen shows, and saves the screen as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppHarness
{
	@Test
	public void start() throws Exception
	{
		Set<String> found = new ConcurrentSkipListSet<>();
		launch();
		UpnpControlPoint.getInstance().addDeviceChangeListener(new UpnpDeviceChangeListener()
		{
			@Override
			public void deviceAdded(Device device)
			{
				found.add(device.getType().getType() + ": " + device.getDetails().getFriendlyName());
			}

			@Override
			public void deviceRemoved(Device<?, ?, ?> device)
			{
			}
		});
		waitFor("the stand-in devices", () -> found.size() == 3);
		idle(3000);

		System.out.println("Devices found:\n  " + String.join("\n  ", found) + "\nScreen:");
		View screen = activity.getWindow().getDecorView();
		describe(screen, "  ");
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved as " + png.getAbsolutePath());
	}

	/** Prints the views on screen that show something: texts, and named images and buttons. */
	void describe(View view, String indent)
	{
		if (!view.isShown() || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect()))
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
		}
		else if (!(view instanceof ViewGroup) && view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
		{
			System.out.println(indent + "[" + activity.getResources().getResourceEntryName(view.getId()) + "]");
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
