package de.Elrodex.JustMusic;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import de.Elrodex.Controls.PreferencesHelper;
import de.Elrodex.Controls.VolumeDisplay;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForContainer;
import de.Elrodex.Upnp.UpnpControlPoint;
import de.Elrodex.Upnp.UpnpDeviceChangeListener;
import de.Elrodex.Upnp.UpnpPath;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.BrowseFlag;

/**
 * The app's activity. fragment_container holds the start screen and, after Connect, one
 * MusicFragment per level; above them lie the control panel, the settings panel and the volume
 * display. It follows the devices to tell the start screen whether the stored server and renderer
 * are both present.
 */
public class MainActivity extends Activity implements UpnpDeviceChangeListener
{
	public static Boolean IsConnected = false;
	public static Boolean IsOwnBack = false;
	public static Boolean OrientationChanged = false;

	private static UpnpPath _upnpPath = new UpnpPath();

	public ControlPanel ControlPanel;
	public SettingsPanel SettingsPanel;
	public VolumeDisplay VolumeDisplay;

	/**
	 * The screen that FallbackToFirstScreen leaves; Connect waits until it is gone.
	 */
	private Fragment _leavingFragment;
	private Handler _handler = new Handler();
	private Runnable _fadeOutVolume = new Runnable()
	{
		@Override
		public void run()
		{
			VolumeDisplay.FadeOut();
		}
	};

	public static UpnpPath getUpnpPath()
	{
		return _upnpPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		OrientationChanged = (savedInstanceState != null);
		setContentView(R.layout.activity_main);

		ControlPanel = (ControlPanel)findViewById(R.id.osd_controlpanel);
		ControlPanel.initView(this);
		SettingsPanel = (SettingsPanel)findViewById(R.id.osd_settingspanel);
		SettingsPanel.initView(this);
		VolumeDisplay = (VolumeDisplay)findViewById(R.id.osd_volume);

		// Both panels wait above the screen until they are shown.
		final View mainLayout = findViewById(R.id.main_layout);
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				ControlPanel.setY(-ControlPanel.getHeight());
				SettingsPanel.setY(-SettingsPanel.getHeight());
			}
		});

		// After a rotation the retained fragments come back by themselves.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().add(R.id.fragment_container, new StartFragment()).commit();
		}

		UpnpControlPoint.getInstance().addDeviceChangeListener(SettingsPanel);
		UpnpControlPoint.getInstance().addDeviceChangeListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (!UpnpControlPoint.isShutDown())
		{
			UpnpControlPoint.getInstance().removeDeviceChangeListener(SettingsPanel);
			UpnpControlPoint.getInstance().removeDeviceChangeListener(this);
			// Leaving the app stops UPnP; a rotation keeps it.
			if (isFinishing())
			{
				UpnpControlPoint.getInstance().shutdownInstance();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		if (SettingsPanel.isExpanded)
		{
			SettingsPanel.HidePanel();
		}
		else if (ControlPanel.isExpanded)
		{
			ControlPanel.HidePanel();
		}
		else if (!getFragmentManager().popBackStackImmediate())
		{
			// Back on the start screen leaves the app.
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// One bar of the volume display is 2 of the renderer's 0 to 100.
			int volume = UpnpControlPoint.getInstance().getVolume() + ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 2 : -2);
			UpnpControlPoint.getInstance().setVolume(Math.max(0, Math.min(100, volume)));

			VolumeDisplay.FadeIn();
			// Redrawn once the renderer has taken the new volume.
			VolumeDisplay.postInvalidateDelayed(300);
			_handler.removeCallbacks(_fadeOutVolume);
			_handler.postDelayed(_fadeOutVolume, 1500);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void deviceAdded(Device device)
	{
		if (!UpnpControlPoint.isShutDown() && UpnpControlPoint.getInstance().hasRenderer())
		{
			// The volume keys step from the renderer's own volume.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					UpnpControlPoint.getInstance().internalGetVolume();
				}
			}).start();
		}
		ShowConnectionState();
	}

	@Override
	public void deviceRemoved(Device<?, ?, ?> device)
	{
		ShowConnectionState();
	}

	/**
	 * Fades the start screen's power button in when the stored server and renderer are both
	 * present, and the searching indicator in otherwise. Other screens are left alone.
	 */
	private void ShowConnectionState()
	{
		Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
		if (UpnpControlPoint.isShutDown() || !(fragment instanceof StartFragment) || fragment.getView() == null)
		{
			return;
		}

		if (UpnpControlPoint.getInstance().hasServer() && UpnpControlPoint.getInstance().hasRenderer())
		{
			((StartFragment)fragment).ConnectedAnimation(0);
		}
		else
		{
			((StartFragment)fragment).DisconnectedAnimation();
		}
	}

	/**
	 * Opens the stored music root (preference upnp_basePath, "Start" for the server's root) in a
	 * new MusicFragment on the back stack, resolving it level by level on a background thread.
	 */
	public void Connect()
	{
		final Fragment leavingFragment = _leavingFragment;
		_leavingFragment = null;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A screen that is being left takes its level off the path when it is destroyed,
				// so the new path is set only after that.
				while (leavingFragment != null && leavingFragment.getActivity() != null)
				{
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e) { }
				}

				getUpnpPath().setFullPath(PreferencesHelper.ReadStringValue("upnp_basePath", "Start"));
				final MusicDisplayForContainer baseContainer = UpnpControlPoint.getInstance().getBaseContainerID(null, getUpnpPath(), BrowseFlag.DIRECT_CHILDREN, 0);
				if (baseContainer == null)
				{
					return;
				}

				// The path keeps the levels above the new screen, which adds its own through
				// setDisplayBase.
				if (baseContainer.ID.compareTo("0") == 0)
				{
					getUpnpPath().clear();
				}
				else
				{
					getUpnpPath().removePath(baseContainer.ContainerName);
				}

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						StartFragment._backAnim = false;

						MusicFragment musicFragment = new MusicFragment();
						musicFragment.setDisplayBase(baseContainer);

						getFragmentManager().beginTransaction()
							.replace(R.id.fragment_container, musicFragment, baseContainer.ContainerName)
							.addToBackStack(baseContainer.ContainerName)
							.commit();
					}
				});
			}
		}).start();
	}

	/**
	 * Returns to the start screen with its backward slide. The current screen stays attached
	 * until this call has returned, so its caller can go on to call Connect.
	 */
	public void FallbackToFirstScreen()
	{
		_leavingFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
		StartFragment._backAnim = true;
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
