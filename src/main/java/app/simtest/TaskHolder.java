/*
 * Holds offset, count and kind values owned by a MadPlayer.
 */
package app.simtest;

public class TaskHolder
{
	final MadPlayer owner;

	int offset;
	int count;
	int kind;
	
	public TaskHolder (MadPlayer owner)
	{
		this.owner = owner;
	}
}
