/*
 * Slide-down panel that lets the user pick a UPnP media server and a media renderer. The left list
 * holds two categories. Clicking one swaps the right list between the server adapter and the
 * renderer adapter. Clicking a device there marks it selected and stores its UDN, MAC and IP in
 * the default shared preferences. deviceAdded and deviceRemoved fill the device adapters on the UI
 * thread. initView must run before devices arrive or the panel is shown, because it creates the
 * adapters and looks up the overlay and close button. ShowPanel and HidePanel animate the panel's
 * Y and the overlay's alpha together.
 */
package de.Elrodex.JustMusic;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.Elrodex.Controls.FrameLayoutForAnimation;
import de.Elrodex.Controls.OverScrollListView;
import de.Elrodex.Controls.PreferencesHelper;
import de.Elrodex.JustMusic.SettingsDisplay.SettingsDisplay;
import de.Elrodex.JustMusic.SettingsDisplay.SettingsDisplayBase;
import de.Elrodex.JustMusic.SettingsDisplay.SettingsDisplayDevice;
import de.Elrodex.Upnp.UpnpApplication;
import de.Elrodex.Upnp.UpnpControlPoint;
import de.Elrodex.Upnp.UpnpDeviceChangeListener;

import org.fourthline.cling.model.meta.Device;

public class SettingsPanel extends FrameLayoutForAnimation implements UpnpDeviceChangeListener, Animator.AnimatorListener
{
	/**
	 * Flipped when an animation starts, not when it ends, so it already holds the target state
	 * while the panel moves. ShowPanel and HidePanel use it to ignore repeated requests.
	 */
	public Boolean isExpanded = false;
	/**
	 * Set to this in initView and registered as the animator set's listener, so it is null until
	 * initView has run.
	 */
	private SettingsPanel _self;
	/**
	 * Looked up in the activity rather than inside the panel, and faded in step with the panel's
	 * movement.
	 */
	private View _overlay;

	public SettingsPanel(
			Context context, 
			AttributeSet attrs)
	{
		super(context, attrs);
	}
		
	ImageButton buttonClose;	
	
