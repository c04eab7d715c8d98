/*
 * Start screen that shows connection state through a power button and a searching indicator that
 * cross-fade. The shared MainActivity.IsConnected flag decides which one should be visible.
 * ConnectedAnimation and DisconnectedAnimation flip the flag and call AnimatePowerButton, whose
 * animations call back into onAnimationEnd to take the next fade step. On the first start the
 * music title is parked at XFraction 1 and slid to 0 after a half-second delay. A settings image
 * opens the activity's settings panel.
 */
package de.Elrodex.JustMusic;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.Elrodex.Controls.AnimatedTextView;
import de.Elrodex.Upnp.UpnpControlPoint;

public class StartFragment extends Fragment implements Animator.AnimatorListener
{
	private View _fragmentView;
	
	ImageButton 		_powerButton;
	ImageView			_imagePowerSearch;
		
	AnimatedTextView 	_textViewMusic;
	AnimatedTextView 	_textViewSearching;

	/**
	 * Static, so the intro slide runs once per process rather than once per fragment instance; the
	 * delayed thread clears it.
	 */
	static Boolean _firstStart = true;
	/**
	 * When set, onCreateAnimator uses the left-slide-in and right-slide-out animators instead of
	 * the default transition.
	 */
	static Boolean _backAnim = false;
	
	StartFragment _self;
	StartFragment _previousFragment;
	
	public void setPreviousFragment(StartFragment fragment)
	{
		_previousFragment = fragment; 
	}
	
	public StartFragment getPreviousFragment()
	{
		return _previousFragment; 		
	}
	
