package app.simtest;

public class TaskHolder
{
	final MadPlayer owner;

	int state;
	int count;
	int index;
	
	public TaskHolder (MadPlayer owner)
	{
		this.owner = owner;
	}
}
