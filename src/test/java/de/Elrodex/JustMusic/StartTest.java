package de.Elrodex.JustMusic;

import static org.junit.Assert.*;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import de.Elrodex.Upnp.UpnpApplication;

/** The start screen, and the control point finding the devices. */
public class StartTest extends AppHarness
{
	@Test
	public void launchShowsStartScreenAndSearches() throws Exception
	{
		launch();
		assertTrue(screen() instanceof StartFragment);
		assertNotNull(UpnpApplication.context);
		assertEquals("JustMusic", ((TextView) view(R.id.textViewMusic)).getText().toString());
		assertNotNull(view(R.id.buttonPower));
		assertTrue(((AnimationDrawable) ((ImageView) view(R.id.powerSearch)).getBackground()).isRunning());
		assertTrue(((AnimationDrawable) ((ImageView) view(R.id.imageSettings)).getBackground()).isRunning());

		// The control point binds the UPnP service and searches: the server reaches the settings.
		waitForServer();
	}
}
