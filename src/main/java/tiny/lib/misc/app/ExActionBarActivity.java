/*
 * Abstract subclass of ExAppCompatActivity that adds no members of its own.
 */
package tiny.lib.misc.app;

public abstract class ExActionBarActivity extends ExAppCompatActivity {

}
