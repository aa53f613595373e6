/*
 * Attaches touch listeners that give a view a pressed look: on down or move they apply press_ID,
 * and on up, cancel or outside they restore ID. The four variants differ in what they swap: a
 * background drawable, a background colour, a text colour, or an ImageView's image. Every listener
 * returns false, so the event still reaches the view's own handling, such as its click listener.
 * Each call replaces any OnTouchListener already set on the view.
 */
package org.alrilix.android.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SetButton
{
	/**
	 * ID and press_ID are drawable resource ids used as the view's background.
	 */
	public static void setTextView(final View v,final int ID,final int press_ID)
	{
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
					// Every move event reapplies the pressed resource, so dragging off the view
					// keeps it pressed until up or cancel arrives.
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(press_ID);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						v.setBackgroundResource(ID);
						break;

					default:
						break;
				}
				// 更换背景后重置内边距
				v.setPadding(0, 0, 0, 0);
				// Padding is reset to zero after every event, even ones that change nothing, so
				// padding from the layout does not survive the first touch.
				return false;
			}
		});
	}
	
	public static void setView(final View v,final Context context,final int ID,final int press_ID)
	{
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_DOWN:
						// Here the ids are colour resources, resolved through the given context on
						// each event.
						v.setBackgroundColor(context.getResources().getColor(press_ID));
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						v.setBackgroundColor(context.getResources().getColor(ID));
						break;

					default:
						break;
				}
				return false;
			}
		});
	}
	
	public static void setTxt(final TextView v,final Context context,final int ID,final int press_ID)
	{
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_DOWN:
						v.setTextColor(context.getResources().getColor(press_ID));
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						v.setTextColor(context.getResources().getColor(ID));
						break;

					default:
						break;
				}
				return false;
			}
		});
	}
	
	/**
	 * This variant swaps the image source rather than the background, so padding and background
	 * stay untouched.
	 */
	public static void setImageView(final ImageView v,final int ID,final int press_ID)
	{
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_DOWN:
						v.setImageResource(press_ID);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						v.setImageResource(ID);
						break;

					default:
						break;
				}
				return false;
			}
		});
	}
}
