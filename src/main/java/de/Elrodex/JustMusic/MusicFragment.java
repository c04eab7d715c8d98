package de.Elrodex.JustMusic;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.Elrodex.Controls.AlphabetLetter;
import de.Elrodex.Controls.AlphabetSlider;
import de.Elrodex.Controls.OverScrollListView;
import de.Elrodex.Controls.OverScrollListViewListener;
import de.Elrodex.Controls.PreferencesHelper;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayBase;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForAlbum;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForContainer;
import de.Elrodex.JustMusic.MusicDisplay.MusicDisplayForTrack;
import de.Elrodex.Upnp.UpnpBrowseListener;
import de.Elrodex.Upnp.UpnpControlPoint;

import java.net.URI;
import java.util.Comparator;
import java.util.List;

import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.container.MusicAlbum;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;

/**
* @brief This fragment displays a list of containers, albums or tracks provided by
* an upnp music server 
**/
public class MusicFragment extends Fragment implements UpnpBrowseListener,
																   Animator.AnimatorListener,
																   OverScrollListViewListener 
{
	MusicFragment _self;
	private MusicDisplayBase _db;							// the info object of the music element to display
	MusicFragment _previousFragment;	
	int _selectedIndex;	
	private boolean _browsing = false;						// true, if there is a browse operation in progress
	private boolean _cancelBrowse = false;					// if this flag is set, a browse operation is cancelled after the current operation	
	
	private View _fragmentView;				// root view of the fragment
	private OverScrollListView listView;	// list view for the items
	private MobileArrayAdapter listAdapter;	// list adapter linking the data with the view
	AlphabetLetter _alphaLetter;			// animated letter control (hidden, depending on scrolling behavior)
	AlphabetSlider _alphaSlider;			// control for fast navigation	
	private Button buttonShowPanel;			// displays the control panel (volume, play, etc.)
	
	/**
	 * empty handlers for animation listener
	 */
	@Override	public void onAnimationStart(Animator animation) {	}
	@Override	public void onAnimationEnd(Animator animation) 	{	}
	@Override	public void onAnimationCancel(Animator animation) { }
	@Override	public void onAnimationRepeat(Animator animation) {	}	
	
	/**
	 * @brief saves the parent fragment
	 * @param previousFragment
	 */
	public void setPreviousFragment(MusicFragment previousFragment) {
		_previousFragment = previousFragment;
	}	
	
	/**
	 * @brief determines the parent fragment
	 * @return the parent fragment
	 */
	public MusicFragment getPreviousFragment(){
		return _previousFragment;
	}

	/**
	 * @brief saves the display base object (DisplayForAlbum or DisplayForContainer)
	 * @param db
	 */
	public void setDisplayBase(MusicDisplayBase db) {
		_db = db;		
		// Each fragment adds its element to the path here and removes it in onDestroy, so
		// setDisplayBase must be called exactly once and before the fragment is shown or
		// destroyed.
		MainActivity.getUpnpPath().addPath(_db.toString());
	}
		
	/**
	 * @brief determines the display base object 
	 * @return the display base object
	 */
	public MusicDisplayBase getDisplayBase() {
		return _db;
	}
	
	/**
	 * @brief determines, if a browse operation should be cancelled
	 * @return true, if the browse operation should be cancelled
	 */
	public boolean cancelBrowse() {
		return _cancelBrowse;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// retain this fragment
		setRetainInstance(true);
	}	
			
	@Override
	public void onDestroy() {		
		super.onDestroy();
		
		// remove play notification listener
		if(!UpnpControlPoint.isShutDown()) {
			UpnpControlPoint.getInstance().setPlayNotificationListener(null);
		}
		
		// reset upnp path
		MainActivity.getUpnpPath().removePath(_db.toString());		
		// Any page still in flight is then dropped and no further page is requested.
		_cancelBrowse = true;		
		
		// deregister context menu
		unregisterForContextMenu(_fragmentView);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}			
	
	/**
	 * @brief creates the view of the fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		_self = this;
		_fragmentView = null;
		Button buttonCurrent = null;	

		// Inflate the layout for the given music element
		if(_db instanceof MusicDisplayForAlbum) { // for albums: an image is shown, additionally
			MusicDisplayForAlbum dfa = (MusicDisplayForAlbum)_db; // create view for album holding the images for albums
	         if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {        
	        	 _fragmentView = inflater.inflate(R.layout.fragment_album, container, false);
	         }  else {     
	        	 _fragmentView = inflater.inflate(R.layout.fragment_album_land, container, false);
	         }
	         if(dfa.AlbumArtUri != null) {
	        	 ImageView imageView = (ImageView)_fragmentView.findViewById(R.id.imageview_album);
	        	 ImageLoader.getInstance().displayImage(dfa.AlbumArtUri.toString(), imageView);
	         }
	         TextView albumTextView = (TextView)_fragmentView.findViewById(R.id.album_title);
	         albumTextView.setText(dfa.AlbumName);	
	         buttonCurrent = (Button)_fragmentView.findViewById(R.id.back_current);
	         buttonCurrent.setText(dfa.AlbumName);

		} else if (_db instanceof MusicDisplayForContainer) { // for a simple container without an image, just display this name
			MusicDisplayForContainer containerDisplay = (MusicDisplayForContainer)_db;
		         if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {        
		        	 _fragmentView = inflater.inflate(R.layout.fragment_containers_or_albums, container, false);
		         }  else {     
		        	 _fragmentView = inflater.inflate(R.layout.fragment_containers_or_albums, container, false);
		         }
		         // set current title for the path display
		         String title = "";
		         if(getDisplayBase() instanceof MusicDisplayForAlbum) {
		        	 title = ((MusicDisplayForAlbum)getDisplayBase()).AlbumName;
		         } else {
		        	 title = ((MusicDisplayForContainer)getDisplayBase()).ContainerName;
		         }
		         buttonCurrent = (Button)_fragmentView.findViewById(R.id.back_current);
		         buttonCurrent.setText(title);			
		}

		// set previous title for the path display
		String titlePrevious = "Start";
		if(getPreviousFragment() != null) {
			MusicDisplayBase dbPrevious = getPreviousFragment().getDisplayBase();
			titlePrevious = "";
			if(dbPrevious instanceof MusicDisplayForAlbum) {
				titlePrevious = ((MusicDisplayForAlbum)dbPrevious).AlbumName;
			} else {
				titlePrevious = ((MusicDisplayForContainer)dbPrevious).ContainerName;
			}
		}		
		// set button text and listener
		Button backButton = (Button)_fragmentView.findViewById(R.id.button_back);
		backButton.setText(titlePrevious);
		backButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {	
					// IsOwnBack is true only while onBackPressed runs; onCreateAnimator reads it
					// to pick the backward slide pair instead of the forward one.
					MainActivity.IsOwnBack = true;
					getActivity().onBackPressed();
					MainActivity.IsOwnBack = false;
				}
			}
		);
		// add listener for context menu
		buttonCurrent.setOnCreateContextMenuListener(
			new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle("Container options");
					_self.getActivity().getMenuInflater().inflate(R.menu.folder_action, menu);    		
					// The folder_action items are inflated first, then the fragment's own handler
					// may add to the menu.
					_self.onCreateContextMenu(menu, v, menuInfo);
				}					
		});
		
		// try to find list view by id		
		listView = (OverScrollListView)_fragmentView.findViewById(R.id.overscrolllistview);
		listView.setPullToRefreshListener(this);
		// on select listener
		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			    	// don't use the first position, it's the header of the list view!
			    	position--;
			    	// _selectedIndex keeps the list view position, header included, because the
			    	// back animation compares it with getFirstVisiblePosition and passes it to
			    	// getItemAtPosition, which both count the header.
			    	_selectedIndex = position+1;
				  	MusicDisplayBase db = listAdapter.getItem(position);	
			    	if(db instanceof MusicDisplayForAlbum || db instanceof MusicDisplayForContainer) {	//open new view
				  		db.Selected = true;
				  		listView.invalidateViews();
				  		String name = "";		    	
				  		if(db instanceof MusicDisplayForAlbum) {
				  			name = ((MusicDisplayForAlbum)db).AlbumName;
				  		} else {
				  			name = ((MusicDisplayForContainer)db).ContainerName;
				  		}		  		
				  		
				  		// create new fragment for the given container or album
				  		MusicFragment newFragment = new MusicFragment();
				  		newFragment.setDisplayBase(db);
				  		newFragment.setPreviousFragment(_self);
				  		
				  		// switch to new fragment and add it to the back stack
				  		FragmentTransaction transaction = getFragmentManager().beginTransaction();
				  		// Order is enter, exit, pop enter, pop exit, so going back reverses the
				  		// forward slide.
				  		transaction.setCustomAnimations(R.anim.right_slide_in2, R.anim.left_slide_out2, R.anim.left_slide_in2, R.anim.right_slide_out2);				  				  		
				  		// The element's name is both the fragment tag and the back stack entry
				  		// name.
				  		transaction.replace(R.id.fragment_container, newFragment, name);
				  		transaction.addToBackStack(name);
				  		transaction.commit();   	
			    	} else {	// play songs
			    		// Only one row may be Playing, so all flags are cleared before the chosen
			    		// track is marked.
			    		for(int n=0;n<listAdapter.getCount();n++) {
			    			listAdapter.getItem(n).Selected = false;
			    			listAdapter.getItem(n).Playing = false;
			    		}
			    		db.Playing = true;
			    		db.Animate = true;
			    		listView.invalidateViews();
			    		// Playback gets the whole adapter plus the adapter index, not the list
			    		// view position.
			    		UpnpControlPoint.getInstance().Play(listAdapter, position);
			    	}
			    }
		});

	    _alphaSlider = (AlphabetSlider)_fragmentView.findViewById(R.id.overscrolllistviewslider);
	    _alphaLetter = (AlphabetLetter)_fragmentView.findViewById(R.id.alphabetletter);
	    if( _alphaLetter != null ) {
	    	listView.setLetterView(_alphaLetter);	    	
	    	_alphaLetter.initView(getActivity());
	    }
	    if( _alphaSlider != null ) {
	    	_alphaSlider.setList(listView);
	    }

        // browse only when the adapter is new; a retained fragment reuses its data
	    if(listAdapter == null) {		    	
	    	// The list starts transparent and is faded in by the slide-in animator's end listener.
	    	// After a rotation no enter animation runs, so the list must stay visible.
	    	if(!MainActivity.OrientationChanged) {	// only on the first start, make a fade in of the list 
	    		listView.setAlpha(0.0f);
	    	}
		    listAdapter = new MobileArrayAdapter(getActivity());
		    listView.setAdapter(listAdapter);		
		    listView.initializeValues();
		    // Scrolls to index nHeaders, the first row after the headers, offset by divHeight.
		    listView.setSelectionFromTop(listView.nHeaders, listView.divHeight);
		    startBrowsing();
	    } else { // reuse the existing data
		    listView.setAdapter(listAdapter);		
		    listView.initializeValues();
		    listView.setSelectionFromTop(listView.nHeaders, listView.divHeight);
		    setFolderCount(listAdapter.getCount());
	    }
        
	    // register context menu
	    registerForContextMenu(_fragmentView);	    
        
	    // enable all letters in the fast selection control, which are actually needed
	    if(_alphaSlider != null) {
		    _alphaSlider.resetLetters();
		    for(int n=0;n<listAdapter.getCount();n++) {
		    	MusicDisplayBase db = listAdapter.getItem(n);
		    	if(db instanceof MusicDisplayForContainer) {
		    		_alphaSlider.enableLetter(((MusicDisplayForContainer)db).ContainerName.substring(0, 1));
		    	} else if(db instanceof MusicDisplayForAlbum) {
		    		_alphaSlider.enableLetter(((MusicDisplayForAlbum)db).AlbumName.substring(0, 1));
		    	}
		    }
	    }
	    
	    // set up the button for the control panel
	    buttonShowPanel = (Button)_fragmentView.findViewById(R.id.buttonShowPanel);
	    buttonShowPanel.setOnClickListener(
	    	new View.OnClickListener() {		
				@Override
				public void onClick(View v) { // don't show control panel, when the volume display is already visible	    		
		    		if(!((MainActivity)getActivity()).VolumeDisplay.IsVisible()) {
		    			((MainActivity)getActivity()).ControlPanel.ShowPanel();
		    		}
				}
			}
	    );		
	    
	    // register for play notifications
	    UpnpControlPoint.getInstance().setPlayNotificationListener(_self);
		return _fragmentView;
	}
	
	/**
	 * @brief called when the user selects an item from the context menu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	   
		boolean result = false;
		switch (item.getItemId()) {
	        case R.id.itemSetMusicRoot:
	        	// set base path and switch to first screen, which is going to reconnect to the upnp server
	        	PreferencesHelper.SaveValue("upnp_basePath", MainActivity.getUpnpPath().getFullPath());		    	
	        	((MainActivity)getActivity()).FallbackToFirstScreen();
	        	((MainActivity) getActivity()).Connect();
	        	result = true;
	            break;
	        case R.id.itemResetMusicRoot:
	        	// reset base path to "Start" and switch to first screen, which is going to reconnect to the upnp server
	        	PreferencesHelper.SaveValue("upnp_basePath", "Start");
	        	((MainActivity)getActivity()).FallbackToFirstScreen();
	        	((MainActivity) getActivity()).Connect();
	        	result = true;
	        	break;
	        default:
	            result = super.onContextItemSelected(item);
	            break;
		}
	    return result;
	}	
	
	/**
	 * @brief list view needs to be initialized after orientation change
	 */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	// Recomputes the list values for the new size and returns to the first data row.
    	listView.initializeValues();
	    listView.setSelectionFromTop(listView.nHeaders, listView.divHeight);
    }    
    
	/***
	 * @brief creates the animations, when switching fragments
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
			
		// an empty animation, when changing configuration to prevent unintended animation (for
		// null, the fragment manager would replay the transaction's own slide)
		Animator animator = null;
		// The flag is consumed here: the first animator request after a rotation resets it, so
		// getView and onCreateView see false afterwards.
		if(MainActivity.OrientationChanged) {
			MainActivity.OrientationChanged = false;
			return new AnimatorSet();
		}
		
		// in this section, animations are defined for slide in on "forward" and slide
		// out to the left if needed ("backward")
		if(!MainActivity.IsOwnBack) {
			if(enter) {
				animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.right_slide_in);
				
				// the list view is fading in, when the slide in animation is finished
				animator.addListener(
				new Animator.AnimatorListener() {
					@Override public void onAnimationStart(Animator animation) { }
					@Override public void onAnimationEnd(Animator animation) {
						ObjectAnimator animatorFadeInList = ObjectAnimator.ofFloat(listView, "Alpha", 0.0f, 1.0f);
						// The list fades in 50 ms after the slide-in ends and takes 800 ms.
						animatorFadeInList.setStartDelay(50);
						animatorFadeInList.setDuration(800);
						animatorFadeInList.start();	
					}
					@Override public void onAnimationCancel(Animator animation) { }
					@Override public void onAnimationRepeat(Animator animation) {	}	
				});
			} else {
				animator = super.onCreateAnimator(transit, enter, nextAnim);
			}			
		} else {
			if(enter)  {
				animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.left_slide_in);
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {	}			
					@Override
					public void onAnimationEnd(Animator animation) {		
						// unselect selected item and fade out its highlight, if it is visible
						 int index = _selectedIndex - listView.getFirstVisiblePosition();
						 if(index >= 0 && index < listView.getChildCount()) {
							 ((MusicDisplayBase)listView.getItemAtPosition(_selectedIndex)).Selected = false;
							 View selectedView = listView.getChildAt(index);
							 // 48 is 0x30, the alpha of the selection color used in getView, so
							 // the highlight fades from exactly the shown value to 0.
							 ObjectAnimator animatorSelection = ObjectAnimator.ofInt(selectedView, "BackgroundAlpha", 48, 0);
							 animatorSelection.setDuration(500);
							 animatorSelection.start();
						 }
					}
					@Override public void onAnimationCancel(Animator animation) { }
					@Override public void onAnimationRepeat(Animator animation) { }
				});
			} else {
				animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.right_slide_out);
			}
		}
		return animator;
	}
	
	private void setFolderCount(int count) {
	}
	
	/**
	 * @brief  this method is called, when there is an browse result from the upnp server
	 */
	@Override
	public void receivedBrowseResult(DIDLContent result, int nFirstIndex, boolean moreFrom)	{		
		// cancel, when there was a request of cancelling the current action
		if(_cancelBrowse) {
			 _browsing = false;
			return;
		}
		
		// add all containers to the list				
		final List<Container> containers = result.getContainers(); 		
		URI uriAlbumArt = null;										
		for(int n=0; n<containers.size(); n++) {
			final Container cont = containers.get(n);												
			if(cont instanceof MusicAlbum) {		// for albums an image might exist 	
				MusicAlbum ma = (MusicAlbum)cont;
				URI[] uris = ma.getAlbumArtURIs();	
				// Reset for every album so an album without art does not inherit the previous
				// album's URI.
				uriAlbumArt = null;
				if(uris.length > 0) {
					uriAlbumArt = uris[0];	// take the first of the uris for display    				
			    }
				_alphaSlider.enableLetter(ma.getTitle().substring(0, 1));
				
				// This cast requires the fragment's own element to be a container whenever albums
				// are among its children.
				MusicDisplayForAlbum dfa = new MusicDisplayForAlbum(((MusicDisplayForContainer)_db).ContainerName, ma.getTitle(), cont.getId(), null, ma.getChildCount(), uriAlbumArt);    	   
			    listAdapter.add(dfa);
			} else {
				// Pages arrive on the UI thread, where runOnUiThread adds the container at once, in
				// the order of the block. The loop variable is copied into a final local so the
				// Runnable can capture it.
				getActivity().runOnUiThread(
					new Runnable() {												
						public void run() {
							_alphaSlider.enableLetter(cont.getTitle().substring(0, 1));
							MusicDisplayForContainer dfc = new MusicDisplayForContainer(cont.getTitle(), cont.getId(), null, cont.getChildCount());    	   
						    listAdapter.add(dfc);
						}
				});
			}
		}	
		
		// then add all items to the list
		List<Item> items = result.getItems();
		for(int n=0; n<items.size(); n++) {
			Item item = items.get(n);			
			// Every item is expected to be a MusicTrack; the first resource supplies the duration.
			MusicTrack musicTrack = (MusicTrack)item;
			List<Res> resources = musicTrack.getResources();
			Res r = resources.get(0);
			List<URI> albumArts = item.getPropertyValues(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
			
			// trying to get the id and the metadata
			String id = "";
			String metadata = "";
			// If any step throws, metadata becomes "NO METADATA" and the id stays empty.
			try {	// the metadata is created by serializing the complete upnp track,
					// the id is taken from the import uri of its first resource, or from its url without one
					DIDLParser parser = new DIDLParser();
					DIDLContent container = new DIDLContent();
					container.addItem(item);
					if(item == null) {
						metadata = "NO METADATA";
					} else {
						metadata = parser.generate(container, false);						
					}					
					DIDLObject objectParsed = container.getItems().get(0);			
					id = UpnpControlPoint.getInstance().getIdFromResource(objectParsed.getFirstResource());
			} catch(Exception ex) {
				metadata = "NO METADATA"; // if something goes wrong, there is no metadata and the id can't be used					
			}
			String artist = musicTrack.getFirstArtist() != null ? musicTrack.getFirstArtist().getName() : "";
			MusicDisplayForTrack mdft;			
			if(albumArts.size() > 0) {
				mdft = new MusicDisplayForTrack(musicTrack.getAlbum(), 
				   		artist, 
				   		item.getTitle(), 
				   		musicTrack.getOriginalTrackNumber(),
				   		r.getDuration(), 
				   		id, 
				   		item.getFirstResource().getValue(),
				   		albumArts.get(0),
				   		metadata);
			} else {
				mdft = new MusicDisplayForTrack(musicTrack.getAlbum(), 
				   		artist, 
				   		item.getTitle(), 
				   		musicTrack.getOriginalTrackNumber(),
				   		r.getDuration(), 
				   		id, 
				   		item.getFirstResource().getValue(),
				   		null,
				   		metadata);
			}
			// mark the track, if it is the one currently played
			if(UpnpControlPoint.getInstance().getMusicTrack() != null && UpnpControlPoint.getInstance().getMusicTrack().getId().compareTo(mdft.ID) == 0) {
				mdft.Playing = true;
			}
		    listAdapter.add(mdft);			
		}
		
		// adjust scrollbar, when first block has been received
		if(nFirstIndex == 0) {
			listView.initializeValues();
			listView.setSelectionFromTop(listView.getSelectedItemPosition(), listView.divHeight);
		}
		
		// _browsing stays true while further pages are chained, so startBrowsing waits for the
		// whole chain to end, not just the current page.
		_browsing = moreFrom;
		if(moreFrom) {
			// start next request, when there is more data on the server
			UpnpControlPoint.getInstance().Browse(this, _db.ID, BrowseFlag.DIRECT_CHILDREN, nFirstIndex+containers.size()+items.size(), 40);			
		}		
	}
	
	/**
	 * @brief function called when a playing music track changes.
	 */
	@Override
	public void UpdateTrack() {
		// for all items in the list view
		for(int n=0;n<listAdapter.getCount();n++) {
			if(listAdapter.getItem(n) instanceof MusicDisplayForTrack) {
				MusicDisplayForTrack mdft = (MusicDisplayForTrack)listAdapter.getItem(n);
					// mark view as current track, if IDs are identical
					if(UpnpControlPoint.getInstance().getMusicTrack().getId().compareTo(mdft.ID) == 0) {
						listAdapter.getItem(n).Selected = false;
						listAdapter.getItem(n).Playing = true;							
						continue;
					} 
			}
			listAdapter.getItem(n).Selected = false;
			listAdapter.getItem(n).Playing = false;
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * @brief starts the directory browsing for the music base element 
	 */
	private void startBrowsing() {
		new Thread(
			new Runnable(){
				@Override
				public void run() {
					// Priority 4 is one below Thread.NORM_PRIORITY, so browsing yields to normal
					// threads.
					Thread.currentThread().setPriority(4);
					try {
						// cancel old browse request if running						 
						if(_browsing) {
							 _cancelBrowse = true;			 
							 while(_browsing) {
								 Thread.sleep(100);
							 }
							 _cancelBrowse = false;
						 }
						// clear all history from array list
						getActivity().runOnUiThread(
							new Runnable() {												
								public void run() {
									listAdapter.clear();
									if(_alphaSlider != null) {
										_alphaSlider.resetLetters();
									}
								}
						});
						// wait a little bit
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Set only after the old chain has ended, and also when the wait was
					// interrupted.
					_browsing = true;	// set a flag to know that there is an running browse operation
					UpnpControlPoint.getInstance().Browse(_self, _db.ID, BrowseFlag.DIRECT_CHILDREN, 0, 40);
				}
			}).start();	
	}	
	
	/**
	 * @brief defines a static class holding information for each tracks of a playlist
	 */
	static class ViewHolderTrack extends ViewHolderBase
	{	    
		TextView textViewNr;
		TextView textViewLabel;
		TextView textViewArtist;
		TextView textViewTime;
	}
	
	/**
	 * @brief defines a static class holding information for albums
	 */
	static class ViewHolderAlbum extends ViewHolderBase
	{
	    ImageView albumImage;
	    TextView textView;    
	}
	
	/**
	 * @brief this class holds information for all containers handled in the view
	 */
	static class ViewHolderContainer extends ViewHolderBase
	{
	    ImageView containerImage;
	    TextView textView;    
	}
	
	/**
	 * @brief defines a static class holding index information
	 */
	static class ViewHolderBase {
	    /**
	     * -1 differs from every adapter position, so a new row is always faded in on its first
	     * bind.
	     */
	    Integer lastIndex = -1;    	
	}
	
	/**
	 * @brief array adapter for the list view
	 */
	public class MobileArrayAdapter extends ArrayAdapter<MusicDisplayBase> {
	    private final Context context;	   
	    public MobileArrayAdapter(Context context) {
	        super(context, R.layout.listview_row_album);
	        this.context = context;	     
	    }

	    /**
	     * @brief determines the view item for a selected image in the list
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	// get element
	       MusicDisplayBase cd = getItem(position);
	       
	       // create row information holding all elements of a line in the view
	       ViewHolderTrack trackHolder = null;
		   ViewHolderAlbum viewHolderAlbum = null;
		   ViewHolderContainer viewHolderContainer = null;	   
	        
		   // get a new or a previous view constructed element; a recycled row of another kind is not reused
	       if(convertView == null || (cd instanceof MusicDisplayForTrack) != (convertView.getTag() instanceof ViewHolderTrack)
	    		   || (cd instanceof MusicDisplayForAlbum) != (convertView.getTag() instanceof ViewHolderAlbum)) {
		       // create layout when first needed
			   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		       
			   // the inflate is done here, depending on the type of elements
			   if(cd instanceof MusicDisplayForTrack) {	
				   // for tracks, the data needs to be available for all items in the list view
				   convertView = inflater.inflate(R.layout.listview_row_tracks, parent, false);			    
				   trackHolder = new ViewHolderTrack();	
				   trackHolder.textViewNr = (TextView)convertView.findViewById(R.id.tracknr);
				   trackHolder.textViewLabel = (TextView)convertView.findViewById(R.id.label);
				   trackHolder.textViewArtist = (TextView)convertView.findViewById(R.id.artist);
				   trackHolder.textViewTime = (TextView)convertView.findViewById(R.id.time);
				   convertView.setTag(trackHolder);
			   } else if(cd instanceof MusicDisplayForAlbum) {
				   convertView = inflater.inflate(R.layout.listview_row_album, parent, false);			    
				   viewHolderAlbum = new ViewHolderAlbum();	
				   viewHolderAlbum.albumImage = (ImageView)convertView.findViewById(R.id.logo);
				   viewHolderAlbum.textView = (TextView)convertView.findViewById(R.id.label);			   				   
				   convertView.setTag(viewHolderAlbum);
			   } else if(cd instanceof MusicDisplayForContainer) {
				   convertView = inflater.inflate(R.layout.listview_row_container, parent, false);			    
				   viewHolderContainer = new ViewHolderContainer();	
				   viewHolderContainer.containerImage = (ImageView)convertView.findViewById(R.id.logo);
				   viewHolderContainer.textView = (TextView)convertView.findViewById(R.id.folder);	
				   convertView.setTag(viewHolderContainer);
			   }		     
	        } else {
	        	// reuse the existing view holder
	        	if(cd instanceof MusicDisplayForAlbum ) {
	        		viewHolderAlbum = (ViewHolderAlbum)convertView.getTag();	
	        		// Recycled rows keep their old text, so it is cleared before the new one is
	        		// set.
	        		viewHolderAlbum.textView.setText(""); // reset album text
	        	} else if(cd instanceof MusicDisplayForTrack) {
	        		trackHolder = (ViewHolderTrack)convertView.getTag();		            	             
	        	} else if(cd instanceof MusicDisplayForContainer) {
	        		viewHolderContainer = (ViewHolderContainer)convertView.getTag();	      
	        		viewHolderContainer.textView.setText(""); // reset text
	        	}
	        }
	
	        // for containers, set the name only
	         if(cd instanceof MusicDisplayForContainer) {
	            MusicDisplayForContainer dfc = (MusicDisplayForContainer)cd;    	   
	            viewHolderContainer.textView.setText(dfc.ContainerName);
	         } else if(cd instanceof MusicDisplayForAlbum) { 	// for albums, set the name and try also to set the image        	 
	        	 MusicDisplayForAlbum dfa = (MusicDisplayForAlbum)cd;    	         	         	   
	             if(dfa.AlbumArtUri != null) {
	            	 // clear existing image first            	
	            	 viewHolderAlbum.albumImage.setImageDrawable(null);
	            	 ImageLoader.getInstance().displayImage(dfa.AlbumArtUri.toString(), viewHolderAlbum.albumImage);
				 }
	             viewHolderAlbum.textView.setText(dfa.AlbumName);
	         } else if(cd instanceof MusicDisplayForTrack) {
	        	 MusicDisplayForTrack dft = (MusicDisplayForTrack)cd;
	        	 trackHolder.textViewNr.setText(dft.TrackNr.toString()); 
	        	 trackHolder.textViewLabel.setText(dft.TrackName);
	        	 trackHolder.textViewArtist.setText(dft.ArtistName);
	        	 trackHolder.textViewTime.setText(dft.Time);
	         }	         
	         
	         // check, if mark the item with a highlight animation or a select color         	
	         if(cd.Selected) {
	        	 convertView.setBackgroundColor(0x30ffffff);  	 
	         } else if(cd.Playing) {
	        	 // Animate is one-shot: clearing it means rebinding the same row shows the orange
	        	 // color directly instead of restarting the animation.
	        	 if(cd.Animate) {
	        		 cd.Animate = false;
	        		 convertView.setBackgroundColor(0x30ffffff);
		        	 ObjectAnimator animatorSelection = ObjectAnimator.ofInt(convertView, "BackgroundColor", 0x30ffffff, 0x30ff8000);
		        	 // The orange color appears 800 ms after the row is bound and takes 300 ms to
		        	 // blend in.
		        	 animatorSelection.setStartDelay(800);
		        	 animatorSelection.setDuration(300);            	 
		        	 animatorSelection.start();		  
	        	 } else {            	 
	        		 convertView.setBackgroundColor(0x30ff8000);
	        	 }
	         } else {
	        	 convertView.setBackgroundColor(0x00000000);
	         }
	
	         // if there is an animated letter control, add an alpha animation
	         // for that item
	         ViewHolderBase vhb = (ViewHolderBase)convertView.getTag();
	         // lastIndex records the position a row was last faded in for, so repeated getView
	         // calls for the same position do not flash it; no fade runs while the letter control
	         // shows a letter.
	         if(_alphaLetter != null && vhb.lastIndex != position && !_alphaLetter.hasLetter()) {        	 	 
	        	 if(!MainActivity.OrientationChanged) {	// prevent cyclic fade in, when rotating screen
		        	 // animate the complete view
		        	 ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(convertView, "Alpha", 0f, 1f);
		        	 animatorAlpha.setDuration(100);
		        	 animatorAlpha.start();
		        	 vhb.lastIndex = position;
	         	 }
	         }          
	         return convertView;
	    }	    
	    
	    /**
	     * @brief sorts the elements in the list
	     */
	    public void sort() {	    	
	    	sort(new Comparator<MusicDisplayBase>() {
				@Override
				public int compare(MusicDisplayBase lhs, MusicDisplayBase rhs) {
					// The type is taken from lhs alone, so both elements must have the same
					// display type. Albums are ordered by artist name, not by album name.
					if(lhs instanceof MusicDisplayForContainer) {
						return ((MusicDisplayForContainer)lhs).ContainerName.compareTo(((MusicDisplayForContainer)rhs).ContainerName);
					} else if(lhs instanceof MusicDisplayForAlbum) {
						return ((MusicDisplayForAlbum)lhs).ArtistName.compareTo(((MusicDisplayForAlbum)rhs).ArtistName);
					} else if(lhs instanceof MusicDisplayForTrack) {
						return ((MusicDisplayForTrack)lhs).TrackName.compareTo(((MusicDisplayForTrack)rhs).TrackName);
					}
					return 0;
				}
			});
	    }
	}

	/**
	 * @brief the pull to refresh listener starts the browsing of the upnp server new.
	 */
	@Override
	public void pullToRefreshRequested() {
		startBrowsing();		
	}
}
