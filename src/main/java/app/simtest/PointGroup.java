package app.simtest;

import java.util.ArrayList;

/**
 * strokes holds one list of Points per stroke, and only the low 4 bits of count are used as the
 * stroke count.
 */
public class PointGroup {
	final MadPlayer owner;
	ArrayList strokes;
	int count;
	
	public PointGroup(MadPlayer madPlayer) {
		owner = madPlayer;
		strokes = new ArrayList();
	}
}
