package app.simtest;

public class TaskHolder
{
	final AppState owner;

	int state;
	int count;
	int index;
	
	public TaskHolder (AppState owner)
	{
		this.owner = owner;
	}
}
