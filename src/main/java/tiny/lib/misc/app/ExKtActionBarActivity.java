/*
 * Adds nothing to ExKtAppCompatActivity; subclasses get the same behavior under a separate
 * abstract type.
 */
package tiny.lib.misc.app;

public abstract class ExKtActionBarActivity extends ExKtAppCompatActivity {
}
