/*
 * Ignores the value and returns the fixed placeholder for every input.
 */
package tiny.lib.sorm;

// 字段值统一输出为"<hidden>"
public class NoMasker implements FieldMasker {
	@Override
	public String mask(Object o) {
		return "<hidden>";
	}
}
