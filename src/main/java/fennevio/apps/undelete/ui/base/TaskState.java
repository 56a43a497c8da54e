/*
 * States a task can be in; the provider maps each to one of three notification builders.
 */
package fennevio.apps.undelete.ui.base;

public enum TaskState
{
	Running,
	Paused,
	Finished,
	Pending,
	Cancelled;
}
