/*
 * Holds a storage path and display label for a p000 activity.
 */
package app.simtest;

public class StorageRoot
{
	final p000 activity;
	
	public StorageRoot (p000 activity)
	{
		this.activity = activity;
	}
	
	String path;
	String label;
}
