/*
 * Gives an activity's integer instance id.
 */
package tiny.lib.misc.app;

public interface ActivityInstanceProvider {
	int getActivityInstanceId();
}
