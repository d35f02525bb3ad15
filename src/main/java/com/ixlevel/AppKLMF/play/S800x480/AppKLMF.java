/*
 * Connects the MIDP lifecycle to one shared cGame. startApp builds and initialises the game only
 * on the first start, then resumes it on every start. pauseApp flags a redraw and pauses it.
 * destroyApp, when not in the tutorial, marks the tutorial finished, saves sound settings, and
 * sets the game state to -1.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppKLMF extends MIDlet
{
	private static AppKLMF s_app = null;
	public static cGame s_game = null;
	@Override
	public final void destroyApp(boolean unconditional)
	{
		if (s_game != null)
		{
			if(!cGame.Tuto_IsTutorial())
			{
				cGame.isfinish_Tuto = true;
				cGame.RMS_SaveNewSound();
			}
			GLLib.s_game_state = -1;
		}
	}
public AppKLMF(){
	// Stores the instance statically so startApp can pass it, and its Display, to the cGame
	// constructor.
	s_app = this;
}
	@Override
	protected final void pauseApp()
	{

	    cGame.is_draw_after_interrupt=true;

		s_game.Pause();
		
		
	}

	@Override
	public final void startApp()
	{
		if (s_game == null)
		{
			s_game = new cGame(s_app, Display.getDisplay(s_app));
			s_game.Init();
			
		}
		
		s_game.Resume();
		
	}
}
