/*
 * Static helpers that start or finish an Activity and then pick a window transition from an int
 * code. start_activity starts the target and finishes the caller. add_activity starts the target
 * and keeps the caller, optionally waiting for a result. backTo_Activity starts the target with
 * CLEAR_TOP, and close_Activity only finishes. Every helper calls overridePendingTransition
 * straight after startActivity or finish, because the override applies to the transition just
 * requested.
 */
package org.alrilix.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.alrilix.android.R;

public class ActUtil
{
	/**
	 * Animation codes passed as `way`. Only 1 to 6 have a case in the switches, so update (7) or
	 * any other value falls to default and keeps the platform's own transition.
	 */
	public static final int left = 1;
	public static final int right = 2;
	public static final int top = 3;
	public static final int bottom = 4;
	public static final int zoomin = 5;
	public static final int zoomout = 6;
	public static final int update = 7;

	/**
	 * 打开一个新页面并关闭当前页面 method_name:start_activity
	 * @param mayActivty
	 *            当前页面
	 * @param clsName
	 *            新页面类名
	 * @param bundle
	 *            页面传值
	 * @param way
	 *            动画方式
	 */
	public static final void start_activity(Activity mayActivty, Class<?> clsName, Bundle bundle, int way)
	{
		// A null caller makes the call a no-op: nothing is started and the caller is not finished.
		if (null != mayActivty)
		{
			Intent p_intent = new Intent();
			p_intent.setClass(mayActivty, clsName);
			if (null != bundle)
			{
				// The extras are copied into the intent only when a bundle is given; with null the
				// target receives no extras.
				p_intent.putExtras(bundle);
			}
			mayActivty.startActivity(p_intent);
			// The first argument is the entering animation for the new page and the second is
			// R.anim.nothing for the outgoing one; the switch must follow startActivity for the
			// override to apply to this launch.
			switch (way)
			{
				case left:
					mayActivty.overridePendingTransition(R.anim.push_left_in, R.anim.nothing);
					break;
				case right:
					mayActivty.overridePendingTransition(R.anim.push_right_in, R.anim.nothing);
					break;
				case top:
					mayActivty.overridePendingTransition(R.anim.push_bottom_in,R.anim.nothing);
					break;
				case bottom:
					mayActivty.overridePendingTransition(R.anim.push_bottom_out,R.anim.nothing);
					break;
				case zoomin:
					mayActivty.overridePendingTransition(R.anim.zoom_out,R.anim.nothing);
					break;
				case zoomout:
					mayActivty.overridePendingTransition(R.anim.zoom_in,R.anim.nothing);
					break;
				default:
					break;
			}
			// Finishing after the launch removes the caller from the back stack, so pressing back
			// on the new page does not return here.
			mayActivty.finish();
		}
	}

	/**
	 * show activity, optionally waiting for a result method_name:add_activity
	 * @param mayActivty current activity
	 * @param clsName new activity name
	 * @param bundle extras passed to the new activity
	 * @param way animation way
	 * @param needResult need result or not
	 * @param requestCode request code
	 */
	public static void add_activity(Activity mayActivty, Class<?> clsName,
			Bundle bundle, int way, boolean needResult, int requestCode)
	{
		if (null != mayActivty)
		{
			Intent p_intent = new Intent();
			p_intent.setClass(mayActivty, clsName);
			if (null != bundle)
			{
				p_intent.putExtras(bundle);
			}
			// With needResult the outcome comes back to the caller's onActivityResult tagged with
			// requestCode; otherwise requestCode is ignored.
			if (needResult)
			{
				mayActivty.startActivityForResult(p_intent, requestCode);
			}
			else
			{
				mayActivty.startActivity(p_intent);
			}
			
			switch (way)
			{
				case left:
					mayActivty.overridePendingTransition(R.anim.push_left_in, R.anim.nothing);
					break;
				case right:
					mayActivty.overridePendingTransition(R.anim.push_right_in, R.anim.nothing);
					break;
				case top:
					mayActivty.overridePendingTransition(R.anim.push_bottom_in,R.anim.nothing);
					break;
				case bottom:
					mayActivty.overridePendingTransition(R.anim.push_bottom_out,R.anim.nothing);
					break;
				case zoomin:
					mayActivty.overridePendingTransition(R.anim.zoom_out,R.anim.nothing);
					break;
				case zoomout:
					mayActivty.overridePendingTransition(R.anim.zoom_in,R.anim.nothing);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * close activity method_name:close_Activity
	 * @param mayActivty current activity
	 * @param way close animation way
	 */
	public static void close_Activity(Activity mayActivty, int way)
	{
		// Unlike the other helpers there is no null check here. finish comes before the override
		// so the animation applies to this close, and the animation goes in the exit slot while
		// the incoming page uses R.anim.nothing.
		mayActivty.finish();
		switch (way)
		{
			case left:
				mayActivty.overridePendingTransition(R.anim.nothing,R.anim.push_left_out);
				break;
			case right:
				mayActivty.overridePendingTransition(R.anim.nothing,R.anim.push_right_out);
				break;
			case top:
				mayActivty.overridePendingTransition(R.anim.nothing,R.anim.push_bottom_out);
				break;
			case bottom:
				mayActivty.overridePendingTransition(R.anim.nothing,R.anim.push_bottom_out);
				break;
			case zoomin:
				mayActivty.overridePendingTransition(R.anim.nothing,R.anim.zoom_out);
				break;
			case zoomout:
				mayActivty.overridePendingTransition(R.anim.nothing,R.anim.zoom_in);
				break;
			default:
				break;
		}
	}

	/**
	 * clear activity stack and goto target activity method_name:backTo_Activity
	 * @param mayActivty current activity
	 * @param clsName target activity name
	 * @param way animation way
	 */
	public static void backTo_Activity(Activity mayActivty, Class<?> clsName,
			int way)
	{
		// No bundle is passed and the caller is not finished explicitly; if the target already
		// sits lower in the stack, CLEAR_TOP pops the caller along with everything else above it.
		if (null != mayActivty)
		{
			Intent p_intent = new Intent();
			p_intent.setClass(mayActivty, clsName);
			//将栈中目标Activity之上的Activity全部推出(clearTop)，使目标Activity位于栈顶
			p_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mayActivty.startActivity(p_intent);
			
			switch (way)
			{
				case left:
					mayActivty.overridePendingTransition(R.anim.push_left_in, R.anim.nothing);
					break;
				case right:
					mayActivty.overridePendingTransition(R.anim.push_right_in, R.anim.nothing);
					break;
				case top:
					mayActivty.overridePendingTransition(R.anim.push_bottom_in,R.anim.nothing);
					break;
				case bottom:
					mayActivty.overridePendingTransition(R.anim.push_bottom_out,R.anim.nothing);
					break;
				case zoomin:
					mayActivty.overridePendingTransition(R.anim.zoom_out,R.anim.nothing);
					break;
				case zoomout:
					mayActivty.overridePendingTransition(R.anim.zoom_in,R.anim.nothing);
					break;
				default:
					break;
			}
		}
	}
}
