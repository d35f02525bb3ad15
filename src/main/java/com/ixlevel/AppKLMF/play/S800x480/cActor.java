/*
 * Something shown on the map: a frame of a sprite at a position. cModule.cleanBuffAcotr reads it
 * to repaint the map under the frame.
 */
package com.ixlevel.AppKLMF.play.S800x480;

final class cActor {
	ASprite m_sprite = null;
	/**
	 * Frame of m_sprite shown, or -1 for none.
	 */
	int m_frameID = -1;
	int m_x;
	int m_y;

	ASprite getSprite() {
		return m_sprite;
	}
}
