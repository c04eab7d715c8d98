package de.Elrodex.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.Elrodex.JustMusic.R;

/**
 * A ListView with one header row (listview_row_header) above its entries. Scrolled to
 * setSelectionFromTop(nHeaders, divHeight), the header lies just out of sight; pulling it fully
 * into view and releasing asks the listener to refresh. It also drives the big letter that the
 * alphabet slider shows.
 */
public class OverScrollListView extends ListView
{
	public int nHeaders;
	public int divHeight;

	private View _header;
	private OverScrollListViewListener _pullToRefreshListener;
	private AlphabetLetter _letterView;
	private float _downY;

	public OverScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		_header = LayoutInflater.from(context).inflate(R.layout.listview_row_header, this, false);
		addHeaderView(_header, null, false);
	}

	public void initializeValues()
	{
		nHeaders = getHeaderViewsCount();
		divHeight = getDividerHeight();
	}

	public void setPullToRefreshListener(OverScrollListViewListener listener)
	{
		_pullToRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			_downY = event.getY();
		}

		boolean result = super.onTouchEvent(event);

		// A pull is a downward drag of at least the header's height that leaves the whole header
		// in view; a tap never is one, even on a list too short to hide the header.
		if (event.getAction() == MotionEvent.ACTION_UP && _pullToRefreshListener != null
				&& getFirstVisiblePosition() == 0 && _header.getTop() >= 0
				&& event.getY() - _downY >= _header.getHeight())
		{
			_pullToRefreshListener.pullToRefreshRequested();
			setSelectionFromTop(nHeaders, divHeight);
		}

		return result;
	}

	public void setLetterView(AlphabetLetter letterView)
	{
		_letterView = letterView;
	}

	public void setShowLetter(String letter)
	{
		_letterView.setLetter(letter);
		_letterView.setVisibility(View.VISIBLE);
	}

	public void setHideLetter()
	{
		_letterView.setLetter("");
		_letterView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the list position of the first entry whose name starts with section, or -1.
	 */
	public int getPositionForSliderSection(String section)
	{
		for (int i = nHeaders; i < getCount(); i++)
		{
			if (getItemAtPosition(i).toString().startsWith(section))
			{
				return i;
			}
		}

		return -1;
	}
}