	@Override
	public void initView(Activity activity)
	{
		super.initView(activity);
		
		_self = this;
		_overlay = activity.findViewById(R.id.overlay);

		OverScrollListView listViewSettings = (OverScrollListView)findViewById(R.id.overscrolllistview_settings);
		// Adapters are kept across repeated initView calls, so devices already found stay listed;
		// only the ListView binding is renewed.
		if(listAdapterSettings == null)
		{
			listAdapterSettings = new SettingsArrayAdapter(_activity);
			listViewSettings.setAdapter(listAdapterSettings);	
		}
		else
		{
			listViewSettings.setAdapter(listAdapterSettings);
		}
		listViewSettings.setSelected(true);
		
		listViewSettings.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{			
				// Click positions run one ahead of adapter indices, so position 1 picks item 0
				// ("Media Server") and position 2 picks item 1. The loop then makes that row the
				// only selected one.
				SettingsDisplay settingsDisplay = listAdapterSettings.getItem(position - 1);
				for(int i = 0; i < listAdapterSettings.getCount(); i++)
				{
					listAdapterSettings.getItem(i).Selected = (i == position - 1);
				}
								
				OverScrollListView listViewValues = (OverScrollListView)findViewById(R.id.overscrolllistview_values);
			    // The category name decides which device adapter the right list shows.
			    // listAdapterValues follows that choice so the value click handler and deviceAdded
			    // know which kind is on screen. A name matching neither leaves the list unchanged.
			    if(settingsDisplay.Name.compareTo("Media Server") == 0)
			    {
			    	listViewValues.setAdapter(listAdapterServer);
			    	listAdapterValues = listAdapterServer;
			    }
			    else if(settingsDisplay.Name.compareTo("Media Renderer") == 0)
			    {
			    	listViewValues.setAdapter(listAdapterRenderer);
			    	listAdapterValues = listAdapterRenderer;
			    }
			    // Every content change in this class is followed by this initializeValues and
			    // setSelectionFromTop pair, which repositions the list at position nHeaders,
			    // offset by divHeight.
			    listViewValues.initializeValues();
			    listViewValues.setSelectionFromTop(listViewValues.nHeaders, listViewValues.divHeight);

				// invalidateViews redraws the rows so the new highlight shows, and the label above
				// the right list takes the chosen category's name.
				listViewSettings.invalidateViews();
				_textViewValues.setText(listAdapterSettings.getItem(position - 1).Name);
			}
		});
		
		OverScrollListView listViewValues = (OverScrollListView)findViewById(R.id.overscrolllistview_values);
		listViewValues.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Exactly one row of the shown device list becomes selected, using the same
				// position-minus-one mapping as the category list.
				for(int i = 0; i < listAdapterValues.getCount(); i++)
				{
					((SettingsDisplayBase)listAdapterValues.getItem(i)).Selected = (i == position - 1);
				}
				// The adapter on screen picks the preference keys: mediaserver_udn, _mac and _ip
				// for a server, the mediarenderer_ keys for a renderer. commit writes
				// synchronously, so the values are stored before the click handler returns.
				if(listAdapterValues == listAdapterServer)
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context);
					SharedPreferences.Editor editor = settings.edit();
					SettingsDisplayDevice settingsDisplayDevice = listAdapterServer.getItem(position - 1);
					editor.putString(
							"mediaserver_udn", 
							settingsDisplayDevice.Device.getIdentity().getUdn().getIdentifierString());
					editor.putString(
							"mediaserver_mac", 
							UpnpControlPoint.getMacAddressFromDevice(settingsDisplayDevice.Device));
					editor.putString(
							"mediaserver_ip", 
							UpnpControlPoint.getIPAddressFromDevice(settingsDisplayDevice.Device));
					editor.commit();					
				}
				else if(listAdapterValues == listAdapterRenderer)
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UpnpApplication.context);
					SharedPreferences.Editor editor = settings.edit();
					SettingsDisplayDevice settingsDisplayDevice = listAdapterRenderer.getItem(position - 1);
					editor.putString(
							"mediarenderer_udn", 
							settingsDisplayDevice.Device.getIdentity().getUdn().getIdentifierString());
					editor.putString(
							"mediarenderer_mac", 
							UpnpControlPoint.getMacAddressFromDevice(settingsDisplayDevice.Device));
					editor.putString(
							"mediarenderer_ip", 
							UpnpControlPoint.getIPAddressFromDevice(settingsDisplayDevice.Device));
					editor.commit();	
				}
				
				listViewValues.initializeValues();
			    listViewValues.setSelectionFromTop(listViewValues.nHeaders, listViewValues.divHeight);
			    // Rebinds the visible rows so the moved highlight is drawn.
			    listAdapterValues.notifyDataSetChanged();
			}
		});
		// On first use the right list starts on the server adapter, which matches the "Media
		// Server" label set below.
		if(listAdapterServer == null)
		{
			listAdapterServer = new ServerArrayAdapter(_activity);
			listAdapterValues = listAdapterServer;
			listViewValues.setAdapter(listAdapterServer);	
		}
		else
		{
			listViewValues.setAdapter(listAdapterServer);
		}
		// The renderer adapter is created here but only bound when its category is clicked.
		if(listAdapterRenderer == null)
		{
			listAdapterRenderer = new RendererArrayAdapter(_activity);
		}
		else
		{
			// the values list keeps showing the servers, as its label says
			listAdapterValues = listAdapterServer;
		}
		
		_textViewValues = (TextView)findViewById(R.id.textview_values);
		_textViewValues.setText("Media Server");
		
		buttonClose = (ImageButton)findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener()
		{						
            public void onClick(View view)
            {	
            	HidePanel();
            }
        });							
		
	      // Fill the settings list once the panel has been laid out
	      ViewTreeObserver viewTreeObserverSettings = this.getViewTreeObserver();
	      if (viewTreeObserverSettings.isAlive()) 
	      {
	    	  viewTreeObserverSettings.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
	    	  {

  			@Override
  			public void onGlobalLayout() 
  			{
				// The listener is removed first so the two categories are added on the first
				// layout pass only, not on every later one.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);

  				InitSettingsValues();
  			}
  			});
      	}		
	}
	
	TextView _textViewValues;
	
	private ArrayAdapter listAdapterValues;
	
    private SettingsArrayAdapter listAdapterSettings;
    private ServerArrayAdapter listAdapterServer;
    private RendererArrayAdapter listAdapterRenderer;
    
    /**
     * Adds the two categories whose names the click handler compares against, each paired with the
     * key under which its device UDN is stored. Item 0 starts selected to match the server list
     * shown on the right.
     */
    private void InitSettingsValues()
    {    	 
		listAdapterSettings.add(new SettingsDisplay("Media Server", "mediaserver_udn"));
		listAdapterSettings.add(new SettingsDisplay("Media Renderer", "mediarenderer_udn"));

		listAdapterSettings.getItem(0).Selected = true;
		      
		OverScrollListView listView = (OverScrollListView)findViewById(R.id.overscrolllistview_settings);
		listView.initializeValues();
		listView.setSelectionFromTop(listView.nHeaders, listView.divHeight);	         		
    }	
		
	public void ShowPanel()
	{
		if(!isExpanded)
			AnimateSettingsPanel();
	}
	
	public void HidePanel()
	{
		if(isExpanded)
			AnimateSettingsPanel();		
	}
	
	public void AnimateSettingsPanel()
	{
        // Targets default to the open state: Y 0 and an opaque overlay. When closing, Y becomes
        // minus the panel's height. For example, a 600 px panel animates from its current Y to
        // -600 while the overlay fades to 0.
        int destHeightSettings = 0;
        float alpha = 1.0f;
		if(isExpanded == true)
        {
        	destHeightSettings = - this.getHeight();
        	alpha = 0.0f;
        }
        else
        {
        	cacheScreen(0x60000000);
        }
        
        isExpanded = !isExpanded;     
        // Both animators start from the views' current values and run together for 300 ms. The set
        // reports to this panel, whose start and end callbacks disable the close button while it
        // moves.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(_self);
        animatorSet.setDuration(300);

    	ObjectAnimator objectAnimatorSettings = ObjectAnimator.ofFloat(
    			this, 
        		"Y",
        		this.getY(), destHeightSettings);    	
        animatorSet.play(objectAnimatorSettings);
        
        ObjectAnimator objectAnimatorOverlay = ObjectAnimator.ofFloat(
        		_overlay, 
        		"Alpha",
        		_overlay.getAlpha(), alpha);    	
        animatorSet.play(objectAnimatorOverlay);

        animatorSet.start();
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		buttonClose.setEnabled(false);
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		buttonClose.setEnabled(true);
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}
	
	/**
	 * Called for each discovered device. The work is posted to the UI thread because it changes
	 * adapters and list views.
	 */
	@Override
	public void deviceAdded(final Device device)
	{
		_activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Type names are compared ignoring case; devices of any other type are ignored.
				if(device.getType().getType().equalsIgnoreCase("MediaServer"))
				{
					// A device whose UDN is already listed is skipped, so repeated announcements
					// add no duplicate rows.
					for(int i = 0; i < listAdapterServer.getCount(); i++)
					{
						SettingsDisplayDevice settingsDisplayDevice = listAdapterServer.getItem(i);
						if(settingsDisplayDevice.Device.getIdentity().getUdn().getIdentifierString().compareTo(
								device.getIdentity().getUdn().getIdentifierString()) == 0)
							return;						
					}					
					SettingsDisplayDevice settingsDisplayDevice = new SettingsDisplayDevice(device);
					listAdapterServer.add(settingsDisplayDevice);
					
					String savedServerUdn = PreferencesHelper.ReadStringValue("mediaserver_udn", "");

					// Only a device whose UDN equals the stored choice is highlighted, which
					// restores the earlier pick once that device appears.
					settingsDisplayDevice.Selected = (settingsDisplayDevice.Device.getIdentity().getUdn().getIdentifierString().compareTo(savedServerUdn) == 0);

					// The list is repositioned only while it shows servers; otherwise the new row
					// appears when the category is next chosen.
					if(listAdapterValues == listAdapterServer)
					{
						OverScrollListView listViewValues = (OverScrollListView)findViewById(R.id.overscrolllistview_values);
						listViewValues.initializeValues();
						listViewValues.setSelectionFromTop(listViewValues.nHeaders, listViewValues.divHeight);
					}	
				}
				else if(device.getType().getType().equalsIgnoreCase("MediaRenderer"))
				{
					// Mirror of the server branch, using the renderer adapter and the
					// mediarenderer_udn key.
					for(int i = 0; i < listAdapterRenderer.getCount(); i++)
					{
						SettingsDisplayDevice settingsDisplayDevice = listAdapterRenderer.getItem(i);
						if(settingsDisplayDevice.Device.getIdentity().getUdn().getIdentifierString().compareTo(
								device.getIdentity().getUdn().getIdentifierString()) == 0)
							return;						
					}					
					SettingsDisplayDevice settingsDisplayDevice = new SettingsDisplayDevice(device);
					listAdapterRenderer.add(settingsDisplayDevice);
					
					String savedRendererUdn = PreferencesHelper.ReadStringValue("mediarenderer_udn", "");

					settingsDisplayDevice.Selected = (settingsDisplayDevice.Device.getIdentity().getUdn().getIdentifierString().compareTo(savedRendererUdn) == 0);

					if(listAdapterValues == listAdapterRenderer)
					{
						OverScrollListView listViewValues = (OverScrollListView)findViewById(R.id.overscrolllistview_values);
						listViewValues.initializeValues();
						listViewValues.setSelectionFromTop(listViewValues.nHeaders, listViewValues.divHeight);
					}	
				}				
			}	
		});
	}	
	

	/**
	 * Removes rows whose UDN matches the departed device, on the UI thread. ArrayAdapter.remove
	 * notifies the list itself, so no explicit refresh follows.
	 */
	@Override
	public void deviceRemoved(final Device<?, ?, ?> device)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(device.getType().getType().equalsIgnoreCase("MediaServer"))
				{
					for(int i = 0; i < listAdapterServer.getCount(); i++)
					{
						SettingsDisplayDevice settingsDisplayDevice = listAdapterServer.getItem(i);
						if(settingsDisplayDevice.Device.getIdentity().getUdn().getIdentifierString().compareTo(
								device.getIdentity().getUdn().getIdentifierString()) == 0)
						{
							listAdapterServer.remove(settingsDisplayDevice);
						}						
					}
				}
				else if(device.getType().getType().equalsIgnoreCase("MediaRenderer"))	
				{				
					for(int i = 0; i < listAdapterRenderer.getCount(); i++)
					{
						SettingsDisplayDevice settingsDisplayDevice = listAdapterRenderer.getItem(i);
						if(settingsDisplayDevice.Device.getIdentity().getUdn().getIdentifierString().compareTo(
								device.getIdentity().getUdn().getIdentifierString()) == 0)
						{
							listAdapterRenderer.remove(settingsDisplayDevice);
						}						
					}
				}
			}
		});		
	}
	
	/**
	 * Reuses a recycled row when one is given. It sets the background in both branches because a
	 * reused row may still carry another row's highlight. 0x20FFFFFF is white at alpha 0x20, about
	 * 13 percent.
	 */
	public class SettingsArrayAdapter extends ArrayAdapter<SettingsDisplay>
	{
	   private final Context context;
	    
	   public SettingsArrayAdapter(Context context)
	   {
	      super(context, R.layout.listview_row_album);
	      this.context = context;
	   }
	    
	   @Override
	   public View getView(int position, View currentView, ViewGroup parent)
	   {	      
	      SettingsDisplay settingsDisplay = this.getItem(position);  
	   		
    	  if(currentView == null)
    	  {
    	      LayoutInflater inflater = LayoutInflater.from(getContext());
	    	  currentView = inflater.inflate(R.layout.listview_row_settings_server_or_renderer, parent, false);
    	  }
	      if(settingsDisplay.Selected == true)
	      {
	    	  currentView.setBackgroundColor(0x20FFFFFF);
	      }
	      else
	      {
	    	  currentView.setBackgroundColor(0);
	      }
	      
	      TextView textViewHeader = (TextView)currentView.findViewById(R.id.label);
	      textViewHeader.setText(settingsDisplay.Name);	     

	      return currentView;	
	   }	 
	}
	
	/**
	 * Draws rows the same way as the category adapter, labelled with each server's Name.
	 */
	public class ServerArrayAdapter extends ArrayAdapter<SettingsDisplayDevice>
	{
	   private final Context context;
	    
	   public ServerArrayAdapter(Context context)
	   {
	      super(context, R.layout.listview_row_settings_server_or_renderer);
	      this.context = context;
	   }
	    
	   @Override
	   public View getView(int position, View currentView, ViewGroup parent)
	   {	      
		  SettingsDisplayDevice settingsDisplayDevice = this.getItem(position);  
	   		
    	  if(currentView == null)
    	  {
    	      LayoutInflater inflater = LayoutInflater.from(getContext());
	    	  currentView = inflater.inflate(R.layout.listview_row_settings_server_or_renderer, parent, false);
    	  }

	      if(settingsDisplayDevice.Selected == true)
	      {
	    	  currentView.setBackgroundColor(0x20FFFFFF);
	      }
	      else
	      {
	    	  currentView.setBackgroundColor(0);
	      }
	      
	      TextView textViewHeader = (TextView)currentView.findViewById(R.id.label);
	      textViewHeader.setText(settingsDisplayDevice.Name);	     

	      return currentView;	
	   }	 
	}
	
	/**
	 * Same as ServerArrayAdapter, but a separate instance, so the panel can tell by reference
	 * comparison which device list is shown.
	 */
	public class RendererArrayAdapter extends ArrayAdapter<SettingsDisplayDevice>
	{
	   private final Context context;
	    
	   public RendererArrayAdapter(Context context)
	   {
	      super(context, R.layout.listview_row_settings_server_or_renderer);
	      this.context = context;
	   }
	    
	   @Override
	   public View getView(int position, View currentView, ViewGroup parent)
	   {	      
		  SettingsDisplayDevice settingsDisplayDevice = this.getItem(position);  
	   		
    	  if(currentView == null)
    	  {
    	      LayoutInflater inflater = LayoutInflater.from(getContext());
	    	  currentView = inflater.inflate(R.layout.listview_row_settings_server_or_renderer, parent, false);
    	  }

	      if(settingsDisplayDevice.Selected == true)
	      {
	    	  currentView.setBackgroundColor(0x20FFFFFF);
	      }
	      else
	      {
	    	  currentView.setBackgroundColor(0);
	      }
	      
	      TextView textViewHeader = (TextView)currentView.findViewById(R.id.label);
	      textViewHeader.setText(settingsDisplayDevice.Name);	     

	      return currentView;	
	   }	 
	}	
}
