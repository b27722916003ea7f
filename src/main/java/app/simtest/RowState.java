/*
 * Holds one row's four labels, four pictures and four editors, along with an int state that starts
 * at zero and a result.
 */
package app.simtest;

public class RowState 
{
	TouchAreaButton[] labels;
	TouchAreaImageView[] pictures;
	MyEditText[] editors;
	int state = 0;
	int result;
	
	final p001 owner;

	public RowState(p001 activity) 
	{
		owner = activity;
		this.editors = new MyEditText[4];
		this.pictures = new TouchAreaImageView[4];
		this.labels = new TouchAreaButton[4];
	}
}