	ImageView 	_settingsAnimation;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment object survives activity re-creation, so its fields outlive the views they
        // point to.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
   @Override
	public void onConfigurationChanged(Configuration configNew)
	{			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		_self = this;
		
		_fragmentView = inflater.inflate(R.layout.fragment_start, container, false);
	
		_powerButton = (ImageButton)_fragmentView.findViewById(R.id.buttonPower);
			
		_powerButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{	
				// The click only reaches Connect while the connected flag is set.
				if(MainActivity.IsConnected == true)
				{
					((MainActivity)getActivity()).Connect();
				}	 
			}
		});

		_imagePowerSearch = (ImageView)_fragmentView.findViewById(R.id.powerSearch);		
		
		_textViewMusic = (AnimatedTextView)_fragmentView.findViewById(R.id.textViewMusic);
		_textViewSearching = (AnimatedTextView)_fragmentView.findViewById(R.id.textViewSearching);
		
		// Connected means the control point is running and has both a server and a renderer. A
		// shut-down control point counts as disconnected without calling getInstance.
		if(UpnpControlPoint.isShutDown() == true)
			MainActivity.IsConnected = false;
		else
		    MainActivity.IsConnected = UpnpControlPoint.getInstance().hasServer() && UpnpControlPoint.getInstance().hasRenderer();
	
		// On a first start not caused by rotation, the title and button are hidden so they can be
		// animated in. A connected state then makes the button visible at once.
		if(MainActivity.OrientationChanged == false && _firstStart == true)
		{
			_textViewMusic.setXFraction(1.0f);
			_powerButton.setAlpha(0.0f);	
		}
		if(MainActivity.IsConnected == true)
		{
			_powerButton.setAlpha(1.0f);
		}
		AnimatePowerButton();
		
		_settingsAnimation = (ImageView)_fragmentView.findViewById(R.id.imageSettings);
		// Starts disabled; onAnimationEnd enables it.
		_settingsAnimation.setEnabled(false);
		_settingsAnimation.setOnClickListener(new View.OnClickListener()			
		{
			@Override
			public void onClick(View v)
			{				
				((MainActivity)getActivity()).SettingsPanel.ShowPanel();
			}
		});		
		_settingsAnimation.setBackgroundResource(R.drawable.settings_animation);
		_settingsAnimation.setAlpha(0.8f);
		AnimationDrawable frameAnimationSettings = (AnimationDrawable)_settingsAnimation.getBackground();
		frameAnimationSettings.start();

		_imagePowerSearch.setBackgroundResource(R.drawable.progress_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable)_imagePowerSearch.getBackground();
		frameAnimation.start();					
		
	    // A low-priority thread waits 500 ms, then checks the first-start condition again and
	    // posts the slide-in through the view. The 1000 ms overshoot animation reports to this
	    // fragment, whose onAnimationEnd continues the power button fades.
	    new Thread( new Runnable() 
	    { 
	        @Override
	        public void run()
	        {
	    		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	    		
		    	try
				{
					Thread.sleep(500);
				}
				catch (final InterruptedException e) { }	      
		    	
		    	if(MainActivity.OrientationChanged == false && _firstStart == true)
				{
					_firstStart = false;

					// Posted to the view, not the activity, which is gone when the screen was left meanwhile.
					_fragmentView.post(new Runnable()
					{
	
						@Override
						public void run()
						{
					    	ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
					    			_textViewMusic, 
					        		"XFraction",
					        		1.0f, 0.0f);
					
					    	objectAnimator.setDuration(1000);
					    	objectAnimator.setInterpolator(new OvershootInterpolator());
					    	objectAnimator.addListener(_self);
					    	objectAnimator.start();
						}});	
				}
	        } 
	    }).start();	      
		
		return _fragmentView;
	}
	
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
	    if (!_backAnim)
	        return super.onCreateAnimator(transit, enter, nextAnim);
	    else
	        return enter ? AnimatorInflater.loadAnimator(getActivity(), 
	        		R.animator.left_slide_in) : AnimatorInflater.loadAnimator(getActivity(), 
	               R.animator.right_slide_out);
	}	
	 
	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
		_settingsAnimation.setEnabled(false);
	}
	 	
	/**
	 * Performs one fade step toward the state the flag asks for, and relies on onAnimationEnd to
	 * call it again. Connected, with search at 1 and the button at 0: search fades 1→0 over 500
	 * ms, then the button fades 0→1, then neither test passes and the chain stops. Disconnected
	 * runs the mirror order: button out, then search in. The 0.5 thresholds make a half-faded view
	 * count as shown or hidden.
	 */
	private void AnimatePowerButton()
	{
		
		if(MainActivity.IsConnected == true)
		{
			if(_imagePowerSearch.getAlpha() > 0.5f)
			{
				ObjectAnimator objectAnimatorPowerSearch = ObjectAnimator.ofFloat(
						_imagePowerSearch,
						"Alpha",
						_imagePowerSearch.getAlpha(), 0.0f);
				objectAnimatorPowerSearch.setDuration(500);
				objectAnimatorPowerSearch.addListener(_self);
				objectAnimatorPowerSearch.start();			
			}
			else
			{			
				if(_powerButton.getAlpha() < 0.5f)
				{
					ObjectAnimator objectAnimatorPowerButton = ObjectAnimator.ofFloat(
							_powerButton, 
							"Alpha",
							_powerButton.getAlpha(), 1.0f);
					objectAnimatorPowerButton.setDuration(500);
					objectAnimatorPowerButton.addListener(_self);
					objectAnimatorPowerButton.start();
				}
			}
		}
		else
		{
			if(_powerButton.getAlpha() > 0.5f)
			{
				ObjectAnimator objectAnimatorPowerButton = ObjectAnimator.ofFloat(
						_powerButton, 
						"Alpha",
						_powerButton.getAlpha(), 0.0f);
				objectAnimatorPowerButton.setDuration(500);
				objectAnimatorPowerButton.addListener(_self);
				objectAnimatorPowerButton.start();				
			}
			else
			{			
				if(_imagePowerSearch.getAlpha() < 0.5f)
				{
					ObjectAnimator objectAnimatorPowerSearch = ObjectAnimator.ofFloat(
							_imagePowerSearch, 
							"Alpha",
							_imagePowerSearch.getAlpha(), 1.0f);
					objectAnimatorPowerSearch.setDuration(500);
					objectAnimatorPowerSearch.addListener(_self);
					objectAnimatorPowerSearch.start();
				}
			}			
		}
	}

	@Override
	public void onAnimationStart(Animator animation)
	{

	}
	
	/**
	 * Every animation this fragment listens to, including the title slide, triggers the next fade
	 * step when it ends and enables the settings image.
	 */
	@Override
	public void onAnimationEnd(Animator animation)
	{
		AnimatePowerButton();
		if(_settingsAnimation.isEnabled() == false)
			_settingsAnimation.setEnabled(true);
	}
	
	/**
	 * Acts only on a change of state, so repeated calls don't restart the fades.
	 */
	public void ConnectedAnimation(int timeToConnect)
	{		
		if(MainActivity.IsConnected == false)
		{
			MainActivity.IsConnected = true;
			AnimatePowerButton();			
		}	
	}
	
	public void DisconnectedAnimation()
	{		
		if(MainActivity.IsConnected == true)
		{
			MainActivity.IsConnected = false;
			AnimatePowerButton();			
		}	
	}
	
	
}
