package app.simtest;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * pointLists holds one list of Points per stroke, and only the low 4 bits of count are used as the
 * stroke count.
 */
public class PointGroup {
	final MadPlayer owner;
	ArrayList<ArrayList<Point>> pointLists;
	int count;
	
	public PointGroup(MadPlayer madPlayer) {
		owner = madPlayer;
		pointLists = new ArrayList<ArrayList<Point>>();
	}
}
