/*
 * On a worker thread, opens a RouteDetailEditor for the chosen route name, passing whether the
 * owner's mode checkbox is checked.
 */
package de.alsanor.rungps_uv_full.dialogs;

import d.a.a.a.map.MapView;

class RouteLoadThread2 extends Thread 
{
	final RouteSelectDialog owner;
	final String routeName;
	
	public void run() 
	{
		RouteDetailEditor rpo = new RouteDetailEditor(routeName, owner.modeItem.isChecked());
		MapView.getInstance().setScreen(rpo, true);
	}
	
	RouteLoadThread2(RouteSelectDialog owner, String routeName)
	{
		super();
		this.owner = owner;
		this.routeName = routeName;
	}
}
