/*
 * An empty public class with no fields or methods.
 */
package app.simtest;

public class Placeholder 
{
}
