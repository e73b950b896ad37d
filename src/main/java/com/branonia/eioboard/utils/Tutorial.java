/*
 * Builds a dismissible tutorial card from a title and body, given either as resource IDs resolved
 * through the context or as plain strings. getView inflates the layout and fills both text views,
 * and tapping the card or its acknowledge button hides it and notifies an optional listener. Call
 * getView before any dismissal, because finish acts on the view it stores.
 */
package com.branonia.eioboard.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branonia.eioboard.R;

public class Tutorial
{
	private String content;
	private String title;
	private Context context;
	private TutorialCallback mCallbacks;
	private View mView;

	public interface TutorialCallback
	{
		public void onTutorialFinish();
	}

	public Tutorial(Context context, final int title, final int content)
	{
		this(context, context.getResources().getString(title), context
				.getResources().getString(content));
	}

	public Tutorial(Context context, final String title, final String content)
	{
		this.content = content;
		this.title = title;
		this.context = context;
	}

	public View getView(ViewGroup root)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the caller must add the returned view to root itself.
		mView = inflater.inflate(R.layout.tutorial_welcome, root, false);

		TextView textTitle = (TextView) mView.findViewById(R.id.tutorial_title);
		textTitle.setText(title);
		TextView textContent = (TextView) mView
				.findViewById(R.id.tutorial_content);
		textContent.setText(content);

		mView.findViewById(R.id.tutorial_root).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						finish();
					}
				});

		mView.findViewById(R.id.tutorial_got_it).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						finish();
					}
				});

		return mView;
	}

	private void finish()
	{
		// INVISIBLE hides the card but keeps its space in the layout.
		mView.setVisibility(View.INVISIBLE);
		if (mCallbacks != null)
		{
			mCallbacks.onTutorialFinish();
		}
	}

	public void setCallbacks(TutorialCallback mCallbacks)
	{
		this.mCallbacks = mCallbacks;
	}
}
